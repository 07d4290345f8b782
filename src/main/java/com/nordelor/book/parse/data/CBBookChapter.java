/*
 * Serializable chapter record holding book and chapter ids, its BlockInfo blocks, and the block
 * index and in-block offset to display, both -1 until chosen.
 */
package com.nordelor.book.parse.data;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class CBBookChapter implements Serializable{
  public int m_bookId;// 书籍ID
  public int m_chapterId;// 章节ID
  public List<BlockInfo> m_items = new LinkedList<BlockInfo>();// 书籍内容集合
  public int m_showItemIndex = -1;// 要显示的item的序号
  public int m_showStart = -1;// 要在item中的显示位置 item中偏移量
}
