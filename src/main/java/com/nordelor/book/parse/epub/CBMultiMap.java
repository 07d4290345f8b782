/*
 * Maps each key to a linked list of its values, so one key can hold many values, duplicates
 * included; put appends to the key's list or creates it on first use.
 */
package com.nordelor.book.parse.epub;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CBMultiMap implements Serializable{
    private Map map = new HashMap();

    public void put(Object key, Object value){
        List list = get(key);
        if (null != list){
          list.add(value);
        } else{
          list = new LinkedList();
          list.add(value);
          this.map.put(key, list);
        }
      }

    public List get(Object key){
        // Returns null for an unknown key, otherwise the stored list itself, so changes made to it
        // show in the map.
        return (List)this.map.get(key);
    }
    
    public void clear(){
        this.map.clear();
    }
}
