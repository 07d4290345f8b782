/*
 * Holds one reading-menu button: its skin icon name with a fallback drawable, its title resource
 * and the code sent when it is tapped.
 */
package com.nordelor.ui.menu.menuReading;

public class MenuItem2 {
	public int tipId; 
	public int iconRes;
	public String iconName = null;
	public int titleRes;

	public MenuItem2(int iconRes, String iconName, int id, int titleRes) {
		this.tipId = id;
		this.iconRes = iconRes;
		this.iconName = iconName;
		this.titleRes = titleRes;
	}

}
