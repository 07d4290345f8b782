/*
 * A sliding book-management page. Its scroll X is kept between -maxScrollX and 0, where maxScrollX
 * comes from the group list width dimension. Dragging outside edit mode, or entering edit mode,
 * moves the page towards -maxScrollX. The static drawables are loaded once by loadDrawables and
 * applied in onFinishInflate. init then wires the lists and listeners and sets the drag slop and
 * slide width. Groups come from BookDatabase; books come from Page_bookcase.shelfBooks, sorted and
 * split into sections. After books move or are deleted, showGroup, refreshView and recountGroups
 * rebuild the list and the counts. The static fields editMode, hoverIndex, intercepting and
 * currentGroupId are shared with the row listeners and Style_Group.
 */
package com.nordelor.ui.page.bookManager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.DisplayConfig;
import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.bookdb.Bookmark;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.page.bookcase.BookSectionIndexer;
import com.nordelor.ui.page.bookcase.BookSorter;
import com.nordelor.ui.page.bookcase.Page_bookcase;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍管理界面（管理界面）
 *
 */
public class Page_bookManager
  extends LinearLayout
{
  /**
   * Static so that row listeners can read it. When true, the bottom bar is shown and this page
   * stops intercepting horizontal drags.
   */
  public static boolean editMode=false;
  /**
   * Set in init to the group list width dimension minus one pixel. Every scroll path clamps
   * getScrollX() to the range [-maxScrollX, 0].
   */
  public static int maxScrollX=0;
  /**
   * Index of the group row under the finger while an icon is dragged, or -1 for none. Style_Group
   * resets it on every ACTION_DOWN.
   */
  public static int hoverIndex=-1;
  /**
   * Both touchX and touchXAlt receive the same event X in onInterceptTouchEvent, and only when not
   * in edit mode.
   */
  public static int touchX=0;
  public static int touchXAlt=0;
  LinearLayout bottomBar;
  Context context;
  /**
   * 0 while idle, 1 once a horizontal drag is claimed. It becomes 1 on movement past touchSlop, or
   * on a down that lands while the scroller is still animating.
   */
  private int dragState;
  public Button importButton;
  private int lastHoverIndex = -1;
  private float lastTouchX;
  public RelativeLayout layout02;
  public GroupListView groupListView;
  public ManageBookList manageBookList;
  public LinearLayout managerLayout;
  public Button moveButton;
  public InputMethodManager inputMethodManager;
  protected Scroller scroller;
  public float scrollOffset=0.0F;
  //搜索框
  public EditText searchEdit;
  TextWatcher searchWatcher=new SearchTextWatcher(this);
  public Button selectAllButton;
  public Button clearButton;
  public float touchOffset=0.0F;
  /**
   * Four times the platform's scaled touch slop. For example, a system slop of 8 px gives 32 px.
   */
  private int touchSlop;
  
  /**
   * While true, Style_Group takes every touch to move the floating icon. endDrag clears it.
   */
  public static boolean intercepting=false;

  /**
   * These drawables are shared by all instances. loadDrawables fills them together,
   * releaseDrawables nulls them together, and shadowDrawable doubles as the "already loaded"
   * marker.
   */
  public static Drawable searchBgDrawable;
  public static BitmapDrawable searchLeftDrawable;
  public static BitmapDrawable searchCenterDrawable;
  public static Drawable listBgDrawable;
  public static BitmapDrawable dividerDrawable;
  public static BitmapDrawable shadowDrawable;
  public static Drawable groupDownDrawable;
  public static Drawable groupUpDrawable;
  public static BitmapDrawable arrowDrawable;
  public static BitmapDrawable openIconDrawable;
  public static BitmapDrawable closeIconDrawable;
  public static Drawable movingSelectDrawable;
  public static BitmapDrawable bubbleDrawable;
  public static BitmapDrawable cover0Drawable;
  public static BitmapDrawable cover1Drawable;
  public static BitmapDrawable cover2Drawable;
  /**
   * bookId of the group currently listed, or 0 while all books are shown.
   */
  public static int currentGroupId = 0;
  private ImageView searchLeftView;
  private ImageView shadowView;
  public Button deleteButton;
  /**
   * When set, the next refreshIfPending call rebuilds the bottom bar once and clears the flag.
   */
  public static boolean refreshPending;
  /**
   * The scroller and input manager are created here because init and the touch handlers use them
   * before anything else could set them.
   */
  public Page_bookManager(Context ctx, AttributeSet attrs)
  {
    super(ctx, attrs);
    this.context=ctx;
    this.scroller = new Scroller(this.context);
    this.inputMethodManager=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
  }

  /**
   * Applies the static drawables, so loadDrawables must run before inflation. Otherwise these
   * views get null images.
   */
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    //左边阴影
    this.shadowView=(ImageView)findViewById(R.id.shadow); 

    this.shadowView.setImageDrawable(shadowDrawable);
    //上边搜索
    this.layout02=(RelativeLayout)findViewById(R.id.layout02); 
    this.layout02.setBackgroundDrawable(searchBgDrawable);
    //搜索框左边放大镜
    this.searchLeftView=(ImageView)findViewById(R.id.search_left);
    this.searchLeftView.setImageDrawable(searchLeftDrawable);
    //中间部分（列表视图）
    this.manageBookList=((ManageBookList)findViewById(R.id.manageBookList));
    //图书布局的背景色
    this.manageBookList.setBackgroundDrawable(listBgDrawable);
    // The list width is forced to the full screen width, whatever the layout XML says.
    ViewGroup.LayoutParams layoutParams=this.manageBookList.getLayoutParams();
    layoutParams.width=DisplayConfig.screenWidth;
    this.manageBookList.setLayoutParams(layoutParams);
    this.manageBookList.setDivider(dividerDrawable);
    //搜索框中间
    this.searchEdit=((EditText)findViewById(R.id.search_edit)); 
    this.searchEdit.setHintTextColor(-7434863);
    this.searchEdit.setHint(getContext().getString(R.string.input_key));
    this.searchEdit.setBackgroundDrawable(searchCenterDrawable);  
    this.groupListView=((GroupListView)findViewById(R.id.groupListView));
    this.groupListView.setBackgroundColor(ColorPalette.groupListViewBgColor);
    this.bottomBar=((LinearLayout)findViewById(R.id.managerLayout02));
    // The bottom bar is given the same screen width as the list.
    ViewGroup.LayoutParams bf=this.bottomBar.getLayoutParams();
    bf.width=DisplayConfig.screenWidth;
    this.bottomBar.setLayoutParams(bf);
    this.clearButton=((Button)findViewById(R.id.clearInput));
    this.clearButton.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(this.context, "search_clear", R.drawable.search_clear));
    //导入按钮
    this.importButton=((Button)findViewById(R.id.Button01));
    //移动按钮
    this.moveButton=((Button)findViewById(R.id.Button02));
    //删除按钮
    this.deleteButton=((Button)findViewById(R.id.Button03));
    //全选按钮
    this.selectAllButton=((Button)findViewById(R.id.Button04));
  }

  /**
   * Drops the view references and clears the shared static drawables. Any other instance loses
   * them too, and loadDrawables must run again before the next inflation.
   */
  public void recycle()
  {
    this.scroller = null;
    this.importButton = null;
    this.moveButton = null;
    this.selectAllButton = null;
    this.deleteButton = null;
    this.manageBookList = null;
    this.groupListView = null;
    releaseDrawables();
  }
  
  /**
   * Loads nothing if shadowDrawable is already set, so repeat calls keep the first skin's images
   * until releaseDrawables runs.
   */
  public static void loadDrawables(Context ctx){
    if (shadowDrawable == null){
      shadowDrawable=SkinManager.getCurrentBitmapDrawable(ctx, "grouplist_shadow", R.drawable.grouplist_shadow);
      searchBgDrawable=SkinManager.getCurrentDrawable(ctx, "search_bg", R.drawable.search_bg);
      searchLeftDrawable=SkinManager.getCurrentBitmapDrawable(ctx, "search_left", R.drawable.search_left);
      listBgDrawable=SkinManager.getSkinDrawableOf(ctx, "listbg", R.drawable.listbg);
      dividerDrawable=SkinManager.getCurrentBitmapDrawable(ctx, "booklist_divider", R.drawable.booklist_divider);
      searchCenterDrawable=SkinManager.getCurrentBitmapDrawable(ctx, "search_center", R.drawable.search_center);
      arrowDrawable = SkinManager.getCurrentBitmapDrawable(ctx, "group_arrow", R.drawable.group_arrow);
      openIconDrawable = SkinManager.getCurrentBitmapDrawable(ctx, "group_icon_open", R.drawable.group_icon_open);
      closeIconDrawable = SkinManager.getCurrentBitmapDrawable(ctx, "group_icon_close", R.drawable.group_icon_close);
      groupDownDrawable = SkinManager.getCurrentDrawable(ctx, "group_list_down", R.drawable.group_list_down);
      groupUpDrawable = SkinManager.getCurrentDrawable(ctx, "group_list_up", R.drawable.group_list_up);
      movingSelectDrawable = SkinManager.getCurrentDrawable(ctx, "moving_select", R.drawable.moving_select);
      bubbleDrawable = SkinManager.getCurrentBitmapDrawable(ctx, "bubble_num", R.drawable.bubble_num);
      cover0Drawable = SkinManager.getCurrentBitmapDrawable(ctx, "cover0", R.drawable.cover0);
      cover1Drawable = SkinManager.getCurrentBitmapDrawable(ctx, "cover1", R.drawable.cover1);
      cover2Drawable = SkinManager.getCurrentBitmapDrawable(ctx, "cover2", R.drawable.cover2);
    }
  }

  public void releaseDrawables()
  {
    shadowDrawable=null;
    searchBgDrawable=null;
    searchLeftDrawable=null;  
    listBgDrawable=null;
    dividerDrawable=null;
    searchCenterDrawable=null;
    arrowDrawable = null;
    openIconDrawable = null;
    closeIconDrawable = null;
    groupDownDrawable = null;
    groupUpDrawable = null;
    movingSelectDrawable = null;
    bubbleDrawable = null;
    cover0Drawable = null;
    cover1Drawable = null;
    cover2Drawable = null;
  }

  /**
   * setupListeners runs first and needs groupListView, manageBookList, searchEdit and clearButton,
   * so onFinishInflate must already have run.
   */
  public void init(Style_Group container)
  {
    setupListeners();
    this.touchSlop = (4 * ViewConfiguration.get(getContext()).getScaledTouchSlop());
    Resources resources= MyBookActivity.getInstance().getResources();
    // Writes the static field through the instance, so every page shares the latest width.
    this.maxScrollX=((int)resources.getDimension(R.dimen.group_list_w)-1);
  }

  /**
   * Static state outlives page instances, so edit mode, interception and the group id are reset
   * before new data is bound. A null bookcase list is replaced with an empty one so setGroups
   * always gets a list.
   */
  private void setupListeners(){
    editMode = false;
    intercepting = false;
    currentGroupId = 0;
    //收藏夹
    List books=BookDatabase.getInstance().getBookcases();
    if (books==null)
      books = new ArrayList();
    this.groupListView.setGroups(books,this);
    this.manageBookList.setData(allBooks(),this);
    //中间部分-触摸侦听器
    this.manageBookList.setOnTouchListener(new SearchBoxTouchListener(this)); 
    //搜索框添加侦听器
    this.searchEdit.addTextChangedListener(this.searchWatcher);
    //搜索框点击侦听器
    this.searchEdit.setOnClickListener(new ImportBookClickListener(this));
    //清空输入侦听器
    this.clearButton.setOnClickListener(new SearchClearClickListener(this));
    // Fills the group counts for the new data. updateBottomBar then hides the bar, because
    // editMode was just cleared.
    recountGroups();
    updateBottomBar();
  }

  /**
   * Jumps the page fully open to -maxScrollX without animation. Checked positions are cleared so
   * no selection carries over from earlier.
   */
  public void enterEditMode(){
    editMode = true;
    MyBookActivity.getInstance().titleView.refreshView();
    scrollTo(-maxScrollX, 0);
    updateBottomBar();
    ManageBookList.checkedPositions.clear();
    this.manageBookList.refreshView();
  }

  /**
   * Leaves the scroll position where it is; only the mode, bar and checks are reset.
   */
  public void exitEditMode(){
    editMode = false;
    MyBookActivity.getInstance().titleView.refreshView();
    updateBottomBar();
    ManageBookList.checkedPositions.clear();
    this.manageBookList.refreshView();
  }

  /**
   * managerLayout is looked up lazily and has the same id as bottomBar. In edit mode, each call
   * sets fresh button labels and fresh click listeners.
   */
  private void updateBottomBar()
  {
    if (this.managerLayout == null) {
      this.managerLayout=((LinearLayout)findViewById(R.id.managerLayout02));
    }
    if (!editMode)
    {
      this.managerLayout.setVisibility(View.GONE);
    }
    else
    {
      this.managerLayout.setVisibility(View.VISIBLE);
      this.importButton.setText(MyBookActivity.getInstance().getString(R.string.import_book));
      this.importButton.setOnClickListener(new BrowseDirClickListener(this));
      this.moveButton.setText(MyBookActivity.getInstance().getString(R.string.move_to));
      this.moveButton.setOnClickListener(new GroupSelectClickListener(this));
      this.deleteButton.setText(MyBookActivity.getInstance().getString(R.string.contextmenu_delete));
      this.deleteButton.setOnClickListener(new SelectionRequiredClickListener(this));
      this.selectAllButton.setText(MyBookActivity.getInstance().getString(R.string.all_select));
      this.selectAllButton.setOnClickListener(new SelectAllClickListener(this));
    }
  }

  /**
   * Deletes the group at index from the group list, then selects entry 0 and shows all books
   * through showGroup(-1).
   */
  public void selectGroup(int index){
    this.groupListView.deleteGroup(index);
    GroupListView.selectedGroup = 0;
    showGroup(-1);
    this.groupListView.refreshView();
    this.manageBookList.refreshView();
  }

  /**
   * selectedGroup - 1 turns the group list selection into showGroup's index. Selection 0 becomes
   * -1, which means all books. The same checked list is handed to BatchTaskThread after the UI has
   * been updated. Checks are cleared only after the thread starts.
   */
  final void moveSelectedBooks(){
    ArrayList list = this.manageBookList.getCheckedItems();
    this.manageBookList.moveBooks(list);
    showGroup(GroupListView.selectedGroup - 1);
    this.manageBookList.refreshView();
    recountGroups();
    BatchTaskThread thread=new BatchTaskThread(this, list);
    thread.start();
    ManageBookList.checkedPositions.clear();
    refreshIfPending();
  }

  /**
   * Runs the same steps as moveSelectedBooks, but reloads the shelf before re-showing the group
   * and hands the list to LoadBooksThread.
   */
  private void removeBooks(ArrayList books)  {
    this.manageBookList.moveBooks(books);
    Page_bookcase.reloadBooks();
    showGroup(GroupListView.selectedGroup - 1);
    this.manageBookList.refreshView();
    recountGroups();
    LoadBooksThread loadBooksThread=new LoadBooksThread(this, books);
    loadBooksThread.start();
    ManageBookList.checkedPositions.clear();
    refreshIfPending();
  }

  public void removeSelectedBooks(){
    ArrayList books=this.manageBookList.getBooks();
    removeBooks(books);
  }

  /**
   * Entry 0 gets the total number of normal books. Every middle entry gets the count of books
   * whose bookcaseId matches its bookId. The last entry is left unchanged. Matched books are
   * removed from the list, so later groups scan fewer books. Example: 5 books and groups [all,
   * A(id 3), B(id 7), last], with 2 books in id 3 and 1 in id 7, give all=5, A=2, B=1.
   */
  public void recountGroups(){
    List books=BookDatabase.getInstance().getNormalBooks();
    for (int i=0;i<GroupListView.groups.size();i++){
        Bookmark bookmark=(Bookmark)GroupListView.groups.get(i);
      if (i==0){
        bookmark.order=books.size();
      }else if (i!=-1 + GroupListView.groups.size()){
        int groupId=bookmark.bookId;
        int count=0;
        for (int j=0;j<books.size();j++){
          Book book=(Book)books.get(j);
          if (groupId==book.bookcaseId){
            count++;
            books.remove(j);
            // Steps back so the element that shifted into slot j after the removal is still
            // checked.
            j--;
          }
        }
        bookmark.order=count;
      }
    }
    this.groupListView.refreshView();
  }

  public void refreshIfPending(){
    if (refreshPending){
      refreshPending=false;
      updateBottomBar();
    }
  }

  /**
   * groupIndex is one less than the entry in groups, because entry 0 is the all-books entry.
   * Checked books move to that entry's bookId, and then the current group, counts and group list
   * are refreshed.
   */
  public void filterByGroup(int groupIndex){
    Bookmark bookmark = (Bookmark)GroupListView.groups.get(groupIndex + 1);
    int groupId=bookmark.bookId;
    this.manageBookList.moveCheckedToGroup(groupId);
    showGroup(GroupListView.selectedGroup - 1);
    this.manageBookList.refreshView();
    recountGroups();
    this.groupListView.refreshView();
  }

  public void refreshList()
  {
    showGroup(GroupListView.selectedGroup - 1);
    this.manageBookList.refreshView();
    recountGroups();
  }

  public  void    refreshAfterChange()
  {
    Page_bookcase.reloadBooks();
    refreshList();
    recountGroups();
  }

  /**
   * Index -1 lists every shelf book. Any other index reads groups entry index+1. Clearing the
   * search text also fires searchWatcher. Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
   */
  public void showGroup(int index){
    this.searchEdit.setText("");  
    this.inputMethodManager.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 2);
    if (index == -1){
      this.manageBookList.setData(allBooks(),this);
      currentGroupId = 0;
    }else{
      Bookmark bookmark=(Bookmark)GroupListView.groups.get(index + 1);
      currentGroupId = bookmark.bookId;
      this.manageBookList.setData(booksInGroup(bookmark),this);
    }
    this.manageBookList.refreshView();
  }

  /**
   * Keeps only shelf books in this group whose progress is not 1, sorts them with mode 0, and
   * splits them into sections. It returns an empty list if shelfBooks is null.
   */
  public ArrayList booksInGroup(Bookmark bookmark)
  {
    ArrayList arrayList= new ArrayList();
    int groupId=bookmark.bookId;
    if (Page_bookcase.shelfBooks!=null){
      ArrayList sortedBooks= new ArrayList();
      for (int i=0;i<Page_bookcase.shelfBooks.size();i++)
      {
        Book book=(Book)Page_bookcase.shelfBooks.get(i);
        if ((book.progress!=1)&&(book.bookcaseId==groupId))
          sortedBooks.add(book);
      }
      ArrayList sortedList=BookSorter.getInstance().sortByMode(0, sortedBooks);
      arrayList=BookSectionIndexer.buildSections(sortedList);
      sortedList.clear();
    }
    return arrayList;
  }

  /**
   * Like booksInGroup, but with no group or progress filter, so every shelf book is included.
   */
  public ArrayList allBooks()
  {
    ArrayList arrayList=new ArrayList();
    if (Page_bookcase.shelfBooks!=null){
      ArrayList sortedBooks= new ArrayList();
      for (int i=0;i<Page_bookcase.shelfBooks.size();i++)
      {
        sortedBooks.add((Book)Page_bookcase.shelfBooks.get(i));
      }
      ArrayList sortedList=BookSorter.getInstance().sortByMode(0, sortedBooks);
      arrayList=BookSectionIndexer.buildSections(sortedList);
      sortedList.clear();
    }   
    return  arrayList;
  }
  
  /**
   * The group list is redrawn only when the hovered row changes, not on every move event.
   */
  public void updateHover(int x, int y){
      hoverIndex = this.groupListView.findPositionAt(x, y);
      if (lastHoverIndex != hoverIndex){
          lastHoverIndex = hoverIndex;
          groupListView.refreshView();
      }
  }

  /**
   * Passes hoverIndex - 1, which filterByGroup shifts back by one. For example, hovering row 2
   * targets groups.get(2). Does nothing if no row is hovered.
   */
  public void dropHover()
  {
    if (hoverIndex != -1) {
      filterByGroup(hoverIndex - 1);
    }
    hoverIndex = -1;
  }
  
  /**
   * Only claims touches outside edit mode. Action 2 is ACTION_MOVE, so once dragState is 1 every
   * move goes straight to onTouchEvent. On the first move, a 40 px shift against a 32 px slop sets
   * dragState to 1 and claims the gesture.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event){
    boolean status=false;
    if (!editMode){
      int action=event.getAction();
      float eventX=event.getX();
      float f2=event.getX();
      touchX=(int)eventX;
      touchXAlt=(int)f2;
      if ((action==2)&&(this.dragState!=0)){
        status=true;
      }else{
        switch (action){
          default:
            break;
        case MotionEvent.ACTION_DOWN:
          this.lastTouchX=eventX;
          this.dragState=(!this.scroller.isFinished()?1:0);
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          this.dragState=0;
          break;
        case MotionEvent.ACTION_MOVE:
          int diff = (int)Math.abs(eventX - this.lastTouchX);
          if (diff > this.touchSlop)
            this.dragState = 1;
          break;
        }
        if (this.dragState != 0)
          status=true;
      }
    }
    return status;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event){
    int action=event.getAction();
    float eventX=event.getX();
    switch (action){
      default:
        break;
      // Falls through into ACTION_MOVE with lastTouchX equal to eventX, so the delta is 0 and a
      // down alone never scrolls.
      case MotionEvent.ACTION_DOWN:{
          if (!(this.scroller.isFinished()))
            this.scroller.abortAnimation();
          this.lastTouchX=eventX;
      }
      case MotionEvent.ACTION_MOVE:{
            //手机屏幕的滑动距离
            int deltaX = (int)(this.lastTouchX - eventX);
            //更新坐标
            this.lastTouchX = eventX;
            //仅允许在某个区间中左右移动
            if (((getScrollX() < 0) || (deltaX < 0)) && ((getScrollX() > -maxScrollX) || (deltaX > 0))){
                if (getScrollX() + deltaX >= 0){
                    scrollBy(-getScrollX(), 0);
                }else if (getScrollX() + deltaX <= -maxScrollX){
                    scrollBy(-getScrollX() - maxScrollX, 0);
                }else{
                    scrollBy(deltaX, 0);
                }
            }
            break;
        }

      case MotionEvent.ACTION_UP:
            // Animates only after a claimed drag that left the page partly open. Exactly 0 or
            // -maxScrollX needs no snap.
            if ((this.dragState==1)&&(getScrollX()<0)&&(getScrollX()>-maxScrollX))
              snapToEdge();
            this.dragState=0;
            break;
      case MotionEvent.ACTION_CANCEL:
            this.dragState=0;
            break;
      
    }
    return true;
  }

  /**
   * Snaps to whichever edge is nearer, using half of maxScrollX as the split. With maxScrollX 199
   * the split is -99, so scrollX -60 returns to 0 over 1200 ms, and scrollX -150 moves to -199
   * over 1010 ms.
   */
  public void snapToEdge(){
    //动画的最终目的地
    int finalX, deltaX;
    //在 MotionEvent.ACTION_UP之后根据滑动的距离进行动画的跳转
    if (getScrollX() > -maxScrollX / 2){
        finalX = -getScrollX();
        deltaX = -getScrollX();
    }else{
        finalX = -getScrollX() - maxScrollX;
        deltaX = -getScrollX() - maxScrollX;
    }

    this.scroller.startScroll(getScrollX(), 0, deltaX, 0, Math.abs((finalX - getScrollX()) * 10));
    invalidate();
  }

  /**
   * Each frame, the page takes the scroller's current position and posts another redraw until the
   * animation ends.
   */
  @Override
  public void computeScroll(){
    if (this.scroller.computeScrollOffset()){
        scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
        postInvalidate();
    }
    super.computeScroll();
  }
}
