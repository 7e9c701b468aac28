/*
 * Models a goods sales statistics response: the product name and code, a store count, the total
 * quantity and total payment, and a list of per-store rows. The list is bound to the JSON key
 * salewhse for both fastjson and Gson, while the other fields rely on default name mapping.
 */
package com.galrizo.mobile.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrdStockSaleResponse {

    /**
     * goods_name	货品名称
     * outer_idt	货品代码
     * count_num	销售的门店数
     * total_num	汇总销售数量
     * total_payment	汇总金额
     * salewhse	数据
     * store_name	门店/仓库名称
     * num	销量
     * payment	金额
     * count_num	在销门店数
     */
    private String goods_name;
    private String outer_idt;
    private int count_num;
    private int total_num;
    private long total_payment;
    /**
     * Both annotations are needed so that whichever of the two parsers reads the response fills
     * this list from the key salewhse; a parser without its annotation would look for a key named
     * dataList instead.
     */
    @JSONField(name = "salewhse")
    @SerializedName(value = "salewhse")
    private List<Data> dataList;

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getOuter_idt() {
        return outer_idt;
    }

    public void setOuter_idt(String outer_idt) {
        this.outer_idt = outer_idt;
    }

    public int getCount_num() {
        return count_num;
    }

    public void setCount_num(int count_num) {
        this.count_num = count_num;
    }

    public List<Data> getDataList() {
        return dataList;
    }

    public void setDataList(List<Data> dataList) {
        this.dataList = dataList;
    }

    public int getTotal_num() {
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public long getTotal_payment() {
        return total_payment;
    }

    public void setTotal_payment(long total_payment) {
        this.total_payment = total_payment;
    }

    /**
     * One store or warehouse row of the salewhse list, with its name, sales quantity, payment and
     * a count_num of its own.
     */
    public static class Data {

        public String store_name;
        public int num;
        public long payment;
        public int count_num;
    }
}
