/*
 * Browses the device's folders for book files, lets the user check rows and import them, and can
 * scan a whole folder tree for books. Folder listings run on a worker thread (loadDirectoryAsync
 * starts ScanPathRunnable, which uses listDirectory) and post the finished row list to the
 * handler. A full scan starts ScanSdcardThread and ProgressPollThread; each hit found by
 * scanFolderForBooks is posted to the handler one row at a time. All of these share the items
 * list, the adapter's checked positions and currentPath. The scanning and importing flags make
 * taps and buttons do nothing while work is running. In items, a size of -1 marks a folder, 0
 * marks the parent row and any other value is a book format code.
 */
package com.nordelor.cbbook;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.parse.BookParser;
import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.bookdb.BookInfo;
import com.nordelor.ui.controller.CoverCache;
import com.nordelor.ui.importdir.FileListAdapter;
import com.nordelor.ui.importdir.ImportTypeDialog;
import com.nordelor.ui.importdir.PinyinSorter;
import com.nordelor.ui.page.bookManager.Page_bookManager;
import com.nordelor.ui.page.bookcase.BookSorter;
import com.nordelor.ui.page.bookcase.Page_bookcase;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DirBrowser extends ListActivity {
    /**
     * Receives results from the worker threads: listDirectory posts what=5 with the row list or
     * what=1 with no payload, and sendBookFound posts what=4 for each scan hit.
     */
    Handler handler = new DirBrowserHandler(this);
    /**
     * 扫描搜索标志
     */
    int scanBookCount;
    /**
     * Set by startFullScan to "/sdcard" when the browser is at the root, otherwise to the folder
     * being shown.
     */
    String scanRoot;
    /**
     * UI控件定义 ==
     */
    ListView listView;
    TextView pathText;
    /**
     * This and scanFileText belong to the toast layout built in showScanToast, so they stay null
     * until the first full scan.
     */
    TextView scanDirText;
    TextView scanFileText;
    ProgressBar progressBar;
    ProgressBar scanProgress;
    /**
     * 搜索路径文件相关
     */
    /**
     * 当前显示的逻辑路径
     */
    String currentPath = ReaderSettings.importPath;
    /**
     * 显示的文件的集合
     */
    FileListAdapter adapter;
    /**
     * 工具按钮定义
     */
    Button batchImportButton;
    private Button cancelButton;
    private Button selectAllButton;
    public Button importButton;
    private Button autoScanButton;
    private Button backButton;
    LinearLayout buttonLayout1;
    LinearLayout buttonLayout2;
    private LinearLayout titleLayout;

    /**
     * Built by showScanToast but not shown there.
     */
    Toast toast;
    /**
     * Kept so that showImportDialog does not open a second dialog while one is still on screen.
     */
    AlertDialog dialog = null;

    /**
     * Tracks which label the select-all button shows. It is reset every time the listed folder
     * changes, because checked positions only make sense for one listing.
     */
    private boolean allSelected = false;
    /**
     * Static, so it outlives one instance; onCreate resets it. When true, the second button bar is
     * visible and tapping a book row toggles its check box.
     */
    public static boolean selectMode = false;
    /**
     * Worker threads read this flag in their loops, and the UI thread clears it (back key,
     * onPause, backToBoocase) to stop them. It is volatile so the worker threads see the change.
     */
    volatile boolean scanning = false;
    boolean importing = false;
    /**
     * True only while a full scan is running. It lets the back key stop the scan instead of moving
     * up a folder.
     */
    public boolean scanActive = false;

    int scanDirCount;// 扫描到的文件夹的数量

    int importIndex = 0;// 已经加入了多少本书到书架

    public BitmapDrawable folderIcon;
    public BitmapDrawable txtIcon;
    public BitmapDrawable umdIcon;
    public BitmapDrawable epubIcon;
    public BitmapDrawable pdfIcon;
    public BitmapDrawable fb2Icon;

    public Drawable autoScanBackground;
    public BitmapDrawable gobackIcon;
    private BitmapDrawable dividerDrawable;
    /**
     * The logical root that currentPath, parentPath and joinPath compare against.
     */
    public static final String rootPath = File.separator;
    /**
     * Folder names that are hidden only in the listing of the root itself; folders with the same
     * names deeper down are still listed.
     */
    public String[] systemDirNames = {
            "proc", "mnt", "sbin", "system", "root", "sys"
    };

    /**
     * The constructor stores each new instance here, so getInstance returns the one constructed
     * last.
     */
    private static DirBrowser instance;
    private static ImportTypeDialog importDialogHelper;
    public static DirBrowser getInstance(){
        if (instance == null) {
            instance = new DirBrowser();
        }
        return instance;
    }

    public DirBrowser(){
        instance = this;
    }

    /**
     * Each drawable is fetched by a skin key, with a built-in resource id passed as the default.
     * It runs in onCreate, and again in onResume after onStop has released the drawables.
     */
    public void loadSkinDrawables(){
        dividerDrawable = SkinManager.getCurrentBitmapDrawable( this ,"dirlist_divider" ,R.drawable.dirlist_divider );
        folderIcon = SkinManager.getCurrentBitmapDrawable( this ,"foldericon" ,R.drawable.foldericon );
        gobackIcon = SkinManager.getCurrentBitmapDrawable( this ,"goback" ,R.drawable.coolback );
        txtIcon = SkinManager.getCurrentBitmapDrawable( this ,"txtfile" ,R.drawable.txtfile );
        epubIcon = SkinManager.getCurrentBitmapDrawable( this ,"epubfile" ,R.drawable.epubfile );
        umdIcon = SkinManager.getCurrentBitmapDrawable( this ,"umdfile" ,R.drawable.umdfile );
        pdfIcon = SkinManager.getCurrentBitmapDrawable( this ,"pdffile" ,R.drawable.pdffile );
        fb2Icon = SkinManager.getCurrentBitmapDrawable( this ,"fb2file" ,R.drawable.fb2file );
        autoScanBackground = SkinManager.getSkinDrawableForCurrent(this ,"mbutton_autoscan" ,R.drawable.mbutton_autoscan );
    }
    /**
     * Drops the skin drawables when the screen stops. onResume uses a null dividerDrawable as the
     * sign that they must be loaded again.
     */
    public void releaseSkinDrawables(){
        dividerDrawable = null;
        folderIcon = null;
        gobackIcon = null;
        txtIcon = null;
        epubIcon = null;
        umdIcon = null;
        pdfIcon = null;
        fb2Icon = null;
        autoScanBackground = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseSkinDrawables();
    }
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window features are fixed once content is
        // set.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.page_import );
        loadSkinDrawables();
        progressBar = (ProgressBar) findViewById( R.id.progressBar );
        Drawable drawable = SkinManager.getSkinDrawableOf(this , "import_progress", R.drawable.import_progress);
        progressBar.setIndeterminateDrawable(drawable);

        pathText = (TextView) findViewById(R.id.path_tv);
        pathText.setTextColor(ColorPalette.pageImportTitleTextColor);
        pathText.setText(" " + currentPath);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        titleLayout.setBackgroundDrawable(SkinManager.getCurrentDrawable(this,"title",R.drawable.title));

        listView = getListView();
        /**
         * 套用分割线
         */
        listView.setDivider(dividerDrawable);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The adapter reads the same items list that the listing, sorting and selection code
        // change, so an index in items is a row position in the list. items is declared further
        // down but is already filled in by field initialisation before onCreate runs.
        adapter = new FileListAdapter( this, R.layout.page_import, items );
        setListAdapter( adapter );
        // Needs adapter and progressBar in place first, because it clears checks and shows the
        // spinner before starting the worker thread.
        reloadDirectory();

        /**
         * 自动搜索按钮=========================================
         */
        autoScanButton = (Button) findViewById( R.id.autoScan_btn );
        autoScanButton.setTextColor(ColorPalette.pageImportAutoScanTextColor);
        autoScanButton.setText(R.string.auto_scan);
        autoScanButton.setBackgroundDrawable(autoScanBackground);
        autoScanButton.setOnClickListener( new ImportClickListener( this ) );

        /**
         * 批量导入按钮=========================================
         */
        buttonLayout1 = (LinearLayout) findViewById( R.id.btn_layout_01 );
        buttonLayout1.setVisibility( View.VISIBLE );
        batchImportButton = (Button) findViewById(R.id.batchImport_btn);
        batchImportButton.setText(R.string.lot_import);
        batchImportButton.setTextColor(ColorPalette.pageImportBottomBtnTextColor);
        batchImportButton.setText(MyBookActivity.getInstance().getString(R.string.lot_import));
        batchImportButton.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(this,"mbutton_dirlist",R.drawable.mbutton_dirlist));
        batchImportButton.setOnClickListener(new ScanClickListener(this));

        /**
         * 返回按钮============================================
         */
        backButton = (Button) findViewById( R.id.backtoBookcase_btn );
        backButton.setText(R.string.backto_bookcase);
        backButton.setTextColor(ColorPalette.pageImportBottomBtnTextColor);
        backButton.setText(MyBookActivity.getInstance().getString(R.string.backto_bookcase));
        backButton.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(this,"mbutton_dirlist",R.drawable.mbutton_dirlist));
        backButton.setOnClickListener( new BackToBookcaseListener( this ) );

        buttonLayout2 = (LinearLayout) findViewById( R.id.btn_layout_02 );
        buttonLayout2.setVisibility( View.GONE );

        /**
         * 取消按钮============================================
         */
        cancelButton = (Button) findViewById(R.id.cancelImport_btn);
        cancelButton.setTextColor(ColorPalette.pageImportBottomBtnTextColor);
        cancelButton.setText(R.string.cancel_import);
        cancelButton.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(this, "mbutton_dirlist", R.drawable.mbutton_dirlist));
        cancelButton.setOnClickListener(new SelectAllClickListener(this));

        /**
         * 全选按钮============================================
         */
        selectAllButton = (Button) findViewById(R.id.selAll_unselAll_btn);
        selectAllButton.setTextColor(ColorPalette.pageImportBottomBtnTextColor);
        selectAllButton.setText(R.string.all_select);
        selectAllButton.setBackgroundDrawable( SkinManager.getSkinDrawableForCurrent( this,"mbutton_dirlist",R.drawable.mbutton_dirlist ) );
        selectAllButton.setOnClickListener( new ClearClickListener( this ) );

        /**
         * 导入按钮=============================================
         */
        importButton = (Button) findViewById(R.id.import_btn);
        importButton.setTextColor(ColorPalette.pageImportBottomBtnTextColor);
        importButton.setText(R.string.import_book);
        importButton.setBackgroundDrawable( SkinManager.getSkinDrawableForCurrent( this, "mbutton_dirlist", R.drawable.mbutton_dirlist ) );
        importButton.setOnClickListener( new SortClickListener( this ) );

        // Clears a select mode that an earlier instance may have left on in the static field.
        DirBrowser.selectMode = false;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops any listing or scan loop that is polling this flag.
        scanning = false;
        // The root is saved as "/sdcard", so the next visit opens there instead of at "/".
        if (File.separator.equals(currentPath)) {
            ReaderSettings.importPath = new StringBuilder(String.valueOf(File.separator)).append("sdcard").toString();
        } else {
            ReaderSettings.importPath = currentPath;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if( ReaderSettings.screenMode == 1 )
            MyBookActivity.applyScreenMode( this ,true );
        else
            MyBookActivity.applyScreenMode( this ,false );
        // FileFilterActivity sets this when a book is opened from outside the app; this screen
        // closes so the main activity can take over.
        if( MyBookActivity.pendingFilePath != null )
            finish();
        if( dividerDrawable == null ){
            loadSkinDrawables();
        }
    }
    @SuppressWarnings( "deprecation" )
    @Override
    public boolean onKeyDown( final int keyCode, final KeyEvent event ) {
        switch( keyCode ) {
            case KeyEvent.KEYCODE_BACK:
                // While a full scan runs, back only clears the flag and the scan threads stop.
                // Otherwise back moves up one folder, and only at the root does it reach the
                // default handling.
                if( scanActive && scanning ) {
                    scanning = false;
                } else {
                    if( !rootPath.equals( currentPath ) ) {
                        // startFullScan hides the auto-scan button; leaving the scanned view
                        // brings it back.
                        if( autoScanButton.getVisibility() == View.GONE ) {
                            autoScanButton.setVisibility( View.VISIBLE );
                        }
                        goUp();
                    } else {
                        return super.onKeyDown( keyCode, event );
                    }
                }
                return true;

            default:
                break;
        }
        return super.onKeyDown( keyCode, event );
    }
    /**
     * List< BookInfo >类型的items
     * 是以后所显示的列表的内容的存储位置
     */
    ArrayList<BookInfo> items = new ArrayList<BookInfo>();
    /**
     * Puts a " . . " row at index 0 with size 0, and its author field holds the parent path. For
     * example, in "/sdcard/books" the row's author is "/sdcard". Nothing is added at the root.
     */
    final void addParentItem() {
        if( !rootPath.equals( currentPath ) ) {
            BookInfo i = new BookInfo();
            i.setSize(0);
            i.setTitle( " . . " );
            i.setAuthor( parentPath( currentPath ) );
            items.add( 0, i );
        }
    }
    /**
     * Checked positions belong to the old listing, so they are cleared before the parent folder
     * loads.
     */
    private void goUp() {
        allSelected = false;
        selectAllButton.setText(R.string.all_select );
        adapter.getCheckedPositions().clear();
        currentPath = parentPath( currentPath );
        loadDirectoryAsync( currentPath ,null );
    }
    /**
     * An empty listing greys out the import buttons; auto-scan is then disabled when there are no
     * folder rows either. The last block turns the import buttons back on when getBookItems finds
     * anything. It counts every row that is not a folder, the " . . " row included.
     */
    final void refreshButtons() {
        selectAllButton.setText(R.string.all_select );
        adapter.getCheckedPositions().clear();
        allSelected = false;
        if( items.size() == 0 ) {
            batchImportButton.setClickable( false );
            batchImportButton.setTextColor(0xFFF4F4F4);
            importButton.setClickable(false);
            importButton.setTextColor( 0xFFF4F4F4 );

            if(getDirItems().size() == 0) {
                autoScanButton.setClickable(false);
                autoScanButton.setTextColor( 0x77222222 );
            }else {
                autoScanButton.setClickable(true);
                autoScanButton.setTextColor( ColorPalette.pageImportAutoScanTextColor );
                
            }
        } else {
            batchImportButton.setClickable(true);
            batchImportButton.setTextColor(ColorPalette.pageImportBottomBtnTextColor);
            importButton.setClickable(true);
            importButton.setTextColor(ColorPalette.pageImportBottomBtnTextColor);
            autoScanButton.setClickable(true);
            autoScanButton.setTextColor(ColorPalette.pageImportAutoScanTextColor);
        }
        if( getBookItems().size() != 0 ) {
            batchImportButton.setClickable(true);
            batchImportButton.setTextColor(ColorPalette.pageImportBottomBtnTextColor);
            importButton.setClickable(true);
            importButton.setTextColor(ColorPalette.pageImportBottomBtnTextColor);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    /**
     * Lists currentPath again from scratch: the scan mode and all checks are cleared and the
     * spinner is shown.
     */
    public void reloadDirectory() {
        scanActive = false;
        allSelected = false;
        adapter.getCheckedPositions().clear();
        progressBar.setVisibility( View.VISIBLE );
        loadDirectoryAsync( currentPath ,null );
    }
    /**
     * 异步线程，
     * 开始查找电子书
     * @param pathToShow
     * @param ids
     */
    public void loadDirectoryAsync( final String pathToShow, final int[] ids ) {
        // Taps on rows and the selection buttons are ignored while this is set.
        scanning = true;
        new Thread(new ScanPathRunnable( this, pathToShow, ids )).start();
    }

    @Override
    protected void onListItemClick( ListView l, View view, int position, long id ) {
        // Taps are dropped while a listing, scan or import is running, so items is not changed
        // under the worker.
        if( importing || scanning ) {
            return;
        }
        String title = ((BookInfo)l.getAdapter().getItem( position )).getTitle();
        // The size field tells the row kinds apart: 0 is the " . . " row, -1 is a folder, and any
        // other value is a book's format code.
        switch( ((BookInfo)l.getAdapter().getItem( position )).getSize() ) {
            // . .
            case 0:
                progressBar.setVisibility( View.VISIBLE );
                goUp();
                break;
            // DIR
            case -1:
                progressBar.setVisibility( View.VISIBLE );
                allSelected = false;
                selectAllButton.setText(R.string.all_select);
                adapter.getCheckedPositions().clear();
                // For example, "/" with "sdcard" gives "/sdcard", and "/sdcard" with "books" gives
                // "/sdcard/books".
                currentPath = joinPath( currentPath, title );
                loadDirectoryAsync( currentPath ,null );
                break;
            default:
                if( selectMode ) {
                    toggleItemCheck( view, position );
                } else {
                    // The first tap on a book switches to select mode and checks that row, so a
                    // single tap both opens the mode and makes the first choice.
                    enterSelectMode();
                    CheckBox cb = FileListAdapter.checkBoxOf( view.getTag() );
                    adapter.getCheckedPositions().add( Integer.valueOf(position));
                    cb.setChecked( true );
                }
                break;
        }
        // Redraws the rows, so the check boxes match the checked positions again.
        adapter.notifyDataSetChanged();
    }
    /**
     * The check box found through the row's tag and the adapter's set of checked positions are
     * changed together, so they stay in step. The boxed Integer is passed, so the index is removed
     * as a value.
     */
    private void toggleItemCheck( View layout, int idx ) {
        CheckBox cb = FileListAdapter.checkBoxOf( layout.getTag() );
        if( cb.isChecked() ) {
            cb.setChecked( false );
            adapter.getCheckedPositions().remove( new Integer(idx) );
        } else {
            cb.setChecked( true );
            adapter.getCheckedPositions().add( Integer.valueOf(idx) );
        }
    }
    /**
     * Cuts at the last separator; a separator at index 0 means the parent is the root. For
     * example, "/sdcard/books" has it at 7 and gives "/sdcard", and "/sdcard" gives "/".
     */
    public String parentPath( final String currentPath ) {
        int index = currentPath.lastIndexOf( File.separator );
        return index == 0 ? rootPath : this.currentPath.substring( 0, index );
    }
    /**
     * At the root the separator is already the whole path, so the name is appended without adding
     * a second one.
     */
    public String joinPath( final String currentPath, final String path ) {
        return rootPath.equals( this.currentPath )
                ? ( currentPath + path ) : ( currentPath + File.separator + path );
    }
    /**
     * Lists one folder, directories first and then book files, and posts the rows to the handler.
     * Returns true only when rows were posted. A path that is missing or not a directory moves
     * currentPath up one level and lists that folder instead.
     */
    public boolean listDirectory( final String pathToShow, final int[] ids ) {
        ArrayList<BookInfo> newFiles = new ArrayList<BookInfo>();
        ArrayList<BookInfo> newDirs = new ArrayList<BookInfo>();
        File file = new File( pathToShow );
        if( file.exists() && file.isDirectory() ) {
            File[] filesInFile = file.listFiles();
            if( filesInFile != null ) {
                for( File selectedFile : filesInFile ) {
                    if( selectedFile.isDirectory() ) {
                        // 划去系统文件夹
                        boolean flag = false;// 是否为系统文件夹的标志位
                        // Hidden system folders are decided by currentPath, not by pathToShow.
                        if( currentPath.equals( rootPath ) ) {
                            String dirName = selectedFile.getName();
                            for( String t : systemDirNames ) {
                                if( t.equals( dirName ) ) {
                                    flag = true;
                                    break;
                                }
                            }
                        }
                        if( !flag ) {
                            // listFiles returns null for a folder that cannot be read; such a
                            // folder is still listed, with a child count of 0. For folders, the
                            // author field holds the path and the last argument holds the number
                            // of entries.
                            if( selectedFile.listFiles() != null ) {
                                newDirs.add( new BookInfo( selectedFile.getName(),
                                        selectedFile.getPath(),-1,
                                        formatModified( selectedFile ),
                                        selectedFile.listFiles().length ) );
                            } else {
                                newDirs.add(new BookInfo( selectedFile.getName(),
                                        selectedFile.getPath(),-1,
                                        formatModified( selectedFile ),
                                        0 ) );
                            }
                        }
                    } else {
                        String name = selectedFile.getName();
                        int type = BookParser.getFormatFromName( name );
                        if( BookParser.isValidFormat( type ) ) {
                            // Removes the extension for display: "novel.txt" becomes "novel", and
                            // a bare ".txt" leaves an empty name, which is replaced by a space.
                            name = name.substring( 0, name.lastIndexOf( "." ) );
                            if( name == null || name.length() <= 0 ) {
                                name = " ";
                            }
                            newFiles.add( new BookInfo( name, selectedFile.getAbsolutePath(),
                                    type, formatModified( selectedFile ),
                                    0 ) );
                        }
                    }
                }
            }
            // 刷新的时候，当前路径可能已经改变
            if( pathToShow.equals( currentPath ) ) {
                // Folders come first, then files, each in the order listFiles returned them;
                // refreshList sorts them later.
                newDirs.addAll( newFiles );
                newFiles.clear();
                Message message = handler.obtainMessage();
                message.what = 5;
                message.obj = newDirs;
                handler.sendMessage( message );
                return true;
            }
            // The user has moved on while this folder was being read, so the stale rows are
            // dropped and only what=1 is sent.
            handler.sendEmptyMessage( 1 );
            return false;
        } else {
            // The folder is gone: list its parent instead.
            currentPath = parentPath( currentPath );
            handler.sendEmptyMessage( 1 );
            // Climbs up until it reaches a folder that exists. For example, a deleted
            // "/sdcard/old" lists "/sdcard" instead. The root always exists, so the recursion ends
            // there.
            return listDirectory( currentPath, ids );
        }
    }
    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe and this
     * runs on worker threads. It uses the default time zone. A missing file has a lastModified of
     * 0, which formats as the epoch.
     */
    private String formatModified( File selectedFile ) {
        long time = selectedFile.lastModified();
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        return sdf.format( new Date( time ) );
    }
    /**
     * Select mode is only entered when no scan or import is running.
     */
    public void maybeEnterSelectMode() {
        if( !scanning && !importing ) {
            enterSelectMode();
        }
    }
    /**
     * Swaps the bottom bar to the selection buttons and redraws, so the rows show their check
     * boxes.
     */
    final void enterSelectMode() {
        selectMode = true;
        allSelected = false;
        buttonLayout1.setVisibility( View.GONE );
        buttonLayout2.setVisibility( View.VISIBLE );
        autoScanButton.setClickable( true );
        ((FileListAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
    /**
     * Select-all checks every row whose size is not 0. Folder rows are therefore included, and
     * only the " . . " row is left out. Pressing again clears all checks.
     */
    public void toggleSelectAll() {
        if( scanning || importing )
        {
            return;
        }

        if( !allSelected )
        {
            selectAllButton
                    .setText(R.string.cancel_all_select );

            adapter.getCheckedPositions().clear();
            for( int i = 0; i < items.size(); i++ )
            {
                if( ((BookInfo) items.get( i )).getSize() != 0 )
                {
                    adapter.getCheckedPositions().add( Integer.valueOf( i ) );
                }
            }

            allSelected = true;
        }
        else
        {
            selectAllButton
                    .setText(R.string.all_select );
            adapter.getCheckedPositions().clear();
            allSelected = false;
        }

        ((FileListAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
    final void showImportDialog() {
        importDialogHelper = new ImportTypeDialog( DirBrowser.this );
        // A new helper is made on every call, but a dialog is only shown when none is on screen.
        if( dialog == null || !dialog.isShowing() ) {
            dialog = importDialogHelper.showDialog();
        }
    }
    /**
     * 重置文件夹和文件的排列
     */
    public void refreshList() {
        // Both groups are sorted with sort mode 0, then put back folders first. getBookItems also
        // returns the " . . " row, so it is sorted together with the files.
        ArrayList<BookInfo> files = PinyinSorter.getInstance().sort(0, getBookItems());
        ArrayList<BookInfo> dirs = PinyinSorter.getInstance().sort( 0, getDirItems() );
        items.clear();
        items.addAll( dirs );
        items.addAll( files );
        ((FileListAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
    public void backToBoocase( View v ) {
        // Clearing the flag lets any running listing or scan thread stop after the activity
        // finishes.
        scanning = false;
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration c = getResources().getConfiguration();
        if( c.orientation != Configuration.ORIENTATION_LANDSCAPE )
        {
            int orientation = this.getResources().getConfiguration().orientation;
        }
    }
    /**
     * Returns every row whose size is not -1: book rows plus the " . . " row.
     */
    private ArrayList getBookItems() {
        ArrayList books = new ArrayList();
        for( int i = 0; i < items.size(); i++ ) {
            if( ((BookInfo)items.get( i )).getSize() != -1 ) {
                books.add( (BookInfo)items.get( i ) );
            }
        }
        return books;
    }
    /**
     * Returns only the folder rows, those with size -1, in their current order.
     */
    private ArrayList getDirItems() {
        ArrayList dirs = new ArrayList();
        for( int i = 0; i < items.size(); i++ ) {
            if( ((BookInfo)items.get( i )).getSize() == -1 ) {
                dirs.add( (BookInfo)items.get( i ) );
            }
        }
        return dirs;
    }
    /**
     * 开始全盘扫描
     * @param intent
     */
    public void startFullScan(int[] intent) {
        selectAllButton.setText(R.string.all_select);
        adapter.getCheckedPositions().clear();
        allSelected = false;
        // A scan started at the root searches "/sdcard" instead of the whole file system.
        if (currentPath.equals(rootPath)) {
            scanRoot = rootPath + "sdcard";
        } else {
            scanRoot = currentPath;
        }
        scanActive = true;
        autoScanButton.setVisibility(View.GONE);
        showScanToast();
        try {
            // The old rows and the counters are cleared, so the list only shows books found by
            // this scan.
            items.clear();
            scanDirCount = 0;
            scanBookCount = 0;
            // Set before the poll thread starts, which loops while it is true.
            scanning = true;
            ScanSdcardThread scanSdcardThread = new ScanSdcardThread( DirBrowser.this, intent );
            scanSdcardThread.start();
            ProgressPollThread pollThread = new ProgressPollThread( DirBrowser.this );
            pollThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 扫描root下的所有可以打开的电子书
     * @param root 要扫描的文件夹
     * @param intent 要扫描的电子书类型
     */
    void scanFolderForBooks(File root, int[] intent) {
        if (root.exists() == false) {
            return;
        }

        if (intent == null) {//默认扫描所有类型的电子书
            // A new int array starts as zeros, so the default becomes {0,1,2,3,4}: index 0 stays
            // 0, which is the txt case, and all five types are covered.
            intent = new int[5];
            intent[1] = 1;
            intent[2] = 2;
            intent[3] = 3;
            intent[4] = 4;
        }

        File[] files = root.listFiles();

        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i ++) {
            if (scanning == false) {
                break;
            }
            if (files[i].isDirectory()) {
                this.scanDirCount ++;
                this.scanFolderForBooks(files[i], intent);
            }else {
                String name = files[i].getName();
                //格式筛选
                int n;
                // Files under 1 KB are skipped as too small to be books.
                if (files[i].length() < 1024) {
                    continue;
                }
                boolean isBookFile = false;
                int fm = -1;
                // Type codes 0–4 (txt, epub, umd, pdf, fb2) are mapped to the format codes 2, 1,
                // 3, 4 and 5 that are stored in the row. Any other code resets the match flag.
                for (n = 0; n < intent.length; n ++) {
                    switch (intent[n]) {
                        case 0://txt
                            if (name.toLowerCase().endsWith(".txt")) {
                                fm = 2;
                                isBookFile = true;
                            }
                            break;
                        case 1:
                            if (name.toLowerCase().endsWith(".epub")) {
                                fm = 1;
                                isBookFile = true;
                            }
                            break;
                        case 2:
                            if (name.toLowerCase().endsWith(".umd")) {
                                fm = 3;
                                isBookFile = true;
                            }
                            break;
                        case 3:
                            if (name.toLowerCase().endsWith(".pdf")) {
                                fm = 4;
                                isBookFile = true;
                            }
                            break;
                        case 4:
                            if (name.toLowerCase().endsWith(".fb2")) {
                                fm = 5;
                                isBookFile = true;
                            }
                            break;
                        default:
                            isBookFile = false;
                            break;
                    }
                    if (isBookFile) {
                        this.scanBookCount ++;
                        BookInfo bookInfo1 = new BookInfo( name.substring( 0, name.lastIndexOf( "." ) ),
                                files[i].getAbsolutePath(), fm, formatModified( files[i] ), 0 );
                        sendBookFound( bookInfo1 );
                        // Stops at the first matching type, so a file is counted and reported only
                        // once.
                        break;
                    }
                }
            }
        }
    }
    /**
     * Posts one found book to the handler with what=4; sending through a Handler is allowed from
     * the scan thread.
     */
    private void sendBookFound(BookInfo bookInfo1) {
        Message m = this.handler.obtainMessage();
        m.what = 4;
        m.obj = bookInfo1;
        this.handler.sendMessage(m);
    }
    /**
     * Inflates the toast view and keeps its progress bar and text views in fields for later
     * updates; the toast is not shown here.
     */
    private void showScanToast() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.scanfile, null, false);
        layout.setBackgroundResource(android.R.drawable.toast_frame);
        this.scanProgress = (ProgressBar) layout.findViewById(R.id.ProgressBar);
        this.scanDirText = (TextView) layout.findViewById(R.id.TextDir);
        this.scanFileText = (TextView) layout.findViewById(R.id.TextFile);
        this.scanProgress.setVisibility(View.VISIBLE);
        this.toast = new Toast(this);
        this.toast.setDuration(Toast.LENGTH_SHORT);
        this.toast.setView(layout);
        this.toast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * 将 Book 添加到书架
     * @param book Book 对象
     * @return 书架上已有的同路径 Book 对象，或者新添加的 book
     */
    public static Book addBookToShelf(Book book) {
        // get already added books
        ArrayList<Book> books = (ArrayList<Book>) BookDatabase.getInstance().getAllBooks();
        //locate if the book is already on shelf
        for (Book b : books) {
            // Matches by path suffix, so a stored "/mnt/sdcard/a.txt" counts as the same book as
            // "/sdcard/a.txt". In that case the stored Book is returned and nothing is saved.
            if (b.bookPath.endsWith(book.bookPath)) {
                // find the book in shelf
                return b;
            }
        }
        //book never added,
        books.add(book);
        //sort:
        books = BookSorter.getInstance().sortByMode( 0, books );
        // The whole list, including the new book, is sorted with mode 0 and written back.
        BookDatabase.getInstance().saveBooks(books);
        // add to book shelf
        if(MyBookActivity.instance != null && MyBookActivity.mainScreen != null
                && MyBookActivity.mainScreen.bookcasePage != null ) {
            // The open bookcase page is refreshed only when the main screen and its bookcase page
            // exist.
            MyBookActivity.mainScreen.bookcasePage.setViewStyle( Page_bookcase.viewStyle, true );
            MyBookActivity.mainScreen.bookcasePage.refreshBooks();
        }
        return book;
    }

    /**
     * Brings back the normal button bar and clears all checks and the select state.
     */
    final void exitSelectMode() {
        buttonLayout1.setVisibility( View.VISIBLE );
        buttonLayout2.setVisibility( View.GONE );
        selectMode = false;
        selectAllButton
                .setText( R.string.all_select );
        adapter.getCheckedPositions().clear();
        ((FileListAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
    /**
     * Checks happen in order: running scan (with a message), running import (silently), then
     * nothing checked. Only after all three does the import start.
     */
    final void startImport() {
        if( scanning ) {
            Toast.makeText( this, this.getString(R.string.scaning), Toast.LENGTH_SHORT).show();
            return;
        }
        if( importing ) {
            return;
        }
        if( adapter.getCheckedPositions().isEmpty() ) {
            Toast.makeText( this, MyBookActivity.getInstance()
                    .getString(R.string.no_select_anybook),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // 阻塞列表图片更新线程
        CoverCache.getInstance().stopLoading();
        // Set before the thread starts, so further taps and a second import are blocked at once.
        importing = true;
        final ProgressDialog progress = new ProgressDialog( this );
        progress.setMessage( this.getString(R.string.importing));
        progress.setCancelable( false );
        if( !progress.isShowing() )
        {
            progress.show();
        }
        pathText.setText( this.getString(R.string.importing));
        importIndex = 0;
        // 异步线程处理开始导入
        new Thread(new ImportTask( this, progress )).start();
    }
    /**
     * The row's author field, which holds the file path, and its size field, which holds the
     * format code, become the Book's path and format. An empty or null title becomes "?".
     */
    Book toBook( BookInfo info, int book_type ) {
        String title = info.getTitle();
        if (title == null || title.equals("")) {
            title = "?";
        }
        Book book = new Book(title, info.getAuthor(),
                info.getSize(), 0, null, 0);
        //分配电子书的位置 0--根目录  1--指定组目录
        switch( book_type ) {
            case 0:
                book.bookcaseId = 0;
                break;
            case 1: {
                // get the current selected dir
                book.bookcaseId = Page_bookManager.currentGroupId;
                break;
            }
            default:
                break;
        }
        return book;
    }
    /**
     * Adds every file in the tree whose name has a known format (not -1) to list as a Book, using
     * the same rules as toBook for where the book goes. Folders that cannot be read are skipped.
     */
    final void collectBooks( ArrayList list, File f, int type) {
        File[] children = f.listFiles();
        if( children == null ) {
            return;
        }
        for( File c : children ) {
            String name = c.getName();
            if( c.isDirectory() ) {
                collectBooks( list, c, type );
            } else {
                int format = BookParser.getFormatFromName( name );
                if( format != -1 ) {
                    if( name == null || name.equals( "" ) ) {
                        name = "?";
                    }
                    // The title is the file name without its extension, for example "story" for
                    // "story.epub".
                    Book book = new Book( name.substring( 0, name.lastIndexOf( "." ) ), c.getPath(),
                            format, 0, null, 0 );
                    //分配电子书的位置 0--根目录  1--指定组目录
                    switch( type ) {
                        case 0:
                            book.bookcaseId = 0;
                            break;
                        case 1: {
                            // get the current selected dir
                            book.bookcaseId = Page_bookManager.currentGroupId;
                            break;
                        }
                        default:
                            break;
                    }
                    list.add( book );
                }
            }
        }
    }
}
