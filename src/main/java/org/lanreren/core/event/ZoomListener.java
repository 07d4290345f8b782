/*
 * Receives each live zoom change, new factor first, and a separate signal once the zoom is
 * committed.
 */
package org.lanreren.core.event;

public interface ZoomListener
{
	void onZoomCommit();
	
    void onZoomChange(float newZoom, float oldZoom);
}
