/*
 * Draws book entries as a three-by-three grid of covers resting on three shelf strips, and turns
 * touches into clicks. The constructor hands the item array to setItems, which starts a
 * CoverLoadThread that reads saved custom covers off the UI thread and then invalidates the view.
 * onLayout computes the grid geometry once, into static fields every instance shares, and copies
 * one cell per item into cellRects; onDraw and the touch methods need that layout to have run
 * first. ACTION_DOWN picks a cell, ACTION_MOVE tracks whether the finger stays on it, and
 * ACTION_UP reports the click to the bookcase page.
 */
package com.nordelor.ui.page.bookcase.gridpage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.bookdb.BookItem;
import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ireader.MFBookCatalogActivity;
import com.nordelor.task.BitmapCache;
import com.nordelor.ui.page.bookcase.Style_Grid;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.util.pinyin.PinyinHelper;
import com.nordelor.util2.ActivityLauncher;

public class BookcaseLayout extends View {

	public BookItem[] items;
	public boolean hasItems;
	/**
	 * One cell per item, item i taking shared cell i; the entries stay null until onLayout runs.
	 */
	private GridCell[] cellRects;
	private GestureDetector gestureDetector;
	private PaintFlagsDrawFilter drawFilter;
	/**
	 * Cell index under the last ACTION_DOWN, or -1 when the press missed every cell; it may name
	 * an empty slot past the last item.
	 */
	private int pressedIndex = -1;
	/**
	 * Last pressed cell that held an item; onDraw highlights the drawn bounds of its cover.
	 */
	private int selectedIndex = -1;

	/**
	 * True while the finger stays on the pressed item's cell; only the highlight depends on it.
	 */
	private boolean pressed;
	private Paint paint;
	/**
	 * Reset on every ACTION_DOWN; ACTION_UP fires a click only while it is false.
	 */
	private boolean scrolled;
	private int touchX = 0;
	private int touchY = 0;
	/**
	 * Grid geometry in pixels, static so every instance shares it; all of it is set in the first
	 * onLayout that sees items, from that view's size.
	 */
	private static int sideMargin = 0;
	private static int topMargin = 0;
	private static int coverWidth = 0;
	private static int coverHeight = 0;
	private static int columnGap = 0;
	private static int rowGap = 0;
	private static int shelfOverhang = 0;
	private static int titleTop = 0;
	private static int badgeHeight = 0;
	private static int bottomBarTop = 0;
	private static int bottomBarHeight = 0;
	private static int titleBaseline = 0;
	private static int textPadding = 0;
	private static int altTitleBaseline = 0;
	private static int progressTop = 0;
	private static int progressHeight = 0;

	private static int progressY = 0;
	private static int progressThickness = 0;

	private static int badgeInsetX = 0;

	/**
	 * Nine cells in row-major order, null until that first layout.
	 */
	private static GridCell[] cells;

	/**
	 * Background strips under rows one to three, each spanning the full view width.
	 */
	private static Rect firstShelfRect;
	private static Rect secondShelfRect;
	private static Rect thirdShelfRect;

	private int viewWidth;
	private int viewHeight;
	private Context context;
	private static AlertDialog activeDialog;

	/**
	 * A null list leaves items null and hasItems false, so onLayout skips its work and onDraw
	 * draws no books.
	 */
	public BookcaseLayout(Context context, AttributeSet attributeSet, BookItem[] itemList)
	{
		super(context, attributeSet);
		this.context = context;
		paint = new Paint();
		if (itemList != null)
		{
			hasItems = true;
			setItems(itemList);
		}
		else
			hasItems = false;
		gestureDetector = new GestureDetector(new GestureHandler(this));
	}

	/**
	 * Called only from the constructor with a non-null list. cellRects gets one empty slot per
	 * item, filled on the next onLayout, and CoverLoadThread2.clear() runs before a fresh
	 * CoverLoadThread starts.
	 */
	private void setItems(BookItem[] itemList)
	{
		items = itemList;
		cellRects = new GridCell[items.length];
		CoverLoadThread2.clear();
		CoverLoadThread coverLoadThread = new CoverLoadThread(this);
		coverLoadThread.start();
	}

	/**
	 * Only books of kind 0 with chapterCount -1 (custom cover) are loaded. The cover cache key of a
	 * book fetched by the online catalogue is looked up by bookName, and the built-in book_cover is
	 * used when its cached image cannot be decoded. Books without an entry keep no cover here, so
	 * onDraw queues the cover extracted from the book file.
	 */
	final void loadCovers()
	{
		Context context = getContext();
		SharedPreferences prefs = context.getSharedPreferences("cover_name_key",
				Context.MODE_PRIVATE);

		for (BookItem item : items)
		{
			if (item.kind != 0)
				continue;
			Book book = (Book) item;
			if (book.chapterCount != -1)
				continue;
			String path = prefs.getString(book.bookName, "");
			Bitmap image = null;
			// An empty string is the default when no cover was saved under this name, and such a
			// book keeps whatever cover it already had.
			if (path.equals(""))
				continue;
			// the stored value is already the cache key of the cover's URL
			image = BitmapCache.getInstance(context).loadFromDisk(path, true);
			if (image != null)
				book.cover = image;
			else
				book.cover = BitmapFactory.decodeResource(getResources(), R.drawable.book_cover);
		}
	}

	/**
	 * Renames a Book entry, stores the pinyin initial of the new title as remark and writes both
	 * to the database; other item kinds are ignored. bookIndex must be a valid items index.
	 */
	public void setBookTitle(int bookIndex, String title)
	{
		BookItem item = items[bookIndex];
		if (item.kind == 0)
		{
			Book book = (Book) item;
			book.bookName = title;
			book.remark = PinyinHelper.getInstance().getInitial(title);
			BookDatabase.getInstance().updateBookName(book.bookName, book.remark, book.bookId);
			refresh();
		}
	}

	/**
	 * State 0 drops any custom cover and picks a built-in one through Book.randomIndex. State 1
	 * marks the book as using a custom cover (-1), which loadCovers and onDraw look for. Any other
	 * state rewrites the current chapterCount unchanged. Only Book entries are affected.
	 */
	public void updateCoverState(int bookIndex, int state)
	{
		BookItem item = items[bookIndex];
		if (item.kind == 0)
		{
			Book book = (Book) item;
			if (state == 0)
			{
				book.cover = null;
				book.chapterCount = Book.randomIndex();
			}
			else if (state == 1)
				book.chapterCount = -1;
			BookDatabase.getInstance().updateCoverIndex(book.bookId, book.chapterCount);
			refresh();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Nothing is measured until items exist, so a view created without items never sets the
		// shared geometry.
		if (items != null)
		{
			// Clears no flags and adds anti-aliasing and bitmap filtering to every draw made
			// through the canvas in onDraw.
			drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

			viewWidth = getWidth();
			viewHeight = getHeight();

			// the grid geometry is computed once and shared by all instances
			if (cells == null)
			{
				int cellCount = 9;

				cells = new GridCell[cellCount];

				// margins depend on the view's aspect ratio
				if (viewWidth * 30 > viewHeight * 23)
				{
					// A width above 23/30 of the height gets the widest margins.
					sideMargin = viewWidth / 10;
					columnGap = viewWidth / 8;
				}
				else if (viewWidth * 3 > viewHeight * 2)
				{
					// A width between 2/3 and 23/30 of the height.
					sideMargin = viewWidth / 14;
					columnGap = viewWidth / 12;
				}
				else
				{
					// A width of at most 2/3 of the height; for example, 480x800 gives sideMargin
					// 32 and columnGap 34.
					sideMargin = viewWidth / 15;
					columnGap = viewWidth / 14;
				}

				// Two side margins and two column gaps leave room for three covers, each 165/113
				// as tall as it is wide. For 480x800: 480 - 64 - 68 = 348, so coverWidth is 116
				// and coverHeight is 169.
				int availableWidth = viewWidth - (2 * sideMargin) - (2 * columnGap);
				coverWidth = availableWidth / 3;
				coverHeight = (coverWidth * 165) / 113;

				// The height left after three cover rows is split as a tenth above the first row
				// and a quarter into each row gap. 800 - 507 = 293 gives topMargin 29 and rowGap
				// 73.
				int availableHeight = viewHeight - (coverHeight * 3);
				topMargin = availableHeight / 10;
				rowGap = (availableHeight * 5) / 20;

				// The decoration sizes below are fixed fractions of the cover. With coverWidth 116
				// and coverHeight 169, shelfOverhang is 5, the name strip starts 96 down and is 43
				// high, and the progress bar sits 140 down with thickness 5.
				shelfOverhang = (coverWidth * 5) / 113;
				titleTop = (coverHeight * 4) / 7;
				badgeHeight = (coverWidth * 42) / 113;
				bottomBarTop = coverHeight - (coverWidth * 15) / 180;
				bottomBarHeight = (coverWidth * 15) / 113;
				textPadding = coverWidth / 10;
				titleBaseline = (coverHeight * 26) / 35;
				progressY = (coverHeight * 5) / 6;
				progressThickness = coverHeight / 30;
				progressTop = coverHeight / 2;
				progressHeight = (coverWidth * 44) / 113;
				altTitleBaseline = coverHeight / 4;
				// Centres the pdf badge in a cover; Style_Grid.pdfIcon must already be loaded by
				// the first layout.
				badgeInsetX = (coverWidth - Style_Grid.pdfIcon.getBitmap().getWidth()) / 2;

				// a shelf strip sits under each of the three rows
				int shelfHeight = viewWidth * 65 / 480;
				// Each shelf starts a seventh of its height above the bottom of its cover row and
				// extends six sevenths below it. For width 480 the shelf height is 65, so in the
				// 480x800 example the first shelf spans 189 to 253.
				int edgeOffset = shelfHeight / 7;
				firstShelfRect = new Rect(
						0,
						topMargin + coverHeight - (shelfHeight / 7),
						viewWidth,
						topMargin
								+ coverHeight
								+ (shelfHeight * 6 / 7)
				);
				secondShelfRect = new Rect(
						0,
						topMargin + (coverHeight * 2) + rowGap - edgeOffset,
						viewWidth,
						topMargin
								+ (coverHeight * 2)
								+ rowGap
								+ (shelfHeight * 6 / 7)
				);
				thirdShelfRect = new Rect(
						0,
						topMargin + (coverHeight * 3)
								+ (rowGap * 2) - edgeOffset,
						viewWidth,
						topMargin
								+ (coverHeight * 3)
								+ (rowGap * 2)
								+ (shelfHeight * 6 / 7)
				);

				// Cell i sits at column i % 3 and row i / 3; in the example, cell 4 lands at (32 +
				// 150, 29 + 242) = (182, 271).
				for (int i = 0; i < cells.length; i++)
				{
					int column = i % 3;
					int row = i / 3;
					cells[i] = new GridCell(sideMargin + column * (coverWidth + columnGap), topMargin + row
							* (coverHeight + rowGap), coverWidth, coverHeight);
				}
			}

			// This instance's items take the shared cells in order, item i in cell i.
			if (cellRects != null)
			{
				for (int i = 0; i < cellRects.length; i++)
				{
					cellRects[i] = cells[i];
				}
			}
		}
	}

	/**
	 * Paints the shelves, then each Book entry in its cell, then the press highlight on top; items
	 * of any other kind draw nothing.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		paint.setAntiAlias(true);
		// drawFilter is null until a layout with items has run, which leaves drawing unfiltered.
		canvas.setDrawFilter(drawFilter);

		canvas.drawBitmap(Style_Grid.bookcaseBg.getBitmap(), null, firstShelfRect, paint);
		canvas.drawBitmap(Style_Grid.bookcaseBg.getBitmap(), null, secondShelfRect, paint);
		canvas.drawBitmap(Style_Grid.bookcaseBg.getBitmap(), null, thirdShelfRect, paint);

		if (items != null)
		{
			// Drawn bounds of the selected item's cover, so the highlight matches covers narrower
			// than their cell.
			Rect next = null;
			for (int i = 0; i < items.length; i++)
			{
				Bitmap image;
				BookItem item = items[i];
				Rect rect;
				switch (item.kind)
				{
				case 0:
					Book book = (Book) item;

					// entry that is still being downloaded
					if (book.progress != 0)
					{
						// A non-zero progress marks an incomplete file, and
						// DownloadCallback.onFinish sets it back to 0. The network placeholder
						// fills the whole cell.
						rect = new Rect(cellRects[i].left, cellRects[i].top, cellRects[i].left + coverWidth,
								cellRects[i].top + coverHeight);
						canvas.drawBitmap(Style_Grid.coverNet.getBitmap(), null, rect, paint);

						// A width of 1 hides the name on a downloading entry.
						if (book.width != 1)
						{
							paint.setTextSize(ReaderSettings.density * 12);
							paint.setColor(ColorPalette.gridBookNameNetTextColor);
							paint.setAntiAlias(true);
							int width = (int) paint.measureText(book.bookName);
							// A name narrower than the cover minus textPadding on each side is
							// centred; a longer one starts at the padding and is clipped to it.
							// With coverWidth 116 and textPadding 11, names under 94 pixels are
							// centred.
							if (width < coverWidth - textPadding * 2)
							{
								int x = (coverWidth - width) / 2;
								canvas.drawText(book.bookName, x + cellRects[i].left, cellRects[i].top
										+ altTitleBaseline, paint);
							}
							else
							{
								Rect rectT = new Rect(cellRects[i].left + textPadding, cellRects[i].top, cellRects[i].left
										+ coverWidth - textPadding, cellRects[i].top + coverHeight);
								canvas.save();
								canvas.clipRect(rectT);
								canvas.drawText(book.bookName, cellRects[i].left + textPadding, cellRects[i].top
										+ altTitleBaseline, paint);
								canvas.restore();
							}
						}

						// A track at alpha 119 spans the padded cover width, and the filled part
						// is drawn over it.
						paint.setColor(ColorPalette.gridBookNameNetProBgTextColor);
						paint.setAlpha(119);
						paint.setAntiAlias(true);
						canvas.drawRoundRect(
								new RectF(cellRects[i].left + textPadding, cellRects[i].top + progressY, cellRects[i].left
										+ textPadding + (cellRects[i].width - textPadding * 2), cellRects[i].top
										+ progressY + progressThickness), progressThickness / 2, progressThickness / 2,
								paint);

						// The fill uses whole percent, truncated: lastChapter 37 of height 120
						// gives 30%, so a 94-pixel track fills 28 pixels. The height check keeps
						// the division from running with a zero total.
						if (book.lastChapter > 0 && book.height != 0)
						{
							paint.setColor(ColorPalette.gridBookNameNetProTextColor);
							paint.setAlpha(255);
							paint.setAntiAlias(true);
							canvas.drawRoundRect(
									new RectF(cellRects[i].left + textPadding, cellRects[i].top + progressY, cellRects[i].left
											+ textPadding
											+ (cellRects[i].width - textPadding * 2) * (book.lastChapter * 100 / book.height)
											/ 100, cellRects[i].top + progressY + progressThickness),
									ReaderSettings.density, ReaderSettings.density, paint);
						}

						paint.setAlpha(255);
						Rect smallRect = new Rect(cellRects[i].left, cellRects[i].top + progressTop, cellRects[i].left
								+ coverWidth, cellRects[i].top + progressTop + progressHeight);
						// lastRead 0 with lastChapter 0 draws downLoad, lastRead 0 with some
						// progress draws startLoad, and any other lastRead draws pauseLoad.
						// BookDownloadTask resets lastRead to 0 when starting fails.
						if (book.lastRead == 0)
							if (book.lastChapter == 0)
								canvas.drawBitmap(Style_Grid.downLoad.getBitmap(), null, smallRect, paint);
							else
								canvas.drawBitmap(Style_Grid.startLoad.getBitmap(), null, smallRect, paint);
						else
							canvas.drawBitmap(Style_Grid.pauseLoad.getBitmap(), null, smallRect, paint);
						// Downloading entries skip the shadow, name strip and badges, and never
						// set next.
						continue;
					}

					// chapterCount chooses the image: -1 is the custom cover from loadCovers, with
					// the default shown until it arrives, and 0 to 2 are built-in images.
					switch (book.chapterCount)
					{
					case -1:
						if (book.cover != null)
						{
							image = book.cover;
						}
						else
						{
							image = Style_Grid.cover.getBitmap();
							CoverLoadThread2.addTask(book);
						}
						break;
					case 0:
						image = Style_Grid.cover.getBitmap();
						break;
					case 1:
						image = Style_Grid.coverPlaceholder.getBitmap();
						break;
					case 2:
						image = Style_Grid.coverFallback.getBitmap();
						break;
					default:
						image = null;
						break;
					}

					// drawing
					if (cellRects != null)
					{
						// k1 and k2 are the image-to-cover scale factors, and the larger one fixes
						// the size. A relatively wide image spans the cover width and is
						// bottom-aligned to rest on the shelf; a tall one spans the full height
						// and is left-aligned. A 200x200 image in a 116x169 cover gives k1 1.72
						// and k2 1.18, so it is drawn 116x116 starting 53 below the cell top.
						Rect src;
						float k1 = (float) image.getWidth() / coverWidth;
						float k2 = (float) image.getHeight() / coverHeight;
						if (k1 > k2)
						{
							int l = coverWidth;
							int h = image.getHeight() * coverWidth / image.getWidth();
							int t = cellRects[i].top + coverHeight - h;
							src = new Rect(cellRects[i].left, t, cellRects[i].left + l, cellRects[i].top
									+ coverHeight);
						}
						else
						{
							int h = coverHeight;
							int l = image.getWidth() * coverHeight / image.getHeight();
							int t = cellRects[i].top;
							src = new Rect(cellRects[i].left, t, cellRects[i].left + l, cellRects[i].top
									+ coverHeight);
						}
						// The shadow is wider than the cover by shelfOverhang on both sides and is
						// drawn first so the cover overlaps it.
						Rect dst = new Rect(
								cellRects[i].left - shelfOverhang,
								cellRects[i].top + bottomBarTop,
								cellRects[i].left + coverWidth + shelfOverhang,
								cellRects[i].top + bottomBarTop + bottomBarHeight);
						canvas.drawBitmap(Style_Grid.bookShadow.getBitmap(), null, dst, paint);
						canvas.drawBitmap(image, null, src, paint);
						if (selectedIndex == i)
							next = src;
						// The edge overlays run from the drawn cover's top to the cell bottom, and
						// the right one aligns with the drawn cover's right edge.
						rect = new Rect(
								cellRects[i].left,
								src.top,
								cellRects[i].left + Style_Grid.coverDrtLeft.getBitmap().getWidth(),
								cellRects[i].top + coverHeight);
						canvas.drawBitmap(Style_Grid.coverDrtLeft.getBitmap(), null, rect, paint);
						int kl = src.width() - Style_Grid.coverDrtRight.getBitmap().getWidth();
						rect = new Rect(
								cellRects[i].left + kl,
								src.top,
								kl + cellRects[i].left + Style_Grid.coverDrtRight.getBitmap().getWidth(),
								cellRects[i].top + coverHeight);
						canvas.drawBitmap(Style_Grid.coverDrtRight.getBitmap(), null, rect, paint);
						rect = new Rect(
								cellRects[i].left - shelfOverhang,
								cellRects[i].top + titleTop,
								cellRects[i].left + coverWidth + shelfOverhang,
								cellRects[i].top + titleTop + badgeHeight);
						canvas.drawBitmap(Style_Grid.bookNameBg.getBitmap(), null, rect, paint);
						paint.setTextSize(ReaderSettings.density * 12);
						paint.setColor(ColorPalette.gridBookNameTextColor);
						paint.setAntiAlias(true);
						int proChapterId;
						String s = book.bookName;
						// The name is cut at the first ".txt", so "story.txt" shows as "story" and
						// "a.txt.bak" as "a".
						if (book.bookName.contains(".txt"))
						{
							proChapterId = book.bookName.indexOf(".txt");
							s = book.bookName.substring(0, proChapterId);
						}
						int len = (int) paint.measureText(s);
						if (len < coverWidth - textPadding * 2)
						{
							proChapterId = (coverWidth - len) / 2;
							canvas.drawText(s, proChapterId + cellRects[i].left, cellRects[i].top + titleBaseline,
									paint);
						}
						else
						{
							Rect rectT = new Rect(cellRects[i].left + textPadding, cellRects[i].top, cellRects[i].left
									+ coverWidth - textPadding, cellRects[i].top + coverHeight);
							canvas.save();
							canvas.clipRect(rectT);
							canvas.drawText(s, cellRects[i].left + textPadding, cellRects[i].top + titleBaseline, paint);
							canvas.restore();
						}
						// The new mark sits at the cell's top-right corner, level with the drawn
						// cover's top.
						if (book.isUnread())
						{
							canvas.drawBitmap(Style_Grid.newMark.getBitmap(), cellRects[i].left + coverWidth
									- Style_Grid.newMark.getBitmap().getWidth(), src.top, paint);
						}
						// The pdf badge appears only on groupId 4 books that show a built-in cover
						// and have width 0. It sits 3 pixels above a point coverHeight below the
						// drawn cover's top.
						if (book.groupId == 4 && book.chapterCount != -1 && book.width == 0)
						{
							canvas.drawBitmap(Style_Grid.pdfIcon.getBitmap(), cellRects[i].left + badgeInsetX, coverHeight
									+ src.top - Style_Grid.pdfIcon.getBitmap().getHeight() - 3, paint);
						}
						// sortOrder 1 adds a ribbon at the cover's top-right, coverHeight / 8 wide
						// and three eighths of the cover tall.
						if (book.sortOrder == 1)
						{
							rect = new Rect(cellRects[i].left + coverWidth - coverHeight / 8, src.top, cellRects[i].left
									+ coverWidth, src.top + (coverHeight * 3) / 8);
							canvas.drawBitmap(Style_Grid.bookmark.getBitmap(), null, rect, paint);
						}
					}
					else
						return;
					break;
				}
			}

			// Drawn after every cover so it stays on top; it uses the selected cover's bounds when
			// one was drawn, otherwise the full cell.
			if (pressedIndex != -1 && pressedIndex < cellRects.length && pressed)
			{
				if (next != null)
				{
					canvas.drawBitmap(Style_Grid.select.getBitmap(), null, next, paint);
				}
				else
				{
					Rect rect = new Rect(cellRects[pressedIndex].left, cellRects[pressedIndex].top,
							cellRects[pressedIndex].left + coverWidth, cellRects[pressedIndex].top + coverHeight);
					canvas.drawBitmap(Style_Grid.select.getBitmap(), null, rect, paint);
				}
			}
		}
	}

	public void refresh()
	{
		this.invalidate();
	}

	/**
	 * Always returns true so the view keeps receiving the whole gesture; the detector is fed each
	 * event, but its result is not used.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		gestureDetector.onTouchEvent(event);

		switch (event.getAction())
		{
		case MotionEvent.ACTION_UP:
			pressed = false;
			if (!scrolled)
			{
				// A press that began on an item's cell reports a click even if the finger moved
				// off it, since pressed is not checked here.
				if (pressedIndex != -1 && pressedIndex < cellRects.length)
				{
					MyBookActivity.mainScreen.bookcasePage.onBookClicked(pressedIndex);
				}
				else
				{
					// A press on one of the nine cells beyond the last item opens the catalogue
					// only if released within 3 pixels of where it began; with four items, tapping
					// cell 6 does this.
					if (pressedIndex != -1 && Math.abs((int) (event.getX() - touchX)) < 3
							&& Math.abs((int) (event.getY() - touchY)) < 3)
					{
						ActivityLauncher.launch(getContext(), MFBookCatalogActivity.class, null);
					}
				}

				invalidate();
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			// Cancel hides the highlight without clicking.
			pressed = false;
			invalidate();
			break;

		case MotionEvent.ACTION_DOWN:
			scrolled = false;
			// the press point, which the release is measured against
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			// The shared cells cover all nine slots, so the index can name an empty slot; only
			// slots holding items are selected and highlighted.
			pressedIndex = findCellIndex(touchX, touchY);
			if (pressedIndex != -1 && pressedIndex < cellRects.length)
			{
				selectedIndex = pressedIndex;
				pressed = true;
			}
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			// Only toggles the highlight flag and does not invalidate, so the change shows at the
			// next redraw.
			if (pressedIndex != -1 && isInsideCell(pressedIndex, (int) event.getX(), (int) event.getY()) && pressedIndex < cellRects.length)
				pressed = true;
			else
				pressed = false;
			break;
		}

		return true;
	}

	/**
	 * Uses strict bounds, so points on a cell edge, in a gap or in a margin return -1; it needs
	 * cells from onLayout.
	 */
	private int findCellIndex(int x, int y)
	{
		for (int i = 0; i < cells.length; i++)
		{
			if (x > cells[i].left && x < cells[i].left + cells[i].width && y > cells[i].top
					&& y < cells[i].top + cells[i].height)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Rejects indexes with no item before reading cellRects, then uses the same strict bounds as
	 * findCellIndex.
	 */
	private boolean isInsideCell(int cellIndex, int x, int y)
	{
		if (cellIndex < cellRects.length && (x > cellRects[cellIndex].left)
				&& (x < (cellRects[cellIndex].left + cellRects[cellIndex].width)) && (y > cellRects[cellIndex].top)
				&& (y < (cellRects[cellIndex].top + cellRects[cellIndex].height)))
		{
			return true;
		}

		return false;
	}

	/**
	 * Recycles and nulls every Book cover; custom-cover books then show the default cover in
	 * onDraw and are queued again with CoverLoadThread2.
	 */
	public void recycleCovers()
	{
		if (items != null)
		{
			for (int i = 0; i < items.length; i++)
			{
				BookItem bookItem = items[i];
				if (bookItem.kind == 0)
				{
					Book book = (Book) bookItem;
					if (book.cover != null)
					{
						book.cover.recycle();
						book.cover = null;
					}
				}
			}
		}
	}

	public static boolean isDialogShowing()
	{
		return activeDialog != null && activeDialog.isShowing();
	}
}
