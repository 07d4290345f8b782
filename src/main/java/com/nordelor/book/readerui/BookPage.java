/*
 * Holds one page of laid-out lines and draws it: the background, the page button on the first
 * pages, each line with its note highlights and selection handles, a bookmark icon, and a footer
 * with title, progress and clock. setContent loads the lines and footer text, layoutFooter places
 * the button label, and drawContent renders everything, calling drawLine for each line with a
 * shared markers array. The touch methods link the gesture listeners to the inherited selection
 * state: handleTouchOnBook runs from the listeners' onDown and handleTapAt from their
 * onSingleTapUp, and each returns true when the page consumed the event. While a selection is
 * handled they switch off FlipBookView.animationEnabled or HandBookView.twoPageMode, and
 * handleTapAt switches them back on when a tap falls through.
 */
package com.nordelor.book.readerui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.LinkedList;
import java.util.List;

public class BookPage extends SelectionController {

	/**
	 * Line items that drawContent draws; setContent also stores the same list in the inherited
	 * lines that the selection code uses.
	 */
	List lines2 = null;
	/**
	 * Number of items drawContent passes to drawLine; setContent takes it from the list size and
	 * clearContent zeroes it.
	 */
	int lineCount;
	boolean bookmarked;
	/**
	 * Drawn at bookmarkX along the top edge whenever bookmarked is set.
	 */
	Bitmap bookmarkIcon;
	/**
	 * The footer baseline sits at pageHeight + footerOffsetY.
	 */
	private int pageHeight;
	/**
	 * Static, so every BookPage shares it and the latest constructor call sets it for all of them;
	 * prepareBuffer sizes the overlay by it and drawLine places the note icons against it.
	 */
	private static int pageWidth = 0;
	private String headerText;
	private String progressText;
	// 页头是否需要裁剪
	boolean titleTrimPending;
	private Paint bitmapPaint;
	private int bookmarkX;

	public BookPage(int width, int height) {
		lineCount = 0;
		bookmarked = false;
		bookmarkIcon = null;
		pageHeight = 0;
		titleTrimPending = true;
		bitmapPaint = new Paint(1);
		if (bookmarkIcon == null) {
			bookmarkIcon = com.nordelor.book.reader.ReaderController.getInstance().store.getBitmap(0);
		}
		pageWidth = width;
		pageHeight = height;
		bookmarkX = com.nordelor.book.env.ReaderSettings.bookmarkX;
		// The inherited button images and label are fetched from the store only when they are not
		// already set.
		if (leftBuffer == null) {
			leftBuffer = com.nordelor.book.reader.ReaderController.getInstance().store.getBitmap(1);
		}
		if (rightBuffer == null) {
			rightBuffer = com.nordelor.book.reader.ReaderController.getInstance().store.getBitmap(2);
		}
		if (pendingText == null) {
			pendingText = com.nordelor.book.reader.ReaderController.getInstance().store.getChapterTitle(0);
		}
	}

	/**
	 * percent is a fraction rounded to two decimals: 0.12345 gives round(1234.5) = 1235, then
	 * 12.35 and the text "12.35%", while 0.05 gives "5.0%" because String.valueOf keeps one
	 * decimal.
	 */
	public void setContent(List lines, boolean flag, String title, float percent) {
		lines2 = lines;
		this.lines = lines;
		if(lines != null)
            lineCount = lines.size();
		bookmarked = flag;
		headerText = title;
		float f = (float) Math.round(10000F * percent);
		f /= 100F;
		progressText = (new StringBuilder(String.valueOf(f))).append("%").toString();
	}

	/**
	 * Centres the label inside the button image: with a 120-wide image and an 80-wide label,
	 * lastTouchX is 20. lastTouchY centres a labelTextSize-high line and subtracts the negative
	 * ascent to turn that top into a baseline. hitRect has the image's size, moved 5 px right.
	 * drawContent draws from these values, so the button cannot show until this has run.
	 */
	public void layoutFooter(Paint textPaint) {
		int w = pendingText == null ? 0 : (int) textPaint.measureText(pendingText);
		if (leftBuffer != null) {
			lastTouchX = (leftBuffer.getWidth() - w) >> 1;
			lastTouchY = ((leftBuffer.getHeight() - com.nordelor.book.env.ReaderSettings.labelTextSize) >> 1) - (int) textPaint.ascent();
			hitRect = new Rect(5, 0, leftBuffer.getWidth() + 5, leftBuffer.getHeight());
		}
	}

	/**
	 * Returns true for a button release, for any down, and for an up or cancel while some
	 * selection remains; it returns false for moves and for any other action.
	 */
	public boolean handleTouchWithListener(MotionEvent event, int eventAction, int originX,
			Paint textPaint, PageActionListener pageListener, int type) {
		boolean flag = true;
		// Release of a long press on the button: onTap fires only if the finger is still inside
		// hitRect, and either way the press ends and the page redraws.
		if (pageListener != null && busy && isValidIndex(pendingLineIndex) && longPressed
				&& (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL)) {
			if (longPressed && hitRect.contains((int) event.getX(), (int) event.getY())) {
				pageListener.onTap();
			}
			longPressed = false;
			invalidateReader();
		} else if (eventAction == MotionEvent.ACTION_DOWN) {
			// type 0 clears the curl view's flag and type 2 the hand view's; with a selection
			// present the menu hides and handlesEnabled records whether the touch missed the end
			// handle.
			switch (type) {
				case 0:
					FlipBookView.animationEnabled = false;
					break;
				case 2:
					HandBookView.twoPageMode = false;
					break;
			}
			handlesEnabled = true;
			if (selectionState != -1) {
				hideSelectionMenu();
				// Subtracting originX from x and adding topOffset - lastLayoutWidth to y turns
				// view coordinates into the page coordinates the selection code takes; every hit
				// test in this class uses the same shift except findNoteAt.
				handlesEnabled = isOutsideEndHandle((int) event.getX() - originX, (int) event.getY() + topOffset - lastLayoutWidth, lines, selection,
						textPaint);
			}
		} else {
			// A move while selecting drags the selection and redraws, yet still returns false
			// through flag below.
			if (selectionState == 0 && event.getAction() == MotionEvent.ACTION_MOVE) {
				onDragSelection((int) event.getX() - originX, (int) event.getY() + topOffset - lastLayoutWidth, lines, selection, textPaint);
				invalidateReader();
			} else if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
				// On release the drag flags reset; the menu shows for a live selection (state 0),
				// is left alone for state 1 and hides otherwise.
				selectionChanged = false;
				invalidateReader();
				if (selectionState == 0) {
					showSelectionMenu(0);
				} else if (selectionState != 1) {
					hideSelectionMenu();
				}
				menuVisible = false;
				handlesEnabled = true;
				draggingEnd = false;
				draggingStart = false;
				if (selectionState != -1) {
					return flag;
				}
			}
			flag = false;
		}
		return flag;
	}

	public void drawBackgroundLayer(Canvas canvas, FlipBookView basebook, HandBookView navbook) {
		// Magnifier: the page is redrawn into the overlay, and dragRect is scaled into
		// handleRect inside circlePath. The cursor frame is drawn unclipped and slightly
		// larger.
		if (selectionChanged && overlayBuffer != null && !overlayBuffer.isRecycled()) {
			// The page reaches overlayBuffer through drawCanvas, so prepareBuffer must have run
			// first; save and restore keep the circular clip off the frame drawn afterwards.
			canvas.save();
			canvas.clipPath(circlePath);
			if (basebook != null) {
				basebook.drawPage(0, drawCanvas, basebook.textPaint);
			} else if (navbook != null) {
				navbook.drawPage(0, drawCanvas, navbook.textPaint);
			}
			canvas.drawBitmap(overlayBuffer, dragRect, handleRect, bitmapPaint);
			canvas.restore();
			// The frame is handleRect grown by 6 px on the left, 4 at the top, 7 on the right and
			// 10 at the bottom.
			canvas.drawBitmap(cursorBitmap, null, new Rect(handleRect.left - 6, handleRect.top - 4, handleRect.right + 7, handleRect.bottom + 10),
					bitmapPaint);
		}
	}

	/**
	 * Runs on down: it clears the given view's flag, drops a selection that the touch falls
	 * outside, and tells the listener whether to skip its own touch setup. It returns true for a
	 * touch in zone 1 of the given view, or on the shown button, which also sets longPressed;
	 * otherwise it returns false.
	 */
	public boolean handleTouchOnBook(MotionEvent event, int originX, Paint textPaint, FlipBookView basebook, HandBookView navbook) {
		boolean handled = true;
		if (basebook != null) {
			FlipBookView.animationEnabled = false;
		} else if (navbook != null) {
			HandBookView.twoPageMode = false;
		}
		if (selectionState == 0 && !isInsideSelection((int) event.getX() - originX, (int) (event.getY() + topOffset - lastLayoutWidth), lines,
				selection, textPaint)) {
			// menuVisible makes the next handleTapAt consume the tap, so clearing a selection does
			// not also turn a page.
			menuVisible = true;
			clearSelection(lines, selection);
			handlesEnabled = true;
			invalidateReader();
		}
		// A null view passes its half of the test, so only the view handed in is checked for zone
		// 1.
		if ((basebook == null || 1 != FlipBookView.getFlipZone((int) event.getX(), (int) event.getY(), true))
				&& (navbook == null || 1 != HandBookView.regionAt((int) event.getX(), (int) event.getY(), true))) {
			if (busy && isValidIndex(pendingLineIndex) && hitRect.contains((int) event.getX(), (int) event.getY())) {
				SelectionController.longPressed = true;
			} else {
				handled = false;
			}
		}
		return handled;
	}

	/**
	 * The overlay is reused while its width equals pageWidth, whatever bh is; a width change
	 * recycles it and allocates pageWidth × bh in RGB_565, and drawCanvas is rebuilt around the
	 * new buffer with the given filter.
	 */
	public void prepareBuffer(int bh, DrawFilter drawFilter) {
		if (overlayBuffer != null) {
			if (pageWidth == overlayBuffer.getWidth()) {
				return;
			}
			overlayBuffer.recycle();
			overlayBuffer = Bitmap.createBitmap(pageWidth, bh, android.graphics.Bitmap.Config.RGB_565);
		} else {
			overlayBuffer = Bitmap.createBitmap(pageWidth, bh, android.graphics.Bitmap.Config.RGB_565);
		}
		drawCanvas = new Canvas(overlayBuffer);
		drawCanvas.setDrawFilter(drawFilter);
	}

	/**
	 * Tried in order: a pending menuVisible swallows the tap, a note under the finger opens its
	 * editor, a live selection is cleared if the tap misses it, a tap on a note range opens menu
	 * 1, and anything else resets selectionState to -1, turns the view flag chosen by b back on
	 * and returns false so the caller may turn the page. b is 0 from the curl listener and 2 from
	 * the hand listener.
	 */
	public boolean handleTapAt(MotionEvent e, int originx, Paint textPaint, int b) {
		boolean handled = false;
		if (menuVisible) {
			handled = true;
		} else {
			com.nordelor.book.reader.Note note = null;
			// findNoteAt takes the raw event position, not the shifted page coordinates.
			note = findNoteAt((int) e.getX(), (int) e.getY());
			if (note != null) {
				selectNoteRange(note.id);
				showNoteEditor();
				handled = true;
			} else if (selectionState == 0) {
				if (!isInsideSelection((int) e.getX() - originx, (int) (e.getY() + topOffset - lastLayoutWidth), lines, selection, textPaint)) {
					clearSelection(lines, selection);
					invalidateReader();
				}
				switch (b) {
					case 0:
						FlipBookView.animationEnabled = false;
						break;
					case 2:
						HandBookView.twoPageMode = false;
						break;
				}
				handled = true;
			} else if (handleTapOnNote((int) e.getX() - originx, (int) e.getY() + topOffset - lastLayoutWidth, lines, firstVisibleLine, lastVisibleLine,
					selection, textPaint)) {
				selectionState = 1;
				showSelectionMenu(1);
				switch (b) {
					case 0:
						FlipBookView.animationEnabled = false;
						break;
					case 2:
						HandBookView.twoPageMode = false;
						break;
				}
				handled = true;
			} else {
				selectionState = -1;
				switch (b) {
					case 0:
						FlipBookView.animationEnabled = true;
						break;
					case 2:
						HandBookView.twoPageMode = true;
						break;
				}
				handled = false;
			}
		}
		return handled;
	}

	public void buildTitleSuffix() {
	}

	/**
	 * Only 0, 1 and 2 pass, matching the three pages that carry the button.
	 */
	public boolean isValidIndex(int i) {
		return i >= 0 && i < 3;
	}

	/**
	 * Copies into the existing item rather than replacing it; a null list or an index outside it
	 * is ignored.
	 */
	public void setLineAt(int i, com.nordelor.book.reader.PageItem line) {
		if (lines2 != null && i >= 0 && i < lines2.size()) {
			((com.nordelor.book.reader.PageItem) lines2.get(i)).copyFrom(line);
		}
	}

	public void setBookmarked(boolean state) {
		bookmarked = state;
	}

	/**
	 * Kind 3 scales its bitmap into a box textWidth wide and height tall, placed at the item's
	 * offset and at startY raised by the ascent. Kind 1 draws the highlights, then the text, then
	 * positions the drag handles; any other kind draws nothing. markers is shared by all lines of
	 * a page: [0] is the id of the last note whose margin icon was drawn, and [1] and [2] hold the
	 * end-handle position found on the selection's right line.
	 */
	static void drawLine(com.nordelor.book.reader.PageItem pageItem, Canvas canvas, Paint linePaint, Paint itemPaint, int offsetX, int topY,
			int topOffset, ReaderTheme readerTheme, int pageLine, int markers[], List noteWrapper, int pageOffsetX) {
		switch (pageItem.kind) {
			default:
				return;

			case 3:
				Bitmap bitmap = (Bitmap) pageItem.content;
				canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect((int) pageItem.offset + offsetX, (int) pageItem.startY
						+ topY + (int) linePaint.ascent(), (int) pageItem.offset + offsetX + (int) pageItem.textWidth, (int) pageItem.startY + topY
						+ (int) pageItem.height + (int) linePaint.ascent()), itemPaint);
				return;

			case 1:
		}
		LinkedList noteList = null;
		List segmentsList = pageItem.segments;
		int baselineY = (int) linePaint.ascent();
		int highlightX0 = 0;
		int highlightX1 = 0;
		// The band runs from the ascent line less half the padding, plus 1, down to the line
		// bottom plus half the padding, minus 1: topY 100, startY 20, ascent -30, height 40 and
		// padding 8 give 87 to 133.
		int highlightY1 = (int) ((float) (((topY + pageItem.startY) + (float) baselineY) - (float) (com.nordelor.book.env.ReaderSettings.highlightPadding >> 1)) + 1.0F);
		int highlightY = (int) ((float) ((topY + pageItem.startY + pageItem.height + (float) baselineY) + (float) (com.nordelor.book.env.ReaderSettings.highlightPadding >> 1))
				- 1.0F);
		if (pageItem.getNotes() != null && pageItem.getNotes().size() > 0) {
			// Only a note with text gets a margin icon, and only once across consecutive lines
			// because markers[0] holds the id last drawn; the icon is chosen by note colour and
			// drawn against the right edge at the band top.
			com.nordelor.book.reader.Note dataNote = pageItem.findBestNote(markers[0]);
			if (dataNote != null && dataNote.text != null && dataNote.text.length() > 0 && markers[0] != dataNote.id) {
				Bitmap hitPic;
				if (dataNote.color == com.nordelor.book.env.ReaderSettings.labelColorYellow)
					hitPic = SelectionController.markerBitmap;
				else if (dataNote.color == com.nordelor.book.env.ReaderSettings.labelColorGreen)
					hitPic = SelectionController.endHandleIcon;
				else
					hitPic = SelectionController.startHandleIcon;
				canvas.drawBitmap(hitPic, pageWidth - SelectionController.markerWidth + pageOffsetX, highlightY1, linePaint);
				markers[0] = dataNote.id;
				// drawContent passes its noteList here; with null the icon is drawn but addMarker
				// is not called.
				if (noteWrapper != null)
					SelectionController.addMarker(dataNote, highlightY1);
			}
			noteList = pageItem.getNotes();
		}
		if (noteList != null) {
			com.nordelor.book.reader.Note note = null;
			int noteIndex = 0;
			for (; noteIndex < noteList.size(); noteIndex++) {
				note = (com.nordelor.book.reader.Note) noteList.get(noteIndex);
				int startX = 0;
				com.nordelor.book.reader.TextRun dataSection = null;
				// start 0 starts the highlight at the line's own left edge.
				if (note.start >= 1) {
					dataSection = (com.nordelor.book.reader.TextRun) segmentsList.get(SelectionController.findOffsetInLine(note.start, pageItem));
					startX = (int) dataSection.x;
				}
				highlightX0 = (int) (startX + (offsetX + pageItem.offset));
				// The end edge covers the whole run that holds note.end: its x plus its measured
				// width.
				dataSection = (com.nordelor.book.reader.TextRun) segmentsList.get(SelectionController.findOffsetInLine(note.end, pageItem));
				int endRunX = (int) dataSection.x;
				int endRunWidth = (int) linePaint.measureText(dataSection.text);
				highlightX1 = endRunX + offsetX + endRunWidth;
				// itemPaint is shared across notes and lines, so its colour is saved here and put
				// back after each fill.
				int hc = itemPaint.getColor(); //原来的颜色
				// id -1 is the live selection. Its first line gets a 3 px bar and the start handle
				// above the band. Its last line gets a 3 px bar, and its handle position goes into
				// markers so that drawContent draws it after every line.
				if (note.id == -1) {
					itemPaint.setColor(com.nordelor.book.env.ReaderSettings.selectionColor);
					if (pageLine == SelectionController.selection.left) {
						canvas.drawRect(highlightX0 - 3, highlightY1 - com.nordelor.book.env.ReaderSettings.highlightPadding, highlightX0, highlightY, itemPaint);
						canvas.drawBitmap(SelectionController.startHandleBitmap, highlightX0 - SelectionController.handleHalfWidth - 1, highlightY1
								- SelectionController.handleHalfHeight - com.nordelor.book.env.ReaderSettings.highlightPadding - 10, linePaint);
					}
					if (pageLine == SelectionController.selection.right) {
						canvas.drawRect(highlightX1, highlightY1, highlightX1 + 3, highlightY + com.nordelor.book.env.ReaderSettings.highlightPadding, itemPaint);
						markers[1] = highlightX1 - SelectionController.handleHalfWidth;
						markers[2] = (highlightY + com.nordelor.book.env.ReaderSettings.highlightPadding) - 1;
					}
				}
				// Color -1 falls back to the default note colour, as in the scroll view.
				if (note.color != -1) {
					itemPaint.setColor(note.color);
				} else {
					itemPaint.setColor(com.nordelor.book.env.ReaderSettings.labelColorYellow);
				}
				if (note.color != -1) {
					itemPaint.setColor(note.color);
				}
				canvas.drawRect(highlightX0, highlightY1, highlightX1, highlightY, itemPaint);
				itemPaint.setColor(hc);
			}

		}

		// Text is drawn after the fills so they sit beneath it; its baseline is topY + startY,
		// which is why the boxes above add the ascent.
		for (int j = 0; j < pageItem.segments.size(); j++) {
			com.nordelor.book.reader.TextRun textSegment = (com.nordelor.book.reader.TextRun) pageItem.segments.get(j);
			canvas.drawText(textSegment.text, textSegment.x + offsetX, topY + pageItem.startY, linePaint);
		}

		// During a drag the handle follows the moving end: the left line's start edge when
		// extendForward is set, otherwise the right line's end edge, using the x values of the
		// last note processed on this line.
		if (!SelectionController.selectionChanged) {
			return;
		}
		if (SelectionController.extendForward && pageLine == SelectionController.selection.left) {
			SelectionController.layoutHandles(highlightX0, (int) (topY + pageItem.startY) + baselineY, (int) pageItem.height);
			return;
		}
		if (!SelectionController.extendForward && pageLine == SelectionController.selection.right) {
			SelectionController.layoutHandles(highlightX1, (int) (topY + pageItem.startY) + baselineY, (int) pageItem.height);
		}

	}

	/**
	 * Renders the page shifted by offsetX. Each layer paints over the one before: background,
	 * button, lines, end handle, bookmark, then footer. titlePaint serves all of them and its size
	 * is set back to fontSize_title at the end.
	 */
	void drawContent(Canvas canvas, Paint titlePaint, Paint itemPaint, int originalX, int originalY, int lineHeightMax, ReaderTheme readerTheme,
			List noteList, BookPage book, Matrix mx, int fontSize_title, int direction, int offsetX) {
		drawBackground(canvas, readerTheme, titlePaint, mx, offsetX);
		if (book != null) {
			titlePaint.setColor(-7827567);
			titlePaint.setTextSize(com.nordelor.book.env.ReaderSettings.labelTextSize);
			if (busy) {
				// The "fix encoding" button of a TXT book shows on its first three pages. b is the
				// page number of this page, direction telling which neighbour of the current page
				// it is. The current page shows the pressed image during a long press on it.
				int b = pendingLineIndex;
				if (direction == -1) {
					b = pendingLineIndex - 1;
				} else if (direction == 1) {
					b = pendingLineIndex + 1;
				}
				// hitRect stays null until layoutFooter runs, so the button is not drawn before
				// that.
				if (isValidIndex(b) && leftBuffer != null && hitRect != null) {
					Bitmap button = direction == 0 && longPressed && rightBuffer != null ? rightBuffer : leftBuffer;
					canvas.drawBitmap(button, hitRect.left + offsetX, hitRect.top, titlePaint);
					if (pendingText != null) {
						canvas.drawText(pendingText, hitRect.left + lastTouchX + offsetX, hitRect.top + lastTouchY, titlePaint);
					}
				}
			}
			
		}
		titlePaint.setColor(readerTheme.textColor);
		titlePaint.setTextSize(fontSize_title);
		// A list shorter than lineCount is not drawn, since drawLine would index past its end.
		if (lines2 == null || lines2.size() < lineCount) {
			return;
		}
		// currentY does not advance in the loop; each item's own startY places it below this
		// origin.
		int currentY = originalY + lineHeightMax;
		// Fresh markers for each page, so the margin-icon check and the end handle never carry
		// over from an earlier draw.
		int markers[] = {-1, -1, -1};
		markers[0] = -1;
		for (int j = 0; j < lineCount; j++) {
			drawLine((com.nordelor.book.reader.PageItem) lines2.get(j), canvas, titlePaint, itemPaint, originalX + offsetX, currentY, lineHeightMax, readerTheme,
					j, markers, noteList, offsetX);
		}
		// Drawn after every line so that no later line or highlight covers the end handle.
		if (markers[1] != -1 && markers[2] != -1) {
			canvas.drawBitmap(SelectionController.startHandleBitmap, markers[1] + offsetX, markers[2], titlePaint);
		}
		if (bookmarked) {
			canvas.drawBitmap(bookmarkIcon, bookmarkX + offsetX, 0F, titlePaint);
		}
		titlePaint.setColor(readerTheme.titleColor);
		titlePaint.setTextSize(com.nordelor.book.env.ReaderSettings.footerTextSize);
		if (headerText != null) {
			// Shortens the title so it ends at least 20 px before progressX: a 300 px title with
			// progressX 250 overflows by 70, so characters come off the end until their widths
			// cover it, five 14 px characters here. A title that already fits keeps its length.
			if (titleTrimPending) {
				titleTrimPending = false;
				int i = (int) ((titlePaint.measureText(headerText) - (float) com.nordelor.book.env.ReaderSettings.progressX) + 20F);
				int len = headerText.length();
				while (i > 0) {
					i -= titlePaint.measureText(headerText, len - 1, len);
					len--;
				}
				headerText = headerText.substring(0, len);
			}
			// The three footer texts share the baseline pageHeight + footerOffsetY and sit at x
			// 11, progressX and clockX.
			canvas.drawText(headerText, offsetX + 11, (float) pageHeight + com.nordelor.book.env.ReaderSettings.footerOffsetY, titlePaint);
		}

		if (progressText != null) {
			canvas.drawText(progressText, (float) com.nordelor.book.env.ReaderSettings.progressX + offsetX, (float) pageHeight + com.nordelor.book.env.ReaderSettings.footerOffsetY, titlePaint);
		}
		String s = com.nordelor.book.env.ClockUtil.getClockText();
		if (s != null) {
			canvas.drawText(s, (float) com.nordelor.book.env.ReaderSettings.clockX + offsetX, (float) pageHeight + com.nordelor.book.env.ReaderSettings.footerOffsetY, titlePaint);
		}
		titlePaint.setTextSize(fontSize_title);
	}

	/**
	 * A usable background bitmap is drawn through the matrix; otherwise the solid colour, which
	 * fills the whole canvas, is applied only when offsetX is 0, so shifted draws leave the canvas
	 * as it is.
	 */
	private void drawBackground(Canvas canvas, ReaderTheme readerTheme, Paint paint, Matrix matrix, int offsetX) {
		if (readerTheme.background != null && !readerTheme.background.isRecycled()) {
			canvas.drawBitmap(readerTheme.background, matrix, paint);
		} else if (offsetX == 0) {
			canvas.drawColor(readerTheme.backgroundColor);
		}
	}

	/**
	 * Recycles each item's bitmap before dropping the list, so lines2 must still hold lineCount
	 * items; after this drawContent draws no lines until setContent runs again.
	 */
	void clearContent() {
		for (int i = 0; i < lineCount; i++) {
			((com.nordelor.book.reader.PageItem) lines2.get(i)).recycleBitmap();
		}

		lineCount = 0;
		headerText = null;
		lines2 = null;
	}
}
