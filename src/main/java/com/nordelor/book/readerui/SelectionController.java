/*
 * Handles text selection and notes on a reader page. A press at a point calls startSelection,
 * which picks a word and stores it as a temporary note with id -1 on the line it touches. Dragging
 * moves the line range and character offsets held in the shared static selection, adding or
 * removing -1 notes line by line. Menu actions come back through onPageChanged and copy, share,
 * save, recolor or remove the selection. Saving gives the -1 notes the id of a note created by
 * ReaderController and drops overlapping notes. Most state is static and shared by every instance,
 * and each change is redrawn through invalidateReader.
 */
package com.nordelor.book.readerui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.ClipboardManager;
import android.widget.FrameLayout;

import com.nordelor.ui.page.BookManager;
import com.nordelor.ui.page.PageHolder;
import com.nordelor.book.env.DisplayConfig;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.parse.data.ContentItem;
import com.nordelor.book.reader.Note;
import com.nordelor.book.reader.PageItem;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.book.reader.TextRun;
import com.nordelor.cbbook.MyBookActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Passes itself to the store's drawPage and openLink, and handles the PageListener callbacks
 * onPageChanged and onNoteChanged.
 */
public class SelectionController implements PageListener {
	/**
	 * PageItem lines of the page; startSelection and selectNoteRange read only indices
	 * firstVisibleLine to lastVisibleLine of it.
	 */
	protected List lines;
	protected int firstVisibleLine = 0;
	protected int lastVisibleLine = 0;
	/**
	 * Subtracted from each line's startY in showSelectionMenu to get a screen position; static, so
	 * all instances share it.
	 */
	protected static int topOffset = 0;
	public static boolean selectionChanged;
	protected static Paint selectionPaint;
	static int lastTouchX;
	static int lastTouchY;
	public final int pageType;
	static Rect hitRect;
	public static boolean longPressed;
	public static boolean extendForward;
	static int lastLayoutWidth;
	static int pendingLineIndex = 0;
	static String pendingText;
	static boolean busy = false;
	static Bitmap leftBuffer = null;
	static Bitmap rightBuffer = null;
	protected static int scrollOffset;
	/**
	 * -1 means no selection and 0 is set by startSelection; clearSelection, deleteNote,
	 * onNoteChanged and actions 1 and 8 return it to -1.
	 */
	protected static int selectionState = -1;
	/**
	 * left and right are line indices into lines, top is a character offset in line left, bottom
	 * one in line right, both inclusive, and index is the note id, -1 while unsaved.
	 */
	static ReaderPosition selection = new ReaderPosition();
	protected static int viewWidth;
	protected static int viewHeight;
	static int handleHalfWidth;
	protected static int handleHalfHeight;
	/**
	 * Latched once a drag grabs a handle, so that handle keeps moving after the finger leaves its
	 * hit box; setting one clears the other.
	 */
	protected static boolean draggingStart = false;
	protected static boolean draggingEnd = false;
	protected static boolean handlesEnabled = true;
	protected static boolean menuVisible = false;
	static Bitmap startHandleBitmap = null;
	/**
	 * Filled by addMarker and searched by findNoteAt; every new instance replaces it with an empty
	 * list.
	 */
	public static List noteMarkers = null;
	public static Bitmap markerBitmap = null;
	public static Bitmap startHandleIcon = null;
	public static Bitmap endHandleIcon = null;
	public static Bitmap cursorBitmap = null;
	public static int markerWidth;
	public static int markerHeight;
	public static int cursorWidth;
	public static int cursorHeight;
	public static Canvas drawCanvas = null;
	public static Bitmap overlayBuffer = null;
	/**
	 * circlePath, dragRect and handleRect are rebuilt in place by each layoutHandles call.
	 */
	public static Path circlePath = new Path();
	public static Rect dragRect = new Rect();
	public static Rect handleRect = new Rect();
	/**
	 * Offset at which the drag box of layoutHandles reaches full size; handleGap is the space
	 * between touch point and magnifier square.
	 */
	public static int dragThreshold = 35;
	public static int handleGap = 60;

	public SelectionController() {
		pageType = 3;
		// Static fields outlive instances, so each new controller clears the offset and change
		// flag left by earlier ones.
		topOffset = 0;
		selectionChanged = false;
		// Bitmaps 3 to 7 are fetched from the store only when missing or recycled, so instances
		// reuse them.
		if (startHandleBitmap == null || startHandleBitmap.isRecycled())
			startHandleBitmap = ReaderController.getInstance().store.getBitmap(3);

		handleHalfWidth = startHandleBitmap.getWidth() >> 1;
		handleHalfHeight = startHandleBitmap.getHeight() >> 1;
		if (markerBitmap == null || markerBitmap.isRecycled())
			markerBitmap = ReaderController.getInstance().store.getBitmap(4);

		if (startHandleIcon == null || startHandleIcon.isRecycled())
			startHandleIcon = ReaderController.getInstance().store.getBitmap(5);

		if (endHandleIcon == null || endHandleIcon.isRecycled())
			endHandleIcon = ReaderController.getInstance().store.getBitmap(6);

		if (cursorBitmap == null || cursorBitmap.isRecycled())
			cursorBitmap = ReaderController.getInstance().store.getBitmap(7);

		// Without a cursor bitmap the cursor size keeps its earlier value.
		if (cursorBitmap != null) {
			cursorWidth = cursorBitmap.getWidth();
			cursorHeight = cursorBitmap.getHeight();
		}
		markerWidth = markerBitmap.getWidth();
		markerHeight = markerBitmap.getHeight();
		noteMarkers = new ArrayList();
	}

	public static void layoutHandles(int x, int y, int offset) {
		// handleRect is a square of side cursorWidth centred on x. For example, cursorWidth 100,
		// handleGap 60, offset 20 and y 300: 300 > 50 + 20 + 60, so the bottom is 240 and the top
		// is 140.
		int half = cursorWidth >> 1;
		handleRect.left = x - half;
		handleRect.right = (handleRect.left + cursorWidth);
		// Place the magnifier above the touch point when there is room, otherwise below it
		if (y > half + offset + handleGap) {
			handleRect.bottom = (y - handleGap);
			handleRect.top = (y - handleGap - cursorWidth);
		} else {
			handleRect.top = (y + offset + handleGap);
			handleRect.bottom = (handleRect.top + cursorWidth);
		}
		// circlePath is the circle inscribed in handleRect.
		circlePath.reset();
		circlePath.addCircle(handleRect.left + half, handleRect.top + half, half, Path.Direction.CW);
		// The radius grows linearly with offset up to dragThreshold, then stays at half the cursor
		// width. For example, half 50, offset 14 and threshold 35 give 0.4 × 50 = 20, a 40 px
		// square centred on x and moved down by offset/2 = 7.
		int radius = (int) (((float) offset < (float) dragThreshold ? (float) offset / dragThreshold : 1.0F) * (float) half);
		dragRect.left = x - radius;
		dragRect.right = (dragRect.left + (radius << 1));
		dragRect.top = y - radius + (offset >> 1);
		dragRect.bottom = (dragRect.top + (radius << 1));
	}

	/**
	 * Removes, from the lines covered by position, every note other than the item's own whose
	 * absolute start or end lies between item.end and item.width inclusive. Returns the removed
	 * ids, or null when none.
	 */
	protected static List removeOverlappingNotes(List lines, ReaderPosition position, ContentItem item) {
		List removed = null;
		int itemId = item.id;

		for (int index = position.left; index < lines.size() && index <= position.right; ++index) {
			PageItem line = (PageItem) lines.get(index);
			LinkedList noteList = line.getNotes();
			if (noteList != null && noteList.size() > 0) {
				for (int j = 0; j < noteList.size(); ++j) {
					Note note = (Note) noteList.get(j);
					// Note offsets are relative to their line; adding beginPosition makes them
					// comparable with the item's absolute bounds.
					int noteStart = note.start + line.beginPosition;
					int noteEnd = note.end + line.beginPosition;
					if (note.id != itemId && ((noteStart >= item.end && noteStart <= item.width) || (noteEnd >= item.end && noteEnd <= item.width))) {
						if (removed == null) {
							removed = new ArrayList();
						}

						int noteID = note.id;
						removed.add(Integer.valueOf(noteID));
						noteList.remove(j);
						// Step back so the note that moved into slot j is not skipped.
						--j;

						// A note spanning lines has one piece per line, so contiguous neighbours
						// carrying the same id lose it too, stopping at the first line without it.
						// This also keeps the outer loop from reporting the id again.
						for (int k = index - 1; k >= 0; --k) {
							PageItem owner = (PageItem) lines.get(k);
							if (owner.findNote(noteID) == null) {
								break;
							}
							owner.removeNote(noteID);
						}

						for (int k = index + 1; k < lines.size(); ++k) {
							PageItem owner = (PageItem) lines.get(k);
							if (owner.findNote(noteID) == null) {
								break;
							}
							owner.removeNote(noteID);
						}
					}
				}
			}
		}

		return removed;
	}

	/**
	 * Looks for a note under the tap on text lines i to end. Since y must be at least startY, the
	 * band runs from startY to startY + height + padding. On a match, position gets the note id
	 * and its full range. Scanning goes on, so a later match replaces an earlier one. With no
	 * match the shared selection, not the position argument, is reset.
	 */
	protected boolean handleTapOnNote(int x, int y, List lines, int i, int end, ReaderPosition position, Paint paint) {
		boolean foundNote = false;

		for (int j = i; j < lines.size() && j <= end; ++j) {
			PageItem pageItem = (PageItem) lines.get(j);
			LinkedList noteList = pageItem.getNotes();
			int center = (int) pageItem.startY;
			if (y >= center && (y >= center - ReaderSettings.padding && y <= center + pageItem.height + ReaderSettings.padding)
					&& pageItem.kind == 1 && noteList != null && noteList.size() > 0) {
				int charIndex = Math.max(0, charOffsetAt(x, pageItem.segments, paint) - 1);

				for (int k = 0; k < noteList.size(); ++k) {
					Note note = (Note) noteList.get(k);
					if (charIndex >= note.start && charIndex <= note.end) {
						position.index = note.id;
						extendSelectionRange(lines, position, note.id, j, note);
						foundNote = true;
						break;
					}
				}
			}
		}

		if (!foundNote) {
			resetSelection(selection);
		}

		return foundNote;
	}

	// Expands the selection to every adjacent line that carries the same note
	protected static void extendSelectionRange(List lines, ReaderPosition position, int noteId, int i, Note note) {
		// Start with the tapped line alone, then widen.
		position.left = i;
		position.top = note.start;
		position.right = i;
		position.bottom = note.end;
		boolean exhausted = true;

		int line;
		Note firstNote = note;
		Note prevNote;
		for (line = i - 1; line >= 0; --line) {
			prevNote = ((PageItem) lines.get(line)).findNote(noteId);
			if (prevNote == null) {
				position.left = line + 1;
				position.top = firstNote.start;
				exhausted = false;
				break;
			}

			firstNote = prevNote;
		}

		// No gap was found, so line is -1 and left becomes 0.
		if (exhausted && firstNote != null) {
			position.left = line + 1;
			position.top = firstNote.start;
		}

		exhausted = true;

		Note nextNote;
		for (line = i + 1; line < lines.size(); note = nextNote) {
			nextNote = ((PageItem) lines.get(line)).findNote(noteId);
			if (nextNote == null) {
				position.right = line - 1;
				position.bottom = note.end;
				exhausted = false;
				break;
			}

			++line;
		}

		// The walk ran off the list, so line equals lines.size() and right is the last line.
		if (exhausted && note != null) {
			position.right = line - 1;
			position.bottom = note.end;
		}

	}

	/**
	 * Starts a selection at the word under (x, y), in the page coordinates that onDragSelection
	 * takes. Like the lines onDragSelection adds, the pressed word is held as an id -1 note, and
	 * selectionState 0 lets the handles extend it. A run of Latin letters or digits is taken whole,
	 * any other character alone. Returns false when no text line lies under the point.
	 */
	public boolean startSelection(int x, int y, Paint paint) {
		if (lines == null) {
			return false;
		}
		// Removes notes of any earlier selection before a new -1 note is placed.
		clearSelection(lines, selection);
		int last = Math.min(lastVisibleLine, lines.size() - 1);
		for (int index = Math.max(0, firstVisibleLine); index <= last; ++index) {
			PageItem line = (PageItem) lines.get(index);
			// Only text lines (kind 1) with segments whose band, widened by padding above and
			// below, contains y qualify; the first one decides.
			if (line.kind != 1 || line.segments == null || line.segments.size() == 0
					|| y < line.startY - ReaderSettings.padding || y > line.startY + line.height + ReaderSettings.padding) {
				continue;
			}
			String text = line.getTextContent();
			// An empty line ends the search with false rather than trying the next line.
			if (text.length() == 0) {
				return false;
			}
			// Subtracting one gives the last character of the run under x, clamped into the text.
			// For example, one-character runs at x 0, 10 and 20 with x 15 give 2 - 1 = 1.
			int start = Math.min(text.length() - 1, Math.max(0, charOffsetAt(x, line.segments, paint) - 1));
			int end = start;
			// Widen both ways over word characters; any other character stays a one-character
			// selection.
			if (isWordChar(text.charAt(start))) {
				while (start > 0 && isWordChar(text.charAt(start - 1))) {
					--start;
				}
				while (end < text.length() - 1 && isWordChar(text.charAt(end + 1))) {
					++end;
				}
			}
			resetSelection(selection);
			selection.left = index;
			selection.right = index;
			selection.top = start;
			selection.bottom = end;
			// Later drags and saveNote find this piece with findNote(-1).
			line.addNote(start, end, -1, null);
			selectionState = 0;
			extendForward = false;
			return true;
		}
		return false;
	}

	private static boolean isWordChar(char c) {
		// Characters at or above U+2E80 never join a word, letters included.
		return c < 0x2E80 && Character.isLetterOrDigit(c);
	}

	/**
	 * Moves the end edge for a drag to (x, y), or passes the drag to dragStartHandle when the end
	 * handle is neither latched nor hit. Every selected line must carry a -1 note. Below the last
	 * line by a doubled row, the selection grows by a line; above that line's top minus padding,
	 * it shrinks by one; otherwise only bottom moves.
	 */
	public void onDragSelection(int x, int y, List lines, ReaderPosition position, Paint paint) {
		// Shift binds after addition, giving (textSize + padding) × 2; for example, 40 and 10 give
		// 100.
		int rowHeight = (int) paint.getTextSize() + ReaderSettings.padding << 1;
		PageItem firstLine = (PageItem) lines.get(position.left);
		PageItem lastLine = (PageItem) lines.get(position.right);
		String lastText = lastLine.getTextContent();
		int lastTop = (int) lastLine.startY;
		if (!draggingEnd && !isOnEndHandle(x, y, lines, position, paint)) {
			dragStartHandle(x, y, lines, position, paint);
		} else {
			draggingEnd = true;
			draggingStart = false;
			Note note;
			int offset;
			PageItem neighbor;
			// The last line is filled to its end, then a following text line joins with a note
			// from 0 to the touched character. A non-text next line leaves right unchanged; on the
			// list's last line only the fill happens.
			if (y >= lastTop + rowHeight) {
				note = lastLine.findNote(-1);
				note.end = lastText.length() - 1;
				position.bottom = note.end;
				if (position.right < lines.size() - 1) {
					neighbor = (PageItem) lines.get(position.right + 1);
					if (neighbor.kind == 1) {
						neighbor.getTextContent();
						++position.right;
						position.bottom = Math.max(0, charOffsetAt(x, neighbor.segments, paint) - 1);
						Note added = neighbor.addNote(0, position.bottom, -1, null);
						adjustSelectionEdges(lines, position, added, 0, paint);
					} else {
						position.bottom = lastText.length() - 1;
					}
				}
			} else if (y < lastTop - ReaderSettings.padding && firstLine != lastLine) {
				neighbor = (PageItem) lines.get(position.right - 1);
				if (neighbor.kind == 1) {
					neighbor.getTextContent();
					offset = charOffsetAt(x, neighbor.segments, paint) - 1;
					// With exactly two lines, a touch before the start character would cross the
					// handles, so the shrink is skipped.
					if (position.right - position.left != 1 || offset >= position.top) {
						lastLine.removeNote(position.index);
						--position.right;
						note = neighbor.findNote(-1);
						position.bottom = Math.max(0, offset);
						adjustSelectionEdges(lines, position, note, 0, paint);
					}
				}
			} else {
				note = lastLine.findNote(-1);
				offset = charOffsetAt(x, lastLine.segments, paint) - 1;
				// On a single line, dragging the end to or before the start is handled as a start
				// drag.
				if (firstLine == lastLine && offset <= position.top) {
					dragStartHandle(x, y, lines, position, paint);
				} else {
					position.bottom = Math.max(0, offset);
					adjustSelectionEdges(lines, position, note, 0, paint);
				}
			}

		}
	}

	/**
	 * Mirrors the end-handle logic for the start edge, using a single row height. It acts only
	 * when the start is latched or the touch is in the start handle's box.
	 */
	private void dragStartHandle(int x, int y, List lines, ReaderPosition position, Paint paint) {
		int rowHeight = (int) paint.getTextSize() + ReaderSettings.padding;
		PageItem firstLine = (PageItem) lines.get(position.left);
		PageItem lastLine = (PageItem) lines.get(position.right);
		String firstText = firstLine.getTextContent();
		if (draggingStart || isOnStartHandle(x, y, lines, position, paint)) {
			draggingStart = true;
			draggingEnd = false;
			int firstTop = (int) firstLine.startY;
			PageItem topLine = (PageItem) lines.get(this.firstVisibleLine);
			int pageTop = (int) topLine.startY;
			// && binds tighter than ||. The start moves up when y is a row above the first line,
			// or when y is within minLineGap of the top visible line while the selection does not
			// start there.
			if (y <= firstTop - rowHeight || (y - pageTop) < ReaderSettings.minLineGap && position.left != this.firstVisibleLine) {
				Note note = firstLine.findNote(-1);
				note.start = 0;
				position.top = 0;
				if (position.left != 0) {
					PageItem previous = (PageItem) lines.get(position.left - 1);
					if (previous.kind == 1) {
						String previousText = previous.getTextContent();
						--position.left;
						position.top = Math.max(0, charOffsetAt(x, previous.segments, paint) - 1);
						if (position.top == previousText.length()) {
							position.top = 0;
						}

						Note added = previous.addNote(position.top, previousText.length() - 1, -1, null);
						adjustSelectionEdges(lines, position, added, 1, paint);
					} else {
						position.top = 0;
					}
				}
			} else if (y >= firstTop + rowHeight && firstLine != lastLine) {
				PageItem next = (PageItem) lines.get(position.left + 1);
				if (next.kind == 1) {
					String nextText = next.getTextContent();
					int offset = charOffsetAt(x, next.segments, paint) - 1;
					// With exactly two lines, a touch after the end character would cross the
					// handles, so nothing moves.
					if (position.right - position.left != 1 || offset <= position.bottom) {
						firstLine.removeNote(position.index);
						++position.left;
						Note note = next.findNote(-1);
						// If more lines remain, this line is dropped too and the start goes to
						// character 0 of the line after, returning without adjustSelectionEdges.
						if (offset == nextText.length()) {
							if (position.right != position.left) {
								next.removeNote(position.index);
								++position.left;
								position.top = 0;
								return;
							}

							offset = 0;
						}

						position.top = Math.max(0, offset);
						adjustSelectionEdges(lines, position, note, 1, paint);
					}
				}
			} else {
				Note note = firstLine.findNote(-1);
				int offset = charOffsetAt(x, firstLine.segments, paint) - 1;
				// On a single line the start cannot pass the end character.
				if (firstLine != lastLine || offset < position.bottom) {
					if (offset == firstText.length()) {
						return;
					}

					position.top = Math.max(0, offset);
					adjustSelectionEdges(lines, position, note, 1, paint);
				}
			}

		}
	}

	/**
	 * The box is x strictly within 80 px of the run holding top, and y from a doubled row plus
	 * padding above the first line to its bottom plus padding. For example, textSize 40, padding
	 * 10, startY 500 and height 50 give y between 390 and 560, exclusive.
	 */
	protected static boolean isOnStartHandle(int x, int y, List lines, ReaderPosition position, Paint paint) {
		int handleHeight = (int) paint.getTextSize() + ReaderSettings.padding << 1;
		PageItem firstLine = (PageItem) lines.get(position.left);
		int segmentIndex = findOffsetInLine(position.top, firstLine);
		int startX = (int) ((TextRun) firstLine.segments.get(segmentIndex)).x;
		int firstTop = (int) firstLine.startY;
		return y < firstTop + firstLine.height + ReaderSettings.padding && y > firstTop - handleHeight - ReaderSettings.padding && x < startX + 80 && x > startX - 80;
	}

	/**
	 * The box is x within 80 px of the measured right edge of the whole run holding bottom, and y
	 * from padding above the last line to handleHeight past its bottom. For example, textSize 40
	 * and padding 10 give handleHeight 100 + 20 = 120.
	 */
	protected static boolean isOnEndHandle(int x, int y, List lines, ReaderPosition position, Paint paint) {
		int handleHeight = (((int) paint.getTextSize() + ReaderSettings.padding << 1) + (ReaderSettings.padding << 1));
		PageItem pageItem = (PageItem) lines.get(position.right);
		int charOffset = findOffsetInLine(position.bottom, pageItem);
		TextRun textRun = (TextRun) pageItem.segments.get(charOffset);
		float measureText = paint.measureText(textRun.text);
		int endX = (int) (textRun.x + measureText);
		int lastTop = (int) pageItem.startY;
		return y > lastTop - ReaderSettings.padding && y < lastTop + handleHeight + pageItem.height && x > endX - 80 && x < endX + 80;
	}

	// Number of characters in the segments that start at or left of x
	protected static int charOffsetAt(int x, List segments, Paint paint) {
		// Runs must be ordered left to right, since the scan stops at the first run starting right
		// of x. For example, runs "ab" at 0 and "cd" at 20 with x 25 give 4; x left of the first
		// run gives 0.
		int offset = 0;
		int count = segments.size();
		if (segments.size() > 0) {
			for (int i = 0; i < count; ++i) {
				TextRun textRun = (TextRun) segments.get(i);
				if (x < textRun.x) {
					break;
				}
				offset += textRun.text.length();
			}
		}

		return offset;
	}

	/**
	 * Returns false when the touch lies in the end box or a start box, and true otherwise; any
	 * state other than 0 gives true. This start box is strict and spans firstTop - handleHeight to
	 * firstTop + height, narrower than isOnStartHandle's.
	 */
	protected static boolean isOutsideEndHandle(int x, int y, List lines, ReaderPosition position, Paint paint) {
		boolean outside = true;
		if (selectionState == 0) {
			int handleHeight = (((int) paint.getTextSize() + ReaderSettings.padding << 1) + (ReaderSettings.padding << 1));
			PageItem firstLine = (PageItem) lines.get(position.left);
			PageItem lastLine = (PageItem) lines.get(position.right);
			int endSegment = findOffsetInLine(position.bottom, lastLine);
			TextRun endRun = (TextRun) lastLine.segments.get(endSegment);
			float endWidth = paint.measureText(endRun.text);
			int endX = (int) ((float) endRun.x + endWidth);
			int lastTop = (int) lastLine.startY;
			int startSegment = findOffsetInLine(position.top, firstLine);
			int startX = (int) ((TextRun) firstLine.segments.get(startSegment)).x;
			int firstTop = (int) firstLine.startY;
			boolean outsideEnd = y <= lastTop || y >= lastTop + handleHeight + lastLine.height || x <= endX - 80 || x >= endX + 80;
			outside = y >= firstTop + firstLine.height || y <= firstTop - handleHeight || x >= startX + 80 || x <= startX - 80 ? outsideEnd : false;
		}

		return outside;
	}

	/**
	 * True inside either handle box or over selected text, meaning from the first line's top to
	 * the last line's bottom plus padding. On a single line x must be between startX and endX; on
	 * the first of several lines, right of startX; on the last line, up to endX; on middle lines,
	 * any x. endX is the right edge of the whole run holding bottom.
	 */
	protected static boolean isInsideSelection(int x, int y, List lines, ReaderPosition position, Paint paint) {
		boolean inside = false;
		int handleHeight = (((int) paint.getTextSize() + ReaderSettings.padding << 1) + (ReaderSettings.padding << 1));
		PageItem firstLine = (PageItem) lines.get(position.left);
		PageItem lastLine = (PageItem) lines.get(position.right);
		int endSegment = findOffsetInLine(position.bottom, lastLine);
		TextRun endRun = (TextRun) lastLine.segments.get(endSegment);
		float endWidth = paint.measureText(endRun.text);
		int endX = (int) (endRun.x + endWidth);
		int lastTop = (int) lastLine.startY;
		int startSegment = findOffsetInLine(position.top, firstLine);
		TextRun startRun = (TextRun) firstLine.segments.get(startSegment);
		int startX = (int) startRun.x;
		int firstTop = (int) firstLine.startY;
		if (y > lastTop && y < lastTop + handleHeight + firstLine.height && x > endX - 80 && x < endX + 80) {
			inside = true;
		} else if (y < firstTop + firstLine.height + ReaderSettings.padding && y > firstTop - handleHeight && x < startX + 80 && x > startX - 80) {
			inside = true;
		} else if (firstLine.startY <= y && lastLine.startY + lastLine.height + ReaderSettings.padding >= y) {
			if (position.left == position.right) {
				if (x >= startX && x <= endX) {
					inside = true;
				}
			} else if (firstLine.startY + firstLine.height + ReaderSettings.padding > y) {
				if (x > startX) {
					inside = true;
				}
			} else if (lastLine.startY <= y && lastLine.startY + lastLine.height + ReaderSettings.padding > y) {
				if (x <= endX) {
					inside = true;
				}
			} else {
				inside = true;
			}
		}

		return inside;
	}

	// edge: 0 moves the end, 1 moves the start, 2 moves both
	protected static void adjustSelectionEdges(List lines, ReaderPosition position, Note note, int edge, Paint paint) {
		((PageItem) lines.get(position.left)).getTextContent();
		// Only the last line's length is used, to cap bottom; for example, bottom 50 on a
		// 30-character line becomes 29. Top is only floored at 0.
		String lastText = ((PageItem) lines.get(position.right)).getTextContent();
		int bottom = position.bottom;
		int length = lastText.length();
		if (edge == 0 || edge == 2) {
			position.bottom = Math.min(bottom, length - 1);
			note.end = position.bottom;
		}

		if (edge == 1 || edge == 2) {
			position.top = Math.max(0, position.top);
			note.start = position.top;
		}

		// extendForward ends true only after the start moved.
		selectionChanged = true;
		if (edge == 0) {
			extendForward = false;
		} else if (edge == 1) {
			extendForward = true;
		} else {
			extendForward = false;
		}

	}

	/**
	 * Joins the first line from top, whole middle lines, and the last line up to bottom. For
	 * example, "Hello " and "world" with top 2 and bottom 2 give "llo wor". maxLength -1 means no
	 * cap. position must name lines inside the list.
	 */
	protected static String getSelectedText(List lines, ReaderPosition position, int maxLength) {
		String text = null;
		int count = lines.size();

		for (int index = position.left; index < count && index <= position.right; ++index) {
			String lineText = ((PageItem) lines.get(index)).getTextContent();
			if (index == position.left) {
				if (position.left == position.right) {
					text = lineText.substring(position.top, position.bottom + 1);
					break;
				}

				text = lineText.substring(position.top, lineText.length());
			} else if (index == position.right) {
				text = text + lineText.substring(0, Math.min(position.bottom + 1, lineText.length()));
				break;
			} else {
				text = text + lineText;
			}
		}

		if (maxLength != -1 && maxLength < text.length()) {
			text = text.substring(0, maxLength);
		}

		return text;
	}

	/**
	 * With no active selection, returns false and changes nothing. Otherwise it hides the menu and
	 * removes the notes with position.index's id from each covered line.
	 */
	protected boolean clearSelection(List lines, ReaderPosition position) {
		boolean cleared = false;
		if (selectionState != -1) {
			hideSelectionMenu();

			for (int index = position.left; index < lines.size() && index <= position.right; ++index) {
				PageItem line = (PageItem) lines.get(index);
				line.removeNote(position.index);
			}

			selectionState = -1;
			resetSelection(position);
			cleared = true;
		}

		return cleared;
	}

	protected void resetSelection(ReaderPosition position) {
		position.index = (position.bottom = position.left = position.right = position.top = -1);
	}

	public static void shareText(String text, String subject) {
		// Null or empty text opens nothing; otherwise a text/plain ACTION_SEND chooser is titled
		// with store.getChapterTitle(1).
		if (text != null && text.length() != 0) {
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("text/plain");
			intent.putExtra("android.intent.extra.SUBJECT", subject);
			intent.putExtra("android.intent.extra.TEXT", text);
			ReaderController.getInstance().store.getContext().startActivity(Intent.createChooser(intent, ReaderController.getInstance().store.getChapterTitle(1)));
		}
	}

	protected static void copyToClipboard(String text) {
		// Uses the older android.text.ClipboardManager, which takes plain text through setText.
		if (text != null && text.length() != 0) {
			ClipboardManager clipboard = (ClipboardManager) ReaderController.getInstance().store.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		}
	}

	/**
	 * Does nothing without an active selection; lines must be set.
	 */
	protected void showSelectionMenu(int menuType) {
		if (selectionState != -1) {
			int firstTop = (int) ((PageItem) lines.get(selection.left)).startY - topOffset;
			PageItem lastLine = (PageItem) lines.get(selection.right);
			int lastTop = (int) lastLine.startY - topOffset;
			float menuY = -1.0F;
			boolean above = true;
			// The menu goes 100 px above the first line when that fits, else 150 px below the last
			// line's top if that top is over 200 px from the screen bottom. Failing both, -1 is
			// passed on. For example, firstTop 60, lastTop 400 and a 1280 px screen give 550,
			// below.
			if (firstTop > 100) {
				menuY = (float) (firstTop - 100);
			} else if (lastTop < DisplayConfig.screenHeight - 200) {
				above = false;
				menuY = (float) (lastTop + 150);
			}

			ReaderController.getInstance().store.drawPage(menuType, (int) menuY, this, MyBookActivity.mainScreen,
					above);
		}

	}

	protected static void hideSelectionMenu() {
		ReaderController.getInstance().store.reset();
	}

	protected int saveNote(List lines, ReaderPosition position, String noteText) {
		// The excerpt is capped at 100 characters.
		String excerpt = getSelectedText(lines, position, 100);
		PageItem firstLine = (PageItem) lines.get(position.left);
		PageItem lastLine = (PageItem) lines.get(position.right);
		// Line-relative offsets become absolute by adding each line's beginPosition.
		ContentItem item = ReaderController.getInstance().addNote(excerpt, firstLine.chapterId, lastLine.chapterId, firstLine.beginPosition + position.top, firstLine.pageNumber, lastLine.pageNumber, lastLine.beginPosition + position.bottom, ReaderSettings.labelColorYellow, noteText, selection);
		// Order matters: setNoteColor looks pieces up by position.index, still -1, so the
		// temporary notes turn yellow. applyNoteData then gives them the new id.
		// removeOverlappingNotes skips only pieces carrying the item's id, so it must run last.
		setNoteColor(ReaderSettings.labelColorYellow, lines, position);
		applyNoteData(item.id, noteText, lines, position);
		ReaderController.getInstance().removeNotes(removeOverlappingNotes(lines, position, item));
		return item.id;
	}

	/**
	 * Every line from left to right must carry a -1 note; each one gets the saved id and text.
	 */
	protected static void applyNoteData(int noteId, String noteText, List lines, ReaderPosition position) {
		PageItem firstLine = (PageItem) lines.get(position.left);

		for (int index = position.left; index < lines.size() && index <= position.right; ++index) {
			PageItem line = (PageItem) lines.get(index);
			Note note = line.findNote(-1);
			note.id = noteId;
			note.text = noteText;
		}

	}

	/**
	 * Lines without a piece of the note are skipped; a left outside the list does nothing.
	 */
	protected static void setNoteColor(int color, List lines, ReaderPosition position) {
		if (position.left >= 0 && lines != null && position.left < lines.size()) {
			PageItem firstLine = (PageItem) lines.get(position.left);
			int noteId = position.index;

			for (int index = position.left; index < lines.size() && index <= position.right; ++index) {
				PageItem line = (PageItem) lines.get(index);
				Note note = line.findNote(noteId);
				if (note != null) {
					note.color = color;
				}
			}
		}

	}

	protected void showNoteEditor() {
		String noteText = null;
		if (selection.index != -1) {
			ContentItem item = ReaderController.getInstance().findNote(selection.index);
			if (item != null) {
				noteText = item.extra;
			}
		}

		// A saved note's stored text pre-fills the editor; when there is none, the selected text,
		// " ——" and the bracketed book name are used.
		if (noteText == null || noteText.length() <= 0) {
			noteText = getSelectedText(lines, selection, -1) + " ——" + buildTitleSuffix();
		}

		ReaderController.getInstance().store.openLink(noteText, selection.index, this);
	}

	/**
	 * Recolors the note in the controller and on the lines, then ends the selection. setNoteColor
	 * must run before resetSelection, since it reads position.index.
	 */
	private void deleteNote(int color, List lines, ReaderPosition position) {
		ReaderController.getInstance().setNoteColor(position.index, color);
		setNoteColor(color, lines, position);
		resetSelection(position);
		selectionState = -1;
		FlipBookView.animationEnabled = true;
		HandBookView.twoPageMode = true;
		invalidateReader();
	}

	@Override
	public void onPageChanged(int action, int mode) {
		// Any running page animation is stopped before the action runs.
		stopAnimation();
		// In mode 2, action carries a color value for deleteNote.
		if (mode == 2) {
			this.deleteNote(action, lines, selection);
			hideSelectionMenu();
		} else {
			switch (action) {
				case 0:
					copyToClipboard(getSelectedText(lines, selection, -1));
					ReaderController.getInstance().store.setPadding(2000, 8);
					hideSelectionMenu();
					break;
				case 1:
					// Action 1 saves with empty note text, then ends the selection and redraws.
					saveNote(lines, selection, "");
					resetSelection(selection);
					selectionState = -1;
					FlipBookView.animationEnabled = true;
					HandBookView.twoPageMode = true;
					invalidateReader();
					hideSelectionMenu();
					break;
				case 2:
					hideSelectionMenu();
					showSelectionMenu(2);
					break;
				case 3:
					showNoteEditor();
					hideSelectionMenu();
					break;
				case 4:
					String title = buildTitleSuffix();
					shareText(getSelectedText(lines, selection, -1) + " ——" + title, title);
					hideSelectionMenu();
					break;
				case 5:
				// Action 5 and unknown codes do nothing and leave the menu showing.
				default:
					break;
				case 6:
					ReaderController.getInstance().store.showMessage(getSelectedText(lines, selection, 100));
					hideSelectionMenu();
					break;
				case 8:
					ReaderController.getInstance().removeNote(selection.index);
					// The note id is passed on before resetSelection clears it.
					scrollToLine(selection.index);
					resetSelection(selection);
					selectionState = -1;
					FlipBookView.animationEnabled = true;
					HandBookView.twoPageMode = true;
					invalidateReader();
					hideSelectionMenu();
			}
		}

	}

	/**
	 * Redraws child 0 or 1 of holder 6 when it matches the turn mode. With a holder in mode 0 or 2
	 * but no matching child, nothing is redrawn; without a holder or in other modes, mainScreen is
	 * redrawn.
	 */
	public void invalidateReader() {
		PageHolder booksPage = BookManager.getInstance().getHolder(6);
		if (booksPage != null && ReaderSettings.pageTurnMode == 0) {
			FrameLayout readerPage = (FrameLayout) booksPage.getView();
			if (readerPage.getChildAt(0) instanceof FlipBookView)
				((FlipBookView) readerPage.getChildAt(0)).postInvalidate();
			else if (readerPage.getChildAt(1) instanceof FlipBookView)
				((FlipBookView) readerPage.getChildAt(1)).postInvalidate();
		} else if (booksPage != null && ReaderSettings.pageTurnMode == 2) {
			FrameLayout readerPage = (FrameLayout) booksPage.getView();
			if (readerPage.getChildAt(0) instanceof HandBookView)
				((HandBookView) readerPage.getChildAt(0)).postInvalidate();
			else if (readerPage.getChildAt(1) instanceof HandBookView)
				((HandBookView) readerPage.getChildAt(1)).postInvalidate();
		} else {
			MyBookActivity.mainScreen.postInvalidate();
		}
	}

	/**
	 * Does nothing without holder 6 or in turn modes other than 0 and 2.
	 */
	public void stopAnimation() {
		PageHolder booksPage = BookManager.getInstance().getHolder(6);
		if (booksPage == null) {
			return;
		}

		if (ReaderSettings.pageTurnMode == 0) {
			FrameLayout readerPage = (FrameLayout) booksPage.getView();
			if (readerPage.getChildAt(0) instanceof FlipBookView) {
				((FlipBookView) readerPage.getChildAt(0)).reset();
			} else if (readerPage.getChildAt(1) instanceof FlipBookView) {
				((FlipBookView) readerPage.getChildAt(1)).reset();
			}
		} else if (ReaderSettings.pageTurnMode == 2) {
			FrameLayout readerPage = (FrameLayout) booksPage.getView();
			if (readerPage.getChildAt(0) instanceof HandBookView) {
				((HandBookView) readerPage.getChildAt(0)).resetState();
			} else if (readerPage.getChildAt(1) instanceof HandBookView) {
				((HandBookView) readerPage.getChildAt(1)).resetState();
			}
		}

	}

	/**
	 * Passes the note id to the page view of the current turn mode; without holder 6 nothing
	 * happens.
	 */
	public void scrollToLine(int noteId) {
		PageHolder booksPage = BookManager.getInstance().getHolder(6);
		if (booksPage != null) {
			if (ReaderSettings.pageTurnMode == 0) {
				FrameLayout readerPage = (FrameLayout) booksPage.getView();
				if (readerPage.getChildAt(0) instanceof FlipBookView) {
					((FlipBookView) readerPage.getChildAt(0)).setAnnotationMode(noteId);
				} else if (readerPage.getChildAt(1) instanceof FlipBookView) {
					((FlipBookView) readerPage.getChildAt(1)).setAnnotationMode(noteId);
				}

			} else if (ReaderSettings.pageTurnMode == 2) {
				FrameLayout readerPage = (FrameLayout) booksPage.getView();
				if (readerPage.getChildAt(0) instanceof HandBookView)
					((HandBookView) readerPage.getChildAt(0)).applyToAnnotations(noteId);
				else if (readerPage.getChildAt(1) instanceof HandBookView)
					((HandBookView) readerPage.getChildAt(1)).applyToAnnotations(noteId);
			}
		}
	}

	/**
	 * Gives a leading space and the book name in 《》 brackets.
	 */
	private String buildTitleSuffix() {
		return new String(" 《" + ReaderController.getInstance().getBookName() + "》");
	}

	@Override
	public void onNoteChanged(int action, String text) {
		if (text != null) {
			setNoteText(selection.index, text);
			if (selection.index == -1) {
				selectionState = -1;
				saveNote(lines, selection, text);
			} else {
				selectionState = -1;
				ReaderController.getInstance().setNoteText(selection.index, text);
			}

			resetSelection(selection);
			invalidateReader();
		}
	}

	/**
	 * Scans all lines, not only the visible range.
	 */
	public void setNoteText(int noteId, String text) {
		Iterator iterator = lines.iterator();

		while (iterator.hasNext()) {
			PageItem pageItem = (PageItem) iterator.next();
			Note note = pageItem.findNote(noteId);
			if (note != null) {
				note.text = text;
			}
		}

	}

	/**
	 * index is kept as the marker's top y; findNoteAt treats each marker as markerHeight tall.
	 */
	public static void addMarker(Note note, int index) {
		noteMarkers.add(new HitResult(note, index));
	}

	/**
	 * Builds the selection from visible lines only, with left and top from the first piece and
	 * right and bottom from the last. If none is visible, everything but index stays -1.
	 * selectionState is not changed.
	 */
	protected void selectNoteRange(int noteId) {
		resetSelection(selection);
		selection.index = noteId;

		for (int index = firstVisibleLine; index < lines.size() && index <= lastVisibleLine; ++index) {
			PageItem pageItem = (PageItem) lines.get(index);
			Note note = pageItem.findNote(noteId);
			if (note != null) {
				if (selection.left == -1) {
					selection.left = index;
					selection.top = note.start;
				}

				selection.right = index;
				selection.bottom = note.end;
			}
		}

	}

	/**
	 * Only touches in the rightmost markerWidth strip count, and the first marker whose [hitIndex,
	 * hitIndex + markerHeight) holds y wins. For example, viewWidth 720 and markerWidth 40 need x
	 * above 680, and a marker at 300 with height 32 covers y 300 to 331.
	 */
	protected Note findNoteAt(int x, int y) {
		Note target = null;
		if (x <= viewWidth - markerWidth) {
			return target;
		}

		Iterator iter = noteMarkers.iterator();

		HitResult hitResult;
		do {
			if (!iter.hasNext()) {
				return target;
			}

			hitResult = (HitResult) iter.next();
		} while (y < hitResult.hitIndex || y >= hitResult.hitIndex + markerHeight);

		return hitResult.hitRun;
	}

	// Index of the segment holding the given character offset, or the last segment
	public static int findOffsetInLine(int charIndex, PageItem pairItem) {
		List segments = pairItem.segments;
		int count = segments.size();
		int length = 0;
		int segmentIndex = count - 1;

		// For example, runs "ab" and "cde" with charIndex 3 give totals 2 and 5, so segment 1.
		// With no segments the result is -1.
		for (int i = 0; i < count; ++i) {
			TextRun run = (TextRun) segments.get(i);
			length += run.text.length();
			if (length > charIndex) {
				segmentIndex = i;
				break;
			}
		}

		return segmentIndex;
	}

	/**
	 * Replaces the shared selection object and marks none active; pieces already on lines are left
	 * in place.
	 */
	public static void reset() {
		selectionState = -1;
		selection = new ReaderPosition();
	}
}
