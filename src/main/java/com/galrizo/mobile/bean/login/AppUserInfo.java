/*
 * Holds a user's seller, staff and store ids and the seller name as strings, each null until set.
 */
package com.galrizo.mobile.bean.login;

public class AppUserInfo {
    private String sellerId;
    /**
     * RecordTask and LoginInfo also carry a staffId string under the same name.
     */
    private String staffId;
    private String storeId;
    private String sellerName;

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }
}
