/*
 * Groups one SPU's summary (name, mnemonic code, price, stock and sale status) with the list of
 * its SKU Product objects.
 */
package com.galrizo.mobile.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品 SPU 及其 SKU 列表
 */
public class ProductSpu {
    private String name;
    private String mnemonicCode;
    private long sellPrice;
    private int stock;
    /**
     * A string in which only "1" is named as on sale, so test it with "1".equals(status).
     */
    private String status;//"1" 在售
    /**
     * Starts as an empty list, so a fresh object never returns null here. However, setSku stores
     * any reference, null included, and getSku hands out the live list, so edits made through it
     * change this object.
     */
    private List<Product> sku = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Product> getSku() {
        return sku;
    }

    public void setSku(List<Product> sku) {
        this.sku = sku;
    }
}
