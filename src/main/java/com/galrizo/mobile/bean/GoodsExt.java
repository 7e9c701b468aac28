/*
 * Carries a goods item's color, size, identifiers and brand type as strings that start empty
 * rather than null. desc() joins the color and size descriptions into one display label and uses
 * isNotEmpty to drop blank or literal "null" values. isJoinManage() tests the brand type.
 */
package com.galrizo.mobile.bean;

import android.text.TextUtils;

public class GoodsExt {
    //货品颜色id
    private String color_id = "";
    //货品颜色描述
    private String color_desc = "";
    //货品尺码id
    private String size_id = "";
    //货品尺码描述
    private String size_desc = "";
    //货品id
    private String goods_id = "";
    //货品外部编码
    private String outer_id = "";
    //货品助记码
    private String mnemonic_code = "";
    //货品品牌类型
    private String brand_type = "";

    /**
     * Appends the color description, then a space and the size description, skipping each part
     * isNotEmpty rejects. For example, color "Red" and size "XL" give "Red XL", a blank color with
     * size "XL" gives " XL" with a leading space, and both rejected gives an empty string.
     */
    public String desc() {
        String desc = "";
        if (isNotEmpty(color_desc)) {
            desc += color_desc;
        }
        if (isNotEmpty(size_desc)) {
            desc += " " + size_desc;
        }
        return desc;
    }

    /**
     * Rejects null, empty and whitespace-only strings and the text "null" in any letter case; the
     * null check has to come first because trim() and equalsIgnoreCase() are then called on str.
     */
    private boolean isNotEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if (TextUtils.isEmpty(str.trim())) {
            return false;
        }
        if (str.equalsIgnoreCase("null")) {
            return false;
        }
        return true;
    }

    public String getColor_id() {
        return color_id;
    }

    public void setColor_id(String color_id) {
        this.color_id = color_id;
    }

    public String getColor_desc() {
        return color_desc;
    }

    public void setColor_desc(String color_desc) {
        this.color_desc = color_desc;
    }

    public String getSize_id() {
        return size_id;
    }

    public void setSize_id(String size_id) {
        this.size_id = size_id;
    }

    public String getSize_desc() {
        return size_desc;
    }

    public void setSize_desc(String size_desc) {
        this.size_desc = size_desc;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getOuter_id() {
        return outer_id;
    }

    public void setOuter_id(String outer_id) {
        this.outer_id = outer_id;
    }

    public String getMnemonic_code() {
        return mnemonic_code;
    }

    public void setMnemonic_code(String mnemonic_code) {
        this.mnemonic_code = mnemonic_code;
    }

    public String getBrand_type() {
        return brand_type;
    }

    public void setBrand_type(String brand_type) {
        this.brand_type = brand_type;
    }

    /**
     * The comparison ignores case, so "JOINMANAGE" also matches; a null brand type returns false
     * instead of throwing.
     */
    public boolean isJoinManage() {
        if (brand_type==null){
            return false;
        }
        return brand_type.equalsIgnoreCase("joinManage");
    }
}
