/*
 * Mutable record for one block of a chapter, with a start-end range, an offset-length pair and an
 * arbitrary payload; -1 in any position field means not yet set.
 */
package com.nordelor.book.parse.data;

public class BlockInfo{
    public int chapterId = -1;// 章节ID
    public int start = -1;
    public int end = -1;
    /**
     * Defaults to 0, for which both isBlockA and isBlockB return false.
     */
    public int type;
    public int offset = -1;
    public int length = -1;
    public Object payload;

    public BlockInfo(){
        
    }
    
    public BlockInfo(int chapterId, int start, int end, int type, Object payload){
        this.chapterId = chapterId;
        this.start = start;
        this.end = end;
        this.type = type;
        this.payload = payload;
    }
    
    public void reset(){
        
    }

    // type 为 2 或 4
    public boolean isBlockA(){
        return (2 == this.type) || (4 == this.type);
    }
    
    // type 为 1 或 3
    public boolean isBlockB(){
        return (1 == this.type) || (3 == this.type);
    }
}
