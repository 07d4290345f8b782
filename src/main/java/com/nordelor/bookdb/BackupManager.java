/*
 * Copies the live book database file into a backup folder, and restores from such a copy by
 * opening it with its own DatabaseHelper and replaying its rows into the live database through
 * BookDatabase. A restore first reads each table's CREATE statement from sqlite_master to learn
 * the table and column names. It then checks that all five expected tables exist and empties four
 * live tables. Rows are inserted table by table, while settings rows are written into
 * ReaderSettings and SkinManager fields and saved. After a successful restore, books whose files
 * are gone are deleted, and each restore outcome is reported by a toast.
 */
package com.nordelor.bookdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.env.ClockUtil;
import com.nordelor.book.parse.BookFileUtil;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.skin.SkinManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackupManager {

    /**
     * Backup and restore both resolve bare file names against this folder under the root path.
     */
    public static final String backupDir = ClockUtil.getRootPath() + "/backup";

    private static BackupManager instance = null;

    private File dbFile;

    /**
     * Used only for the backup file being restored; the live database goes through BookDatabase's
     * own helper.
     */
    private DatabaseHelper dbHelper;

    private BackupManager() {

        // mkdir creates only the last folder, so the root path must already exist.
        File dir = new File(backupDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        dbFile = new File(BookDatabase.dbPath);
        dbHelper = new DatabaseHelper();
        instance = this;

    }

    public static BackupManager getInstance() {
        if (null == instance) {
            instance = new BackupManager();
        }
        return instance;
    }

    /**
     * Copies the database file byte for byte to backupDir/fileName, overwriting any file of that
     * name; when the database file does not exist, nothing is copied and no toast is shown.
     */
    public void backup(String fileName) {
        if (dbFile.exists()) {

            boolean copied = false;
            File backf = new File(backupDir, fileName);
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(dbFile);
                BufferedInputStream bisis = new BufferedInputStream(fis);
                fos = new FileOutputStream(backf);
                BufferedOutputStream bfos = new BufferedOutputStream(fos);
                // Reads in 1 KB chunks and writes only the len bytes actually read, so a 300-byte
                // last chunk is copied exactly; read returns -1 at end of file.
                byte[] b = new byte[1024];
                while (true) {
                    int len = bisis.read(b);
                    if (len == -1)
                        break;
                    bfos.write(b, 0, len);
                }
                bfos.flush();
                bisis.close();
                bfos.close();
                fos.close();
                fis.close();
                // Reached only after every write and close has succeeded, so the toast reports
                // success only for a full copy.
                copied = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Covers the path where an exception skipped the explicit closes above.
                BookFileUtil.closeQuietly(fis);
                BookFileUtil.closeQuietly(fos);
            }
            Toast.makeText(MyBookActivity.getInstance(),
                    copied ? R.string.backup_success : R.string.backup_fail,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces the shelf with the contents of backupDir/f. A null name restores nothing and just
     * closes the helper's cached database. This matters because open returns whatever database is
     * already open, regardless of the path it is given.
     */
    public void restore(String f) {
    
        if (null == f) {
            dbHelper.closeCursor(null);
            dbHelper.release();
            dbHelper.close();
            return;
        }
        
        Cursor tbCursor = null;
        boolean restored = false;
        try {
            // Marks the helper busy; the finally block releases and closes it on every path,
            // including when the file cannot be opened.
            SQLiteDatabase backDb = dbHelper.open(backupDir + "/" + f);
            if (backDb == null)
                throw new Exception("cannot open " + f);
            // rawQuery leaves the cursor on its first row, which the do-while reads before moving
            // on. If there are no tables at all, getString fails and the restore ends in the catch
            // as a failure.
            tbCursor = dbHelper.rawQuery(backDb,
                    "SELECT sql FROM sqlite_master WHERE type = \'table\'");
            Map<String, List<String>> tableInfo = new HashMap<String, List<String>>();
            do {
                String sql = tbCursor.getString(0);
                List<String> columns = new ArrayList<String>();
                // Collects every bracketed name in order. For CREATE TABLE [labels] ([id] INTEGER,
                // [name] TEXT) it yields labels, id, name, so entry 0 is the table name. A
                // statement without brackets adds nothing.
                Pattern pt = Pattern.compile("\\[(.*?)\\]");
                Matcher m = pt.matcher(sql);
                while (m.find()) {
                    String column = m.group(1);
                    columns.add(column);
                }
                if (columns.size() != 0) {
                    tableInfo.put(columns.get(0), columns); // table name:columns
                }
            } while (tbCursor.moveToNext());
            // The shelf is cleared only once the file has proved to be a database with every
            // table of this app.
            String[] tables = { "bookcase", "books", "bookmarks", "labels", "settings" };
            for (String name : tables) {
                if (tableInfo.get(name) == null)
                    throw new Exception("not a backup of book.db: no table " + name);
            }
            // The live settings table is not emptied; its backup rows are applied as field values
            // below.
            clearTables();
            // Tables are replayed in this fixed order; an exception from any call skips the
            // remaining tables and reports failure.
            restoreTable(tableInfo.get("bookcase"), backDb);
            restoreTable(tableInfo.get("books"), backDb);
            restoreTable(tableInfo.get("bookmarks"), backDb);
            restoreTable(tableInfo.get("labels"), backDb);
            restoreTable(tableInfo.get("settings"), backDb);
            restored = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.closeCursor(tbCursor);
            dbHelper.release();
            dbHelper.close();
        }
       
        // Only after a successful restore: drops restored books whose file paths are not present
        // on this device.
        if (restored)
            removeMissingBooks();
        Toast.makeText(MyBookActivity.getInstance(),
                restored ? R.string.backup_restore_success : R.string.backup_restore_fail,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Copies every row of the backup table named by table.get(0) into the live database; for
     * settings, the rows set fields instead. An empty backup table changes nothing.
     */
    public void restoreTable(List<String> table, SQLiteDatabase backDb)
            throws Exception {
        String tbName = table.get(0);
        Cursor cursor = dbHelper.rawQuery(backDb,
                "SELECT * FROM " + tbName);
        try {
        if ((cursor != null)) {
            if (cursor.getCount() >= 1) {
                
                // Builds the INSERT column list from entries 1 to the last, skipping
                // bk_path_unique and bc_name_unique; for labels, id, name it becomes
                // ("id","name").
                StringBuffer tableColumns = new StringBuffer("(");
                
                int len = table.size();
                for (int i = 1; i < len - 1; i++) {
                    String col = table.get(i);
                    if (col.equals("bk_path_unique")||col.equals("bc_name_unique"))
                        continue;
                    tableColumns.append(quoteIdentifier(col) + ",");
                }
                tableColumns.append(quoteIdentifier(table.get(len - 1)) + ") ");
                ArrayList<String> sqls = new ArrayList<String>();
                if (tbName.equals("books")) {
                    do {
                        appendRow(cursor, "books", tableColumns.toString(),
                                sqls);
                      
                    } while (cursor.moveToNext());
                    BookDatabase.getInstance().executeStatements(sqls);
                }
                if (tbName.equals("bookcase")) {
                    do {
                        appendRow(cursor, "bookcase",
                                tableColumns.toString(), sqls);
                    } while (cursor.moveToNext());
                  
                    BookDatabase.getInstance().executeStatements(sqls);
                }
                if (tbName.equals("bookmarks")) {
                    do {
                        appendRow(cursor, "bookmarks",
                                tableColumns.toString(), sqls);
                    } while (cursor.moveToNext());
                    BookDatabase.getInstance().executeStatements(sqls);
                }
                if (tbName.equals("labels")) {
                    do {
                        appendRow(cursor, "labels",
                                tableColumns.toString(), sqls);
                    } while (cursor.moveToNext());
                    BookDatabase.getInstance().executeStatements(sqls);
                }
                if (tbName.equals("settings")) {
                    do {
                        // Each settings row is read by position: column 0 picks the field and
                        // column 1 holds its value, read as an int or a string. Ids with no case,
                        // such as 5, are ignored.
                        int id = cursor.getInt(0);
                        
                        // The keys are those of BookDatabase's settings table.
                        switch (id) {
                        case 1:
                            ReaderSettings.fontSize = cursor.getInt(1);
                            break;
                        case 2:
                            ReaderSettings.lineSpacing = cursor.getInt(1);
                            break;
                        case 3:
                            ReaderSettings.defaultOrientation = cursor.getInt(1);
                            break;
                        case 4:
                            ReaderSettings.screenTimeout = cursor.getInt(1);
                            break;
                        case 6:
                            ReaderSettings.fontFamily = cursor.getString(1);
                            break;
                        case 7:
                            ReaderSettings.bgImagePath = cursor.getString(1);
                            break;
                        case 8:
                            ReaderSettings.themePath = cursor.getString(1);
                            break;
                        case 16:
                            ReaderSettings.pageTurnMode = cursor.getInt(1);
                            break;
                        case 17:
                            ReaderSettings.nightScreenTimeout = cursor.getInt(1);
                            break;
                        case 18:
                            ReaderSettings.dayThemeId = cursor.getInt(1);
                            break;
                        case 19:
                            ReaderSettings.nightThemeId = cursor.getInt(1);
                            break;
                        case 20:
                            ReaderSettings.volumeKeyPaging = cursor.getInt(1);
                            break;
                        case 21:
                            ReaderSettings.pageAnimation = cursor.getInt(1);
                            break;
                        case 22:
                            ReaderSettings.useSystemBrightness = cursor.getInt(1);
                            break;
                        case 23:
                            SkinManager.currentSkinId = cursor.getInt(1);
                            break;
                        // Both ids set the same path, so when both appear, the later row wins.
                        case 9:
                        case 24:
                            ReaderSettings.customFontPath = cursor.getString(1);
                            break;
                        default:
                            break;
                        }
                        
                    } while (cursor.moveToNext());
                    // Persists the fields just set; the live settings table is updated here rather
                    // than through INSERTs.
                    BookDatabase.getInstance().saveAllSettings();
                    
                }

            }
          
        }
        } finally {
            dbHelper.closeCursor(cursor);
        }
    }

    /**
     * Appends one INSERT for the cursor's current row, with every value quoted as a string
     * literal. Single quotes are doubled and NULs become spaces, so O'Neil becomes 'O''Neil'; null
     * becomes an empty string. All cursor columns are used in order, so their count must match the
     * list built by restoreTable.
     */
    private void appendRow(Cursor cursor, String tbName, String tableColumns,
            List<String> sqls) {
        int column_count = cursor.getColumnCount();    
        StringBuffer sql = new StringBuffer("INSERT INTO " + tbName
                + tableColumns + " VALUES('");
        for (int i = 0; i < column_count - 1; i++) {
            String value = cursor.getString(i);
            // For books, column 5 gets a fresh randomIndex value (0, 1 or 2) and column 13 gets 0,
            // whatever the backup held.
            if (tbName.equals("books")) {
                switch(i)
                {
                case 5:
                    sql.append( Book.randomIndex() + "','" );
                    continue;
                case 13 :
                    sql.append("0','");
                    continue;
                default:
                    break;
                }
            }
            if (value == null) {
                sql.append("','");
            } else {
                value = value.replace("'", "''");
                value = value.replace('\0',' ');
                sql.append(value + "','");
            }

        }
        // The last value is written outside the loop so the statement closes with ') rather than a
        // trailing separator.
        String n = cursor.getString(column_count - 1);
        if (n == null)
            n = "";
        n = n.replace("'", "''");
        n = n.replace('\0', ' ');
        sql.append(n + "')");
        sqls.add(sql.toString());
    }

    /**
     * Doubles inner double quotes and maps NUL to a space: my"col becomes "my""col".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"").replace('\0', ' ') + "\"";
    }

    /**
     * Holds BookDatabase's helper while deleting every row of the four tables, then releases it.
     */
    public void clearTables() {
        /*
         * cleared Table in turn: bookmarks, labels, bookcase, books
         */
        SQLiteDatabase table = BookDatabase.getDbHelper().open(BookDatabase.dbPath);
        table.execSQL("DELETE FROM bookmarks");
        table.execSQL("DELETE FROM labels");
        table.execSQL("DELETE FROM bookcase");
        table.execSQL("DELETE FROM books");
        BookDatabase.getDbHelper().release();
    }

    /**
     * Deletes each normal book whose bookPath no longer exists as a file.
     */
    public void removeMissingBooks() {
        List<Book> books = BookDatabase.getInstance().getNormalBooks();
        for (Book book : books) {
            File f = new File(book.bookPath);
            if (!f.exists()) {
                BookDatabase.getInstance().deleteBook(book.bookId);
            }
        }
    }

}
