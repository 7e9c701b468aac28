/*
 * Holds the filters of a sales data query: trade, group and sort types, sort direction, store and
 * brand IDs, and a start and end time. Until a setter is called, each numeric field reads as -1
 * and each ID reads as null. The setters store any value without checks, so a range whose start is
 * after its end passes through unchanged.
 */
package com.galrizo.mobile.bean;

public class SalesDataRequest {
    //交易类型
    private int trade_type = -1;
    //分组类型
    private int group_type = -1;
    //排序类型
    private int sort_type = -1;
    //排序方式
    private int sort_sing = -1;
    //门店ID
    private String store_id;
    //品牌ID
    private String brand_id;
    //销售开始时间
    private long start_time = -1;
    //销售结束时间
    private long end_time = -1;

    public int getTrade_type() {
        return trade_type;
    }

    public void setTrade_type(int trade_type) {
        this.trade_type = trade_type;
    }

    public int getGroup_type() {
        return group_type;
    }

    public void setGroup_type(int group_type) {
        this.group_type = group_type;
    }

    public int getSort_type() {
        return sort_type;
    }

    public void setSort_type(int sort_type) {
        this.sort_type = sort_type;
    }

    public int getSort_sing() {
        return sort_sing;
    }

    public void setSort_sing(int sort_sing) {
        this.sort_sing = sort_sing;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public long getStart_time() {
        return start_time;
    }

    /**
     * Passing -1 here makes the value indistinguishable from the default a fresh object already
     * holds.
     */
    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }
}
