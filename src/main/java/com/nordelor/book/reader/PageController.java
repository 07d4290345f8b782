/*
 * Abstract base for reader page views, keeping an ordered list of page layouts and a parser that
 * judges whether two layouts are adjacent. The append and prepend checks accept a layout only when
 * its chapterId equals the reader's bookId and it sits right after the last page or right before
 * the first. Static helpers locate an item in a flat list of PageItem rows by page number or by
 * position. Two converters move items between a flat PageListController list and a PageLayout grid
 * grouped by chapter, resetting the target's cursor fields first.
 */
package com.nordelor.book.reader;

import android.os.Message;

import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.parse.BookParser;
import com.nordelor.book.parse.data.BlockInfo;
import com.nordelor.book.parse.data.TextItem;

import java.util.LinkedList;
import java.util.List;

public abstract class PageController {
	ReaderController reader = null;
	int index;
	BookParser pageFitter;
	List pages = new LinkedList();
	boolean dirty = false;

    abstract void invalidate();

    abstract void onResume();

    abstract void onPause();

    abstract void onStop();

    abstract void onCreate();

    abstract void layoutChanged();

    abstract boolean isLoading();

    abstract void recycleBitmaps();

    abstract void refresh();

    abstract void reset();

    abstract boolean isImageMode();

    abstract void handleMessage(Message message);

    abstract void loadPage(int pageDirection, String chapterId);

    abstract float getMaxOffset();

    abstract void scrollToRange(int startItem, int endItem);

    abstract boolean isShown(BlockInfo path);

    abstract void onChapterLoaded(TextItem chapterHolder);

    abstract void removeItem(BlockInfo path);

    abstract float getOffset();

    abstract void onItemAdded(BlockInfo path);

    abstract int getPageCount();

    abstract void scrollTo(int pageNumber);

    abstract void clearPages();

    public abstract boolean hasContent();

    public PageController(ReaderController reader) {
        this.reader = reader;
    }
	
	boolean isAtStart()
	{
		// An empty list counts as the start; a null first layout never does, and otherwise the
		// parser's isLastItem check on the first layout decides.
		if (pages.size() <= 0)
			return true;
		
		BlockInfo layout = (BlockInfo)pages.get(0);
		if (layout == null)
			return false;
		
		return pageFitter.isLastItem(layout);
	}
	
	boolean isAtEnd()
	{
		// Mirrors isAtStart from the other end, asking isFirstItem about the last layout.
		if (pages.size() <= 0)
			return true;
		
		BlockInfo layout = (BlockInfo)pages.get(pages.size() - 1);
		if (layout == null)
			return false;
		
		return pageFitter.isFirstItem(layout);
	}
		
	synchronized boolean canAppend(BlockInfo layout)
	{
		// Null layouts and layouts from another chapterId than reader.bookId are refused; an empty
		// page list then takes any layout, else it must follow the last page.
		if (layout == null || layout.chapterId != reader.bookId)
			return false;
		
		if (pages.size() <= 0)
			return true;

		return pageFitter.areAdjacent((BlockInfo)pages.get(pages.size() - 1), layout);
	}
	
	synchronized boolean canPrepend(BlockInfo layout)
	{
		// Same rules as canAppend, but the layout must come directly before the first page.
		if (layout == null || layout.chapterId != reader.bookId)
			return false;
		
		if (pages.size() <= 0)
			return true;

		return pageFitter.areAdjacent(layout, (BlockInfo)pages.get(0));
	}
	static int findItemIndex(List list, BlockInfo layout)
	{		
		// isBlockA layouts match layout.end against item page numbers; others search by offset +
		// length, the position just past the layout.
		if (layout.isBlockA()) {
			return findIndexByPageNumber(list, layout.end);
		}
		else {
			return findIndexByOffset(list, layout.offset + layout.length);
		}
	}
	private static int findIndexByOffset(List list, int offset)
	{
		// Offsets at or past the last item's endOffset use the page-high run search instead of
		// the scan.
		if (offset < ((PageItem)list.get(list.size() - 1)).endOffset) {
			// Returns the first item whose range holds offset or that begins at or after it.
			// Example: ranges 0..10, 10..20, 25..30 and offset 22 skip the first two and stop at
			// index 2 because 22 <= 25.
			for (int i = 0; i < list.size(); ++i) {
				PageItem item = (PageItem) list.get(i);
				if (offset >= item.beginPosition && offset < item.endOffset) {
					return i;
				}
				else if (offset <= item.beginPosition) {
					return i;
				}
			}
			return 0;
		}
		else
			return findSplitIndex(list, list.size() - 1);
	}
	private static int findIndexByPageNumber(List list, int pageNumber)
	{
		// First item with this page number wins; with no match the result is 0.
		for (int i = 0; i < list.size(); ++i) {
			PageItem item = (PageItem) list.get(i);
			if (item.pageNumber == pageNumber) {
				return i;
			}
		}
		return 0;
	}
	
	// Groups the items into page-high runs; returns the start of the run holding pos,
	// or else the start of the run before the last one.
	private static int findSplitIndex(List list, int pos)
	{
		int index = 0;
		int prevIndex = 0;
		
		float st = 0;
		for (int i = 0; i < list.size(); ++i) {
			PageItem item = (PageItem) list.get(i);
			// With zero line spacing, page height 100 and heights 60, 60, 60: item 1 pushes the
			// run past 100, so the run restarts at index 1 with st reset to 0; item 2 then fits
			// and the loop ends.
			if (st + item.height > PageLayout2.getInstance().pageHeight) {			
				if (pos >= index && pos < i)
					return index;

				st = 0;
				prevIndex = index;
				index = i;
			}
			else {
				st += item.height + ReaderSettings.lineSpacing;
			}			
		}
		
		// Its one caller passes the last index, and pos < i never holds for it inside the loop, so
		// that call always lands here.
		return prevIndex;
	}
	
	static void loadFrom(PageListController src, PageLayout dest)
	{
		// All cursor fields drop to -1, so with no source items dest stays empty and unset.
		dest.pages.clear();
		dest.lines.clear();
		dest.curRow = -1;
		dest.curCol = -1;
		dest.prevRow = -1;
		dest.prevCol = -1;
		dest.nextRow = -1;
		dest.nextCol = -1;
				
		if (src.items.size() > 0) {
			// dest takes src's parser and page list by reference rather than copying them.
			dest.pageFitter = src.pageFitter;
			dest.pages = src.pages;
	
			List realLines = new LinkedList();
			int lastChapterId = ((PageItem)src.items.get(0)).chapterId;
			// Consecutive items with the same chapterId form one row. Example: chapter ids 4, 4, 5
			// give rows [item0, item1] and [item2].
			for (int i = 0; i < src.items.size(); ++i) {
				PageItem item = (PageItem)src.items.get(i);
				if (3 == item.kind) {
					// restoreBitmap turns a bitmap item back to table kind and restores the
					// content saved by setBitmap.
					item.restoreBitmap();
				}
	
				if (item.chapterId != lastChapterId) {
					dest.lines.add(realLines);
					realLines = new LinkedList();
					realLines.add(item);
					lastChapterId = item.chapterId;
				}
				else {
					realLines.add(item);
				}
	
				if (i == src.getCurrentPosition()) {
					// The current row is still open, so lines.size() is the index it will get once
					// added.
					dest.curRow = dest.lines.size();
					dest.curCol = realLines.size() - 1;
				}
			}
			
			dest.lines.add(realLines);
			
			// Neighbours are located only after the grid is complete, so rows on both sides can be
			// seen.
			int[] pos = dest.locatePrevPos(dest.curRow, dest.curCol);
			if (pos != null) {
				dest.prevRow = pos[0];
				dest.prevCol = pos[1];
			}
			
			pos = dest.locateNextPos(dest.curRow, dest.curCol);
			if (pos != null) {
				dest.nextRow = pos[0];
				dest.nextCol = pos[1];
			}		
			
			ReaderController.getInstance().persistState();
		}
	}
	
	static void saveTo(PageLayout src, PageListController dest)
	{
		// currentIndex stays -1 when no grid cell equals curRow and curCol.
		dest.pages.clear();
		dest.items.clear();
		dest.currentIndex = -1;
		
		dest.pageFitter = src.pageFitter;
		dest.pages = src.pages;
	
		int index = 0;
		for (int i = 0; i < src.lines.size(); ++i) {
			List realLines = (List)src.lines.get(i);
			for (int j = 0; j < realLines.size(); ++j) {
				PageItem item = (PageItem)realLines.get(j);
				dest.items.add(item);
	
				if (i == src.curRow && j == src.curCol) {
					dest.currentIndex = index;
				}
				else {
					// index counts only the items before the current one, so it equals the current
					// item's flat position.
					++index;
				}
			}
		}
		
		if (dest.items.size() > 0) {
			PageItem item1 = (PageItem) dest.items.get(0);
			item1.startY = 0;
			
			for (int i = 1; i < dest.items.size(); i++) {
				PageItem item2 = (PageItem) dest.items.get(i);
				
				// Stacks rows downward. Example: heights 20 and 30 with spacing 5 give startY 0,
				// 25 and 60 for a third row.
				item2.startY = item1.startY + item1.height + ReaderSettings.lineSpacing;
				item1 = item2;
			}
			
			// Centring and highlight flags run over every item, after all startY values are set.
			PageListController.centerLines(dest.items, 0, dest.items.size());
			dest.updateHighlightFlags(dest.items, 0, dest.items.size());
		}
		
		// Unlike loadFrom, state is persisted even when no items were copied.
		ReaderController.getInstance().persistState();
	}
}
