/*
 * Plain value holder for one skin: the id that SkinManager appends to the skin package prefix, its
 * display name and thumbnail, plus package and version details recorded by loadSkins. Id 0 is the
 * built-in skin.
 */
package com.nordelor.ui.skin;

import android.graphics.Bitmap;

public class SkinInfo {

	private int id;
	private String packageName;
	private String name;
	private Bitmap thumbnail;
	private String versionName;
	private int versionCode;

	public SkinInfo() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setVersionName(String versionName)
	{
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode)
	{
		this.versionCode = versionCode;
	}

}
