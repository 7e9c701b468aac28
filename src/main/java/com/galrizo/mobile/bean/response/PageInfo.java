/*
 * Holds paging metadata from a list reply: the item count, the current page index and the total
 * pages, each 0 until set.
 */
package com.galrizo.mobile.bean.response;

public class PageInfo {
    private int count;
    private int pageindex;
    private int totalpage;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPageindex() {
        return pageindex;
    }

    public void setPageindex(int pageindex) {
        this.pageindex = pageindex;
    }

    public int getTotalpage() {
        return totalpage;
    }

    public void setTotalpage(int totalpage) {
        this.totalpage = totalpage;
    }
}
