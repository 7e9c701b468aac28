/*
 * Carries the query for a paged order list: page and page size, store, a start and end time, a
 * search type with its text, and an order status filter. All are plain fields, and nothing checks
 * the page, the time range or the pairing of type and text.
 */
package com.galrizo.mobile.bean.request;

public class GetOrderListRequest {
    /**
     * page and page_size both start at 0. Set them before sending, since nothing here supplies a
     * first page or a size.
     */
    private int page;
    private int page_size;
    private String storeId;
    private long start_time;
    private long end_time;
    /**
     * A new request holds 0, the order-number case, not -1, so set -1 explicitly when no search
     * type applies.
     */
    private int queryType;//0 订单号 1 手机号码 2 会员卡号 3 商品条码, -1 未选
    private String queryText;
    private String orderStatus;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }
}
