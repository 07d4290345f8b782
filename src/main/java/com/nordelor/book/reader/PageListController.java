/*
 * Keeps a continuous-scroll list of laid-out lines (items) and the data blocks they came from
 * (pages), growing it at either end by laying out neighbouring blocks and trimming blocks that lie
 * far from the current position. Each line's startY is its neighbour's startY plus height plus
 * ReaderSettings.lineSpacing, so appended lines count downward and prepended lines count upward
 * into negative values. The current line is listener.getPageCount() when a renderer is attached
 * and currentIndex otherwise; prepends and head removals shift that position so it keeps pointing
 * at the same content. Page counts come from greedily packing line heights into PageLayout2's
 * pageHeight, and each line's selected flag mirrors the reader's bookmark list through
 * matchesRange.
 */
package com.nordelor.book.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;

import com.nordelor.book.env.DisplayConfig;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.parse.CBTxtParser;
import com.nordelor.book.parse.UmdBookParser;
import com.nordelor.book.parse.data.BlockInfo;
import com.nordelor.book.parse.data.TextGroup;
import com.nordelor.book.parse.data.TextItem;
import com.nordelor.book.parse.data.TypedValue;
import com.nordelor.book.readerui.PageDataSource;
import com.nordelor.book.readerui.PageRenderer;
import com.nordelor.book.readerui.ScrollableBookView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

// 连续滚动模式的页面控制器：items 保存排版后的行，pages 保存对应的数据块。
public class PageListController extends PageController implements PageDataSource {
	PageRenderer listener = null;
	List items = new LinkedList(); // 已排版的行
	/**
	 * Stays -1 until isShown or invalidate locates the current line; prependLayout, reset and
	 * removeHeadPage shift it as lines are added or removed in front of it.
	 */
	int currentIndex = -1; // 没有 listener 时使用的当前行索引

	public PageListController(ReaderController reader) {
		super(reader);
		index = 2;
	}
	public void setListener(PageRenderer l) { this.listener = l; }
	public List getItems() { return items; }
	public int getCurrentIndex() { return currentIndex; }

	// 释放所有行的 bitmap，并重置所有数据块。
	@Override
	void clearPages() {
		// The renderer is told to turnBackward and then detached, so every later position lookup
		// falls back to currentIndex.
		if (listener != null) {
			listener.turnBackward();
			listener = null;
		}
		if (pageFitter != null) {
			pageFitter.release();
		}
		for (int i = 0; i < items.size(); i++)
			((PageItem)items.get(i)).recycleBitmap();
		items.clear();
		// Each block is reset and its start handed to setPageIndex before the block list is
		// emptied.
		for (int i = 0; i < pages.size(); i++) {
			BlockInfo p = (BlockInfo)pages.get(i);
			p.reset();
			pageFitter.setPageIndex(p.start);
		}
		pages.clear();
	}

	// 以指定数据块为起点排版，并在前后各补足两页。
	@Override
	boolean isShown(BlockInfo p) {
		// oldSize marks where this block's lines begin, so only the new lines get positions,
		// highlight flags and centering.
		int oldSize = items.size();
		PageLayout2.getInstance().addBlock(items, p, ReaderController.getInstance().noteList);
		if (items.size() > oldSize) {
			PageItem item0 = (PageItem)items.get(oldSize);
			item0.startY = 0;
			if (oldSize > 0) {
				PageItem prev = (PageItem)items.get(oldSize - 1);
				// The first new line continues below the last existing one, e.g. previous startY
				// 100, height 30, lineSpacing 6 gives 136.
				item0.startY = prev.startY + prev.height + ReaderSettings.lineSpacing;
			}
			for (int i = oldSize + 1; i < items.size(); i++) {
				PageItem prev = (PageItem)items.get(i - 1), item = (PageItem)items.get(i);
				item.startY = prev.startY + prev.height + ReaderSettings.lineSpacing;
			}
			updateHighlightFlags(items, oldSize, items.size());
			centerLines(items, oldSize, items.size());
		}
		pages.add(p);

		// 同一章节中位于前面的数据块先排进来
		BlockInfo firstBlock = p, checkBlock = p;
		// Below that offset the loop runs p.end times, walking back one block per pass and
		// prepending it.
		if (p.offset < 40000) {
			for (int i = p.end - 1; i >= 0; i--) {
				firstBlock = pageFitter.getPreviousItem(firstBlock);
				prependLayout(firstBlock);
			}
		}
		// 延伸向前
		currentIndex = findItemIndex(items, p);
		// Prepends earlier blocks until at least two pages of lines lie above the current line or
		// no previous block exists.
		while (countPagesBefore(currentIndex) < 2) {
			firstBlock = pageFitter.getPreviousItem(firstBlock);
			if (firstBlock == null) break;
			prependLayout(firstBlock);
		}
		// 延伸向后
		while (countPagesAfter(currentIndex) < 2) {
			checkBlock = pageFitter.getNextItem(checkBlock);
			if (checkBlock == null) break;
			appendLayout(checkBlock);
		}

		// 当前行附近的图片行立即渲染
		int start = Math.max(0, currentIndex - 1);
		int end = Math.min(items.size() - 1, currentIndex + 2);
		for (int i = start; i <= end; i++) {
			PageItem item = (PageItem)items.get(i);
			if (item.kind == 4) {
				Bitmap bmp = pageFitter.renderRegion((TypedValue)item.content, (int)item.textWidth, (int)item.height, item.chapterId, item.pageNumber);
				if (bmp != null) item.setBitmap(bmp);
			}
		}
		return true;
	}

	/**
	 * Both branches yield the index of the first line on screen.
	 */
	int getCurrentPosition() {
		return listener != null ? listener.getPageCount() : currentIndex;
	}

	// 当前屏幕最后一行的索引
	private int findLastVisibleIndex() {
		// Without a renderer, walks forward until a line starts more than pageHeight below the
		// current line and returns the line before it; with pageHeight 800 and lines at 0, 780 and
		// 820 it returns the 780 line.
		if (listener == null) {
			float firstY = ((PageItem)items.get(currentIndex)).startY;
			for (int i = currentIndex + 1; i < items.size(); i++) {
				PageItem item = (PageItem)items.get(i);
				if (item.startY - firstY > PageLayout2.getInstance().pageHeight)
					return i - 1;
			}
			return currentIndex;
		}
		return listener.getCurrentPage();
	}

	@Override
	void recycleBitmaps() {
		// Trims surplus blocks in front first, then appends blocks after the last one until the
		// pages after the current line exceed their count on entry by more than one, or the book
		// is closed.
		trimHead();
		if (pages.size() > 0) {
			int cnt = countPagesAfter(getCurrentPosition());
			BlockInfo lastBlock = (BlockInfo)pages.get(pages.size() - 1);
			while (countPagesAfter(getCurrentPosition()) <= cnt+1 && reader.bookOpen) {
				BlockInfo item = pageFitter.getNextItem(lastBlock);
				if (item == null)  {
					// When no next block exists and the last block is not isFirstItem, the file is
					// verified; the loop stops either way.
					if (pageFitter.isFirstItem(lastBlock) == false)
						ReaderController.getInstance().verifyFile(reader.path);
					break;
				}
				appendLayout(item);
				if (listener != null)
					listener.turnForward();
				lastBlock = item;
			}
		}
	}

	@Override
	void reset() {
		// Mirror of recycleBitmaps: trims the tail, then prepends until the pages before the
		// current line exceed their count on entry.
		trimTail();
		if (pages.size() > 0) {
			int cnt = countPagesBefore(listener.getPageCount());
			BlockInfo firstBlock = (BlockInfo)pages.get(0);
			while (countPagesBefore(listener.getPageCount()) <= cnt && reader.bookOpen) {
				BlockInfo item = pageFitter.getPreviousItem(firstBlock);
				if (item == null) {
					if (pageFitter.isLastItem(firstBlock) == false)
						ReaderController.getInstance().verifyFile(reader.path);
					return;
				}
				int oldIndex = items.size();
				prependLayout(item);
				// Number of lines the prepend added; the position is moved by that much so the
				// same line stays current.
				int pageDelta = items.size() - oldIndex;

				if (listener != null) {
					listener.setPage(pageDelta);
				} else
					currentIndex += pageDelta;
				firstBlock = item;
			}
		}
	}

	// 字号改变后重新排版，保持当前阅读位置。
	@Override
	void invalidate() {
		int oldTextSize = ReaderSettings.fontSize;
		PageLayout2.getInstance().setTextSize(ReaderSettings.fontSize);
		// dirty stays true for the whole relayout and is cleared only at the end.
		dirty = true;

		// The old block list is copied because pages is cleared and rebuilt from this copy in the
		// same order.
		List oldPages = new LinkedList();
		for (int i = 0; i < pages.size(); i++)
			oldPages.add(pages.get(i));
		// The current line's beginPosition is saved and its block found by matching chapterId and
		// pageNumber against block start and end.
		int elem = getCurrentPosition();
		int pow = ((PageItem)items.get(elem)).beginPosition;
		int i = findPageIndex(elem);

		pages.clear();
		for (int j = 0; j < items.size(); j++)
			((PageItem)items.get(j)).recycleBitmap();
		items.clear();
		currentIndex = -1;

		// 重新排版当前数据块
		BlockInfo p = (BlockInfo)oldPages.get(i);

		PageLayout2.getInstance().addBlock(items, p, ReaderController.getInstance().noteList);
		pages.add(p);

		// 更新 startY
		if (items.size() > 0) {
			PageItem item0 = (PageItem)items.get(0);
			item0.startY = 0;
			for (int j = 1; j < items.size(); j++) {
				PageItem prev = (PageItem)items.get(j - 1);
				PageItem item = (PageItem)items.get(j);
				item.startY = prev.startY + prev.height + ReaderSettings.lineSpacing;
			}
			updateHighlightFlags(items, 0, items.size());
			centerLines(items, 0, items.size());
		}

		// Length becomes the distance from the block's offset to the saved position, e.g. offset
		// 1200 and position 1500 give 300, before currentIndex is located from it.
		p.length = pow - p.offset;
		currentIndex = findItemIndex(items, p);

		// 同一章节中位于前面的数据块先排进来
		int prevIdx = i - 1, nextIdx = i + 1;
		if (p.offset < 40000) {
			for (int j = i - 1; j >= 0; j--) {
				BlockInfo page2 = (BlockInfo)oldPages.get(j);
				// Stops at the first earlier block whose start differs from the current block's.
				if (p.start != page2.start) {
					prevIdx = j;
					break;
				}
				prependLayout(page2);
				prevIdx = j - 1;
			}
		}
		// 延伸向前
		while (countPagesBefore(currentIndex) < 2 && prevIdx >= 0) {
			prependLayout((BlockInfo)oldPages.get(prevIdx--));
		}
		// 延伸向后
		int cnt = oldPages.size();
		while (countPagesAfter(currentIndex) < 2 && nextIdx < cnt) {
			appendLayout((BlockInfo)oldPages.get(nextIdx++));
		}
		renderPage(oldTextSize);

		// 其余数据块交给队列
		for (; nextIdx < oldPages.size(); nextIdx++) {
			BlockInfo item = (BlockInfo)oldPages.get(nextIdx);
			reader.queueRemove(item);
		}

		for (int j = 0; j <= prevIdx; j++) {
			BlockInfo item = (BlockInfo)oldPages.get(j);
			reader.queueAdd(item);
		}

		dirty = false;
	}

	// 回收屏幕附近以外的 bitmap，并渲染消息中的图片行。
	@Override
	void handleMessage(Message msg) {
		// Keeps bitmaps only for lines from index-1 through last+1 and recycles the rest.
		int index = getCurrentPosition();
		for (int i = 0; i < index - 1; i++)
			((PageItem)items.get(i)).recycleBitmap();
		int last = findLastVisibleIndex();
		for (int i = last + 2; i < items.size(); i++)
			((PageItem)items.get(i)).recycleBitmap();

		// msg.obj must be a PageHandle; its line is found in items by identity.
		PageHandle handle = (PageHandle)msg.obj;
		PageItem item = handle.item;
		if (item.kind == 4) {
			int pos = -1;
			for (int i = 0; i < items.size(); i++) {
				if (item == items.get(i)) {
					pos = i;
					break;
				}
			}
			// A bitmap is rendered only inside the kept window, so it is not recycled on the next
			// message.
			if (pos >= index - 1 && pos < last + 2) {
				Bitmap bmp = pageFitter.renderRegion((TypedValue)item.content, (int) item.textWidth, (int) item.height, item.chapterId, item.pageNumber);
				if (bmp != null) {
					item.setBitmap(bmp);
					// The renderer is reset only when the handle's index lies between its first
					// and last visible positions.
					if (listener != null && handle.index >= listener.getPageCount() && handle.index <= listener.getCurrentPage())
						listener.reset();
				}
			}
		}
	}

	/**
	 * True while fewer than 12 pages precede the current line; checkLoadPrevious then schedules
	 * the next chunk.
	 */
	@Override boolean isLoading() { return countPagesBefore(listener.getPageCount()) < 12; }
	/**
	 * True while fewer than 15 pages follow the current line; checkLoadNext then schedules
	 * rendering.
	 */
	@Override boolean isImageMode() { return countPagesAfter(getCurrentPosition()) < 15; }

	// 在开头插入数据块
	@Override
	synchronized void onItemAdded(BlockInfo block) {
		// Puts the block's lines above the current first line, moves the renderer by layoutItem's
		// count, then trims the tail; currentIndex is left unchanged here.
		if (block == null) return;
		pages.add(0, block);
		List newBase = new LinkedList();
		int pageDelta = PageLayout2.getInstance().layoutItem(newBase, block, ReaderController.getInstance().noteList);
		updateHighlightFlags(newBase, 0, newBase.size());
		centerLines(newBase, 0, newBase.size());
		float bottom = items.size() > 0 ? ((PageItem)items.get(0)).startY : 0;
		for (int i = newBase.size() - 1; i >= 0; i--) {
			PageItem item = (PageItem)newBase.get(i);
			// Positions count upward from the old first line, e.g. first startY 0, height 30,
			// lineSpacing 6 gives -36.
			item.startY = bottom - item.height - ReaderSettings.lineSpacing;
			items.add(0, item);
			bottom = item.startY;
		}

		if (listener != null) {
			listener.setPage(pageDelta);
		}
		trimTail();
	}

	// 在末尾追加数据块
	@Override
	synchronized void removeItem(BlockInfo block) {
		// Lays the block's lines out below the current last line, advances the renderer once, then
		// trims the head.
		if (block == null) return;
		pages.add(block);
		int oldSize = items.size();
		PageLayout2.getInstance().addBlock(items, block, ReaderController.getInstance().noteList);
		if (items.size() > oldSize) {
			PageItem item0 = (PageItem)items.get(oldSize);
			item0.startY = 0;
			if (oldSize > 0) {
				PageItem prev = (PageItem)items.get(oldSize - 1);
				item0.startY = prev.startY + prev.height + ReaderSettings.lineSpacing;
			}
			for (int i = oldSize + 1; i < items.size(); i++) {
				PageItem prev = (PageItem)items.get(i - 1), item = (PageItem)items.get(i);
				item.startY = prev.startY + prev.height + ReaderSettings.lineSpacing;
			}
			updateHighlightFlags(items, oldSize, items.size());
			centerLines(items, oldSize, items.size());
		}
		if (listener != null) {
			listener.turnForward();
		}
		trimHead();
	}

	@Override
	float getOffset() { return getPageProgress(listener.getCurrentPage()); }

	@Override
	int getPageCount() {
		// Returns the chapter index of the first visible line, mapped by the parser when format is
		// 3 or 2, or -1 when that index is past the list.
		int nCurrent = listener.getPageCount();
		if (nCurrent < items.size()) {
			PageItem item = (PageItem)items.get(nCurrent);
			if (pageFitter.format == 3)
				return ((UmdBookParser)pageFitter).getChapterIndex(item.chapterId, item.beginPosition);
			else if (pageFitter.format == 2)
				return ((CBTxtParser)pageFitter).chapterIndexAt(item.chapterId, item.beginPosition);
			return item.chapterId;
		}
		return -1;
	}

	@Override
	float getMaxOffset() {
		if (listener == null || items == null) return -1;
		// Ratio of the line at the renderer's current page, read at its endOffset.
		PageItem item = (PageItem)items.get(listener.getCurrentPage());
		return pageFitter.getRatio(item.chapterId, item.endOffset);
	}

	// 当前屏幕已有高亮时只提示，否则在当前位置添加书签。
	@Override
	void onPause() {
		if (listener == null) return;
		// With a highlighted line on screen only a setting is saved; otherwise a bookmark is added
		// at the first visible line.
		if (hasHighlightInView()) {
			ReaderController.getInstance().saveSetting(3000, 4);
		} else {
			int index = listener.getPageCount();
			PageItem item = (PageItem)items.get(index);
			int chapterId = item.chapterId;
			String desc; int offset;
			// Non-text lines use stored text 7 and their pageNumber; text lines use their own text
			// plus the next line's when it is text, with offset -1.
			if (!item.isText()) {
				desc = ReaderController.getInstance().store.getText(7);
				offset = item.pageNumber;
			} else {
				desc = item.getTextContent();
				offset = -1;
				if (index + 1 < items.size()) {
					PageItem next = (PageItem)items.get(index + 1);
					if (next.isText()) desc += next.getTextContent();
				}
			}
			TextItem bmk = reader.addBookmark(reader.bookId, chapterId, item.beginPosition, desc, getOffset(), offset);
			// A new bookmark flags the matching lines of its chapter and pauses the renderer.
			if (bmk != null) {
				markHighlight(bmk);
				if (listener != null) {
					listener.pause();
				}
			}
		}
	}

	@Override
	void onResume() {}

	@Override
	void onChapterLoaded(TextItem chapter) {
		TextGroup bookmarks = reader.getBookmarks();
		if (bookmarks != null && bookmarks.items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				PageItem item = (PageItem)items.get(i);
				// The break assumes lines are in ascending chapterId order; only lines already
				// selected are rechecked, so flags can only clear here.
				if (item.chapterId < chapter.level) continue;
				if (item.chapterId > chapter.level) break;
				if (item.selected)
					item.selected = isHighlighted(item);
			}
		} else {
			// With no bookmarks at all, every line is unselected.
			for (int i = 0; i < items.size(); i++) {
				PageItem item = (PageItem)items.get(i);
				item.selected = false;
			}
		}
		if (listener != null) listener.pause();
	}

	// 清除所有行的高亮标记
	@Override
	void onCreate() {
		for (int i = 0; i < items.size(); i++) {
			((PageItem)items.get(i)).selected = false;
		}
		if (listener != null) {
			listener.pause();
		}
	}

	// 保存当前阅读进度
	@Override
	void layoutChanged() {
		if (listener == null) return;
		// Builds the same description as onPause and saves it as progress, skipping an
		// out-of-range index.
		int nCurrent = listener.getPageCount();
		if (nCurrent >= 0 && nCurrent < items.size()) {
			PageItem item = (PageItem)items.get(nCurrent);
			int chapterId = item.chapterId;
			String desc; int offset;
			if (!item.isText()) {
				desc = ReaderController.getInstance().store.getText(7);
				offset = item.pageNumber;
			} else {
				desc = item.getTextContent();
				offset = -1;
				if (nCurrent + 1 < items.size()) {
					PageItem next = (PageItem)items.get(nCurrent + 1);
					if (next.isText()) desc += next.getTextContent();
				}
			}
			reader.saveProgress(reader.bookId, chapterId, item.beginPosition, desc, getOffset(), offset);
		}
	}

	private int countPagesBefore(int last) {
		return countPagesUpTo(items, last, PageLayout2.getInstance().pageHeight);
	}

	private int countPagesAfter(int first) {
		return countPagesFrom(items, first, PageLayout2.getInstance().pageHeight);
	}

	// 计算 0 到 last 之前的行占用的页数
	private static int countPagesUpTo(List items, int last, float pageHeight) {
		// Greedy packing: each fitting line adds height plus spacing; an overflowing line counts a
		// page and resets to 0 without being placed, and a remainder above 1 counts one more page.
		int upPages = 0;
		float startY = 0;
		if (last < 0 || last >= items.size()) return upPages;
		// Example with pageHeight 100, spacing 10 and three lines of 40: 50, 100, then overflow
		// counts one page and leaves 0, giving 1.
		for (int i = 0; i < last; i++) {
			PageItem item = (PageItem)items.get(i);
			if (startY + item.height > pageHeight) {
				upPages++;
				startY = 0;
			} else {
				startY += item.height + ReaderSettings.lineSpacing;
			}
		}
		if ((int) startY > 1) upPages++;
		return upPages;
	}

	// 计算 first 之后的行占用的页数（不含 first 所在页）
	private static int countPagesFrom(List items, int first, float pageHeight) {
		// Packs the same way from first to the end and subtracts one so the page holding first is
		// excluded; an out-of-range first gives 0.
		int pages = 0;
		float startY = 0;
		if (first < 0 || first >= items.size()) return pages;
		for (int i = first; i < items.size(); i++) {
			PageItem item = (PageItem)items.get(i);
			if (startY + item.height > pageHeight) {
				pages++;
				startY = 0;
			} else {
				startY += item.height + ReaderSettings.lineSpacing;
			}
		}
		if ((int) startY > 1) pages++;
		return pages - 1;
	}

	/*package*/ synchronized void prependLayout(BlockInfo block) {
		// Blocks are inserted at the front of pages so block order matches line order.
		if (block == null) return;
		pages.add(0, block);
		List newBase = new LinkedList();
		int pageDelta = PageLayout2.getInstance().layoutItem(newBase, block, ReaderController.getInstance().noteList);
		updateHighlightFlags(newBase, 0, newBase.size());
		centerLines(newBase, 0, newBase.size());
		float bottom = items.size() > 0 ? ((PageItem)items.get(0)).startY : 0;
		for (int i = newBase.size() - 1; i >= 0; i--) {
			PageItem item = (PageItem)newBase.get(i);
			item.startY = bottom - item.height - ReaderSettings.lineSpacing;
			items.add(0, item);
			bottom = item.startY;
		}
		// currentIndex moves by layoutItem's return value, not by the size of newBase.
		currentIndex += pageDelta;
	}

	/*package*/ synchronized void appendLayout(BlockInfo p) {
		// Same placement as isShown, without any renderer notification.
		if (p == null) return;
		pages.add(p);
		int oldSize = items.size();
		PageLayout2.getInstance().addBlock(items, p, ReaderController.getInstance().noteList);
		if (items.size() > oldSize) {
			PageItem item0 = (PageItem)items.get(oldSize);
			item0.startY = 0;
			if (oldSize > 0) {
				PageItem prev = (PageItem)items.get(oldSize - 1);
				item0.startY = prev.startY + prev.height + ReaderSettings.lineSpacing;
			}
			for (int i = oldSize + 1; i < items.size(); i++) {
				PageItem prev = (PageItem)items.get(i - 1), item = (PageItem)items.get(i);
				item.startY = prev.startY + prev.height + ReaderSettings.lineSpacing;
			}
			updateHighlightFlags(items, oldSize, items.size());
			centerLines(items, oldSize, items.size());
		}
	}

	// 回收开头多余的数据块
	private synchronized void trimHead() {
		while (shouldTrimHead()) {
			removeHeadPage();
		}
	}

	// 回收末尾多余的数据块
	private synchronized void trimTail() {
		while (shouldTrimTail()) {
			removeTailPage();
		}
	}

	private boolean shouldTrimHead() {
		if (pages.size() > 1) {
			// Trims when the pages before the current line, minus the first block's pages, exceed
			// 15, e.g. 18 minus 2 gives 16; at least one block always remains.
			int count = countPagesAt(0);
			int e = countPagesBefore(getCurrentPosition());
			if (e - count > 15) return true;
		}
		return false;
	}

	private boolean shouldTrimTail() {
		if (pages.size() > 1) {
			// The tail limit is 20 pages after the current line, again excluding the last block's
			// own pages.
			int count = countPagesAt(pages.size() - 1);
			int bottom = countPagesAfter(listener.getPageCount());
			if (bottom - count > 20) return true;
		}
		return false;
	}

	private void removeHeadPage() {
		BlockInfo block = (BlockInfo)pages.get(0);
		// A block's lines are those whose chapterId and pageNumber equal its start and end; only
		// the leading run of such lines is counted.
		int chapter = block.start, pageNum = block.end;
		block.reset();
		pageFitter.setPageIndex(block.start);
		pages.remove(0);

		List items = this.items;
		int cnt = 0;
		for (int i = 0; i < items.size(); i++) {
			PageItem item = (PageItem)items.get(i);
			if (item.chapterId == chapter && item.pageNumber == pageNum)
				cnt++;
			else
				break;
		}
		// 分批移除，每批最多 20 行
		for (int i = 0; i < cnt; ) {
			int n = Math.min(20, cnt-i);
			synchronized (ScrollableBookView.pageLock) {
				for (int j = i; j < i + n; j++) {
					items.remove(0);
				}
				if (listener != null) 
					listener.setPage(-n);
				else
					currentIndex -= n;
				i += 20;
			}
		}
	}

	private void removeTailPage() {
		BlockInfo block = (BlockInfo)pages.get(pages.size() - 1);
		int chapter = block.start, pageNum = block.end;
		block.reset();
		pageFitter.setPageIndex(block.start);
		pages.remove(pages.size() - 1);

		List items = this.items;
		int cnt = 0;
		// Removes trailing lines of the block, turning the renderer forward after every 21
		// removals and once more at the end.
		while (items.size() > 0) {
			PageItem item = (PageItem)items.get(items.size() - 1);
			if (item.chapterId == chapter && item.pageNumber == pageNum) {
				items.remove(items.size() - 1);
				cnt++;
				if (cnt > 20) {
					listener.turnForward();
					cnt = 0;
				}
			} else
				break;
		}
		if (listener != null) listener.turnForward();
	}

	// 指定数据块的行占用的页数
	private int countPagesAt(int index) {
		// An out-of-range index gives 0; only the first contiguous run of lines belonging to the
		// block is packed.
		if (index < 0 || index >= pages.size()) return 0;
		BlockInfo block = (BlockInfo)pages.get(index);
		List items = this.items;
		int pages = 0, tail = 0;
		float startX = 0;
		for (int i = 0; i < items.size(); i++) {
			PageItem item = (PageItem)items.get(i);
			if (item.chapterId == block.start && item.pageNumber == block.end) {
				if (startX + item.height > PageLayout2.getInstance().pageHeight) {
					pages++;
					startX = 0;
				} else {
					startX += item.height + ReaderSettings.lineSpacing;
				}
				tail = 1;
			} else {
				if (tail != 0) break;
			}
		}
		// 剩余不足一页的部分算作 1 页
		if ((int) startX > 1) pages++;
		return pages;
	}

	private void markHighlight(TextItem bmk) {
		for (int i = 0; i < items.size(); i++) {
			PageItem item = (PageItem)items.get(i);
			// Only sets flags, never clears them, within the bookmark's chapter.
			if (item.chapterId < bmk.level) continue;
			if (item.chapterId > bmk.level) break;
			if (!item.selected)
				item.selected = isHighlighted(item);
		}
	}

	/*package*/ void updateHighlightFlags(List items, int start, int end) {
		// Recomputes the flag for every line in the half-open range start to end.
		for (int i = start; i < end; i++) {
			PageItem item = (PageItem)items.get(i);
			item.selected = isHighlighted(item);
		}
	}

	@Override
	public void onStop() {
		// Scans visible lines from the first through the last, bounded by the list size.
		int start = getCurrentPosition(), finish = findLastVisibleIndex();
		int n = items.size();
		TextGroup bookmarks = reader.getBookmarks();
		if (bookmarks != null && bookmarks.items.size() > 0) {
			for (int i = start; i < n && i <= finish; i++) {
				PageItem item = (PageItem)items.get(i);
				if (item.selected) {
					// Backwards, because removeBookmark takes the entry out of this list.
					for (int j = bookmarks.items.size() - 1; j >= 0; j--) {
						TextItem bmk = (TextItem)bookmarks.items.get(j);
						// Every bookmark in the line's chapter whose type equals the line's pageNumber,
						// or whose start lies in [beginPosition, endOffset), is removed.
						if (matchesRange(item, bmk)) {
							ReaderController.getInstance().removeBookmark(bmk);
						}
					}
				}
			}
		}
	}

	private boolean isHighlighted(PageItem item) {
		TextGroup bookmarks = reader.getBookmarks();
		if (bookmarks != null && bookmarks.items.size() > 0) {
			// Linear scan over every bookmark for each line checked.
			for (int j = 0; j < bookmarks.items.size(); j++) {
				TextItem bmk = (TextItem)bookmarks.items.get(j);
				if (matchesRange(item, bmk)) return true;
			}
		}
		return false;
	}

	private static boolean matchesRange(PageItem item, TextItem p) {
		if (item.chapterId != p.level) return false;
		// && binds tighter than ||, so a type match alone is enough; otherwise with beginPosition
		// 100 and endOffset 160 a start of 100 matches and 160 does not.
		return item.pageNumber == p.type || p.start >= item.beginPosition && p.start < item.endOffset;
	}

	// 图片行水平居中
	static void centerLines(List items, int start, int count) {
		// The third argument is used as an exclusive end index; every caller passes the list size.
		for (int i = start; i < count; i++) {
			PageItem item = (PageItem)items.get(i);
			if (item.isImage()) {
				// Image lines get half the spare width, e.g. lineWidth 600 and textWidth 400 give
				// 100; other lines get 0.
				item.offset = (PageLayout2.getInstance().lineWidth - item.textWidth) / 2;
			} else {
				item.offset = 0;
			}
		}
	}

	/*package*/ void renderPage(int oldTextSize) {
		// The content rectangle runs from the left and top margins across contentWidth and
		// contentHeight.
		Rect rect = new Rect(ReaderSettings.marginLeft, ReaderSettings.marginTop, ReaderSettings.marginLeft + ReaderSettings.contentWidth, ReaderSettings.marginTop + ReaderSettings.contentHeight);
		listener.renderPage(DisplayConfig.screenWidth, DisplayConfig.screenHeight, rect, oldTextSize, ReaderSettings.lineSpacing, PageLayout2.getInstance().paint.getTypeface(), items, currentIndex);
	}

	private int findPageIndex(int elem) {
		PageItem item = (PageItem)items.get(elem);
		// Returns -1 when no block's start and end match the line's chapterId and pageNumber.
		for (int i = 0; i < pages.size(); i++) {
			BlockInfo p = (BlockInfo)pages.get(i);
			if (p.start == item.chapterId && p.end == item.pageNumber) return i;
		}
		return -1;
	}

	private boolean hasHighlightInView() {
		int start = listener.getPageCount(), end = listener.getCurrentPage();
		// The renderer's range is clamped to valid line indices before checking flags.
		for (int i = Math.max(0, start); i <= Math.min(end, items.size() - 1); i++) {
			if (((PageItem)items.get(i)).selected) return true;
		}
		return false;
	}

	@Override
	public void checkLoadPrevious() {
		if (isLoading())
			reader.scheduleNextChunk();
	}

	@Override
	public void checkLoadNext() {
		if (isImageMode())
			reader.scheduleRender();
	}

	@Override
	public float getPageProgress(int idx) {
		// An out-of-range index falls back to the last line; with an empty list the fixed value
		// below is returned.
		if (idx < 0 || idx >= items.size()) {
			idx = items.size() - 1;
		}
		float offs;
		if (idx < 0) {
			offs = 0.533F;
		} else {
			PageItem item = (PageItem)items.get(idx);
			offs = pageFitter.getRatio(item.chapterId, item.endOffset);
		}
		return offs;
	}

	public boolean isHighlightedAt(int idx) {
		return ((PageItem)items.get(idx)).selected;
	}

	@Override
	public String getPageLabel(int index, int padding) {
		// Without a parser there is no label, so null is returned.
		if (pageFitter == null) return null;
		return pageFitter.getText(index, padding);
	}

	@Override
	public void applyLine(PageItem line, int pad) {
		// Only lines of kind 4 are queued for the reader.
		if (line.kind == 4) {
			reader.queueTask(line, null, pad);
		}
	}

	@Override
	void scrollTo(int pad) {
		// Removes the note with this pad id from every line.
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			((PageItem)iter.next()).removeNote(pad);
		}
	}

	@Override
	void refresh() {
		// Drops every line's notes.
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			((PageItem)iter.next()).notes = null;
		}
	}

	@Override
	void loadPage(int pad, String content) {
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			// Sets the text of the note with this pad id on each line that has one.
			PageItem item = (PageItem)iter.next();
			Note note = item.findNote(pad);
			if (note != null) {
				note.text = content;
			}
		}
	}

	@Override
	void scrollToRange(int pad, int arg) {
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			PageItem item = (PageItem)iter.next();
			// Sets the color of the note with this pad id on each line that has one.
			Note note = item.findNote(pad);
			if (note != null) {
				note.color = arg;
			}
		}
	}

	// 当前屏幕内是否有高亮行
	@Override
	public boolean hasContent() {
		// Checks lines from the current position through the last visible one.
		int self = getCurrentPosition(), cur = findLastVisibleIndex();
		for (int i = self; i <= cur; i++) {
			if (isHighlightedAt(i))
				return true;
		}
		return false;
	}
}
