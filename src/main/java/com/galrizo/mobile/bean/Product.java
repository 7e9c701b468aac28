/*
 * Holds one product SKU: ids, warehouse, naming and codes, price, stock, three string flags and a
 * Base64 extension blob. parseGoodsExt is the only logic here; it turns goodsExt into a GoodsExt
 * object on demand through JsonUtil. Many field names match OrderProductItem and RecordItem, so
 * values can be copied across by name.
 */
package com.galrizo.mobile.bean;

import com.galrizo.mobile.utils.JsonUtil;

/**
 * 商品 SKU, 金额单位为分
 */
public class Product {
    private String uid;//sku id
    private String sellerId;
    private String storeId;
    private String whId;
    private String whName;
    private String barcode;
    private String name;
    private String goodsId;
    private String categoryUid;
    private String unit;
    private String propertiesName;
    private String propertiesNameAttr;//多属性名称(盘点上传)
    private String mnemonicCode;
    /**
     * For example, 1999 means 19.99 in currency units.
     */
    private long sellPrice;//售价
    /**
     * A plain int that defaults to 0; nothing here stops it from going negative.
     */
    private int stock;
    /**
     * These three flags are strings, not booleans, and only "1" is named as the true case. Testing
     * with "1".equals(flag) stays false for null or any other value.
     */
    private String isWeigh;//"1" 称重商品
    private String isNegativeSale;//"1" 允许负库存销售
    private String isCashierBargain;//"1" 允许改价
    /**
     * Not decoded when set; parseGoodsExt decodes it each time it is called.
     */
    private String goodsExt;//Base64 的 GoodsExt json

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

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

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(String categoryUid) {
        this.categoryUid = categoryUid;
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

    public String getPropertiesNameAttr() {
        return propertiesNameAttr;
    }

    public void setPropertiesNameAttr(String propertiesNameAttr) {
        this.propertiesNameAttr = propertiesNameAttr;
    }

    public String getMnemonicCode() {
        return mnemonicCode;
    }

    public void setMnemonicCode(String mnemonicCode) {
        this.mnemonicCode = mnemonicCode;
    }

    public long getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(long sellPrice) {
        this.sellPrice = sellPrice;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getIsWeigh() {
        return isWeigh;
    }

    public void setIsWeigh(String isWeigh) {
        this.isWeigh = isWeigh;
    }

    public String getIsNegativeSale() {
        return isNegativeSale;
    }

    public void setIsNegativeSale(String isNegativeSale) {
        this.isNegativeSale = isNegativeSale;
    }

    public String getIsCashierBargain() {
        return isCashierBargain;
    }

    public void setIsCashierBargain(String isCashierBargain) {
        this.isCashierBargain = isCashierBargain;
    }

    public String getGoodsExt() {
        return goodsExt;
    }

    public void setGoodsExt(String goodsExt) {
        this.goodsExt = goodsExt;
    }

    /**
     * Decodes goodsExt afresh on every call with JsonUtil's parseBase64, reached through INSTANCE
     * because JsonUtil is a Kotlin object. Nothing is cached, so keep the result instead of
     * calling this repeatedly, and call again after setGoodsExt to see the new value.
     */
    public GoodsExt parseGoodsExt() {
        return JsonUtil.INSTANCE.parseBase64(goodsExt, GoodsExt.class);
    }
}
