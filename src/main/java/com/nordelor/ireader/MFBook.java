/*
 * Extends the book record with a type code, a soft-referenced cover bitmap and Parcelable support,
 * so books can travel in intents and bundles between the list, detail and download components.
 * Covers are loaded through BitmapCache and may be reclaimed by the garbage collector, after which
 * isLoad reports false.
 */
package com.nordelor.ireader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.nordelor.task.BitmapCache;

import java.lang.ref.SoftReference;

public class MFBook extends IReaderBook implements Parcelable{

	/**
	 * Type codes sent by the catalog screen and used by the list screen as keys into
	 * ListUrls.urls.
	 */
	public static final int BOOK_TYPE_QINGCHUN=1;
	public static final int BOOK_TYPE_YANQING=2;
	public static final int BOOK_TYPE_CHUANYUE=3;
	public static final int BOOK_TYPE_WUXIA=4;
	public static final int BOOK_TYPE_XUANHUAN=5;
	public static final int BOOK_TYPE_XUANYI=7;
	public static final int BOOK_TYPE_DUSHI=8;
	public static final int BOOK_TYPE_LISHI=9;
	
	public static final int BOOK_TYPE_TOPLIST=11;
	public static final int BOOK_TYPE_HITS=12;
	public static final int BOOK_TYPE_NEWLIST=13;
	public static final int BOOK_TYPE_INDEXLIST=14;
	
	/**
	 * Soft, so the cover can be reclaimed under memory pressure; isLoad and getBitmap both treat a
	 * cleared reference as not loaded.
	 */
	public SoftReference mBitmapRef;
	public int mBookIntType=BOOK_TYPE_QINGCHUN;
	
	public boolean isLoad() {
		return mBitmapRef != null && mBitmapRef.get() != null;
	}
	public String getDstPath(Context cntx) {
		// Uses the external path only when storage is mounted, otherwise the app's internal files
		// directory plus the normalized name.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return getSdcardPathName();
		}
		return cntx.getFilesDir()+"/"+getBookName();
	}
	@Override
	public String toString() {
		return "mBookIntType:"+mBookIntType+super.toString();
	}

	public void load(Context context){
				BitmapCache _cache = BitmapCache.getInstance(context);
				Bitmap result = _cache.loadBitmap(getBook_pic_Path(), true);
				// A failed load leaves any earlier reference untouched.
				if (result != null) {
					this.mBitmapRef = new SoftReference(result);
				}
			
	}

	public Bitmap getBitmap() {
		return (mBitmapRef != null ? (Bitmap) mBitmapRef.get() : null);
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// Any reader of this parcel must read the same fields in exactly this order and type;
		// finished is written as 1 or 0 because it travels as an int.
		dest.writeString(bookAddTime); 
		dest.writeString(bookAuthor); 
		dest.writeInt(bookBeginPosition); 
		dest.writeInt( 	bookId); 
		dest.writeString(bookName); 
		dest.writeString(bookOpenTime); 
		dest.writeString(bookProgress); 
		dest.writeString(bookSize); 
		dest.writeInt(bookEndPosition); 
		dest.writeString(book_pic_Path); 
		dest.writeString(book_txt_Path); 
		dest.writeString(bookContent); 
		dest.writeString(bookType);
		dest.writeInt(finished?1:0);
	}

	public static final  Parcelable.Creator<MFBook> CREATOR=new BookCreator();
	
	
}
