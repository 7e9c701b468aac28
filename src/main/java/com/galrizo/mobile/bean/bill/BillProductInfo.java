/*
 * Wraps bill items as a list of groups, where each inner list of BillItem is one group; the outer
 * list is null until set.
 */
package com.galrizo.mobile.bean.bill;

import java.util.List;

public class BillProductInfo {

    /**
     * 商品分组列表
     */
    private List<List<BillItem>> billGroupedList;

    public List<List<BillItem>> getBillGroupedList() {
        return billGroupedList;
    }

    public void setBillGroupedList(List<List<BillItem>> billGroupedList) {
        this.billGroupedList = billGroupedList;
    }
}
