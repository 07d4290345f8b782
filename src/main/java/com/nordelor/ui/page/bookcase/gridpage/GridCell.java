/*
 * Holds a grid cell's left, top, width and height in view coordinates.
 */
package com.nordelor.ui.page.bookcase.gridpage;

public class GridCell {
	public int height;
	public int left;
	public int top;
	public int width;

	public GridCell(int x, int y, int w, int h)
	{
		left = x;
		top = y;
		width = w;
		height = h;
	}
}
