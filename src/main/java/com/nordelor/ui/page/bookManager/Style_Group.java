/*
 * Root layout of the manager screen; it holds the page and the pinyin navigation. While
 * Page_bookManager.intercepting is true, it takes over every touch. Moves reposition
 * MovingIconWindow and update the hovered group. ACTION_UP ends the drag, dismisses the window and
 * drops the selection on the hovered group. bindViews must run before any drag, because endDrag
 * uses bookManager.
 */
package com.nordelor.ui.page.bookManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.page.bookcase.PinYinNav;

//主类，整个书籍管理页面（分组列表，管理界面，字母导航）
public class Style_Group
  extends RelativeLayout
{
  private float lastTouchX;
  public Page_bookManager bookManager;
  public PinYinNav pinYinNav;
  private float lastTouchY;

  public Style_Group(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  /**
   * The page is initialised before pinYinNav is looked up.
   */
  public void bindViews(){
    bookManager=(Page_bookManager)findViewById(R.id.page_bookmanage);
    bookManager.init(this);
    pinYinNav=(PinYinNav)findViewById(R.id.pinYinNav);
  }

  /**
   * Clears intercepting first so that later events go back to the child views, then drops the
   * selection on the hovered group.
   */
  public void endDrag(){
    Page_bookManager.intercepting = false;
    releaseDragController();
    this.bookManager.dropHover();
    this.bookManager.groupListView.refreshView();
  }
  
  public void releaseDragController(){
    if (MovingIconWindow.getInstance(MyBookActivity.getInstance()).isShowing())
      MovingIconWindow.getInstance(MyBookActivity.getInstance()).dismiss();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event){
    int action=event.getAction();
    float x=event.getX(); 
    float y=event.getY();
    switch (action){
      default:
        break;
      case MotionEvent.ACTION_DOWN:    
            // Resets the hover at the start of every gesture so that a stale row from an earlier
            // drag is never dropped on.
            Page_bookManager.hoverIndex = -1;
            this.lastTouchX=x;
            this.lastTouchY=y;
            break;
    }
    return Page_bookManager.intercepting;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event){
    int action=event.getAction();
    float x=event.getX(); 
    float y=event.getY();
    switch (action){
      default:
        break;
      case MotionEvent.ACTION_DOWN:
            Page_bookManager.hoverIndex = -1;
            this.lastTouchX=x;
            this.lastTouchY=y;
            break;
      case MotionEvent.ACTION_UP:  
            if (Page_bookManager.intercepting)
              endDrag();
            break;
      case MotionEvent.ACTION_MOVE:{
            this.lastTouchX=x;
            this.lastTouchY=y;
            
            if (Page_bookManager.intercepting){
              MovingIconWindow.getInstance(MyBookActivity.getInstance()).updatePosition((int)x, (int)y);
              this.bookManager.updateHover((int)x, (int)y);
            }
            break;
          }
    }
    return true;
  }

  /**
   * Recycling the page also clears the shared static drawables.
   */
  public void releaseViews(){
    if (this.bookManager != null){
      this.bookManager.recycle();
      this.bookManager = null;
    }

  }
}
