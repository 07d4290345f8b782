/*
 * Sorts BookInfo lists by their label, which is filled in lazily from the pinyin initial of the
 * title's first character. Items are inserted one by one at a position found by a binary-search
 * style lookup. The item left at the front is then taken out and reinserted before the first item
 * whose label sorts after it. Labels are written back onto the BookInfo objects as a side effect.
 */
package com.nordelor.ui.importdir;

import com.nordelor.bookdb.BookInfo;
import com.nordelor.util.pinyin.PinyinHelper;

import java.util.ArrayList;

public class PinyinSorter {
	private static PinyinSorter instance;

	public static PinyinSorter getInstance() {
		if (instance == null) {
			instance = new PinyinSorter();
		}
		return instance;
	}

	/**
	 * Only type 0, ascending, builds a new sorted list; any other type returns the input
	 * unchanged.
	 */
	public ArrayList sort(int type, ArrayList list) {
		switch (type) {
		case 0:// 升序
			list = buildSortedList(list);
			break;

		}
		return list;
	}

	private ArrayList buildSortedList(ArrayList list) {
		ArrayList sortedList = new ArrayList(list.size());
		for (int i = 0; i < list.size(); i++) {
			insertSorted(sortedList, (BookInfo) list.get(i));
		}
		return placeFirstItem(sortedList);
	}

	/**
	 * For example, with front label "m" and remaining labels "a", "n", the loop stops at "n" and
	 * gives "a", "m", "n"; if no label sorts after it, it goes to the end.
	 */
	private ArrayList placeFirstItem(ArrayList list) {
		if (list.size() == 0) {
			return list;
		}
		BookInfo first = (BookInfo) list.get(0);
		list.remove(0);
		int value;
		boolean isInsert = false;
		for (int i = 0; i < list.size(); i++) {
			value = compareKeys(((BookInfo) list.get(i)).label
					.toCharArray(), first.label.toCharArray());
			if (value >= 1) {
				list.add(i, first);
				isInsert = true;
				break;
			}
		}
		if (!isInsert) {
			list.add(first);
		}
		return list;
	}

	private void insertSorted(ArrayList sortedList, BookInfo temp) {
		if (sortedList.size() == 0) {
			sortedList.add(temp);
		} else {
			// Labels are computed only when missing; an empty title makes substring throw
			// StringIndexOutOfBoundsException.
			if (temp.label == null) {
				temp.label = PinyinHelper.getInstance().computeInitial(
						temp.getTitle().substring(0, 1));
			}
			sortedList.add(findInsertIndex(sortedList, temp.label), temp);
		}
	}

	/**
	 * Returns the index to insert at, placing the key after existing equal labels. Lists of one or
	 * two items are settled by direct comparison; longer ones narrow low and high until middle
	 * meets a bound or an equal label is found.
	 */
	private int findInsertIndex(ArrayList list, String key) {
		int index = 1;
		int low = 0;
		int high = list.size();
		int middle = (low + high) / 2;
		int result;
		if (((BookInfo) list.get(0)).label == null) {
			((BookInfo) list.get(0)).label = PinyinHelper.getInstance()
					.computeInitial(
							((BookInfo) list.get(0)).getTitle().substring(
									0, 1));
		}
		// With one item: existing label less than or equal to the key gives 1, so it is inserted
		// after; greater gives 0.
		if (high == 1) {
			result = compareKeys(((BookInfo) list.get(0)).label
					.toCharArray(), key.toCharArray());
			if (result == 0)
				return 1;
			if (result == 2)
				return 0;
			if (result == 1)
				return 1;
		}

		// If the first label is greater, insert at 0; otherwise a second label below the key gives
		// 2, and equal or greater gives 1.
		if (high == 2) {
			result = compareKeys(((BookInfo) list.get(0)).label
					.toCharArray(), key.toCharArray());
			if (result == 2)
				return 0;
			if (((BookInfo) list.get(1)).label == null) {
				((BookInfo) list.get(1)).label = PinyinHelper
						.getInstance()
						.computeInitial(
								((BookInfo) list.get(1)).getTitle()
										.substring(0, 1));
			}
			result = compareKeys(((BookInfo) list.get(1)).label
					.toCharArray(), key.toCharArray());
			if (result == 0)
				return 2;
			if (result == 2)
				return 1;
			if (result == 1)
				return 1;
		}
		while (true) {
			// When the range closes, the shared pinyin converter is released and cleared before
			// returning middle + 1.
			if ((middle == low) || (middle == high)) {
				if (PinyinHelper.pinyinConverter != null) {
					PinyinHelper.pinyinConverter.release();
					PinyinHelper.pinyinConverter = null;
				}
				index = middle + 1;
				break;
			} else {
				if (((BookInfo) list.get(middle)).label == null) {
					((BookInfo) list.get(middle)).label = PinyinHelper
							.getInstance().computeInitial(
									((BookInfo) list.get(middle))
											.getTitle().substring(0, 1));
				}
			}
			result = compareKeys(((BookInfo) list.get(middle)).label
					.toCharArray(), key.toCharArray());
			if (result == 0) {
				low = middle;
				middle = (middle + high) / 2;
				continue;
			}
			if (result == 2) {
				high = middle;
				middle = (low + middle) / 2;
				continue;
			}
			if (result == 1) {
				index = middle + 1;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns 0 when a sorts before b (including when a is a prefix of b), 2 when after, and 1
	 * when equal over at most six characters. Only the first character is lowercased, on the
	 * copied arrays: "Ab" against "ac" compares 'b' with 'c' and returns 0.
	 */
	private int compareKeys(char[] a, char[] b) {
		int i;
		int result = 1;
		if (a[0] > 64 && a[0] < 91)
			a[0] += 32;
		if (b[0] > 64 && b[0] < 91)
			b[0] += 32;

		for (i = 0; i < 6 && (i != a.length || i != b.length); i++) {
			if (i == a.length) {
				result = 0;
				break;
			} else if (i == b.length) {
				result = 2;
				break;
			} else if (a[i] > b[i]) {
				result = 2;
				break;
			} else if (a[i] < b[i]) {
				result = 0;
				break;
			}
		}
		return result;
	}

}
