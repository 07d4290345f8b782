/*
 * Named, ordered group of ContentItem entries in a linked list; addItem appends, and clear empties
 * the list but keeps id, name, path and order.
 */
package com.nordelor.book.parse.data;

import java.util.LinkedList;
import java.util.List;

public class ItemGroup{
    public int id; // id
    public String name; // 名称
    public String path; // 路径
    public int order; // 顺序
    /**
     * Raw List, so only addItem checks the element type.
     */
    public List items = new LinkedList(); // item集合
    
    public ItemGroup(){
        
    }

    public ItemGroup(int id, String name, String path, int order){
        this.id = id;
        this.name = name;
        this.path = path;
        this.order = order;
    }

    public void addItem(ContentItem item){
        items.add(item);
    }
    
    public void clear(){
        items.clear();
    }
}
