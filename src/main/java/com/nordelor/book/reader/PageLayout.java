/*
 * Lays out a window of parsed book blocks as screen pages and tracks three page starts (previous,
 * current and next), each as a row in lines and an item column in that row. The blocks in pages
 * are grouped into segments, one list of PageItems per run of equal start values, and a page never
 * runs across two segments. Page turns move the three starts and hand newly built BookPage objects
 * to the viewer. reset and recycleBitmaps widen the window through pageFitter, while trimHead and
 * trimTail drop far-off blocks. Every change to pages or lines keeps both lists in step and shifts
 * the cursors.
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
import com.nordelor.book.readerui.BookPage;
import com.nordelor.book.readerui.PageTurnListener;
import com.nordelor.book.readerui.PageViewer;
import com.nordelor.book.readerui.ReaderPosition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * An item belongs to a block when its chapterId equals the block's start and its pageNumber equals
 * the block's end. indexInCache, dropFirstPage and dropLastPage all match on this pair.
 */
public class PageLayout extends PageController implements PageTurnListener {
    /**
     * Viewer that receives built pages and bookmark flags. It is null until setListener is called
     * and is set back to null by clearPages.
     */
    PageViewer listener;
    /**
     * One List of PageItem per segment, in the same order as the blocks in pages. Consecutive
     * blocks with equal start share a segment, so a block's segment row is found by counting
     * changes of start, as linesInSegment does.
     */
    List lines;
    /**
     * Each row and column pair below marks where a screen page begins: the row indexes lines and
     * the column indexes the PageItem in that segment. A value of -1 in either means that page is
     * not known in the cache.
     */
    int nextCol;
    int nextRow;
    int curCol;
    int curRow;
    int prevCol;
    int prevRow;

    /**
     * Starts with no layout. All six cursor fields stay -1 until isShown or invalidate places the
     * current page.
     */
    public PageLayout(ReaderController reader) {
        super(reader);
        this.listener = null;
        this.lines = new LinkedList();
        this.curRow = -1;
        this.curCol = -1;
        this.prevRow = -1;
        this.prevCol = -1;
        this.nextRow = -1;
        this.nextCol = -1;
        this.index = 1;
    }


    /**
     * Must be called before invalidate, because renderPages calls the viewer without a null check.
     */
    public void setListener(PageViewer l) {
        this.listener = l;
    }

    /**
     * Empties the layout. It releases pageFitter, resets every cached block and passes its start
     * to pageFitter.setPageIndex, then clears pages, asks the viewer to refresh and detaches it.
     */
    @Override
    void clearPages() {
        // The parser stays open in ParserCache, which closes it in releaseAll.
        if (this.pageFitter != null) {
            this.pageFitter.release();
        }
        this.lines.clear();
        // Runs before pages.clear() so that every block can still be reached to be reset.
        for (int i = 0; i < this.pages.size(); ++i) {
            final BlockInfo info = (BlockInfo) this.pages.get(i);
            info.reset();
            this.pageFitter.setPageIndex(info.start);
        }
        this.pages.clear();
        if (this.listener != null) {
            this.listener.refresh();
            this.listener = null;
        }
    }

    /**
     * Inserts a block before all others and lays it out. If the old first block has the same
     * start, its items go to the front of segment 0; otherwise the block opens a new segment 0. At
     * least one block must already be cached, because the comparison reads pages.get(1).
     */
    synchronized void prependEntry(final BlockInfo info) {
        if (info != null) {
            this.pages.add(0, info);
            if (((BlockInfo) this.pages.get(1)).start == info.start) {
                final List old = (List) this.lines.get(0);
                final int added = PageLayout2.getInstance().layoutItem(old, info, ReaderController.getInstance().noteList);
                // Items were inserted ahead of any row-0 cursor, so its column moves right by the
                // count layoutItem returns. For example, prev at (0, 4) with 3 added items becomes
                // (0, 7) and still points at the same item.
                if (this.prevRow == 0) {
                    this.prevCol += added;
                }
                if (this.curRow == 0) {
                    this.curCol += added;
                }
                if (this.nextRow == 0) {
                    this.nextCol += added;
                }
            } else {
                final List list = new LinkedList();
                PageLayout2.getInstance().layoutItem(list, info, ReaderController.getInstance().noteList);
                this.lines.add(0, list);
                // A new segment 0 pushes every real row down by one, while cursors at -1 stay
                // unset.
                if (this.prevRow >= 0) {
                    ++this.prevRow;
                }
                if (this.curRow >= 0) {
                    ++this.curRow;
                }
                if (this.nextRow >= 0) {
                    ++this.nextRow;
                }
            }
        }
    }

    /**
     * Adds a block after all others. It joins the last segment when its start equals the previous
     * last block's start, and opens a new segment otherwise. Cursors need no change, because
     * nothing is inserted before them.
     */
    synchronized void appendEntry(final BlockInfo info) {
        if (info != null) {
            this.pages.add(info);
            final int s = this.pages.size();
            // When this is the only cached block there is no earlier start to compare, and i keeps
            // -1.
            int i = -1;
            if (s >= 2) {
                i = ((BlockInfo) this.pages.get(s - 2)).start;
            }
            if (i == info.start) {
                final List list = (List) this.lines.get(this.lines.size() - 1);
                PageLayout2.getInstance().addBlock(list, info, ReaderController.getInstance().noteList);
            } else {
                final List list2 = new LinkedList();
                PageLayout2.getInstance().addBlock(list2, info, ReaderController.getInstance().noteList);
                this.lines.add(list2);
            }
        }
    }

    /**
     * Builds the first layout around one block. The block becomes segment 0, and findItemIndex
     * picks the column where the current page begins. Earlier and later blocks from pageFitter are
     * added until the counters report at least two pages on each side or the book runs out. prev
     * and next are then placed relative to the current start, and the method always returns true.
     */
    @Override
    boolean isShown(final BlockInfo info) {
        final List input = new LinkedList();
        PageLayout2.getInstance().addBlock(input, info, ReaderController.getInstance().noteList);
        this.pages.add(info);
        this.lines.add(input);
        this.curRow = 0;
        this.curCol = findItemIndex(input, info);
        BlockInfo entry = info;
        // prependEntry shifts curRow and curCol, so each test uses the updated cursor and still
        // measures from the same item.
        while (pagesBeforeCursor(curRow, curCol) < 2) {
            entry = pageFitter.getPreviousItem(entry);
            if (entry == null) {
                break;
            }
            prependEntry(entry);
        }
        // locateBefore gives [-1, -1] when nothing precedes the current page, which sets prev to
        // -1. A null result would leave prev unchanged.
        final int[] array = locateBefore(lines, curRow, curCol);
        if (array != null) {
            this.prevRow = array[0];
            this.prevCol = array[1];
        }
        BlockInfo entry2 = info;
        while (pagesAfterCursor(curRow, curCol) < 2) {
            entry2 = pageFitter.getNextItem(entry2);
            if (entry2 == null) {
                break;
            }
            appendEntry(entry2);
        }
        final int[] after = locateAfter(lines, curRow, curCol);
        if (after != null) {
            nextRow = after[0];
            nextCol = after[1];
        }
        return true;
    }

    /**
     * Inserts a block at the front exactly as prependEntry does. It then rechecks the previous
     * page start against the new items and drops tail blocks that are no longer needed.
     */
    @Override
    synchronized void onItemAdded(final BlockInfo info) {
        if (info != null) {
            this.pages.add(0, info);
            if (((BlockInfo) this.pages.get(1)).start == info.start) {
                final List old = (List) this.lines.get(0);
                final int s = PageLayout2.getInstance().layoutItem(old, info, ReaderController.getInstance().noteList);
                if (this.prevRow == 0) {
                    this.prevCol += s;
                }
                if (this.curRow == 0) {
                    this.curCol += s;
                }
                if (this.nextRow == 0) {
                    this.nextCol += s;
                }
            } else {
                final List list = new LinkedList();
                PageLayout2.getInstance().layoutItem(list, info, ReaderController.getInstance().noteList);
                this.lines.add(0, list);
                if (this.prevRow >= 0) {
                    ++this.prevRow;
                }
                if (this.curRow >= 0) {
                    ++this.curRow;
                }
                if (this.nextRow >= 0) {
                    ++this.nextRow;
                }
            }
            refreshPrevTarget();
            trimTail();
        }
    }

    /**
     * Appends a block at the tail exactly as appendEntry does. It then fills in next if it was
     * unset and drops surplus blocks at the head.
     */
    @Override
    synchronized void removeItem(final BlockInfo info) {
        if (info != null) {
            this.pages.add(info);
            final int s = this.pages.size();
            int i = -1;
            if (s >= 2) {
                i = ((BlockInfo) this.pages.get(s - 2)).start;
            }
            if (i == info.start) {
                final List list = (List) this.lines.get(this.lines.size() - 1);
                PageLayout2.getInstance().addBlock(list, info, ReaderController.getInstance().noteList);
            } else {
                final List list2 = new LinkedList();
                PageLayout2.getInstance().addBlock(list2, info, ReaderController.getInstance().noteList);
                this.lines.add(list2);
            }
            refreshNextTarget();
            trimHead();
        }
    }

    /**
     * Returns true when items n-1 through the stop column overflow pageHeight, so a page starting
     * one item earlier could not reach the stop. It also returns true for n == 0 and false for an
     * invalid row or an empty segment. For example, with heights 30, spacing 5, pageHeight 100, n
     * 3 and stop 6, the sum is 30 + 35 + 35 + 35 = 135 > 100, so the result is true.
     */
    private boolean fitsInView(final int row, final int n, final int n2, final int n3) {
        boolean b = false;

        if (row >= 0 && row < this.lines.size()) {
            if (n == 0) {
                b = true;
            } else {
                final List list = (List) this.lines.get(row);
                if (list.size() > 0) {
                    int l = list.size();
                    // When measuring in the cursor's own row, only items before the cursor column
                    // count. In any other row the whole rest of the segment counts.
                    if (row == n2) {
                        l = n3;
                    }
                    float n4 = ((PageItem) list.get(n - 1)).height;

                    for (int i = n; i < l; ++i) {
                        n4 += ((PageItem) list.get(i)).height + ReaderSettings.lineSpacing;
                    }
                    b = n4 > PageLayout2.getInstance().pageHeight;
                } else {
                    b = false;
                }
            }
        } else {
            b = false;
        }
        return b;
    }

    /**
     * Keeps prev in step after items were added before it. If prev is set and not at a segment
     * start, it is recomputed from cur only when item prev-1 would still fit on the page ending
     * before cur. This branch moves prev without rebuilding the viewer's page. An unset prev is
     * computed and its page rebuilt.
     */
    private void refreshPrevTarget() {
        if (-1 != this.prevRow && -1 != this.prevCol) {
            if (this.prevCol > 0 && (!this.fitsInView(this.prevRow, this.prevCol, this.curRow, this.curCol))) {
                final int[] locatePrevPos = this.locatePrevPos(this.curRow, this.curCol);
                if (locatePrevPos != null && locatePrevPos[0] != -1) {
                    this.prevRow = locatePrevPos[0];
                    this.prevCol = locatePrevPos[1];
                }
            }
        } else {
            final int[] locatePrevPos2 = this.locatePrevPos(this.curRow, this.curCol);
            if (locatePrevPos2 != null && locatePrevPos2[0] != -1) {
                this.prevRow = locatePrevPos2[0];
                this.prevCol = locatePrevPos2[1];
            }
            this.refreshPrevPage();
        }
    }

    /**
     * Only an unset next is filled in. Layout runs forward from cur, so blocks appended later
     * cannot move a next start that is already set.
     */
    private void refreshNextTarget() {
        if (-1 == this.nextRow || -1 == this.nextCol) {
            final int[] locateNextPos = this.locateNextPos(this.curRow, this.curCol);
            if (locateNextPos != null && locateNextPos[0] != -1) {
                this.nextRow = locateNextPos[0];
                this.nextCol = locateNextPos[1];
            }
            this.refreshNextPage();
        }
    }

    /**
     * Given page start n in a segment, returns the start of the page just before it. Starting from
     * item n-1, it adds earlier items with line spacing and returns the index after the first item
     * that overflows pageHeight. It returns 0 when items 0..n-1 all fit, and -1 when n is 0 or
     * less.
     */
    protected static int findIndexByOffset(final List list, final int n) {
        int n4 = 0;
        int n3 = 1;
        if (n > 0) {
            float n2 = ((PageItem) list.get(n - 1)).height;

            for (int i = n - 2; i >= 0; --i) {
                n2 += ReaderSettings.lineSpacing + ((PageItem) list.get(i)).height;
                if (n2 > PageLayout2.getInstance().pageHeight) {
                    // With heights 40, spacing 5, pageHeight 100 and n 5, the totals are 40, 85
                    // and then 130 at item 2, so the result is 3 and the previous page holds items
                    // 3 and 4.
                    n4 = i + n3;
                    return n4;
                }
            }
        } else {
            n4 = -1;
        }
        return n4;
    }

    /**
     * Returns the index of the first item that no longer fits on a page starting at n, which is
     * where the next page begins. It returns -1 when the rest of the segment fits or n is out of
     * range.
     */
    protected static int findIndexByPageNumber(final List list, final int n) {
        int n2 = -1;
        if (n >= 0 && n < list.size()) {
            float n3 = ((PageItem) list.get(n)).height;
            for (int i = n + 1; i < list.size(); ++i) {
                n3 += ReaderSettings.lineSpacing + ((PageItem) list.get(i)).height;
                if (n3 > PageLayout2.getInstance().pageHeight) {
                    // With heights 40, spacing 5 and pageHeight 100 from n 0, the totals are 40,
                    // 85 and 130, so the result is 2. buildPage splits pages by the same rule, so
                    // its item count matches this next start.
                    n2 = i;
                    return n2;
                }

            }
        }
        return n2;
    }

    /**
     * Finds the page start before (n, n2). Within a segment it walks back with findIndexByOffset;
     * at column 0 it takes the last page of the previous segment, since pages never cross
     * segments. It returns null for an out-of-range row and [-1, -1] at column 0 of the first
     * segment.
     */
    protected static int[] locateBefore(final List list, final int n, final int n2) {
        int[] array = null;
        if (n < list.size() && n >= 0) {
            array = new int[2];
            if (n2 > 0) {
                array[0] = n;
                array[1] = findIndexByOffset((List) list.get(n), n2);
            } else if (n - 1 >= 0) {
                array[0] = n - 1;
                final List list2 = (List) list.get(n - 1);
                // Passing the size makes findIndexByOffset measure back from the segment's last
                // item. An empty previous segment gives column -1.
                array[1] = findIndexByOffset(list2, list2.size());
            } else {
                array[0] = -1;
                array[1] = -1;
            }
        }
        return array;
    }

    /**
     * Finds the page start after (n, n2): the overflow point in the same segment, otherwise column
     * 0 of the next segment, otherwise [-1, -1] at the end of the layout. It returns null for an
     * out-of-range row.
     */
    protected static int[] locateAfter(final List list, final int n, final int n2) {
        int[] array = null;
        if (n < list.size() && n >= 0) {
            array = new int[2];
            final int index = findIndexByPageNumber((List) list.get(n), n2);
            if (index != -1) {
                array[0] = n;
                array[1] = index;
            } else if (n + 1 < list.size()) {
                array[0] = n + 1;
                array[1] = 0;
            } else {
                array[0] = -1;
                array[1] = -1;
            }
        }
        return array;
    }

    protected int[] locatePrevPos(final int n, final int n2) {
        return locateBefore(this.lines, n, n2);
    }

    protected int[] locateNextPos(final int n, final int n2) {
        return locateAfter(this.lines, n, n2);
    }

    // Counts the screen pages that lie before the given row and column.
    private static int countPagesBefore(final List list, int i, int n, final float n2) {
        // Simulates pagination over each whole segment before row i, then over the first n items
        // of row i, with every segment starting a fresh page. A page is counted each time the next
        // item would overflow n2. It returns 0 for a negative row.
        int n3 = 0;
        if (i >= 0) {
            // A row past the end is clamped so that the whole last segment is counted.
            if (i >= list.size()) {
                i = list.size() - 1;
                n = ((List) list.get(i)).size();
            }
            int n4 = 0;
            for (int j = 0; j < i; ++j) {
                final List list2 = (List) list.get(j);
                float n5 = 0.0f;
                for (int k = 0; k < list2.size(); ++k) {
                    final PageItem pageItem = (PageItem) list2.get(k);
                    // With heights 40, spacing 5 and limit 100, four items give 45 and 90, then an
                    // overflow that counts one page and resets, then 45. The remainder adds one
                    // more, for two pages.
                    if (n5 + pageItem.height > n2) {
                        ++n4;
                        n5 = 0.0f;
                    } else {
                        n5 += pageItem.height + ReaderSettings.lineSpacing;
                    }
                }
                // The (int) cast means only a remainder of two or more counts as a final partial
                // page.
                if ((int) n5 > 1) {
                    ++n4;
                }
            }
            final List list3 = (List) list.get(i);
            float n6 = 0.0f;
            while (n3 < n) {
                final PageItem pageItem2 = (PageItem) list3.get(n3);
                if (n6 + pageItem2.height > n2) {
                    ++n4;
                    n6 = 0.0f;
                } else {
                    n6 += pageItem2.height + ReaderSettings.lineSpacing;
                }
                ++n3;
            }
            if ((int) n6 > 1) {
                ++n4;
            }
            n3 = n4;
        }
        return n3;
    }

    // Counts the screen pages that follow the page starting at the given row and column.
    private static int countPagesAfter(final List list, int n, int n2, final float n3) {
        // Counts pages from column n2 of row n to the end of that segment and through every later
        // segment, using the same simulation as countPagesBefore. It then subtracts one, so the
        // page starting at the given position is excluded. A negative row counts from (0, 0), a
        // row past the end gives 0, and nothing left to count gives -1.
        int n4 = 0;
        if (n < 0) {
            n2 = 0;
            n = 0;
        } else if (n >= list.size()) {
            return n4;
        }
        final List list2 = (List) list.get(n);
        float n5 = 0.0f;
        int n6 = 0;
        for (; n2 < list2.size(); ++n2) {
            final PageItem pageItem = (PageItem) list2.get(n2);
            if (n5 + pageItem.height > n3) {
                ++n6;
                n5 = 0.0f;
            } else {
                n5 += pageItem.height + ReaderSettings.lineSpacing;
            }
        }
        if ((int) n5 > 1) {
            ++n6;
        }
        for (int i = n + 1; i < list.size(); ++i) {
            final List list3 = (List) list.get(i);
            float n7 = 0.0f;
            for (int j = 0; j < list3.size(); ++j) {
                final PageItem pageItem2 = (PageItem) list3.get(j);
                if (n7 + pageItem2.height > n3) {
                    ++n6;
                    n7 = 0.0f;
                } else {
                    n7 += pageItem2.height + ReaderSettings.lineSpacing;
                }
            }
            if ((int) n7 > 1) {
                ++n6;
            }
        }
        n4 = n6 - 1;
        return n4;
    }

    private int pagesBeforeCursor(final int n, final int n2) {
        return countPagesBefore(this.lines, n, n2, PageLayout2.getInstance().pageHeight);
    }

    private int pagesAfterCursor(final int n, final int n2) {
        return countPagesAfter(this.lines, n, n2, PageLayout2.getInstance().pageHeight);
    }

    /**
     * Counts the screen pages taken by block n alone. It measures only the items whose pageNumber
     * equals the block's end, skipping smaller ones and stopping at the first larger one, so it
     * relies on the items in a segment being ordered by pageNumber. It returns 0 for an
     * out-of-range n.
     */
    private int linesInSegment(final int n) {
        if (n < 0 || n >= this.pages.size()) {
            return 0;
        }
        int n2 = 0;
        int n3 = 0;
        final BlockInfo blockInfo = (BlockInfo) this.pages.get(n);
        int start = ((BlockInfo) this.pages.get(0)).start;
        // Walking blocks 1..n and counting changes of start gives the segment row that holds block
        // n.
        for (int i = 1; i <= n; ++i) {
            final int start2 = ((BlockInfo) this.pages.get(i)).start;
            if (start != start2) {
                ++n3;
            }
            start = start2;
        }
        final List list = (List) this.lines.get(n3);
        float n4 = 0.0f;
        for (int j = 0; j < list.size(); ++j) {
            final PageItem pageItem = (PageItem) list.get(j);
            if (pageItem.pageNumber < blockInfo.end) {
                continue;
            }
            if (pageItem.pageNumber <= blockInfo.end) {
                if (n4 + pageItem.height > PageLayout2.getInstance().pageHeight) {
                    ++n2;
                    n4 = 0.0f;
                } else {
                    n4 += pageItem.height + ReaderSettings.lineSpacing;
                }
            } else {
                // Setting j to the size ends the loop at the first item past this block.
                j = list.size();
            }
        }
        if ((int) n4 > 1) {
            ++n2;
        }
        return n2;
    }

    /**
     * Counts cached blocks whose type is 2. Once there are four or more, shouldTrimHead and
     * shouldTrimTail also drop edge blocks that lie outside the visible range.
     */
    private int countTitles() {
        int n = 0;
        for (int i = 0; i < this.pages.size(); ++i) {
            if (2 == ((BlockInfo) this.pages.get(i)).type) {
                ++n;
            }
        }
        return n;
    }

    /**
     * True while fewer than 12 pages are cached before the previous page start. turnPrevious then
     * asks the reader for the next chunk.
     */
    @Override
    boolean isLoading() {
        return this.pagesBeforeCursor(this.prevRow, this.prevCol) < 12;
    }

    /**
     * True while fewer than 15 pages are cached after the next page start. turnNext then schedules
     * a render.
     */
    @Override
    boolean isImageMode() {
        return this.pagesAfterCursor(this.nextRow, this.nextCol) < 15;
    }

    /**
     * Reports whether block n lies in the range of blocks the three shown pages draw on. The range
     * runs from the block of prev, or of cur when prev is not cached, up to but excluding the
     * block where the page after next begins. When that later block is unknown, the range runs to
     * the end of pages.
     */
    private boolean isIndexVisible(final int n) {
        int n2 = this.indexInCache(this.prevRow, this.prevCol);
        boolean b = false;
        if (n2 < 0) {
            n2 = -1;
        }
        int n3 = this.indexInCache(this.curRow, this.curCol);
        // When neither prev nor cur is cached, n2 stays -1 and the range starts before block 0.
        if (n2 < 0 && n3 >= 0) {
            n2 = n3;
        }
        if (this.indexInCache(this.nextRow, this.nextCol) < 0) {
            n3 = this.pages.size();
        } else {
            final int[] locateNextPos = this.locateNextPos(this.nextRow, this.nextCol);
            if (locateNextPos == null) {
                n3 = this.pages.size();
            } else {
                final int indexInCache = this.indexInCache(locateNextPos[0], locateNextPos[1]);
                n3 = indexInCache;
                if ((n3 = indexInCache) < 0) {
                    n3 = this.pages.size();
                }
            }
        }
        if (n >= n2 && n < n3) {
            b = true;
        }
        return b;
    }

    /**
     * Decides whether block 0 may be dropped, which needs more than one cached block. It goes when
     * there are four or more type-2 blocks and it is outside the visible range, or when the pages
     * before prev minus block 0's own pages exceed 15. A single remaining block is never dropped,
     * which also ends trimHead's loop.
     */
    private boolean shouldTrimHead() {
        boolean b = false;
        if (this.pages.size() > 1) {
            if (this.countTitles() >= 4 && !this.isIndexVisible(0)) {
                b = true;
            } else {
                final int linesInSegment = this.linesInSegment(0);

                // For example, 20 pages before prev with 3 of them in block 0 leaves 17 > 15, so
                // block 0 is dropped.
                if (this.pagesBeforeCursor(this.prevRow, this.prevCol) - linesInSegment > 15) {
                    b = true;
                }
            }
        }
        return b;
    }

    /**
     * Mirrors shouldTrimHead for the last block, with a limit of 20 pages after next.
     */
    private boolean shouldTrimTail() {
        boolean b = false;
        int size = this.pages.size();
        if (size > 1) {
            if (this.countTitles() >= 4 && size > 0) {
                size--;
                // If the last block is visible, the page-count test below still runs.
                if (!this.isIndexVisible(size)) {
                    return true;
                }
            }
            final int linesInSegment = this.linesInSegment(this.pages.size() - 1);
            if (this.pagesAfterCursor(this.nextRow, this.nextCol) - linesInSegment > 20) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Removes block 0 from pages and its items from the front of segment 0. Any row-0 cursor
     * shifts left by the number of items removed. If the segment empties, it is removed and every
     * cursor row moves up by one.
     */
    private void dropFirstPage() {
        synchronized (this) {
            final BlockInfo blockInfo = (BlockInfo) this.pages.get(0);
            // start and end are copied before reset, and the item matching below uses these
            // copies.
            final int start = blockInfo.start;
            final int end = blockInfo.end;
            blockInfo.reset();
            this.pageFitter.setPageIndex(blockInfo.start);
            this.pages.remove(0);
            final List list = (List) this.lines.get(0);
            final int n = list.size();
            // Only leading items that match the block are removed; the first item of another block
            // stops the loop.
            while (list.size() > 0) {
                final PageItem pageItem = (PageItem) list.get(0);
                if (pageItem.chapterId != start || pageItem.pageNumber != end) {
                    break;
                }
                list.remove(0);
            }
            final int n2 = n - list.size();
            // If prev was (0, 7) and 3 items were removed, prev becomes (0, 4), the same item as
            // before.
            if (this.prevRow == 0) {
                this.prevCol -= n2;
            }
            if (this.curRow == 0) {
                this.curCol -= n2;
            }
            if (this.nextRow == 0) {
                this.nextCol -= n2;
            }
            if (list.size() <= 0) {
                this.lines.remove(0);
                --this.prevRow;
                --this.curRow;
                --this.nextRow;
            }
        }
    }

    /**
     * Removes the last block from pages and its trailing items from the last segment, and removes
     * that segment if it empties. Cursor columns count from a segment's front, so positions before
     * the removed items keep their values.
     */
    private void dropLastPage() {
        final BlockInfo blockInfo = (BlockInfo) this.pages.get(this.pages.size() - 1);
        final int start = blockInfo.start;
        final int end = blockInfo.end;
        blockInfo.reset();
        this.pageFitter.setPageIndex(blockInfo.start);
        this.pages.remove(this.pages.size() - 1);
        final List list = (List) this.lines.get(this.lines.size() - 1);
        while (list.size() > 0) {
            final PageItem pageItem = (PageItem) list.get(list.size() - 1);
            if (pageItem.chapterId != start || pageItem.pageNumber != end) {
                break;
            }
            list.remove(list.size() - 1);
        }
        if (list.size() <= 0) {
            this.lines.remove(this.lines.size() - 1);
        }
    }

    /**
     * Extends the layout forward by appending blocks from pageFitter. It stops when the pages
     * after cur exceed the starting count by more than one, when the book closes, or when no next
     * block exists. It then fills in next if it was unset and drops surplus head blocks; a closed
     * book returns before that step.
     */
    @Override
    void recycleBitmaps() {

        // The variable named pagesBefore holds the page count after cur at entry.
        final int pagesBefore = this.pagesAfterCursor(this.curRow, this.curCol);
        BlockInfo lastItem = (BlockInfo) this.pages.get(this.pages.size() - 1);
        while (this.pagesAfterCursor(this.curRow, this.curCol) <= pagesBefore + 1) {
            if (!this.reader.bookOpen) {
                return;
            }
            BlockInfo nextItem = this.pageFitter.getNextItem(lastItem);
            if (nextItem != null) {
                this.appendEntry(nextItem);
                lastItem = nextItem;
            } else {
                // Running out of blocks calls verifyFile unless pageFitter reports the last cached
                // block as its first item.
                if (!this.pageFitter.isFirstItem(lastItem)) {
                    ReaderController.getInstance().verifyFile(this.reader.path);
                }
                break;
            }
        }

        refreshNextTarget();
        trimHead();
    }

    /**
     * Extends the layout backward by prepending blocks from pageFitter until the pages before cur
     * exceed the starting count. It then rechecks prev and trims the tail; a closed book returns
     * before that step.
     */
    @Override
    void reset() {
        final int pagesBefore = this.pagesBeforeCursor(this.curRow, this.curCol);
        BlockInfo firstItem = (BlockInfo) this.pages.get(0);
        // prependEntry shifts cur, so each test still measures from the same item, and one extra
        // page is enough to stop.
        while (this.pagesBeforeCursor(this.curRow, this.curCol) <= pagesBefore) {
            if (!this.reader.bookOpen) {
                return;
            }
            BlockInfo prevItem = this.pageFitter.getPreviousItem(firstItem);
            if (prevItem != null) {
                this.prependEntry(prevItem);
                firstItem = prevItem;
            } else {
                // Running out of blocks calls verifyFile unless pageFitter reports the first
                // cached block as its last item.
                if (!this.pageFitter.isLastItem(firstItem)) {
                    ReaderController.getInstance().verifyFile(this.reader.path);
                }
                break;
            }
        }
        refreshPrevTarget();
        trimTail();
    }

    /**
     * Does nothing in this layout.
     */
    @Override
    void onChapterLoaded(final TextItem textItem) {
    }

    /**
     * Renders the image item carried by the message's PageHandle through pageFitter.renderRegion,
     * using the item's own width, height, chapterId and pageNumber. On success the bitmap is
     * stored on the item, the item is set at the handle's index on its page, and that page goes to
     * the viewer's setPreviousPage. A null bitmap changes nothing.
     */
    @Override
    void handleMessage(final Message message) {
        final PageHandle pageHandle = (PageHandle) message.obj;
        final PageItem pageItem = pageHandle.item;
        final BookPage bookPage = pageHandle.page;
        final Bitmap renderRegion = this.pageFitter.renderRegion((TypedValue) pageItem.content, (int) pageItem.textWidth, (int) pageItem.height, pageItem.chapterId, pageItem.pageNumber);
        if (renderRegion != null) {
            pageItem.setBitmap(renderRegion);
            bookPage.setLineAt(pageHandle.index, pageItem);
            if (this.listener != null) {
                this.listener.setPreviousPage(bookPage);
            }

        }
    }

    /**
     * Drops head blocks one at a time and re-evaluates after each drop, because every drop changes
     * the counts and the cursors.
     */
    private synchronized void trimHead() {
        while (this.shouldTrimHead()) {
            this.dropFirstPage();
        }
    }

    /**
     * Drops tail blocks one at a time until shouldTrimTail is false, which at the latest happens
     * when one block remains.
     */
    private synchronized void trimTail() {
        while (this.shouldTrimTail()) {
            this.dropLastPage();
        }
    }

    /**
     * Rebuilds the layout after a font size change while keeping the reader at the same text. It
     * lays the current block out again as segment 0, restores the current column through
     * findItemIndex, and refills about two pages on each side from the old block list. The
     * remaining old blocks go back to the reader. The current cursor must point at a cached item.
     */
    @Override
    void invalidate() {
        final int textSize = ReaderSettings.fontSize;
        PageLayout2.getInstance().setTextSize(ReaderSettings.fontSize);
        // dirty stays true during the rebuild, so turnPrevious and turnNext save a setting instead
        // of loading when no neighbour page is set.
        this.dirty = true;
        // The old blocks are copied because pages is cleared below. Indexes taken from the copy
        // still match the old order.
        final List list = new LinkedList();
        for (int i = 0; i < this.pages.size(); ++i) {
            list.add(this.pages.get(i));
        }
        // Both values are read before the clear below, which would leave the cursor pointing at
        // nothing.
        final int beginPosition = ((PageItem) ((List) this.lines.get(this.curRow)).get(this.curCol)).beginPosition;
        final int indexInCache = this.indexInCache(this.curRow, this.curCol);
        this.pages.clear();
        this.lines.clear();
        this.curRow = -1;
        this.curCol = -1;
        this.prevRow = -1;
        this.prevCol = -1;
        this.nextRow = -1;
        this.nextCol = -1;
        final BlockInfo blockInfo = (BlockInfo) list.get(indexInCache);
        final List<PageItem> pageItems = new LinkedList<PageItem>();
        PageLayout2.getInstance().addBlock(pageItems, blockInfo, ReaderController.getInstance().noteList);
        this.lines.add(pageItems);
        this.pages.add(blockInfo);
        this.curRow = 0;
        int n = indexInCache - 1;
        int i = indexInCache + 1;
        // Earlier blocks with the same start join segment 0 only when the block's offset is below
        // 40000; otherwise segment 0 starts with the current block.
        if (blockInfo.offset < 40000) {
            // n ends on the first earlier block that is not yet laid out
            int indexInCache2 = indexInCache - 1;
            while (true) {
                n = indexInCache2;
                if (indexInCache2 >= 0) {
                    final BlockInfo blockInfo2 = (BlockInfo) list.get(indexInCache2);
                    if (blockInfo.start != blockInfo2.start) {
                        n = indexInCache2;
                        break;
                    }
                    // pageItems is the list held in lines.get(0), so these items land in the same
                    // segment that curCol will index.
                    this.prependEntry(blockInfo2);
                    --indexInCache2;
                } else {
                    break;
                }
            }
        }
        // findItemIndex runs after this assignment, so the block it receives carries the distance
        // from its offset to the remembered text position.
        blockInfo.length = beginPosition - blockInfo.offset;
        this.curCol = findItemIndex(pageItems, blockInfo);
        // Earlier blocks come from the old list from index n downward, not from pageFitter.
        while (this.pagesBeforeCursor(this.curRow, this.curCol) < 2 && n >= 0) {
            this.prependEntry((BlockInfo) list.get(n));
            --n;
        }
        final int[] locateBefore = locateBefore(this.lines, this.curRow, this.curCol);
        if (locateBefore != null) {
            this.prevRow = locateBefore[0];
            this.prevCol = locateBefore[1];
        }
        final int size = list.size();
        // Later blocks come from the old list from index i upward.
        while (this.pagesAfterCursor(this.curRow, this.curCol) < 2 && i < size) {
            this.appendEntry((BlockInfo) list.get(i));
            ++i;
        }
        final int[] locateAfter = locateAfter(this.lines, this.curRow, this.curCol);
        if (locateAfter != null) {
            this.nextRow = locateAfter[0];
            this.nextCol = locateAfter[1];
        }
        // The viewer receives all three pages at once, together with the new text size.
        this.renderPages(textSize);
        // Blocks that were not laid out go back to the reader: those from i onward are queued
        // forward, and those up to and including index n are queued backward.
        for (int j = i; j < list.size(); ++j) {
            this.reader.queueRemove((BlockInfo) list.get(j));
        }
        for (int k = 0; k <= n; ++k) {
            this.reader.queueAdd((BlockInfo) list.get(k));
        }
        this.dirty = false;
    }

    /**
     * Builds a BookPage for the page starting at (n, n2). It takes items from n2 until the running
     * height with spacing exceeds pageHeight, or up to the segment end, so the first item is
     * always included even when it is taller than the page. Items are cloned before their offset
     * and startY are set. It returns null for an out-of-range position.
     */
    private BookPage buildPage(final int n, final int n2, final boolean b) {
        if (n < 0 || n >= this.lines.size()) {
            return null;
        }
        final List old = (List) this.lines.get(n);
        if (old == null || n2 < 0 || n2 >= old.size()) {
            return null;
        }
        final PageItem textItem = (PageItem) old.get(n2);
        float height = ((PageItem) old.get(n2)).height;
        int n4;
        int n3 = n4 = 0;
        // With heights 40, spacing 5 and pageHeight 100 from n2 0, the totals are 40, 85 and then
        // 130 at i 2, so the page holds two items.
        for (int i = n2 + 1; i < old.size(); ++i) {
            height += ReaderSettings.lineSpacing + ((PageItem) old.get(i)).height;
            if (height > PageLayout2.getInstance().pageHeight) {
                n3 = i - n2;
                n4 = n3;
                break;
            }
        }
        int n5 = n3;
        // n4 stays 0 only when nothing overflowed, and then the page runs to the segment end.
        if (n4 == 0) {
            n5 = old.size() - n2;
        }
        final List list = new ArrayList();
        final BookPage bookPage = new BookPage(DisplayConfig.screenWidth, DisplayConfig.screenHeight);

        for (int j = 0; j < n5; ++j) {
            final PageItem pageItem = (PageItem) old.get(n2 + j);
            try {
                list.add((PageItem) pageItem.clone());
            } catch (Exception ex) {
                ex.printStackTrace();
                continue;
            }
            // Images are centred across lineWidth, and text items start at the left edge. When b
            // is true, no image bitmap is rendered here.
            if (((PageItem) list.get(j)).isImage()) {
                if (!b) {
                    final Bitmap renderRegion = this.pageFitter.renderRegion((TypedValue) pageItem.content, (int) pageItem.textWidth, (int) pageItem.height, pageItem.chapterId, pageItem.pageNumber);
                    if (renderRegion != null) {
                        ((PageItem) list.get(j)).setBitmap(renderRegion);
                    }
                }
                ((PageItem) list.get(j)).offset = (PageLayout2.getInstance().lineWidth - ((PageItem) list.get(j)).textWidth) / 2.0f;
            } else {
                ((PageItem) list.get(j)).offset = 0.0f;
            }
            // Each item sits below the previous one, offset by that item's height plus line
            // spacing.
            if (j == 0) {
                ((PageItem) list.get(0)).startY = 0.0f;
            } else {
                ((PageItem) list.get(j)).startY = ((PageItem) list.get(j - 1)).startY + ((PageItem) list.get(j - 1)).height + ReaderSettings.lineSpacing;
            }
            // A page holding a single image centres it vertically: an image 60 high on a page 100
            // high gets startY 20.
            if (n5 == 1 && ((PageItem) list.get(0)).isImage()) {
                ((PageItem) list.get(j)).startY = (PageLayout2.getInstance().pageHeight - ((PageItem) list.get(0)).height) / 2.0f;
            }
            // With b true, kind-4 items are queued with the page and their index in it.
            if (b && 4 == ((PageItem) list.get(j)).kind) {
                this.reader.queueTask((PageItem) list.get(j), bookPage, j);
            }
        }
        // The page's ratio comes from the last item's endOffset, and its text from the first
        // item's beginPosition.
        final PageItem c = (PageItem) list.get(list.size() - 1);
        final float n6 = this.pageFitter.getRatio(c.chapterId, c.endOffset);
        final String s = this.pageFitter.getText(textItem.chapterId, textItem.beginPosition);
        final boolean hasAnnotationAt = hasAnnotationAt(n, n2);
        bookPage.setContent(list, hasAnnotationAt, s, n6);
        return bookPage;
    }

    /**
     * The previous and next pages are built with image rendering deferred, while getCurrentPage
     * renders images at once.
     */
    public BookPage getPrevPage() {
        synchronized (this) {
            return this.buildPage(this.prevRow, this.prevCol, true);
        }
    }

    public BookPage getCurrentPage() {
        synchronized (this) {
            return this.buildPage(this.curRow, this.curCol, false);
        }
    }

    public BookPage getNextPage() {
        synchronized (this) {
            return this.buildPage(this.nextRow, this.nextCol, true);
        }
    }

    /**
     * Moves back one page: next takes cur, cur takes prev, and prev is recomputed. If an earlier
     * page exists, it is rebuilt and more is requested when fewer than 12 pages lie before it.
     * Otherwise prev becomes unset, and the reader either calls showLoadFailed at the book's start
     * or asks for the next chunk. With no previous page at all, a set dirty flag saves a setting
     * instead.
     */
    @Override
    public synchronized void turnPrevious() {
        if (this.prevRow >= 0 && this.prevCol >= 0) {
            this.nextRow = this.curRow;
            this.nextCol = this.curCol;
            this.curRow = this.prevRow;
            this.curCol = this.prevCol;
            final int[] locatePrevPos = this.locatePrevPos(this.curRow, this.curCol);
            if (locatePrevPos != null) {
                if (-1 != locatePrevPos[0] && -1 != locatePrevPos[1]) {
                    this.prevRow = locatePrevPos[0];
                    this.prevCol = locatePrevPos[1];
                    this.refreshPrevPage();
                    if (this.isLoading()) {
                        this.reader.scheduleNextChunk();
                    }
                } else {
                    this.prevRow = -1;
                    this.prevCol = -1;
                    if (this.isAtStart()) {
                        this.reader.showLoadFailed();
                    } else {
                        this.reader.scheduleNextChunk();
                    }
                }
            }
        } else if (this.dirty) {
            ReaderController.getInstance().saveSetting(2000, 6);
            return;
        } else if (this.isAtStart()) {
            this.reader.showLoadFailed();
        } else {
            this.reader.scheduleNextChunk();
        }
    }

    /**
     * Moves forward one page in the same way as turnPrevious. It uses scheduleRender for loading,
     * showLoadCanceled at the book's end and the 15-page threshold of isImageMode.
     */
    @Override
    public synchronized void turnNext() {
        if (this.nextRow >= 0 && this.nextCol >= 0) {
            this.prevRow = this.curRow;
            this.prevCol = this.curCol;
            this.curRow = this.nextRow;
            this.curCol = this.nextCol;
            final int[] locateNextPos = this.locateNextPos(this.curRow, this.curCol);
            if (locateNextPos != null) {
                if (-1 != locateNextPos[0] && -1 != locateNextPos[1]) {
                    this.nextRow = locateNextPos[0];
                    this.nextCol = locateNextPos[1];
                    this.refreshNextPage();
                    if (this.isImageMode()) {
                        this.reader.scheduleRender();
                    }
                } else {
                    this.nextRow = -1;
                    this.nextCol = -1;
                    if (this.isAtEnd()) {
                        this.reader.showLoadCanceled();
                    } else {
                        this.reader.scheduleRender();
                    }
                }
            }
        } else if (this.dirty) {
            ReaderController.getInstance().saveSetting(2000, 6);
            return;
        } else if (this.isAtEnd()) {
            this.reader.showLoadCanceled();
        } else if (this.isImageMode()) {
            this.reader.scheduleRender();
        }
    }

    /**
     * The rebuilt previous page goes to the viewer through setActivePage.
     */
    private void refreshPrevPage() {
        this.showPrevPage(this.buildPage(this.prevRow, this.prevCol, true));
    }

    /**
     * The rebuilt next page goes to the viewer through setNextPage.
     */
    private void refreshNextPage() {
        this.showNextPage(this.buildPage(this.nextRow, this.nextCol, true));
    }

    /**
     * Sends the viewer the screen size, the text area inside the margins, text size n, line
     * spacing, the paint's typeface and all three pages. The current page is built with images
     * rendered at once.
     */
    private void renderPages(final int n) {
        final Rect rect = new Rect(ReaderSettings.marginLeft, ReaderSettings.marginTop, ReaderSettings.contentWidth + ReaderSettings.marginLeft, ReaderSettings.contentHeight + ReaderSettings.marginTop);
        this.listener.setupPage(DisplayConfig.screenWidth, DisplayConfig.screenHeight, rect, n, ReaderSettings.lineSpacing, PageLayout2.getInstance().paint.getTypeface(), this.buildPage(this.prevRow, this.prevCol, true), this.buildPage(this.curRow, this.curCol, false), this.buildPage(this.nextRow, this.nextCol, true));
    }

    private void showPrevPage(final BookPage bookPage) {
        if (this.listener != null) {
            this.listener.setActivePage(bookPage);
        }
    }

    private void showNextPage(final BookPage bookPage) {
        if (this.listener != null) {
            this.listener.setNextPage(bookPage);
        }
    }

    /**
     * Removes bookmarks that fall on the current page, matched through buildSelection. A bookmark
     * is considered when the file type is 2 or its level equals the page's chapter. Type 0 and
     * above must equal an image page number on the page. A type -2 bookmark at start 0 is first
     * rewritten and stored, based on the cached block with that chapter and end 0. Other bookmarks
     * match when their start lies in [index, end).
     */
    @Override
    public void onStop() {
        final int curRow = this.curRow;
        final int curCol = this.curCol;
        final TextGroup bookmarks = this.reader.bookmarks;
        if (bookmarks != null) {
            final Line selection = this.buildSelection(curRow, curCol);
            if (selection != null) {
                final int start = selection.start;
                final int index = selection.index;
                final int end = selection.end;
                // Backwards, because removeBookmark takes the entry out of this list.
                for (int i = bookmarks.items.size() - 1; i >= 0; --i) {
                    final TextItem textItem = (TextItem) bookmarks.items.get(i);
                    if (this.reader.fileType == 2 || textItem.level == start) {
                        if (textItem.type >= 0) {
                            for (int j = 0; j < selection.items.size(); ++j) {
                                if (textItem.type == ((Integer) selection.items.get(j)).intValue()) {
                                    ReaderController.getInstance().removeBookmark(textItem);
                                }
                            }
                        } else if (-2 == textItem.type && textItem.start == 0) {
                            final BlockInfo entryByIndex = this.findEntryByIndex(start);
                            if (entryByIndex != null && entryByIndex.end == 0) {
                                // isBlockA decides the new type: 0 then matches by image page
                                // number, and -1 by text range. Either change is stored through
                                // store.setSelection before the test.
                                if (entryByIndex.isBlockA()) {
                                    textItem.type = 0;
                                    ReaderController.getInstance().store.setSelection(textItem.id, textItem.type);
                                    for (int k = 0; k < selection.items.size(); ++k) {
                                        if (textItem.type == ((Integer) selection.items.get(k)).intValue()) {
                                            ReaderController.getInstance().removeBookmark(textItem);
                                        }
                                    }
                                } else {
                                    textItem.type = -1;
                                    ReaderController.getInstance().store.setSelection(textItem.id, textItem.type);
                                    if (textItem.start >= index && textItem.start < end) {
                                        ReaderController.getInstance().removeBookmark(textItem);
                                    }
                                }
                            }
                        } else if (textItem.start >= index && textItem.start < end) {
                            ReaderController.getInstance().removeBookmark(textItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the same matching as onStop, but returns true at the first bookmark on the page at
     * (n, n2) instead of removing it. It returns false when there are no bookmarks, the position
     * is invalid or nothing matches. A check can still rewrite and store the type of a -2
     * bookmark.
     */
    private boolean hasAnnotationAt(final int n, final int n2) {
        boolean b = false;
        final TextGroup bookmarks = this.reader.bookmarks;
        if (bookmarks != null) {
            final Line selection = this.buildSelection(n, n2);
            if (selection != null) {
                final int start = selection.start;
                final int index = selection.index;
                final int end = selection.end;
                int i = 0;
                while (i < bookmarks.items.size()) {
                    final TextItem textItem = (TextItem) bookmarks.items.get(i);
                    if (this.reader.fileType == 2 || textItem.level == start) {
                        if (textItem.type >= 0) {
                            for (int j = 0; j < selection.items.size(); ++j) {
                                if (textItem.type == ((Integer) selection.items.get(j)).intValue()) {
                                    return true;
                                }
                            }
                        } else if (-2 == textItem.type && textItem.start == 0) {
                            final BlockInfo entryByIndex = this.findEntryByIndex(start);
                            if (entryByIndex != null && entryByIndex.end == 0) {
                                if (entryByIndex.isBlockA()) {
                                    textItem.type = 0;
                                    ReaderController.getInstance().store.setSelection(textItem.id, textItem.type);
                                    for (int k = 0; k < selection.items.size(); ++k) {
                                        if (textItem.type == ((Integer) selection.items.get(k)).intValue()) {
                                            return true;
                                        }
                                    }
                                } else {
                                    textItem.type = -1;
                                    ReaderController.getInstance().store.setSelection(textItem.id, textItem.type);
                                    if (textItem.start >= index && textItem.start < end) {
                                        return true;
                                    }
                                }
                            }
                        } else if (textItem.start >= index && textItem.start < end) {
                            return true;
                        }
                    }
                    ++i;
                }
            }
        }
        return b;
    }

    /**
     * Returns the first cached block whose start equals n, or null. The scan gives up at the first
     * larger start, so it relies on pages being in ascending start order.
     */
    private BlockInfo findEntryByIndex(final int n) {
        BlockInfo blockInfo = null;
        int n2 = 0;
        while (true) {
            if (n2 < this.pages.size()) {
                final BlockInfo blockInfo2 = (BlockInfo) this.pages.get(n2);
                if (blockInfo2.start > n) {
                    blockInfo = null;
                    break;
                }
                if (blockInfo2.start == n) {
                    blockInfo = blockInfo2;
                    break;
                }
                ++n2;
            } else {
                blockInfo = null;
                break;
            }
        }
        return blockInfo;
    }

    /**
     * Describes the page at (n, n2) for bookmark matching. start is the first item's chapterId,
     * and items collects image page numbers. index is the first text item's beginPosition, and end
     * is the last text item's endOffset. Unlike buildPage, the first item is also checked
     * against pageHeight. Returns null when the position is out of range.
     */
    private Line buildSelection(final int n, final int n2) {

        if (n < 0 || n >= this.lines.size()) {
            return null;
        }
        final List list = (List) this.lines.get(n);
        if (list == null || n2 < 0 || n2 >= list.size()) {
            return null;
        }
        final PageItem textItem = (PageItem) list.get(n2);
        final Line line = new Line();
        line.start = textItem.chapterId;
        float height = 0.0f;
        for (int i = n2; i < list.size(); ++i) {
            final PageItem pageItem = (PageItem) list.get(i);
            // An item that alone overflows stops the scan, so a too-tall first item yields a Line
            // with only start set.
            if (pageItem.height + height > PageLayout2.getInstance().pageHeight) {
                break;
            }
            height += pageItem.height + ReaderSettings.lineSpacing;
            if (pageItem.isImage()) {
                line.items.add(new Integer(pageItem.pageNumber));
            } else {
                if (line.index < 0) {
                    line.index = pageItem.beginPosition;
                }
                line.end = pageItem.endOffset;
            }
        }
        return line;
    }

    /**
     * Returns the reading ratio at the end of the current page. When that ratio is not positive,
     * or is NaN, it uses half the ratio at the end of the next page.
     */
    @Override
    float getOffset() {
        float edgeOffset = this.edgeOffset(this.curRow, this.curCol);
        if (!(edgeOffset > 0.0f)) {
            edgeOffset = this.edgeOffset(this.nextRow, this.nextCol) / 2.0f;
        }
        return edgeOffset;
    }

    /**
     * Returns a chapter index for the current page's first item. For formats 3 and 2 the parser
     * maps chapterId and beginPosition through its own lookup, and other formats use chapterId as
     * it is. It returns 0 when curRow is past the end.
     */
    @Override
    int getPageCount() {
        if (this.curRow >= this.lines.size()) {
            return 0;
        }
        int chapterId;
        final PageItem textItem = (PageItem) ((List) this.lines.get(this.curRow)).get(this.curCol);
        if (pageFitter.format == 3) {
            chapterId = ((UmdBookParser) this.pageFitter).getChapterIndex(textItem.chapterId, textItem.beginPosition);
        } else if (pageFitter.format == 2) {
            chapterId = ((CBTxtParser) this.pageFitter).chapterIndexAt(textItem.chapterId, textItem.beginPosition);
        } else {
            chapterId = textItem.chapterId;
        }
        return chapterId;
    }

    /**
     * Returns the reading ratio at the start of the current page. It returns -1 without a viewer
     * and 0 when the cursor is past the cached layout.
     */
    @Override
    float getMaxOffset() {
        float n = -1.0f;
        if (this.listener != null && this.lines != null) {
            if (this.curRow >= this.lines.size()) {
                n = 0.0f;
            } else {
                final int n2 = 0;
                final List list = (List) this.lines.get(this.curRow);
                if (this.curCol >= list.size()) {
                    n = n2;
                } else {
                    final PageItem textItem = (PageItem) list.get(this.curCol);
                    n = pageFitter.getRatio(textItem.chapterId, textItem.beginPosition);
                }
            }
        }
        return n;
    }

    /**
     * Returns the ratio at the end of the page starting at (n, n2), taken from the endOffset of
     * the item just before the next page start. At column 0 that item is the last one of the
     * previous segment. At the end of the layout the last item of row n is used, and an invalid
     * row gives 0.
     */
    private float edgeOffset(final int n, final int n2) {
        final int[] locateNextPos = this.locateNextPos(n, n2);
        float n3 = 0.0f;
        if (locateNextPos != null && -1 != locateNextPos[0]) {
            if (locateNextPos[1] == 0) {
                final List old = (List) this.lines.get(locateNextPos[0] - 1);
                final PageItem pageItem = (PageItem) old.get(old.size() - 1);
                n3 = pageFitter.getRatio(pageItem.chapterId, pageItem.endOffset);
            } else {
                final PageItem pageItem2 = (PageItem) ((List) this.lines.get(locateNextPos[0])).get(locateNextPos[1] - 1);
                n3 = pageFitter.getRatio(pageItem2.chapterId, pageItem2.endOffset);
            }
        } else if (n >= 0 && n < this.lines.size()) {
            final List old2 = (List) this.lines.get(n);
            final PageItem pageItem3 = (PageItem) old2.get(old2.size() - 1);
            n3 = pageFitter.getRatio(pageItem3.chapterId, pageItem3.endOffset);
        }
        return n3;
    }

    /**
     * Maps a page start to the index in pages of the block that owns its item, matched by
     * chapterId and pageNumber. It returns -1 for a negative row or when nothing matches. A
     * non-negative row must be in range and have a valid column.
     */
    private synchronized int indexInCache(final int n, final int n2) {
        int n3 = -1;
        if (n >= 0) {
            final PageItem textItem = (PageItem) ((List) this.lines.get(n)).get(n2);
            n3 = 0;
            for (int n4 = 0; n4 < this.pages.size(); ++n4) {
                final BlockInfo blockInfo = (BlockInfo) this.pages.get(n4);
                if (textItem.chapterId == blockInfo.start && blockInfo.end == textItem.pageNumber) {
                    return n4;
                }
            }
            n3 = -1;
        }
        return n3;
    }

    /**
     * Adds a bookmark at the current page unless one already matches it, in which case a setting
     * is saved instead. For a text item, the snippet is its text joined with the next item's text
     * when that item is text too. A non-text item keeps its pageNumber and uses a string from the
     * store. Afterwards the viewer's next page is flagged and passed back through setPreviousPage
     * if the bookmark now matches.
     */
    @Override
    void onPause() {
        if (this.hasAnnotationAt(this.curRow, this.curCol)) {
            ReaderController.getInstance().saveSetting(3000, 4);
            return;
        }
        final List<PageItem> list = (List<PageItem>) this.lines.get(this.curRow);
        final PageItem textItem = list.get(this.curCol);
        int chapterId = textItem.chapterId;
        int pageNumber = -1;
        String s;
        if (!textItem.isText()) {
            pageNumber = textItem.pageNumber;
            s = ReaderController.getInstance().store.getText(7);
        } else {
            s = textItem.getTextContent();
            if (this.curCol + 1 < list.size()) {
                final PageItem textItem2 = list.get(this.curCol + 1);
                if (textItem2.isText()) {
                    s = String.valueOf(s) + textItem2.getTextContent();
                }
            }
        }
        this.reader.addBookmark(this.reader.bookId, chapterId, textItem.beginPosition, s, this.getOffset(), pageNumber);
        if (this.listener != null) {
            final BookPage nextPage = this.listener.getNextPage();
            if (nextPage != null && this.hasAnnotationAt(this.curRow, this.curCol)) {
                nextPage.setBookmarked(true);
                this.listener.setPreviousPage(nextPage);
            }
        }
    }

    /**
     * Recomputes bookmark flags for the viewer's three pages: the active page from prev, the
     * previous page from next and the next page from cur. It then passes the next page to
     * setPreviousPage, even when that page is null.
     */
    @Override
    void onResume() {
        if (this.listener != null) {
            final BookPage activePage = this.listener.getActivePage();
            if (activePage != null) {
                activePage.setBookmarked(this.hasAnnotationAt(this.prevRow, this.prevCol));
            }
            final BookPage previousPage = this.listener.getPreviousPage();
            if (previousPage != null) {
                previousPage.setBookmarked(this.hasAnnotationAt(this.nextRow, this.nextCol));
            }
            final BookPage nextPage = this.listener.getNextPage();
            if (nextPage != null) {
                nextPage.setBookmarked(this.hasAnnotationAt(this.curRow, this.curCol));
            }
            this.listener.setPreviousPage(nextPage);
        }
    }

    /**
     * Saves reading progress for the current page with the same chapter, position, snippet and
     * ratio that onPause uses for a bookmark. It does nothing when curRow is outside the layout.
     */
    @Override
    void layoutChanged() {
        if (this.curRow < 0 || this.curRow >= this.lines.size()) {
            return;
        }
        final List<PageItem> list = (List<PageItem>) this.lines.get(this.curRow);
        final PageItem textItem = list.get(this.curCol);
        int chapterId = textItem.chapterId;
        int pageNumber = -1;
        String s;
        if (!textItem.isText()) {
            pageNumber = textItem.pageNumber;
            s = ReaderController.getInstance().store.getText(7);
        } else {
            s = textItem.getTextContent();
            if (this.curCol + 1 < list.size()) {
                final PageItem textItem2 = list.get(this.curCol + 1);
                if (textItem2.isText()) {
                    s = String.valueOf(s) + textItem2.getTextContent();
                }
            }
        }
        this.reader.saveProgress(this.reader.bookId, chapterId, textItem.beginPosition, s, this.getOffset(), pageNumber);
    }

    /**
     * Removes note n from every cached item; the outer while loop runs once.
     */
    @Override
    void scrollTo(final int n) {
        final Iterator<List> iterator = this.lines.iterator();
        while (true) {
            while (iterator.hasNext()) {
                final Iterator<PageItem> iterator2 = iterator.next().iterator();
                while (iterator2.hasNext()) {
                    iterator2.next().removeNote(n);
                }
            }
            break;
        }
    }

    /**
     * Clears the notes of every cached item.
     */
    @Override
    void refresh() {
        final Iterator<List> iterator = this.lines.iterator();
        while (true) {
            while (iterator.hasNext()) {
                final Iterator<PageItem> iterator2 = iterator.next().iterator();
                while (iterator2.hasNext()) {
                    iterator2.next().notes = null;
                }
            }
            break;
        }
    }

    /**
     * Sets the text of note n wherever a cached item holds it.
     */
    @Override
    void loadPage(final int n, final String text) {
        final Iterator<List> iterator = this.lines.iterator();
        while (true) {
            while (iterator.hasNext()) {
                final Iterator<PageItem> iterator2 = iterator.next().iterator();
                while (iterator2.hasNext()) {
                    final Note note = iterator2.next().findNote(n);
                    if (note != null) {
                        note.text = text;
                    }
                }
            }
            break;
        }
    }

    /**
     * Sets the color of note n wherever a cached item holds it.
     */
    @Override
    void scrollToRange(final int n, final int color) {
        final Iterator<List> iterator = this.lines.iterator();
        while (true) {
            while (iterator.hasNext()) {
                final Iterator<PageItem> iterator2 = iterator.next().iterator();
                while (iterator2.hasNext()) {
                    final Note note = iterator2.next().findNote(n);
                    if (note != null) {
                        note.color = color;
                    }
                }
            }
            break;
        }
    }

    /**
     * Adds note noteIndex to the items of the current segment from curCol + left to curCol +
     * right. top is a character index in the first item and bottom one in the last. A single item
     * gets top to bottom, the first of several gets top to its last character, the last gets 0 to
     * bottom, and middle items get their whole text.
     */
    public void highlightRange(final ReaderPosition readerPosition, final int noteIndex, final int backgroundColor, final String popupText) {
        if (this.lines == null) {
            return;
        }
        final List<PageItem> list = (List<PageItem>) this.lines.get(this.curRow);
        final int n = this.curCol + readerPosition.right;
        final int first = this.curCol + readerPosition.left;
        // For example, with left 0, right 2, top 5, bottom 3 and curCol 10, item 10 gets 5 to its
        // end, item 11 all of its text, and item 12 gets 0 to 3.
        for (int i = first; i <= n; ++i) {
            final PageItem textItem = list.get(i);
            final String s = textItem.getTextContent();
            if (readerPosition.left == readerPosition.right) {
                textItem.addNote(readerPosition.top, readerPosition.bottom, backgroundColor, popupText, noteIndex);
            } else if (i == first) {
                textItem.addNote(readerPosition.top, s.length() - 1, backgroundColor, popupText, noteIndex);
            } else if (i == n) {
                textItem.addNote(0, readerPosition.bottom, backgroundColor, popupText, noteIndex);
            } else {
                textItem.addNote(0, s.length() - 1, backgroundColor, popupText, noteIndex);
            }
        }
    }

    /**
     * Does nothing in this layout.
     */
    @Override
    void onCreate() {
    }

    /**
     * True when a bookmark matches the current page. Like hasAnnotationAt, the check may rewrite
     * the type of a -2 bookmark.
     */
    @Override
    public boolean hasContent() {
        return this.hasAnnotationAt(this.curRow, this.curCol);
    }
}
