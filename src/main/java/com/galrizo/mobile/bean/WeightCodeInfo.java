/*
 * Holds the fields parsed out of a weighing barcode: goods code, amount, unit price, weight and
 * check code. Every field starts as an empty string or zero, so a getter returns null only after a
 * setter has stored null.
 */
package com.galrizo.mobile.bean;

/**
 * 称重码解析后的信息
 */
public class WeightCodeInfo {
    //商品编码
    private String goodsCode = "";
    //金额
    private long amount = 0;
    //单价
    private long price = 0;
    //重量
    private double weight = 0;
    //校验码
    private String verifyCode = "";

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    /**
     * Weight is the only fractional field; amount and price are whole longs.
     */
    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
}
