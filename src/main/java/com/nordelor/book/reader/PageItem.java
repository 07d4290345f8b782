/*
 * One row of a reader page: a text line, an image or a table, carrying its chapter, page number,
 * position range, size and placement. Text rows turn chapter-spanning annotations into notes whose
 * start and end are relative to the row's first position. setBitmap swaps content for a bitmap and
 * keeps the old content so restoreBitmap can bring it back, while recycleBitmap frees it outright.
 * Notes live in a LinkedList made on the first addNote and dropped to null when the last one is
 * removed.
 */
package com.nordelor.book.reader;

import android.graphics.Bitmap;

import com.nordelor.book.parse.data.ContentItem;
import com.nordelor.book.parse.data.ItemGroup;
import com.nordelor.book.parse.data.TypedValue;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PageItem implements Cloneable
{
	/**
	 * isText treats TYPE_TEXT and TYPE_COMMENT_LINK as text; isImage treats TYPE_IMAGE and
	 * TYPE_TABLE as images.
	 */
	static final int TYPE_TEXT	= 1;
	static final int TYPE_COMMENT_LINK	= 2;
	static final int TYPE_IMAGE	= 3;
	static final int TYPE_TABLE = 4;

	public int chapterId;
	public int pageNumber;
	public int kind;
	public float textWidth;
	/**
	 * beginPosition and endOffset bound the row's positions, end exclusive, as the offset search
	 * and note clipping use them.
	 */
	public int beginPosition;
	
	public float height;
	public float offset = 0;
	public float startY = 0;
	public Object content;
	public List segments = null;
	public Object notes = null;
	public boolean selected = false;
    /**
     * Holds the content replaced by setBitmap, for restoreBitmap.
     */
    public Object previousContent;
	public int endOffset;
	
	/**
	 * Only endOffset is set from pos; beginPosition keeps its default of 0.
	 */
	public PageItem(int chapterId, int pageNumber, Bitmap content, float textWidth, float height, int pos) {
		this.chapterId = chapterId;
		this.pageNumber = pageNumber;
		this.kind = TYPE_IMAGE;
		this.content = content;
		this.textWidth = textWidth;
		this.height = height;
		this.endOffset = pos;
	}
	
	/**
	 * Neither beginPosition nor endOffset is set for tables.
	 */
	public PageItem(int chapterId, int pageNumber, TypedValue content, float textWidth, float height) {
		this.chapterId = chapterId;
		this.pageNumber = pageNumber;
		this.kind = TYPE_TABLE;
		this.content = content;
		this.textWidth = textWidth;
		this.height = height;
	}
	
	public PageItem(int chapterId, int pageNumber, String content, int beginPos, int nextPos, float height, ItemGroup notes, List segments) {
		this.chapterId = chapterId;
		this.pageNumber = pageNumber;
		this.kind = TYPE_TEXT;
		this.beginPosition = beginPos;
		this.endOffset = nextPos;
		this.height = height;
		this.segments = segments;
		// Runs last because it reads chapterId, beginPosition and endOffset.
		applyAnnotations(notes);
	}

	/**
	 * The code tests chapterId against the range it.level..it.start and positions against
	 * it.end..it.width, then clips each matching annotation to this row.
	 */
	private void applyAnnotations(ItemGroup notes) {
		if (null == notes || notes.items == null)
			return;
		
		for (ContentItem it: (List<ContentItem>) notes.items) {
            if (chapterId < it.level || chapterId > it.start) {
            	// chapter lies outside the annotation
            }
            // annotation within a single chapter
            else if (it.level == it.start) {
            	// Example: an item covering 100..180 and an annotation covering 120..150 give
            	// addNote(20, 50). An annotation starting exactly at endOffset adds nothing.
            	if (beginPosition <= it.end && endOffset > it.end) {
            		// The note stops at whichever comes first, the row's end or it.width.
            		if (endOffset <= it.width)
            			addNote(it.end - beginPosition, endOffset - beginPosition, it.height, it.extra, it.id);
            		else
            			addNote(it.end - beginPosition, it.width - beginPosition, it.height, it.extra, it.id);
            	}
            	else if (beginPosition > it.end && beginPosition < it.width) {
            		// Example: a row covering 130..200 and an annotation covering 120..150 give
            		// addNote(0, 20).
            		if (endOffset < it.width)
            			addNote(0, endOffset - beginPosition, it.height, it.extra, it.id);
            		else
            			addNote(0, it.width - beginPosition, it.height, it.extra, it.id);            		
            	}
            }
            // annotation starts in this chapter
            else if (chapterId == it.level && chapterId < it.start) {
            	// The annotation runs on past this chapter, so its note reaches the end of the
            	// row.
            	if (beginPosition <= it.end && endOffset > it.end) {
            		addNote(it.end - beginPosition, endOffset - beginPosition, it.height, it.extra, it.id);
            	}
            	else if (beginPosition > it.end) {
            		addNote(0, endOffset - beginPosition, it.height, it.extra, it.id);
            	}
            }
            // annotation ends in this chapter
            else if (chapterId > it.level && chapterId == it.start) {
            	// The annotation began in an earlier chapter, so its note starts at 0 and stops at
            	// it.width or the row's end.
            	if (beginPosition <= it.width) {
            		if (endOffset <= it.width)
            			addNote(0, endOffset - beginPosition, it.height, it.extra, it.id);            			
            		else
            			addNote(0, it.width - beginPosition, it.height, it.extra, it.id);
            	}
            }
            // annotation spans the whole chapter
            else if (chapterId > it.level && chapterId < it.start) {
            	// Rows of a chapter strictly inside the annotation's range are covered in full.
            	addNote(0, endOffset - beginPosition, it.height, it.extra, it.id);
            }
            
		}		
	}
	
	public void copyFrom(PageItem item) {
		// Copies every field except segments; content and the notes list are shared, not
		// duplicated.
		this.endOffset = item.endOffset;
		this.chapterId = item.chapterId;
		this.content = item.content;
		this.height = item.height;
		this.selected = item.selected;
		this.notes = item.notes;
		this.previousContent = item.previousContent;
		this.pageNumber = item.pageNumber;
		this.kind = item.kind;
		this.textWidth = item.textWidth;
		this.offset = item.offset;
		this.startY = item.startY;
		this.beginPosition = item.beginPosition;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	public boolean isText()
	{
		return TYPE_TEXT == kind || TYPE_COMMENT_LINK == kind;
	}
	
	public boolean isImage()
	{
		return TYPE_IMAGE == kind || TYPE_TABLE == kind;
	}
	
	public void setBitmap(Bitmap b) {
		// The earlier content is kept so restoreBitmap can put it back later.
		previousContent = content;
		content = b;
		kind = TYPE_IMAGE;
	}
	
	public void recycleBitmap() {
		// Only image rows with content are freed; kind stays TYPE_IMAGE with content null.
		if (TYPE_IMAGE == kind && content != null) {
			Bitmap src = (Bitmap) content;
			if (!src.isRecycled()) src.recycle();
			content = null;
		}
	}
	
	public void restoreBitmap() {
		// Sets kind to TYPE_TABLE whatever the row held before setBitmap.
		if (TYPE_IMAGE == kind && content != null) {
			kind = TYPE_TABLE;

			Bitmap src = (Bitmap) content;
			if (!src.isRecycled()) src.recycle();			
			content = previousContent;
		}
	}
	
	public Note addNote(int start, int end, int height, String string) {
		// Notes added this way get id -1.
		return addNote(start, end, height, string, -1);
	}
	
	public Note addNote(int start, int end, int height, String string, int id) {
		if (null == notes) {
			notes = new LinkedList();
		}
		
		Note n = new Note(start, end, height, string, id);
		((LinkedList)notes).add(n);
		return n;
	}
	
	/**
	 * Only the first note with this id is removed; an emptied list becomes null again.
	 */
	public boolean removeNote(int id) {
		if (notes != null) {
			LinkedList list = (LinkedList)notes;
			int num = list.size();
			for (int i = 0; i < num; ++i) {
				Note n = (Note) list.get(i);
				if (id == n.id) {
					list.remove(i);
					if (list.size() == 0)
						notes = null;
					return true; 
				}
			}
		}
		
		return false;		
	}
	
	public Note findNote(int id) {
		if (notes != null) {
			LinkedList list = (LinkedList)notes;
			int num = list.size();
			for (int i = 0; i < num; ++i) {
				Note n = (Note) list.get(i);
				if (id == n.id)
					return n; 
			}
		}
		
		return null;
	}
	
	/**
	 * Prefers the earliest-starting note with non-empty text whose id is not except_id. Example:
	 * A(start 10, id 1) and B(start 3, id 2), both with text, and except_id 2 return A, since B is
	 * excluded.
	 */
	public Note findBestNote(int except_id) {
		Note best = null;
		
		if (notes != null) {
			LinkedList list = (LinkedList)notes;
			int num = list.size();
			for (int i = 0; i < num; ++i) {
				Note n = (Note) list.get(i);
				if (null == best)
					best = n;
				else if ((best.text == null || best.text.length() <= 0 || best.id == except_id) || 
						 (best.start > n.start && n.text != null && n.text.length() > 0 && n.id != except_id))
					best = n;
			}
		}
		
		return best;
	}
    public LinkedList getNotes() {
		return (LinkedList)notes;
	}
    
    /**
     * Text rows join the text of their segments in order; other kinds, or a null segment list,
     * give an empty string.
     */
    public String getTextContent() {
    	String pageContent = "";
    	if (kind == TYPE_TEXT || kind == TYPE_COMMENT_LINK) {
    		if (segments != null) {
    			Iterator list = segments.iterator();
    			TextRun segment;
    			while (list.hasNext()) {
    				segment = (TextRun)list.next();
    				pageContent += segment.text;
    			}
    		}    		
    	}    		
		return pageContent;
	}
}
