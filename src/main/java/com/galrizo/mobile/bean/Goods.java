/*
 * Holds one sales-ranking row as plain data, with direct getters and setters and no checks. The
 * snake_case field names double as serialized keys under field-based mappers such as Gson, so
 * renaming a field changes the key it reads.
 */
package com.galrizo.mobile.bean;

/**
 * 销售排行的一行 (商品/品牌/门店)
 */
public class Goods {
    /**
     * The goods, brand and store id and name fields share one class; any group the data does not
     * fill stays null.
     */
    private String goods_name;//货品名称
    private String properties_name;
    private String outer_idt;//货品代码
    private String barcode;
    private String goods_id;
    private String brand_id;
    private String brand_name;
    private String store_id;
    private String store_name;
    /**
     * num and count_num are boxed Integer, so they are null when absent, and auto-unboxing a null
     * into int throws NullPointerException.
     */
    private Integer num;//销量
    private Integer count_num;//库存/门店数
    /**
     * A boxed Long in cents, so 12345 means 123.45. It may also be null and must be null-checked
     * before unboxing it or dividing it by 100.
     */
    private Long total_payment;//金额(分)

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getProperties_name() {
        return properties_name;
    }

    public void setProperties_name(String properties_name) {
        this.properties_name = properties_name;
    }

    public String getOuter_idt() {
        return outer_idt;
    }

    public void setOuter_idt(String outer_idt) {
        this.outer_idt = outer_idt;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Integer getCount_num() {
        return count_num;
    }

    public void setCount_num(Integer count_num) {
        this.count_num = count_num;
    }

    public Long getTotal_payment() {
        return total_payment;
    }

    public void setTotal_payment(Long total_payment) {
        this.total_payment = total_payment;
    }
}
