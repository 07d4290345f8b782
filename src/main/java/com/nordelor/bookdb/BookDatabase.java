/*
 * Keeps a reader app's library in one SQLite file at dbPath: books, bookcases, bookmarks, labels,
 * bookstore entries and a table of numbered settings. The lazily built singleton's constructor
 * creates any missing tables and triggers. It then either seeds the settings table from the
 * current ReaderSettings values or loads stored values back into ReaderSettings and SkinManager
 * and pushes font choices to the reader. The other methods build SQL as strings with single quotes
 * doubled and run it through the static DatabaseHelper; read and batch methods open the file,
 * close their cursor and call release before returning. setDbPath has to run before the first
 * getInstance call.
 */
package com.nordelor.bookdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordelor.book.parse.data.ContentItem;
import com.nordelor.book.parse.data.ItemGroup;
import com.nordelor.book.parse.data.TextGroup;
import com.nordelor.book.parse.data.TextItem;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.menu.themeSet.ThemeRepository;
import com.nordelor.ui.skin.SkinManager;
import com.nordelor.util2.ActivityLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Single shared instance lives in the static instance field; the constructor does all schema work
 * and settings loading, so creating it has side effects on global reader state.
 */
public class BookDatabase {

	// path of the database file, updated by setDbPath()
	public static String dbPath = "data/data/com.jb.gobook/book.db";

	public static boolean dbEnabled = true;
	/**
	 * Static and overwritten by every constructor run, so getDbHelper returns the helper made by
	 * the most recently constructed instance, or null before any.
	 */
	private static DatabaseHelper dbHelper = null;
	/**
	 * Filled by the first getInstance call and reused afterwards.
	 */
	public static BookDatabase instance = null;

	/**
	 * Pending settings kept as two parallel lists: entry i of settingKeys (an autoboxed Integer)
	 * pairs with entry i of settingValues (a String); addSetting appends to both and saveSettings
	 * inserts them pair by pair.
	 */
	private ArrayList settingKeys = new ArrayList();
	private ArrayList settingValues = new ArrayList();

	/**
	 * For a package named "a.b" the path becomes "<data dir of a.b>/book.db" (/data/data/a.b on a
	 * device; the relative "data/data/a.b" only resolved there because an app's working directory
	 * is "/"). Has to run before the first getInstance, since the constructor creates tables at
	 * whatever dbPath holds at that moment.
	 */
	public static void setDbPath(Context ctx) {
		String rootPath = ctx.getApplicationInfo().dataDir;
		dbPath = rootPath + "/book.db";
	}

	/**
	 * Returns null until getInstance or the constructor has run once.
	 */
	public static DatabaseHelper getDbHelper() {
		return dbHelper;
	}

	/**
	 * Each creation step is guarded by tableExists, so on an existing file only the settings
	 * branch does real work. books is created first because the bookmark and label triggers are
	 * declared ON books and need that table to exist.
	 */
	public BookDatabase() {
		dbHelper = new DatabaseHelper();

		// bk_path is UNIQUE, so a second insert with the same path fails; saveBooks relies on that
		// failure to refresh rd_time of an already stored book instead.
		if (!dbHelper.tableExists(dbPath, "books")) {
			// create books table
			String sql = "CREATE TABLE [books] (" + "[bk_id] INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "[bc_id] INTEGER, " + "[bk_name] TEXT, " + "[bk_path] TEXT NOT NULL CONSTRAINT [bk_path_unique]"
					+ " UNIQUE, " + "[bk_type] INT, " + "[cover_path] INT, " + "[rd_time] DATETIME, " + "[rd_text] TEXT, "
					+ "[rd_chapterId] INT, " + "[rd_charIndex] INT, " + "[rd_progress] REAL," + "[name_order] INT,"
					+ "[pinyin] TEXT," + "[coverLoadState] INT, " + "[rd_segmentId] INT, " + "[bk_kind] INT ,"
					+ "[exist_bm] INT, " + "[zoom] REAL) ";
			dbHelper.execute(dbPath, sql);
		}

		// bc_name is unique, so addBookcase or renameBookcase with a name already in use fails on
		// the constraint.
		if (!dbHelper.tableExists(dbPath, "bookcase")) {
			String sql = "CREATE TABLE [bookcase](" + "[bc_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[bc_name] TEXT," + "[estab_time] DATETIME,"
					+ "constraint bc_name_unique unique(bc_name))";
			dbHelper.execute(dbPath, sql);
		}

		// The three bookmark triggers are created only together with the table, so on a file where
		// bookmarks already exists they are not checked or recreated.
		if (!dbHelper.tableExists(dbPath, "bookmarks")) {
			// create bookmarks table
			String sql = "CREATE TABLE [bookmarks] (" + "[bm_id] INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "[bk_id] INTEGER NOT NULL, " + "[estab_time] DATETIME, " + "[rd_text] TEXT, "
					+ "[rd_chapterId] INT, " + "[rd_charIndex] INT, " + "[rd_progress] REAL, " + "[rd_segmentId] INT)";
			dbHelper.execute(dbPath, sql);

			// need to create foreign key constraint
			// Trigger to delete a book's bookmarks, BEFORE DELETE on books
			sql = "CREATE TRIGGER FK_books_bk_id_Delete " + "BEFORE DELETE ON books " + "FOR EACH ROW BEGIN "
					+ "  DELETE FROM bookmarks WHERE bk_id=OLD.bk_id; END;";
			// This trigger does the work of a cascading foreign key: deleteBook, deleteBookByPath,
			// deleteBooks and deleteAllBooks also remove every bookmark of each deleted book.
			dbHelper.execute(dbPath, sql);

			// Trigger to validate FK_bookmarks_bk_id_Insert, BEFORE INSERT on bookmarks
			sql = "CREATE TRIGGER FK_bookmarks_bk_id_Insert " + "BEFORE Insert ON bookmarks "
					+ "FOR EACH ROW BEGIN " + "  SELECT RAISE(ROLLBACK,'No this bk_id in books table') "
					+ "  WHERE (SELECT bk_id FROM books " + "WHERE bk_id = NEW.bk_id) IS NULL; END";
			// RAISE(ROLLBACK) aborts the statement and rolls back the enclosing transaction, so
			// adding a bookmark whose bk_id has no row in books fails; inside a batch transaction
			// all earlier work is undone too.
			dbHelper.execute(dbPath, sql);

			// Trigger to validate FK_bookmarks_bk_id_Update, BEFORE Update on bookmarks
			sql = "CREATE TRIGGER FK_bookmarks_bk_id_Update " + "BEFORE Update ON bookmarks "
					+ "FOR EACH ROW BEGIN " + "  SELECT RAISE(ROLLBACK,'No this bk_id in books table') "
					+ "  WHERE (SELECT bk_id FROM books " + "WHERE bk_id = NEW.bk_id) IS NULL; END";
			dbHelper.execute(dbPath, sql);
		}

		// Same pattern as bookmarks, with the range columns a label needs; the key column is still
		// named bm_id, and addLabel supplies it explicitly rather than letting AUTOINCREMENT pick
		// it. The delete trigger carries the suffix 2 so its name does not clash with the bookmark
		// trigger.
		if (!dbHelper.tableExists(dbPath, "labels")) {
			// create labels table
			String sql = "CREATE TABLE [labels] (" + "[bm_id] INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "[bk_id] INTEGER NOT NULL, " + "[estab_time] DATETIME, " + "[rd_text] TEXT, "
					+ "[rd_chapterId] INT, " + "[rd_endChapterId] INT, " + "[rd_charIndex] INT, "
					+ "[rd_progress] REAL, " + "[rd_segmentId] INT, " + "[rd_endSegmentId] INT, "
					+ "[rd_endIndex] INT, " + "[rd_color] INT, " + "[rd_label] TEXT)";
			dbHelper.execute(dbPath, sql);

			// need to create foreign key constraint
			// Trigger to delete a book's labels, BEFORE DELETE on books
			sql = "CREATE TRIGGER FK_books_bk_id_Delete2 " + "BEFORE DELETE ON books "
					+ "FOR EACH ROW BEGIN " + "  DELETE FROM labels WHERE bk_id=OLD.bk_id; END;";
			dbHelper.execute(dbPath, sql);

			// Trigger to validate FK_labels_bk_id_Insert, BEFORE INSERT on labels
			sql = "CREATE TRIGGER FK_labels_bk_id_Insert " + "BEFORE Insert ON labels "
					+ "FOR EACH ROW BEGIN " + "  SELECT RAISE(ROLLBACK,'No this bk_id in books table') "
					+ "  WHERE (SELECT bk_id FROM books " + "WHERE bk_id = NEW.bk_id) IS NULL; END";
			dbHelper.execute(dbPath, sql);

			// Trigger to validate FK_labels_bk_id_Update, BEFORE Update on labels
			sql = "CREATE TRIGGER FK_labels_bk_id_Update " + "BEFORE Update ON labels "
					+ "FOR EACH ROW BEGIN " + "  SELECT RAISE(ROLLBACK,'No this bk_id in books table') "
					+ "  WHERE (SELECT bk_id FROM books " + "WHERE bk_id = NEW.bk_id) IS NULL; END";
			dbHelper.execute(dbPath, sql);
		}

		// key is INTEGER PRIMARY KEY, so each number holds one row. updateSettings only runs
		// UPDATE, so any key it writes must be inserted here first; every key saveAllSettings
		// writes is seeded below.
		if (!dbHelper.tableExists(dbPath, "settings")) {
			// create settings table
			String sql = "CREATE TABLE [settings] (" + "[key] INTEGER PRIMARY KEY, [value] TEXT)";
			dbHelper.execute(dbPath, sql);

			if (settingKeys == null && settingValues == null) {
				settingKeys.clear();
				settingValues.clear();
			} else {
				// Both lists were created at declaration, so this branch is the one taken and the
				// pending lists start empty.
				settingKeys = new ArrayList();
				settingValues = new ArrayList();
			}
			// insert some settings by default
			addSetting(1, String.valueOf(ReaderSettings.fontSize));
			// Keys 1 to 3 hold font size, line spacing and orientation as decimal strings; the
			// load branch parses them back with Integer.parseInt.
			addSetting(2, String.valueOf(ReaderSettings.lineSpacing));
			addSetting(3, String.valueOf(ReaderSettings.defaultOrientation));
			// Reads the system timeout through the activity, so MyBookActivity.getInstance() must
			// be available the first time the database is created. The day and night timeouts both
			// start from this same value.
			ReaderSettings.screenTimeout = MyBookActivity.getInstance().getScreenOffTimeout();
			addSetting(4, String.valueOf(ReaderSettings.screenTimeout));
			ReaderSettings.nightScreenTimeout = MyBookActivity.getInstance().getScreenOffTimeout();
			addSetting(17, String.valueOf(ReaderSettings.nightScreenTimeout));
			// Key 5 is the data version that the load branch compares against "1.4" on later
			// starts.
			ReaderSettings.dataVersion = "1.4";
			addSetting(5, "1.4");

			addSetting(6, ReaderSettings.fontFamily);
			addSetting(7, ReaderSettings.bgImagePath);
			addSetting(8, ReaderSettings.themePath);
			// Key 9 is seeded empty; on load it becomes customFontPath and is what setCustomFont
			// receives.
			addSetting(9, "");

			addSetting(16, String.valueOf(ReaderSettings.pageTurnMode));
			addSetting(18, String.valueOf(ReaderSettings.dayThemeId));
			addSetting(19, String.valueOf(ReaderSettings.nightThemeId));
			addSetting(20, String.valueOf(ReaderSettings.volumeKeyPaging));
			addSetting(21, String.valueOf(ReaderSettings.pageAnimation));
			addSetting(22, String.valueOf(ReaderSettings.useSystemBrightness));

			addSetting(23, String.valueOf(SkinManager.currentSkinId));
			addSetting(24, ReaderSettings.customFontPath);
			// Nothing above reaches the file until this call inserts all pending pairs in one
			// transaction.
			saveSettings();
		} else {
			// initialize the global variables from the stored setting table
			Map settingTable = getSettings();
			// getSettings returns null for an empty table, in which case none of the globals are
			// touched; any single key that is missing leaves its global at the value it already
			// had.
			if (settingTable != null) {
				// read the settings
				String value;
				// font size
				value = (String) settingTable.get(new Integer(1));
				if (value != null) {
					// A stored value that is not a decimal integer makes parseInt throw
					// NumberFormatException, which escapes the constructor and therefore
					// getInstance; the same holds for every parseInt below.
					ReaderSettings.fontSize = Integer.parseInt(value);
				}
				// line spacing
				value = (String) settingTable.get(new Integer(2));
				if (value != null) {
					ReaderSettings.lineSpacing = Integer.parseInt(value);
				}
				// page switch mode
				value = (String) settingTable.get(new Integer(3));
				if (value != null) {
					ReaderSettings.defaultOrientation = Integer.parseInt(value);
				}
				// screen timeout
				value = (String) settingTable.get(new Integer(4));
				if (value != null) {
					ReaderSettings.screenTimeout = Integer.parseInt(value);
				}
				// Key 17 is the night screen timeout, stored separately from the day timeout in
				// key 4.
				value = (String) settingTable.get(new Integer(17));
				if (value != null) {
					ReaderSettings.nightScreenTimeout = Integer.parseInt(value);
				}

				// stored data version
				value = (String) settingTable.get(new Integer(5));
				if (value != null) {
					ReaderSettings.dataVersion = value;

					// Any stored version other than "1.4" triggers upgradeDatabase; for example, a
					// stored "1.3" calls upgradeDatabase("1.3", "1.4"). saveAllSettings later writes "1.4" back
					// to key 5.
					if (!ReaderSettings.dataVersion.equals("1.4")) {
						// stored data version differs, migrate it
						MyBookActivity.getInstance().upgradeDatabase(ReaderSettings.dataVersion, "1.4");
					}
				}

				// read the font name
				value = (String) settingTable.get(new Integer(6));
				if (value != null) {
					ReaderSettings.fontFamily = value;
				}

				// read the background image path
				value = (String) settingTable.get(new Integer(7));
				if (value != null) {
					ReaderSettings.bgImagePath = value;
				}

				// read the theme path
				value = (String) settingTable.get(new Integer(8));
				if (value != null) {
					ReaderSettings.themePath = value;
				}

				// read the custom font file chosen in the settings page
				value = (String) settingTable.get(9);
				if (value != null) {
					ReaderSettings.customFontPath = value;
				} else {
					// After loading, customFontPath is never null; a missing key 9 gives an empty
					// string.
					ReaderSettings.customFontPath = new String("");
				}

				// set fontsize to ReaderController
				ReaderController.getInstance().setFontSize(ReaderSettings.fontSize);

				// apply the custom font ("" is the default typeface)
				MyBookActivity.getInstance().setCustomFont(ReaderSettings.customFontPath);

				// read page turn mode
				value = (String) settingTable.get(16);
				if (value != null) {
					ReaderSettings.pageTurnMode = Integer.parseInt(value);
				}

				// read day theme
				value = (String) settingTable.get(18);
				if (value != null) {
					int themeId = Integer.parseInt(value);
					// A day theme id the repository does not report falls back to 1; e.g. a stored
					// "7" with no day theme 7 leaves dayThemeId at 1.
					if (!ThemeRepository.getInstance().hasDayTheme(themeId)) {
						themeId = 1;
					}
					ReaderSettings.dayThemeId = themeId;
				}

				// read night theme
				value = (String) settingTable.get(19);
				if (value != null) {
					int themeId = Integer.parseInt(value);
					// A night theme id the repository doesn't know falls back to 1, as the day theme.
					if (!ThemeRepository.getInstance().hasNightTheme(themeId)) {
						themeId = 1;
					}
					ReaderSettings.nightThemeId = themeId;
				}

				// read volume wheel paging mode
				value = (String) settingTable.get(new Integer(20));
				if (value != null) {
					ReaderSettings.volumeKeyPaging = Integer.parseInt(value);
					if (ActivityLauncher.isTablet()) {
						ReaderSettings.volumeKeyPaging = 1;
					} else {
						ReaderSettings.volumeKeyPaging = 0;
					}
				}
				// read page animation mode
				value = (String) settingTable.get(new Integer(21));
				if (value != null) {
					ReaderSettings.pageAnimation = Integer.parseInt(value);
				}
				// use the system brightness (1) or the app's own
				value = (String) settingTable.get(new Integer(22));
				if (value != null) {
					// 1 selects the system brightness, as the comment above says; any other
					// integer is stored as read.
					ReaderSettings.useSystemBrightness = Integer.parseInt(value);
				}

				// read current skin ID
				value = (String) settingTable.get(new Integer(23));
				// The skin id goes to SkinManager rather than ReaderSettings, and saveAllSettings
				// writes it back to key 23.
				if (value != null) {
					SkinManager.currentSkinId = Integer.parseInt(value);
				}

				// custom font file
				value = (String) settingTable.get(new Integer(24));
				// Key 24 is read after key 9 and after setCustomFont has run, so when both are
				// present customFontPath ends up with key 24's value while the font applied above
				// came from key 9.
				if (value != null) {
					ReaderSettings.customFontPath = value;
				}
			}
		}

		if (!dbHelper.tableExists(dbPath, "labels")) {
			// create labels table
			String sql = "CREATE TABLE [labels] (" + "[bm_id] INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "[bk_id] INTEGER NOT NULL, " + "[estab_time] DATETIME, " + "[rd_text] TEXT, "
					+ "[rd_chapterId] INT, " + "[rd_endChapterId] INT, " + "[rd_charIndex] INT, "
					+ "[rd_progress] REAL, " + "[rd_segmentId] INT, " + "[rd_endSegmentId] INT, "
					+ "[rd_endIndex] INT, " + "[rd_color] INT, " + "[rd_label] TEXT)";
			dbHelper.execute(dbPath, sql);

			// need to create foreign key constraint
			// Trigger to delete a book's labels, BEFORE DELETE on books
			sql = "CREATE TRIGGER FK_books_bk_id_Delete2 " + "BEFORE DELETE ON books "
					+ "FOR EACH ROW BEGIN " + "  DELETE FROM labels WHERE bk_id=OLD.bk_id; END;";
			dbHelper.execute(dbPath, sql);

			// Trigger to validate FK_labels_bk_id_Insert, BEFORE INSERT on labels
			sql = "CREATE TRIGGER FK_labels_bk_id_Insert " + "BEFORE Insert ON labels "
					+ "FOR EACH ROW BEGIN " + "  SELECT RAISE(ROLLBACK,'No this bk_id in books table') "
					+ "  WHERE (SELECT bk_id FROM books " + "WHERE bk_id = NEW.bk_id) IS NULL; END";
			dbHelper.execute(dbPath, sql);

			// Trigger to validate FK_labels_bk_id_Update, BEFORE Update on labels
			sql = "CREATE TRIGGER FK_labels_bk_id_Update " + "BEFORE Update ON labels "
					+ "FOR EACH ROW BEGIN " + "  SELECT RAISE(ROLLBACK,'No this bk_id in books table') "
					+ "  WHERE (SELECT bk_id FROM books " + "WHERE bk_id = NEW.bk_id) IS NULL; END";
			dbHelper.execute(dbPath, sql);
		}
		
		// Created last and with no triggers; its rows are independent of books.
		if (!dbHelper.tableExists(dbPath, "bookstore")) {
			String sql = "CREATE TABLE [bookstore] (" + "[bookstoreid] INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "[bookstorename] TEXT NOT NULL, " + "[bookstoreurl] TEXT  NOT NULL, " + "[bookstoreinfo] TEXT ,"
					+ "[bookstoretype] INTEGER NOT NULL)";
			dbHelper.execute(dbPath, sql);
		}
	}

	/**
	 * The first call runs the whole constructor, including the MyBookActivity and ReaderController
	 * calls, so it must come after setDbPath and after those singletons are available.
	 */
	public static BookDatabase getInstance() {
		if (instance == null) {
			instance = new BookDatabase();
		}

		return instance;
	}

	/**
	 * Through the BEFORE DELETE triggers this also removes the book's bookmarks and labels.
	 */
	public void deleteBook(int id) {
		String sql = "DELETE from books WHERE bk_id=" + id;
		dbHelper.execute(dbPath, sql);
	}

	/**
	 * A null path deletes nothing.
	 */
	public void deleteBookByPath(String filePath) {
		if (filePath == null)
			return;

		// Quotes are doubled and NUL characters turned into spaces exactly as insertBook stores
		// bk_path, so the stored value matches; e.g. "it's.txt" becomes the literal 'it''s.txt'.
		String str = filePath.replace("'", "''");
		str = str.replace((char) 0, ' ');
		String sql = "DELETE from books WHERE bk_path='" + str + "'";

		dbHelper.execute(dbPath, sql);
	}

	/**
	 * Books whose bookId is -1 were never stored and are skipped; the remaining deletes, and the
	 * trigger deletes they cause, commit together. release is called on both branches.
	 */
	public void deleteBooks(ArrayList books) {
		SQLiteDatabase db = dbHelper.open(dbPath);
		if (db != null) {
			db.beginTransaction();
			for (int i = 0; i < books.size(); i++) {
				Book book = (Book) books.get(i);
				if (book.bookId != -1) {
					String sql = "DELETE from books WHERE bk_id = " + book.bookId;
					db.execSQL(sql);
				}
			}

			// commit all statements in a single transaction
			db.setTransactionSuccessful();
			db.endTransaction();
			dbHelper.release();
		} else {
			dbHelper.release();
		}
	}

	/**
	 * Triggers fire once per deleted row, so every bookmark and label goes with the books.
	 */
	public void deleteAllBooks() {
		String sql = "DELETE FROM books";
		dbHelper.execute(dbPath, sql);
	}

	/**
	 * Returns an empty list, never null, when there are no books. Rows come back in ascending
	 * rd_time and each is inserted at index 0, so the list ends up most recently read first; rows
	 * read at t1 < t2 < t3 give [t3, t2, t1].
	 */
	public List getAllBooks() {
		ArrayList books = new ArrayList();
		// The index of each name in this array is the cursor index passed to the Book constructor
		// below, so the two orders must change together; rd_time is at 5 and cover_path at 6 here.
		String[] columns = new String[18];
		columns[0] = "bk_id";
		columns[1] = "bc_id";
		columns[2] = "bk_name";
		columns[3] = "bk_path";
		columns[4] = "bk_type";
		columns[5] = "rd_time";
		columns[6] = "cover_path";
		columns[7] = "rd_text";
		columns[8] = "rd_chapterId";
		columns[9] = "rd_charIndex";
		columns[10] = "rd_progress";
		columns[11] = "name_order";
		columns[12] = "pinyin";
		columns[13] = "coverLoadState";
		columns[14] = "rd_segmentId";
		columns[15] = "bk_kind";
		columns[16] = "exist_bm";
		columns[17] = "zoom";
		SQLiteDatabase db = dbHelper.open(dbPath);
		Cursor cur = dbHelper.query(db, "books", columns, null, null, null, null, "rd_time", null);

		if (cur == null || cur.getCount() < 1) {
			dbHelper.closeCursor(cur);
			dbHelper.release();
			return books;
		}

		do {
			Book book = new Book(cur.getInt(0), cur.getInt(1), cur.getString(2), cur.getString(3), cur.getInt(4), cur
					.getString(5), cur.getInt(6), cur.getString(7), cur.getInt(8), cur.getInt(9), cur.getFloat(10), cur
					.getInt(11), cur.getString(12), cur.getInt(13), cur.getInt(14), cur.getInt(15), cur.getInt(16), cur
					.getFloat(17));
			books.add(0, book);
		} while (cur.moveToNext());

		dbHelper.closeCursor(cur);
		dbHelper.release();
		return books;
	}
	/**
	 * Same mapping as getAllBooks but limited to rows with bk_kind 0, with no ORDER BY, so the
	 * order is whatever SQLite returns, reversed by add(0).
	 */
	public List getNormalBooks() {
		ArrayList books = new ArrayList();
		String[] columns = new String[18];
		columns[0] = "bk_id";
		columns[1] = "bc_id";
		columns[2] = "bk_name";
		columns[3] = "bk_path";
		columns[4] = "bk_type";
		columns[5] = "rd_time";
		columns[6] = "cover_path";
		columns[7] = "rd_text";
		columns[8] = "rd_chapterId";
		columns[9] = "rd_charIndex";
		columns[10] = "rd_progress";
		columns[11] = "name_order";
		columns[12] = "pinyin";
		columns[13] = "coverLoadState";
		columns[14] = "rd_segmentId";
		columns[15] = "bk_kind";
		columns[16] = "exist_bm";
		columns[17] = "zoom";
		
		String whereclause ="bk_kind=?";
		String [] selectionArgs = new String[]{"0"};
		SQLiteDatabase db = dbHelper.open(dbPath);
		Cursor cur = dbHelper.query(db, "books", columns, whereclause, selectionArgs, null, null, null, null);

		if (cur == null || cur.getCount() < 1) {
			dbHelper.closeCursor(cur);
			dbHelper.release();
			return books;
		}

		do {
			Book book = new Book(cur.getInt(0), cur.getInt(1), cur.getString(2), cur.getString(3), cur.getInt(4), cur
					.getString(5), cur.getInt(6), cur.getString(7), cur.getInt(8), cur.getInt(9), cur.getFloat(10), cur
					.getInt(11), cur.getString(12), cur.getInt(13), cur.getInt(14), cur.getInt(15), cur.getInt(16), cur
					.getFloat(17));
			books.add(0, book);
		} while (cur.moveToNext());

		dbHelper.closeCursor(cur);
		dbHelper.release();
		return books;
	}

	/**
	 * Maps title to bookstorename, author to bookstoreurl, cover to bookstoreinfo and type to
	 * bookstoretype; a null string field is written as the text "null" through String.valueOf.
	 * Returns what dbHelper.insert reports for the new row.
	 */
	public int addBookstoreItem(Settings2 st) {
		int id = -1;
		StringBuffer sb = new StringBuffer();
		if (st.type == 2) {
			sb.append("INSERT INTO ").append("bookstore").append(" VALUES(").append("null").append(",'")
					.append(String.valueOf(st.title).replace("'", "''")).append("','")
					.append(String.valueOf(st.author).replace("'", "''")).append("','")
					.append(String.valueOf(st.cover).replace("'", "''")).append("',").append(st.type).append(")");
		} else {
			sb.append("INSERT INTO ").append("bookstore").append(" VALUES(").append("null").append(",'")
					.append(String.valueOf(st.title).replace("'", "''")).append("','")
					.append(String.valueOf(st.author).replace("'", "''")).append("','")
					.append(String.valueOf(st.cover).replace("'", "''")).append("',").append(st.type).append(")");

		}
		id = dbHelper.insert(dbPath, "bookstore", sb.toString(), null);

		return id;
	}

	/**
	 * Removes one bookstore entry by its AUTOINCREMENT id.
	 */
	public void deleteBookstore(int id) {
		String sql = "DELETE from bookstore WHERE bookstoreid=" + id;
		dbHelper.execute(dbPath, sql);
	}

	/**
	 * The byte is appended as its decimal value, matching the INTEGER bookstoretype column.
	 */
	public void deleteBookstoreByType(byte type) {
		String sql = "DELETE from bookstore WHERE bookstoretype=" + type;
		dbHelper.execute(dbPath, sql);
	}

	/**
	 * Changes only name and url; info and type stay as they were.
	 */
	public void updateBookstore(int id, String name, String url) {
		String sql = "UPDATE bookstore SET bookstorename = '" + String.valueOf(name).replace("'", "''")
				+ "',bookstoreurl='" + String.valueOf(url).replace("'", "''") + "' WHERE bookstoreid = " + id;
		dbHelper.execute(dbPath, sql);
	}

	/**
	 * Returns null, not an empty list, when the table has no rows, so callers must check for null.
	 * The type column is narrowed to a byte, matching how deleteBookstoreByType takes it.
	 */
	public ArrayList getBookstores() {
		ArrayList bookstores = new ArrayList();
		String[] columns = new String[5];
		columns[0] = "bookstoreid";
		columns[1] = "bookstorename";
		columns[2] = "bookstoreurl";
		columns[3] = "bookstoreinfo";
		columns[4] = "bookstoretype";
		SQLiteDatabase db = dbHelper.open(dbPath);
		Cursor cur = dbHelper.query(db, "bookstore", columns, null, null, null, null, null, null);

		if (cur == null || cur.getCount() < 1) {
			dbHelper.closeCursor(cur);
			dbHelper.release();
			return null;
		}

		do {
			Settings2 s = new Settings2(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getString(3),
					(byte) cur.getInt(4));
			bookstores.add(s);
		} while (cur.moveToNext());

		dbHelper.closeCursor(cur);
		dbHelper.release();
		return bookstores;
	}

	/**
	 * Returns null when no book has this id.
	 */
	public String getBookName(int id) {
		String bookName = null;
		String[] columns = { "bk_name" };

		String whereClause = "(bk_id=" + id + ")";
		SQLiteDatabase db = dbHelper.open(dbPath);
		Cursor cur = dbHelper.query(db, "books", columns, whereClause, null, null, null, null, null);

		if (cur == null || cur.getCount() < 1) {
			dbHelper.closeCursor(cur);
			dbHelper.release();
			return bookName;
		}

		bookName = cur.getString(0);

		dbHelper.closeCursor(cur);
		dbHelper.release();

		return bookName;
	}

	public Book getBook(int id) {
		// SELECT * returns columns in table creation order, which is why the indexes below differ
		// from getAllBooks; returns null when no row matches.
		String sql = "SELECT * FROM books WHERE bk_id=" + id;
		SQLiteDatabase db = dbHelper.open(dbPath);
		Cursor cur = dbHelper.rawQuery(db, sql);

		if (cur == null || cur.getCount() < 1) {
			dbHelper.closeCursor(cur);
			dbHelper.release();
			return null;
		}

		// SELECT * has cover_path (5) before rd_time (6), the other way round from getAllBooks.
		Book book = new Book(cur.getInt(0), cur.getInt(1), cur.getString(2), cur.getString(3), cur.getInt(4), cur
				.getString(6), cur.getInt(5), cur.getString(7), cur.getInt(8), cur.getInt(9), cur.getFloat(10), cur
				.getInt(11), cur.getString(12), cur.getInt(13), cur.getInt(14), cur.getInt(15), cur.getInt(16), cur
				.getFloat(17));

		dbHelper.closeCursor(cur);
		dbHelper.release();
		return book;
	}

	public Book getBookByPath(String filePath) {
		if (filePath == null) {
			return null;
		}

		// Same normalisation as insertBook so the literal matches the stored bk_path.
		String str = filePath.replace("'", "''");
		str = str.replace((char) 0, ' ');
		String sql = "SELECT * FROM books WHERE bk_path='" + str + "'";
		SQLiteDatabase db = dbHelper.open(dbPath);
		Cursor cur = dbHelper.rawQuery(db, sql);

		if (cur == null || cur.getCount() < 1) {
			dbHelper.closeCursor(cur);
			dbHelper.release();
			return null;
		}

		// SELECT * has cover_path (5) before rd_time (6), the other way round from getAllBooks.
		Book book = new Book(cur.getInt(0), cur.getInt(1), cur.getString(2), cur.getString(3), cur.getInt(4), cur
				.getString(6), cur.getInt(5), cur.getString(7), cur.getInt(8), cur.getInt(9), cur.getFloat(10), cur
				.getInt(11), cur.getString(12), cur.getInt(13), cur.getInt(14), cur.getInt(15), cur.getInt(16), cur
				.getFloat(17));

		dbHelper.closeCursor(cur);
		dbHelper.release();
		return book;
	}

	/**
	 * Synchronized on this instance, like updateCoverLoadState. The id is written as a quoted
	 * literal, which SQLite converts to an integer because cover_path has integer affinity.
	 */
	public synchronized void updateCoverPath(final int bookId, final int coverPathId) {
		String sql = "UPDATE books SET cover_path='" + coverPathId + "' WHERE bk_id=" + bookId;
		dbHelper.execute(dbPath, sql);
	}

	public synchronized void updateCoverLoadState(final int bookId, final int state) {
		String sql = "UPDATE books SET coverLoadState='" + state + "' WHERE bk_id=" + bookId;
		dbHelper.execute(dbPath, sql);
	}

	/**
	 * Only the name field of the Bookmark is used; estab_time is filled by SQLite with the local
	 * time of the insert.
	 */
	public int addBookcase(Bookmark bookcase) {
		String sql = "INSERT INTO bookcase VALUES(null,'" + String.valueOf(bookcase.name).replace("'", "''")
				+ "',datetime('now', 'localtime'))";
		int id = dbHelper.insert(dbPath, "bookcase", sql, null);
		return id;
	}

	public void deleteBookcase(int id) {
		String sql = "DELETE FROM bookcase WHERE bc_id=" + id;
		dbHelper.execute(dbPath, sql);
	}

	/**
	 * Returns null when there are no bookcases; each row becomes a Bookmark built with type byte
	 * 1, id, name and creation time.
	 */
	public List getBookcases() {
		ArrayList bookcases = new ArrayList();
		String[] columns = new String[3];
		columns[0] = "bc_id";
		columns[1] = "bc_name";
		columns[2] = "estab_time";

		SQLiteDatabase db = dbHelper.open(dbPath);
		Cursor cur = dbHelper.query(db, "bookcase", columns, null, null, null, null, null, null);

		if (cur == null || cur.getCount() < 1) {
			dbHelper.closeCursor(cur);
			dbHelper.release();
			return null;
		}

		do {
			Bookmark bookcase = new Bookmark((byte) 1, cur.getInt(0), cur.getString(1), cur.getString(2));
			bookcases.add(bookcase);
		} while (cur.moveToNext());

		dbHelper.closeCursor(cur);
		dbHelper.release();
		return bookcases;
	}

	public void renameBookcase(int id, String newName) {
		String sql = "UPDATE bookcase SET bc_name = '" + String.valueOf(newName).replace("'", "''")
				+ "' WHERE bc_id=" + id;
		dbHelper.execute(dbPath, sql);
	}

	/**
	 * text must not be null. progress is appended through Java's float-to-string conversion, which
	 * always uses a point as decimal separator. The insert is rejected by the trigger when bookId
	 * is not in books.
	 */
	public int addBookmark(int bookId, String text, int chapterId, int charIndex, float progress, int segmentId) {
		String str = text.replace("'", "''");
		str = str.replace((char) 0, ' ');
		String sql = "INSERT INTO bookmarks VALUES(null," + bookId + ",datetime('now', 'localtime'),'" + str + "',"
				+ chapterId + "," + charIndex + "," + progress + "," + segmentId + ")";
		int id = dbHelper.insert(dbPath, "bookmarks", sql, null);
		return id;
	}
	
	/**
	 * Sets the books.exist_bm flag; the bookmarks table itself is not touched.
	 */
	public void updateExistBookmark(int bookId, int existBm) {
		String sql = "UPDATE books SET exist_bm = '" + existBm + "' WHERE bk_id = " + bookId;
		dbHelper.execute(dbPath, sql);
	}

	/**
	 * bmId is written as the primary key, so reusing an id already in labels fails the insert.
	 * text must not be null, while a null remark is stored as the text "null".
	 */
	public int addLabel(int bmId, int bookId, String text, int chapterId, int endChapterId, int charIndex,
			float progress, int segmentId, int endSegmentId, int endIndex, int color, String remark) {

		String str = text.replace("'", "''");
		str = str.replace((char) 0, ' ');
		String sql = "INSERT INTO labels VALUES(" + bmId + "," + bookId + ",datetime('now', 'localtime'),'" + str + "',"
				+ chapterId + "," + endChapterId + "," + charIndex + "," + progress + "," + segmentId + ","
				+ endSegmentId + "," + endIndex + "," + color + "," + "'"
				+ String.valueOf(remark).replace("'", "''") + "')";

		int id = dbHelper.insert(dbPath, "labels", sql, null);
		return id;
	}

	/**
	 * Changes only the segment of one bookmark, found by bm_id.
	 */
	public void updateBookmarkSegment(int bmId, int segId) {
		String sql = String.format("UPDATE bookmarks SET rd_segmentId=%d WHERE bm_id=%d", segId, bmId);
		dbHelper.execute(dbPath, sql);
	}

	/**
	 * label must not be null; quotes are doubled and NUL characters replaced before it is put into
	 * the format string.
	 */
	public void updateLabelText(int bmId, String label) {
		String str = label.replace("'", "''");
		str = str.replace((char) 0, ' ');

		String sql = String.format("UPDATE labels SET rd_label='%s' WHERE bm_id=%d", str, bmId);
		dbHelper.execute(dbPath, sql);
	}

	public void updateLabelColor(int bmId, int color) {
		String sql = String.format("UPDATE labels SET rd_color=%d WHERE bm_id=%d", color, bmId);
		dbHelper.execute(dbPath, sql);
	}

	public void deleteBookmark(int id) {
		String sql = "DELETE FROM bookmarks WHERE bm_id=" + id;
		dbHelper.execute(dbPath, sql);
	}

	/**
	 * Removes only the bookmarks of one chapter of one book; labels are not affected.
	 */
	public void deleteBookmarksByChapter(int bookId, int chapterId) {
		String sql = "DELETE FROM bookmarks WHERE bk_id=" + bookId + " and rd_chapterId=" + chapterId;
		dbHelper.execute(dbPath, sql);
	}

	public void deleteLabel(int bmId) {
		String sql = "DELETE FROM labels WHERE bm_id=" + bmId;
		dbHelper.execute(dbPath, sql);
	}

	public void deleteBookmarksByBook(int bookId) {
		String sql = "DELETE FROM bookmarks WHERE bk_id=" + bookId;
		dbHelper.execute(dbPath, sql);
	}

	public void deleteLabelsByBook(int bookId) {
		String sql = "DELETE FROM labels WHERE bk_id=" + bookId;
		dbHelper.execute(dbPath, sql);
	}

	/**
	 * Runs two queries on one open database, closing the first cursor before the second. Returns
	 * null when the book is missing and a group with no items when it has no bookmarks; column
	 * order in the second SELECT is the argument order of TextItem.
	 */
	public TextGroup getBookWithBookmarks(int bookId) {
		// get book information
		String sql = "SELECT bk_name, bk_path, bk_type FROM books WHERE bk_id = " + bookId;
		SQLiteDatabase db = dbHelper.open(dbPath);
		Cursor cur = dbHelper.rawQuery(db, sql);
		TextGroup bookItemGroup = null;

		if (cur == null || cur.getCount() < 1) {
			dbHelper.closeCursor(cur);
			dbHelper.release();
			return null;
		}

		bookItemGroup = new TextGroup(bookId, cur.getString(0), cur.getString(1), cur.getInt(2));

		dbHelper.closeCursor(cur);
		// get all bookmarks of this book
		sql = "SELECT bm_id, rd_text, estab_time, rd_chapterId, rd_charIndex, rd_progress, rd_segmentId" + " FROM bookmarks WHERE bk_id = " + bookId;
		cur = dbHelper.rawQuery(db, sql);

		// get all the bookmarks
		if (cur.getCount() < 1) {
			dbHelper.closeCursor(cur);
			dbHelper.release();
			return bookItemGroup;
		}

		do {
			TextItem bookmarkItem = new TextItem(cur.getInt(0), cur.getString(1), cur.getString(2), cur
					.getInt(3), cur.getInt(4), cur.getFloat(5), cur.getInt(6));

			bookItemGroup.addItem(bookmarkItem);
		} while (cur.moveToNext());

		dbHelper.closeCursor(cur);
		dbHelper.release();
		return bookItemGroup;
	}

	/**
	 * Same two-step read as getBookWithBookmarks, returning ContentItem entries built from the
	 * label columns in the order selected.
	 */
	public ItemGroup getBookWithLabels(int bookId) {
		// get book information
		String sql = "SELECT bk_name, bk_path, bk_type FROM books WHERE bk_id = " + bookId;
		SQLiteDatabase db = dbHelper.open(dbPath);
		Cursor cur = dbHelper.rawQuery(db, sql);
		ItemGroup bookItemGroup = null;

		if (cur == null || cur.getCount() < 1) {
			dbHelper.closeCursor(cur);
			dbHelper.release();
			return null;
		}

		bookItemGroup = new ItemGroup(bookId, cur.getString(0), cur.getString(1), cur.getInt(2));
		dbHelper.closeCursor(cur);

		// get all labels of this book
		sql = "SELECT bm_id, rd_text, estab_time, rd_chapterId, rd_endChapterId,"
				+ " rd_charIndex, rd_progress, rd_segmentId, rd_endSegmentId,"
				+ " rd_endIndex, rd_color, rd_label FROM labels WHERE bk_id = " + bookId;

		cur = dbHelper.rawQuery(db, sql);

		// get all the labels
		if (cur.getCount() < 1) {
			dbHelper.closeCursor(cur);
			dbHelper.release();
			return bookItemGroup;
		}

		do {
			ContentItem labelItem = new ContentItem(cur.getInt(0), cur.getString(1), cur.getString(2), 
					cur.getInt(3), cur.getInt(4), cur.getInt(5), cur.getFloat(6),
					cur.getInt(7), cur.getInt(8), cur.getInt(9), cur.getInt(10),
					cur.getString(11));

			bookItemGroup.addItem(labelItem);
		} while (cur.moveToNext());

		dbHelper.closeCursor(cur);
		dbHelper.release();
		return bookItemGroup;
	}

	/**
	 * Also sets rd_time to now, which moves the book to the front of getAllBooks. The text is
	 * stored with one space on each side: "abc" becomes " abc ".
	 */
	public void updateReadingPosition(int bookId, String text, int chapterId, int charIndex, float progress,
			int segmentId) {

		String str = text.replace("'", "''");
		str = str.replace((char) 0, ' ');
		String sql = "UPDATE books SET rd_time = datetime('now', 'localtime'), rd_chapterId = "
				+ chapterId + ", rd_charIndex = " + charIndex + ", rd_progress = " + progress + ", rd_segmentId = "
				+ segmentId + ", rd_text = ' " + str + " ' WHERE bk_id = " + bookId;
		dbHelper.execute(dbPath, sql);
	}

	public void updateZoom(int bookId, float zoom) {
		// fixed locale so the decimal separator is always a point
		String sql = String.format(Locale.US, "UPDATE books SET zoom=%f WHERE bk_id=%d", zoom, bookId);
		dbHelper.execute(dbPath, sql);
	}
	
	/**
	 * Points an existing row at a new name, path, type and kind and resets the reading position to
	 * the start with rd_text set to two spaces. A path already used by another row fails the
	 * UNIQUE constraint.
	 */
	public void updateBookInfo(String name, int id, String path, int type, int kind) {
		String sql = "UPDATE books SET rd_time = datetime('now', 'localtime'), bk_name = " + "'"
				+ String.valueOf(name).replace("'", "''") + "'"
				+ ", rd_chapterId = 0, " + "rd_charIndex = 0, " + "rd_progress = 0, " + "bk_path = " + "'"
				+ String.valueOf(path).replace("'", "''")
				+ "'" + ", bk_type = " + type + ", bk_kind = " + kind + ", rd_segmentId = 0, " + "rd_text = '  '"
				+ " WHERE bk_id = " + id;
		dbHelper.execute(dbPath, sql);
	}

	/**
	 * pinyin is the same column that saveBooks and insertBook fill from book.remark.
	 */
	public void updateBookName(String name, String pinyin, int id) {
		String sql = "UPDATE books SET bk_name = " + "'" + String.valueOf(name).replace("'", "''") + "' ,"
				+ "pinyin = " + "'" + String.valueOf(pinyin).replace("'", "''") + "'"
				+ " WHERE bk_id = " + id;
		dbHelper.execute(dbPath, sql);
	}

	public void updateChapterId(int bookId, int chapterId) {
		String sql = "UPDATE books SET rd_chapterId = " + chapterId + " WHERE bk_id = " + bookId;
		dbHelper.execute(dbPath, sql);
	}

	/**
	 * Writes the same cover_path column as updateCoverPath, here as an unquoted number and without
	 * synchronization.
	 */
	public void updateCoverIndex(int bookId, int coverIndex) {
		String sql = "UPDATE books SET cover_path = " + coverIndex + " WHERE bk_id = " + bookId;
		dbHelper.execute(dbPath, sql);
	}

	public void updateSegmentId(int bookId, int segmentId) {
		String sql = "UPDATE books SET rd_segmentId = " + segmentId + " WHERE bk_id = " + bookId;
		dbHelper.execute(dbPath, sql);
	}

	/**
	 * A null readText is stored as the text "null" through String.valueOf.
	 */
	public void updateReadText(int bookId, String readText) {
		String sql = "UPDATE books SET rd_text = " + "'" + String.valueOf(readText).replace("'", "''")
				+ "' WHERE bk_id = " + bookId;
		dbHelper.execute(dbPath, sql);
	}

	/**
	 * Only seeds rows: an INSERT for a key that already exists fails on the primary key and is
	 * skipped by the inner catch, so later changes go through updateSettings. Returns false only
	 * when both lists are null; a database that cannot be opened or failed inserts still give
	 * true.
	 */
	public boolean saveSettings() {
		try {
			if (settingKeys == null && settingValues == null)
				return false;

			SQLiteDatabase db = dbHelper.open(dbPath);
			if (db != null) {
				db.beginTransaction();
				for (int i = 0; i < settingKeys.size(); i++) {
					StringBuffer sb = new StringBuffer();
					sb.append("INSERT INTO settings VALUES(").append(settingKeys.get(i)).append(", '").append(
							String.valueOf((String) settingValues.get(i)).replace("'", "''")).append("')");
					String sql = sb.toString();
					try {
						db.execSQL(sql);
					} catch (Exception e) {
						e.printStackTrace();
						// skip a setting that can't be inserted and go on
						// with the rest
					}
				}

				// commit all statements in a single transaction
				db.setTransactionSuccessful();
				db.endTransaction();
			}

			// Reached whether or not the database opened, so release always follows open here.
			dbHelper.release();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Only queues the pair; nothing reaches the file until saveSettings.
	 */
	public void addSetting(int key, String value) {
		settingKeys.add(key);
		settingValues.add(value);
	}

	/**
	 * Maps each stored key to its text value; returns null rather than an empty map when the table
	 * is empty, which the constructor checks for.
	 */
	public Map getSettings() {
		Map<Integer, String> settings = new HashMap<Integer, String>();
		SQLiteDatabase db = dbHelper.open(dbPath);
		String sql = "SELECT key, value FROM settings";
		Cursor cur = dbHelper.rawQuery(db, sql);

		if (cur == null || cur.getCount() < 1) {
			dbHelper.closeCursor(cur);
			dbHelper.release();
			return null;
		}

		do {
			settings.put(cur.getInt(0), cur.getString(1));
		} while (cur.moveToNext());

		dbHelper.closeCursor(cur);
		dbHelper.release();
		return settings;
	}

	public void saveAllSettings() {
		// Key 5 is always written as "1.4". Null string settings (keys 6, 7, 8, 24) end up stored
		// as the text "null" through String.valueOf in updateSettings; only customFontPath is mapped
		// to "".
		Map settings = new HashMap();
		settings.put(1, String.valueOf(ReaderSettings.fontSize));
		settings.put(2, String.valueOf(ReaderSettings.lineSpacing));
		settings.put(3, String.valueOf(ReaderSettings.defaultOrientation));
		settings.put(4, String.valueOf(ReaderSettings.screenTimeout));
		settings.put(17, String.valueOf(ReaderSettings.nightScreenTimeout));
		settings.put(5, "1.4");
		settings.put(6, ReaderSettings.fontFamily);
		settings.put(7, ReaderSettings.bgImagePath);
		settings.put(8, ReaderSettings.themePath);
		settings.put(18, String.valueOf(ReaderSettings.dayThemeId));
		settings.put(19, String.valueOf(ReaderSettings.nightThemeId));
		settings.put(20, String.valueOf(ReaderSettings.volumeKeyPaging));
		if (ReaderSettings.customFontPath == null) {
			settings.put(9, "");
		} else {
			settings.put(9, ReaderSettings.customFontPath);
		}
		settings.put(16, String.valueOf(ReaderSettings.pageTurnMode));
		settings.put(21, String.valueOf(ReaderSettings.pageAnimation));
		settings.put(22, String.valueOf(ReaderSettings.useSystemBrightness));
		settings.put(23, String.valueOf(SkinManager.currentSkinId));
		settings.put(24, ReaderSettings.customFontPath);
		// updateSettings only runs UPDATE, so each key put here has to exist already; all of them
		// are seeded by the constructor.
		updateSettings(settings);
	}

	/**
	 * Counts the books for which insertBook reports an id of 1 or more; all inserts share one
	 * transaction and release runs even when open returns null.
	 */
	public int insertBooks(List books) {
		int resultCount = 0;
		SQLiteDatabase db = dbHelper.open(dbPath);
		if (db != null) {
			db.beginTransaction();

			for (int i = 0; i < books.size(); i++) {
				Book book = (Book) books.get(i);
				if (insertBook(db, book) >= 1) {
					resultCount++;
				}
			}
			// commit all statements in a single transaction
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		dbHelper.release();
		return resultCount;
	}

	/**
	 * Books with bookId -1 are inserted and the rest updated, all in one transaction. For [new A,
	 * stored B with id 5], A is inserted and B gets its order, bookcase, name and pinyin
	 * rewritten; the result is 1 if A's insert gave a positive id.
	 */
	public int saveBooks(ArrayList books) {
		int resultCount = 0;
		SQLiteDatabase db = dbHelper.open(dbPath);
		if (db != null) {
			db.beginTransaction();

			for (int i = 0; i < books.size(); i++) {
				Book book = (Book) books.get(i);
				if (book.bookId == -1) {
					// this is a new add book, insert as new
					int id = insertBook(db, book);
					// The returned id is written back even when it is not positive, so a failed
					// insert leaves that value in book.bookId.
					book.bookId = id;
					if (id > 0) {
						// success to insert the book
						resultCount++;
					} else {
						// fail, the book exists already, simply update its read
						// time.
						String sql = "UPDATE books SET rd_time=datetime('now', 'localtime') WHERE bk_path='"
								+ book.bookPath.replace("'", "''").replace((char) 0, ' ') + "'";
						db.execSQL(sql);
					}
				} else {
					// this book exists, update its name, order and bookcase
					String sql = "UPDATE books SET name_order=" + book.tag + ",bc_id = " + book.bookcaseId
							+ ",bk_name='" + book.bookName.replace("'", "''").replace((char) 0, ' ')
							+ "',pinyin='" + book.remark.replace("'", "''").replace((char) 0, ' ')
							+ "' WHERE bk_id=" + book.bookId;
					db.execSQL(sql);
				}
			}

			// commit all statements in a single transaction
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		dbHelper.release();
		return resultCount;
	}

	/**
	 * Moves every stored book to its bookcaseId in one transaction, skipping books with id -1; the
	 * return value is always 0.
	 */
	public int updateBookcaseIds(ArrayList books) {
		SQLiteDatabase db = dbHelper.open(dbPath);
		if (db != null) {
			db.beginTransaction();

			for (int i = 0; i < books.size(); i++) {
				Book book = (Book) books.get(i);
				if (book.bookId != -1) {
					// this book exists, update its value
					String sql = "UPDATE books SET bc_id= '" + book.bookcaseId + "' WHERE bk_id = '" + book.bookId
							+ "'";
					db.execSQL(sql);
				}
			}

			// commit all statements in a single transaction
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		dbHelper.release();
		return 0;
	}

	/**
	 * Updates each entry's row by key; a key with no row updates nothing, and a null value is
	 * stored as the text "null". A statement that throws is printed and skipped, and the rest
	 * still commit.
	 */
	public void updateSettings(Map settings) {
		SQLiteDatabase db = dbHelper.open(dbPath);
		if (db != null) {
			db.beginTransaction();

			Set s = settings.entrySet();
			Iterator it = s.iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				Integer key = (Integer) entry.getKey();
				String value = String.valueOf((String) entry.getValue()).replace("'", "''");
				String sql = "UPDATE settings set value = '" + value + "' WHERE key = " + key;
				try {
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
					// skip a failed setting and go on with the rest
				}
			}

			// commit all statements in a single transaction
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		dbHelper.release();
	}

	/**
	 * Maps Book fields to columns in the listed order: bookcaseId to bc_id, groupId to bk_type,
	 * chapterCount to cover_path, coverPath to rd_text, lastChapter, lastRead and readTime to
	 * rd_chapterId, rd_charIndex and rd_progress, tag to name_order, remark to pinyin, width to
	 * coverLoadState, progress to bk_kind, sortOrder to exist_bm, height to rd_segmentId and scale
	 * to zoom. bk_id is null so AUTOINCREMENT assigns it; bookName, bookPath and remark must not
	 * be null.
	 */
	private int insertBook(SQLiteDatabase db, Book book) {
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ").append("books")
				.append("(bk_id,bc_id,bk_name,bk_path,bk_type,cover_path,rd_time,rd_text,rd_chapterId,rd_charIndex,rd_progress,")
				.append("name_order,pinyin,coverLoadState,bk_kind,exist_bm,rd_segmentId,zoom)")
				.append(" VALUES(").append("null,").append(book.bookcaseId + "").append(",'")
				.append(book.bookName.replace("'", "''").replace((char) 0, ' ')).append("','").append(
						book.bookPath.replace("'", "''").replace((char) 0, ' ')).append("',").append(book.groupId)
				.append(",").append(book.chapterCount).append(",").append("datetime('now', 'localtime'),'").append(
						String.valueOf(book.coverPath).replace("'", "''")).append("',").append(book.lastChapter)
				.append(",").append(book.lastRead).append(
						",").append(book.readTime).append(",")

				.append(book.tag).append(",'").append(book.remark.replace("'", "''").replace((char) 0, ' '))
				.append("',").append(book.width).append(",").append(book.progress).append(",").append(book.sortOrder)
				.append(",").append(book.height).append(",").append(book.scale).append(")");

		// Runs on the caller's open database inside its transaction and returns the id
		// execAndLastId reports for the new row.
		int id = dbHelper.execAndLastId(db, sb.toString(), "books");
		return id;
	}

	// Execute the sql statements in one transaction; return true if successful, false if the
	// database can't be opened, otherwise throw exception
	public boolean executeStatements(List statements) throws Exception {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.open(dbPath);

		if (db == null) {
			dbHelper.release();
			return false;
		}

		try {
			db.beginTransaction();

			for (int i = 0; i < statements.size(); i++) {
				String sql = (String) statements.get(i);
				db.execSQL(sql);
			}

			// commit all statements in a single transaction
			db.setTransactionSuccessful();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get a new Exception with no message or cause; the original is only printed.
			throw new Exception();
		} finally {
			try {
				// When setTransactionSuccessful was not reached, endTransaction rolls back, so for
				// ["A", failing "B", "C"] A is undone and C never runs. The inner finally calls
				// release even if endTransaction throws.
				if (db.inTransaction()) {
					db.endTransaction();
				}
			} finally {
				dbHelper.release();
			}
		}

		return ret;
	}
}
