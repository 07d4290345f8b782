/*
 * Turns parsed content blocks into PageItem lists for a page, through one shared instance. Text
 * blocks are cut at '\n', and each piece is fitted to lineWidth by measuring with the shared
 * Paint. Each line carries TextRun word pieces spaced to fill the line, while bitmaps and sized
 * images become single items clamped to the page bounds. addBlock appends items in reading order,
 * while layoutItem puts them in front of the list and reports how many it added, for filling a
 * page backward. Paint settings, lineWidth, pageHeight and chunkSize are kept between calls, and
 * configure also rewrites ReaderSettings.lineSpacing.
 */
package com.nordelor.book.reader;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.nordelor.book.env.DisplayConfig;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.parse.data.BlockInfo;
import com.nordelor.book.parse.data.ItemGroup;
import com.nordelor.book.parse.data.TypedValue;

import java.util.LinkedList;
import java.util.List;

/**
 * Lays out book content (text and images) into {@link PageItem}s,
 * splitting paragraphs into lines based on the line width.
 */
public class PageLayout2 {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static PageLayout2 instance = null;

	Paint paint = null;
	/**
	 * The widest a text line may measure; it also caps bitmap width.
	 */
	float lineWidth = 0f;
	float pageHeight = 0f;
	/**
	 * Copied from DisplayConfig in configure; it caps the width of type 4 sized images.
	 */
	float screenWidth = 0f;
	/**
	 * Number of characters measured first when fitting a line, as a guess that the fitting search
	 * then grows or shrinks; addTextLines replaces it with the length of its last chunk.
	 */
	int chunkSize = 20;
	int textSize = ReaderSettings.fontSize;
	boolean indentEnabled = false;
	String indent = "　";
	String doubleIndent = "　　";

	private PageLayout2() {
		paint = new Paint();
		paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
		paint.setAntiAlias(true);
		// Running configure here sets the text size and page bounds before any measuring can
		// happen.
		configure(ReaderSettings.fontSize, ReaderSettings.contentWidth, ReaderSettings.contentHeight, ReaderSettings.lineSpacing);
	}

	public static PageLayout2 getInstance() {
		if (instance == null)
			instance = new PageLayout2();
		return instance;
	}

	/**
	 * Besides storing the bounds, it recalculates line spacing from textSize and the screen height
	 * and writes the result to ReaderSettings.lineSpacing.
	 */
	public void configure(int textSize, float width, float height, int lineSpacing) {
		this.textSize = textSize;
		paint.setTextSize(textSize);
		lineWidth = width;
		pageHeight = height;
		screenWidth = DisplayConfig.screenWidth;
		recalcChunkSize();
	}

	/**
	 * Changing the size also changes the line spacing kept in ReaderSettings, through
	 * recalcChunkSize.
	 */
	public void setTextSize(int size) {
		textSize = size;
		paint.setTextSize(size);
		recalcChunkSize();
	}

	public void setTypeface(Typeface typeface) {
		paint.setTypeface(typeface);
	}

	/**
	 * Dispatches on block.type: 1 is text, 2 a Bitmap payload, 3 nothing, and 4 a payload with a
	 * stored size; every branch inserts at the front of l. Returns how many items were added, and
	 * 0 for an unknown type.
	 */
	protected int layoutItem(List l, BlockInfo block, ItemGroup para) {
		int res = 0;
		switch (block.type) {
		case 1:
			res = layoutText(l, block, para);
			break;
		case 2:
			res = prependBitmap(l, block);
			break;
		case 3:
			res = skipBlock(l, block);
			break;
		case 4:
			res = prependScaledImage(l, block);
		}
		return res;
	}

	/**
	 * Same dispatch as layoutItem, but items go to the end of the list and no count is reported.
	 */
	protected void addBlock(List l, BlockInfo block, ItemGroup para) {
		switch (block.type) {
		case 1:
			splitText(l, block, para);
			break;
		case 2:
			appendBitmap(l, block);
			break;
		case 3:
			noOp(l, block);
			break;
		case 4:
			addScaledImage(l, block);
			break;
		}
	}
	/**
	 * The payload's index and count serve as natural width and height. Each is clamped on its own,
	 * then one ratio rescales both so the shape is kept: 800x600 with screenWidth 400 and
	 * pageHeight 1000 gives 400 and 600, ratio min(0.5, 1) = 0.5, so 400x300. Start and end
	 * offsets are both block.offset, and a null block or payload adds nothing and returns 0.
	 */
	protected int addScaledImage(List l, BlockInfo block) {
		if (block != null && block.payload != null) {
			TypedValue inf = (TypedValue)block.payload;
			float w = inf.index;
			float h = inf.count;
			w = w > screenWidth ? screenWidth : w;
			h = h > pageHeight ? pageHeight : h;
			float ratio = Math.min(w/inf.index, h/inf.count);
			w = ratio * inf.index;
			h = ratio * inf.count;
			PageItem item = new PageItem(block.start, block.end, inf, w, h);
			item.beginPosition = block.offset;
			item.endOffset = block.offset;
			l.add(item);
			return 1;
		}
		return 0;
	}

	/**
	 * Same sizing as addScaledImage, but the item goes to index 0.
	 */
	protected int prependScaledImage(List l, BlockInfo block) {
		if (block != null && block.payload != null) {
			TypedValue inf = (TypedValue)block.payload;
			float w = inf.index;
			float h = inf.count;
			w = w > screenWidth ? screenWidth : w;
			h = h > pageHeight ? pageHeight : h;
			float ratio = Math.min(w/inf.index, h/inf.count);
			w = ratio * inf.index;
			h = ratio * inf.count;
			PageItem item = new PageItem(block.start, block.end, inf, w, h);
			item.beginPosition = block.offset;
			item.endOffset = block.offset;
			l.add(0, item);
			return 1;
		}
		return 0;
	}

	/**
	 * Width and height are clamped to lineWidth and pageHeight independently, so an oversized
	 * bitmap is not scaled in proportion. The item is inserted at index 0; returns 1, or 0 for a
	 * null block or payload.
	 */
	protected int prependBitmap(List l, BlockInfo block) {
		if (block != null && block.payload != null) {
			Bitmap image = (Bitmap)block.payload;
			float w = image.getWidth();
			float h = image.getHeight();
			w = w > lineWidth ? lineWidth : w;
			h = h > pageHeight ? pageHeight : h;
			l.add(0, new PageItem(block.start, block.end, image, w, h, block.offset));
			return 1;
		}
		return 0;
	}

	/**
	 * Same sizing as prependBitmap, but the item is appended.
	 */
	protected int appendBitmap(List l, BlockInfo block) {
		if (block != null && block.payload != null) {
			Bitmap image = (Bitmap)block.payload;
			float w = image.getWidth();
			float h = image.getHeight();
			w = w > lineWidth ? lineWidth : w;
			h = h > pageHeight ? pageHeight : h;
			l.add(new PageItem(block.start, block.end, image, w, h, block.offset));
			return 1;
		}
		return 0;
	}

	protected int skipBlock(List l, BlockInfo block) {
		return 0;
	}

	protected void noOp(List l, BlockInfo block) {
	}

	/**
	 * Lines are split in reading order into a temporary list, then copied to the front last-first
	 * so they keep their order: tmp [a, b, c] and l [x] give [a, b, c, x]. Empty text adds nothing
	 * when l already has items; otherwise it adds one blank line. Returns the number of items
	 * added.
	 */
	protected int layoutText(List l, BlockInfo block, ItemGroup para) {
		String text = (String)block.payload;
		int textSize = text.length();
		int offset = block.offset;
		if (textSize <= 0 && l.size() > 0) {
			return 0;
		}
		if (textSize > 0) {
			List tmpLst = new LinkedList();
			splitText(tmpLst, block, para);
			int num = tmpLst.size();
			for (int i=num-1;i >= 0;i--) { 
				l.add(0, tmpLst.get(i));
			}
			return num;
		} else {
			// empty text and nothing laid out yet: add an empty line
			List charList = new LinkedList();
			l.add(new PageItem(block.start, block.end, "", offset + 0, offset + 0, paint.getTextSize(), para, charList));
			return 1;
		}
	}

	// split long paragraph into separate line and add to list.
	protected void splitText(List lines, BlockInfo block, ItemGroup para) {
		// oldSize marks where this block's lines begin, so the trimming below only looks at them
		// and not at items already in the list.
		int oldSize = lines.size();
		String text = (String)block.payload;
		int textSize = text.length();
		int offset = block.offset;
		// The placeholder is added only when both the text and the list are empty.
		if (textSize <= 0 && lines.size() <= 0) {
			//add a fake line
			List list = new LinkedList();
			lines.add(new PageItem(block.start, block.end, "", offset + 0, offset + 0, paint.getTextSize(), para, list));
		}

		//Loop through text, split by '\n' 
		int start = 0;
		// Each '\n' closes a segment. Empty segments, such as the one between "\n\n", add no line,
		// because addTextLines adds nothing when start equals end.
		for (int i = 0; i < textSize; i++) {
			if (text.charAt(i) == '\n') {
				addTextLines(lines, text, start, i, block.start, block.end, offset, para);
				start = i + 1; // jump over '\n'
			}
		}
		//add the last line
		if (start < textSize) {
			addTextLines(lines, text, start, textSize, block.start, block.end, offset, para);
		}

		int type = ReaderController.getInstance().getFileType();
		// drop whitespace-only lines for book types other than 0 and 1
		if (type != 0 && type != 1) {
			trimLeadingSpaces(lines, oldSize, lines.size());
		}
	}

	// split the text piece into lines
	private void addTextLines(List lines, String text, int start, int end, int blockStart, int blockEnd, int offset, ItemGroup para) {
		// Each pass measures chunkSize characters, then steps one character at a time until the
		// width crosses lineWidth. It grows the chunk while it is narrower than lineWidth and
		// shrinks it otherwise, and flag records which direction the search started in. The pass
		// then settles on the widest fitting length, adds a justified line and starts the next
		// one. Reaching the segment end while the chunk still fits ends the loop, and the rest
		// becomes an unjustified last line.
		int count = 0;
		int length = chunkSize;
		float width = 0;
		boolean flag = false;
		boolean more = true;
		while (more) {
			count++;
			// Clamping here keeps measuring from reading past the segment end.
			if (start + length >= end) {
				length = end - start;
			}
			width = paint.measureText(text, start, start + length);
			flag = width < lineWidth ? true : false;
			// grow or shrink the chunk one character at a time until it just fits the line width
			if (flag) {
				if (start + length >= end) {
					break;
				}
				width += paint.measureText(text, start + length, start + length + 1);
				length++;
			} else {
				width -= paint.measureText(text, start + length - 1, start + length);
				length--;
			}

			while (true) {
				boolean shorter = width < lineWidth ? true : false;

				if ((start + length >= end) && shorter) {
					more = false;
					break;
				}

				// The width is still on the same side of lineWidth as at the start, so stepping
				// continues in the same direction.
				if ((flag && shorter) || (!flag && !shorter)) {
					if (shorter) {
						width += paint.measureText(text, start + length, start + length + 1);
						length++;
					} else {
						width -= paint.measureText(text, start + length - 1, start + length);
						length--;
					}
				} else {
					// The boundary was crossed; if the chunk is now too wide, its last character
					// is dropped so the line fits.
					if (!shorter) {
						width -= paint.measureText(text, start + length - 1, start + length);
						length--;
					}
					int splitPos = start + length;
					// Searches back from the break for a better split: at a space, or beside a CJK
					// character in U+4E00..U+9FBF, after it unless it is the character at the
					// break itself. With "hello world" breaking at index 8, the search finds the
					// space at 5, so the line is "hello" and the next line starts at "world". With
					// no space or CJK character found, the break stays mid-word.
					if (splitPos < end) {
						for (int i = splitPos; i > start; i--) {
							char ch = text.charAt(i);
							if (ch == ' ' || ch == '　') {
								splitPos = i;
								break;
							} else if (ch >= 0x4e00 && ch <= 0x9fbf) {
								splitPos = i == splitPos ? i : i + 1;
								break;
							}
						}
					}

					//Add one line to lines
					List charList = splitWords(text, start, splitPos, true);
					PageItem lineItem = new PageItem(blockStart, blockEnd, null, start + offset, splitPos + offset, paint.getTextSize(), para, charList);
					lines.add(lineItem);

					//start a new line, skipping leading spaces
					for (; splitPos < end; splitPos++) {
						char c = text.charAt(splitPos);
						if (c != ' ' && c != '　') {
							break;
						}
					}
					start = splitPos;
					break;
				}
			}
		}
		if (end > start) {

			// add the remaining text as the last line
			List charList = splitWords(text, start, end, false);
			PageItem lineItem = new PageItem(blockStart, blockEnd, null, start + offset, end + offset, paint.getTextSize(), para, charList);
			lines.add(lineItem);
		}
		// After two or more passes, the last chunk length becomes chunkSize, the first guess for
		// the next segment.
		if (count >= 2) {
			chunkSize = length;
		}
	}

	/**
	 * Builds the TextRun pieces of one line and their x positions, after cutting off trailing
	 * spaces. Each CJK character becomes its own run, after a run for any text before it. A space
	 * ends a word and stays at the start of the next run, and a series of spaces does not split
	 * again, so "ab cd" gives "ab" and " cd".
	 */
	private List splitWords(String text, int start, int end, boolean justify) {
		int pos = end;
		List charList = new LinkedList();
		for (int i = end - 1; i >= start; i--) {
			char ch = text.charAt(i);
			if (ch != ' ' && ch != '　') {
				pos = i + 1;
				break;
			}
		}

		int i = start;
		boolean preSpace = true;
		end = pos; // split words starts from here
		for (pos = start; pos < end; pos++) {
			char ch = text.charAt(pos);
			if (ch >= 0x4e00 && ch <= 0x9fbf) {
				String word = text.substring(i, pos);
				float width = paint.measureText(word);
				charList.add(new TextRun(word, width));
				String character = String.valueOf(ch);
				width = paint.measureText(character);
				charList.add(new TextRun(character, width));
				i = pos + 1;
				preSpace = true;
			} else if (ch == ' ' || ch == '　') {
				if (!preSpace) {
					String word = text.substring(i, pos);
					float width = paint.measureText(word);
					charList.add(new TextRun(word, width));
					i = pos;
					preSpace = true;
				}
			} else {
				preSpace = false;
			}
		} //end of for

		if (i < end) {
			String word = text.substring(i, end);
			float width = paint.measureText(word);
			charList.add(new TextRun(word, width));
		}
		
		//Calculate space between two words so that each has equal spaces 
		float space = 0;
		if (justify) {
			// The free width is shared between the gaps: runs 30, 40 and 20 wide on a 100 wide
			// line with text width 90 give space 5. Without justify, space stays 0 and the runs
			// sit at natural positions.
			space = (lineWidth - paint.measureText(text, start, end)) / (charList.size() - 1);
		}

		// The first run keeps x 0, and each later run starts after the previous run's width plus
		// space, so the example above gives x 0, 35 and 80.
		float x = ((TextRun)charList.get(0)).width + space;
		for (int j = 1; j < charList.size(); j++) {
			TextRun ti = (TextRun)charList.get(j);
			ti.x = x;
			x += space + ti.width;
		}
		return charList;
	}

	/**
	 * Removes text lines made only of spaces, ideographic spaces, no-break spaces (160) or '\r'
	 * between positions start and end, and leaves image items. After a removal, i steps back so
	 * the shifted item is checked too.
	 */
	private static void trimLeadingSpaces(List tmpLst, int start, int end) {
		if (tmpLst != null) {
			int imgCount = tmpLst.size();
			for (int i = start; i < Math.min(end, tmpLst.size()); i++) {
				PageItem it = (PageItem)tmpLst.get(i);
				// The list only shrinks, so this difference is minus the number removed. It
				// reaches end - start - 1 only when the range holds one line, so a block that
				// produced a single line keeps it even when it is blank.
				if ((tmpLst.size() - imgCount) >= end - start - 1) {
					break;
				}
				PageItem item = (PageItem)tmpLst.get(i);
				if (!item.isImage()) {
					String txt = item.getTextContent();
					boolean trim = true;
					for (int j = 0; j < txt.length(); j++) {
						char c = txt.charAt(j);
						if (c != ' ' && c != '　' && c != 160 && c != '\r') {
							trim = false;
							break;
						}
					}
					if (trim) {
						tmpLst.remove(i);
						i--;
					}
				}
			}
		}
	}

	 
	// Recompute the line spacing so that a whole number of lines fills the available screen height
	private void recalcChunkSize() {
		// Example: screenHeight 1280, margins 40 each, fontSize 30 give lineHeight 1+9+30 = 40, 30
		// lines and lineSpacing 1200/30-30 = 10. chunkSize is left unchanged.
		int availHeight = DisplayConfig.screenHeight - ReaderSettings.marginTop - ReaderSettings.marginBottom;
		// Line height is textSize plus 6 percent of it, truncated, plus 9.
		int lineHeight = (int) (textSize * 0.06f) + 9 + textSize;
		int num = availHeight / lineHeight;
		// A screen too short for one line gives num 0, and the spacing is then left as it was.
		if (num != 0) {
			ReaderSettings.lineSpacing = (availHeight/num) - textSize;
		}
	}
}
