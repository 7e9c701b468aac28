/*
 * Holds one page of order query results: paging data under the JSON key "page" and a list of Bill
 * under "list". The fastjson and Gson annotations name the same keys, so both libraries map the
 * same JSON.
 */
package com.galrizo.mobile.bean.bill;

import com.alibaba.fastjson.annotation.JSONField;
import com.galrizo.mobile.bean.response.PageInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderQueryResult {

    @JSONField(name = "page")
    @SerializedName("page")
    private PageInfo pageInfo = new PageInfo();

    /**
     * Both fields start non-null, so the getters return an empty PageInfo or an empty list until
     * values are set.
     */
    @JSONField(name = "list")
    @SerializedName("list")
    private List<Bill> orderList = new ArrayList<>();

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public List<Bill> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<Bill> orderList) {
        this.orderList = orderList;
    }
}
