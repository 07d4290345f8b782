/*
 * Named, ordered group of TextItem entries in an array list that callers grow with addItem and
 * shrink with removeAt or clear.
 */
package com.nordelor.book.parse.data;

import java.util.ArrayList;
import java.util.List;

public class TextGroup{
    public int id; // 当前分组的ID
    public String name; // 分组名称
    public String path; // 分组路径
    public int order; // 分组顺序号
    public List items = new ArrayList(); // list<TextItem> item集合
    
    public TextGroup(){
        
    }

    public TextGroup(int id, String name, String path, int order){
        this.id = id;
        this.name = name;
        this.path = path;
        this.order = order;
    }

    public void addItem(TextItem item){
        this.items.add(item);
    }
    
    public void removeAt(int index){
        // The int overload of remove is chosen, so later items shift down one place, and an index
        // outside 0 to size-1 throws IndexOutOfBoundsException.
        this.items.remove(index);
    }
    
    public void clear(){
        this.items.clear();
    }
}
