/*
 * Describes one product line of a submitted order: store and warehouse ids, product identity,
 * quantity, list and deal unit prices, discount, sale type and guide. Most field names match
 * Product. A line can therefore be filled from a product by copying those values, then setting
 * sysSkuId, num, customerPrice, discountRate, saleType and guideNumber. Renaming a field changes
 * its serialized key.
 */
package com.galrizo.mobile.bean;

/**
 * 开单提交的商品行 (Gson 序列化后 Base64 上传)
 */
public class OrderProductItem {
    private String sellerId;
    private String storeId;
    private String whId;
    private String whName;
    private String uid;
    private String goodsId;
    private String sysSkuId;
    private String barcode;
    /**
     * An int quantity that defaults to 0, so a line built without setNum carries zero pieces.
     */
    private int num;
    private String categoryUid;
    private String name;
    private String unit;
    private String propertiesName;
    private long sellPrice;//单价(分)
    /**
     * Kept apart from sellPrice, so the list price survives a price change. For example, sellPrice
     * 1000 and customerPrice 800 mean 10.00 listed and 8.00 charged per unit.
     */
    private long customerPrice;//成交单价(分)
    /**
     * A string, not a number; nothing here derives it from the two prices, so it holds whatever
     * the caller writes.
     */
    private String discountRate;//折扣率
    /**
     * Defaults to 0, the original-price case. After customerPrice is changed, saleType still reads
     * 0 unless it is set to 1.
     */
    private int saleType;//0 原价 1 改价
    private String guideNumber;//导购id

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getWhId() {
        return whId;
    }

    public void setWhId(String whId) {
        this.whId = whId;
    }

    public String getWhName() {
        return whName;
    }

    public void setWhName(String whName) {
        this.whName = whName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getSysSkuId() {
        return sysSkuId;
    }

    public void setSysSkuId(String sysSkuId) {
        this.sysSkuId = sysSkuId;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(String categoryUid) {
        this.categoryUid = categoryUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPropertiesName() {
        return propertiesName;
    }

    public void setPropertiesName(String propertiesName) {
        this.propertiesName = propertiesName;
    }

    public long getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(long sellPrice) {
        this.sellPrice = sellPrice;
    }

    public long getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(long customerPrice) {
        this.customerPrice = customerPrice;
    }

    public String getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(String discountRate) {
        this.discountRate = discountRate;
    }

    public int getSaleType() {
        return saleType;
    }

    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public String getGuideNumber() {
        return guideNumber;
    }

    public void setGuideNumber(String guideNumber) {
        this.guideNumber = guideNumber;
    }
}
