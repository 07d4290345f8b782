/*
 * Plain holder for one bundled book: its display title, its path inside the assets and its path on
 * the device.
 */
package com.nordelor.cbbook;

public class AssetEntry {
	public String title;
    //asset文件夹下的文件路劲
	public String assetPath;
	
	public String filePath;
}
