/*
 * Two paging flags, hasNext and remain, with plain accessors; both read false until set.
 */
package com.weltatra.yizhiliao.entity;

public class Page {
    
    private boolean hasNext;
    
    private boolean remain;

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setRemain(boolean remain) {
        this.remain = remain;
    }

    public boolean isRemain() {
        return remain;
    }
}
