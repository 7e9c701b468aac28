/*
 * Holds one product search hit as plain strings: barcode, goods id, name, specification, unit, two
 * outer codes and mnemonic code, with no checks. Every field has a same-named field in RecordItem,
 * so a hit can fill a counted item by name before quantity, price and SKU id are added.
 */
package com.galrizo.mobile.bean;

public class SearchPrdBean {
    private String barcode;
    private String goodsId;
    private String name;
    private String propertiesName;
    private String unit;
    /**
     * outerId and outerIdt are distinct values. Goods carries only an outer_idt, so keep the two
     * apart when mapping between these types.
     */
    private String outerId;
    private String outerIdt;
    private String mnemonicCode;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPropertiesName() {
        return propertiesName;
    }

    public void setPropertiesName(String propertiesName) {
        this.propertiesName = propertiesName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getOuterId() {
        return outerId;
    }

    public void setOuterId(String outerId) {
        this.outerId = outerId;
    }

    public String getOuterIdt() {
        return outerIdt;
    }

    public void setOuterIdt(String outerIdt) {
        this.outerIdt = outerIdt;
    }

    public String getMnemonicCode() {
        return mnemonicCode;
    }

    public void setMnemonicCode(String mnemonicCode) {
        this.mnemonicCode = mnemonicCode;
    }
}
