/*
 * Rebuilds MFBook objects from a Parcel and makes typed arrays for Parcelable collections. A
 * Parcel stores values without names, so readBook has to read the fields in exactly the order they
 * were written, or values end up in the wrong fields.
 */
package com.nordelor.ireader;

import android.os.Parcel;
import android.os.Parcelable;

class BookCreator implements Parcelable.Creator {

	public Object createFromParcel(Parcel source) {
		return readBook(source);
	}

	public Object[] newArray(int size) {
		return newBookArray(size);
	}

	public MFBook readBook(Parcel source) {
		MFBook book = new MFBook();
		book.bookAddTime = source.readString();
		book.bookAuthor = source.readString();
		book.bookBeginPosition = source.readInt();
		book.bookId = source.readInt();
		book.bookName = source.readString();
		book.bookOpenTime = source.readString();
		book.bookProgress = source.readString();
		book.bookSize = source.readString();
		book.bookEndPosition = source.readInt();
		book.book_pic_Path = source.readString();
		book.book_txt_Path = source.readString();
		book.bookContent = source.readString();
		book.bookType = source.readString();
		// finished travels as an int: only 1 becomes true, and any other value becomes false.
		book.finished = source.readInt() == 1 ? true : false;
		return book;
	}

	public MFBook[] newBookArray(int size) {
		return new MFBook[size];
	}
}
