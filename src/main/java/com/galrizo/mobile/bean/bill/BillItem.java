/*
 * Holds one line of a bill as a mutable bean: seller, warehouse and goods identifiers, the sales
 * guide, prices before and after discount, credit use, payment, cost, quantity, codes, unit and
 * refund figures. Apart from applyRefundNum and selected, every value is a String, so the caller
 * must parse a value before doing arithmetic with it. The String fields start as empty strings and
 * brand_ids as an empty ArrayList, so a new item returns no nulls until a setter stores one. Each
 * getter returns its field as is, and each setter overwrites it with no checks.
 */
package com.galrizo.mobile.bean.bill;

import java.util.ArrayList;
import java.util.List;

/**
 * Field and accessor names keep their underscores, so a field such as trade_type is read with
 * getTrade_type and written with setTrade_type.
 */
public class BillItem {
    /**
     * Because every String starts at "", callers can call length or equals on a fresh item without
     * a null check; passing null to a setter removes that guarantee for that field.
     */
    private String trade_type = "";
    private String goods_outer_oid = "";
    private String seller_id = "";
    private String wh_id = "";
    private String wh_name = "";
    private String goods_id = "";//商品spu编号
    private String sys_sku_id = "";//商品sku编号
    private String goods_name = "";
    private String guide_number = "";  //导购id
    private String guide_name = "";//导购
    /**
     * init_total_fee and total_fee pair a price before and after discount, as init_sale_price and
     * sale_price do per unit; nothing here keeps them consistent with num or total_disfee.
     */
    private String init_total_fee = "";//总价
    private String total_fee = "";//折后价/现价
    private String init_sale_price = "";//单价
    private String sale_price = "";//折后单价 /现成交价
    private String total_disfee = "";//折扣额
    private String credit_money = "";  //积分抵扣金额
    private String credit_consume = ""; //消耗积分额度
    private String payment = ""; //实付金额
    private String total_cost_price = "";  //成本
    private String cost_price = ""; //单个商品成本额
    /**
     * num is text, so a weighed quantity such as "1.25" fits as well as a whole count; parse it
     * before comparing it with applyRefundNum.
     */
    private String num = ""; //数量
    private String barcode = "";
    private String outer_id = ""; //商家编码
    /**
     * outer_idt is a separate field from outer_id and is stored and returned on its own; setting
     * one never changes the other.
     */
    private String outer_idt = "";
    private String mnemonic_code = "";//助记码
    private String unit = "";//单位
    private String unit_conversion_rate = "";//单位转换率
    private String properties_name = "";//多属性
    private String is_weigh = "";//是否称重
    private String gift_type = "";//1表示赠品
    private String brand_name = "";//品牌
    private String classify_name = "";//分类

    /**
     * refund_num and refund_fee are plain strings with no check against num or payment.
     */
    private String refund_num = "";
    private String refund_fee = "";
    /**
     * Starts as an empty list, so getBrand_ids never returns null on a new item; brand_name above
     * is a separate single string.
     */
    private List<String> brand_ids = new ArrayList<>();//品牌

    /**
     * A boolean rather than a string, false until setSelected(true) is called; nothing in this
     * class reads it.
     */
    private boolean selected = false;
    /**
     * applyRefundNum is a double, unlike refundable_num, so refundable_num must be parsed before a
     * request can be checked against it; for example, a request of 2.0 against "3" passes once "3"
     * becomes 3.0.
     */
    private double applyRefundNum = 0.00;//申请退货数量
    private String refundable_num = "";//可退货数量

    public String getTrade_type() { return trade_type; }

    public void setTrade_type(String trade_type) { this.trade_type = trade_type; }

    public String getGoods_outer_oid() { return goods_outer_oid; }

    public void setGoods_outer_oid(String goods_outer_oid) { this.goods_outer_oid = goods_outer_oid; }

    public String getSeller_id() { return seller_id; }

    public void setSeller_id(String seller_id) { this.seller_id = seller_id; }

    public String getWh_id() { return wh_id; }

    public void setWh_id(String wh_id) { this.wh_id = wh_id; }

    public String getWh_name() { return wh_name; }

    public void setWh_name(String wh_name) { this.wh_name = wh_name; }

    public String getGoods_id() { return goods_id; }

    public void setGoods_id(String goods_id) { this.goods_id = goods_id; }

    public String getSys_sku_id() { return sys_sku_id; }

    public void setSys_sku_id(String sys_sku_id) { this.sys_sku_id = sys_sku_id; }

    public String getGoods_name() { return goods_name; }

    public void setGoods_name(String goods_name) { this.goods_name = goods_name; }

    public String getGuide_number() { return guide_number; }

    public void setGuide_number(String guide_number) { this.guide_number = guide_number; }

    public String getGuide_name() { return guide_name; }

    public void setGuide_name(String guide_name) { this.guide_name = guide_name; }

    public String getInit_total_fee() { return init_total_fee; }

    public void setInit_total_fee(String init_total_fee) { this.init_total_fee = init_total_fee; }

    public String getGift_type() { return gift_type; }

    public void setGift_type(String gift_type) { this.gift_type = gift_type; }

    public String getTotal_fee() { return total_fee; }

    public void setTotal_fee(String total_fee) { this.total_fee = total_fee; }

    public String getInit_sale_price() { return init_sale_price; }

    public void setInit_sale_price(String init_sale_price) { this.init_sale_price = init_sale_price; }

    public String getSale_price() { return sale_price; }

    public void setSale_price(String sale_price) { this.sale_price = sale_price; }

    public String getTotal_disfee() { return total_disfee; }

    public void setTotal_disfee(String total_disfee) { this.total_disfee = total_disfee; }

    public String getCredit_money() { return credit_money; }

    public void setCredit_money(String credit_money) { this.credit_money = credit_money; }

    public String getCredit_consume() { return credit_consume; }

    public void setCredit_consume(String credit_consume) { this.credit_consume = credit_consume; }

    public String getPayment() { return payment; }

    public void setPayment(String payment) { this.payment = payment; }

    public String getTotal_cost_price() { return total_cost_price; }

    public void setTotal_cost_price(String total_cost_price) { this.total_cost_price = total_cost_price; }

    public String getCost_price() { return cost_price; }

    public void setCost_price(String cost_price) { this.cost_price = cost_price; }

    public String getNum() { return num; }

    public void setNum(String num) { this.num = num; }

    public String getBarcode() { return barcode; }

    public void setBarcode(String barcode) { this.barcode = barcode; }

    public String getOuter_id() { return outer_id; }

    public void setOuter_id(String outer_id) { this.outer_id = outer_id; }

    public String getOuter_idt() { return outer_idt; }

    public void setOuter_idt(String outer_idt) { this.outer_idt = outer_idt; }

    public String getMnemonic_code() { return mnemonic_code; }

    public void setMnemonic_code(String mnemonic_code) { this.mnemonic_code = mnemonic_code; }

    public String getUnit() { return unit; }

    public void setUnit(String unit) { this.unit = unit; }

    public String getUnit_conversion_rate() { return unit_conversion_rate; }

    public void setUnit_conversion_rate(String unit_conversion_rate) { this.unit_conversion_rate = unit_conversion_rate; }

    public String getProperties_name() { return properties_name; }

    public void setProperties_name(String properties_name) { this.properties_name = properties_name; }

    public String getIs_weigh() { return is_weigh; }

    public void setIs_weigh(String is_weigh) { this.is_weigh = is_weigh; }

    public String getBrand_name() { return brand_name; }

    public void setBrand_name(String brand_name) { this.brand_name = brand_name; }

    public String getClassify_name() { return classify_name; }

    public void setClassify_name(String classify_name) { this.classify_name = classify_name; }

    public String getRefund_num() { return refund_num; }

    public void setRefund_num(String refund_num) { this.refund_num = refund_num; }

    public String getRefund_fee() { return refund_fee; }

    public void setRefund_fee(String refund_fee) { this.refund_fee = refund_fee; }

    /**
     * Returns the stored list itself, so adding to the result changes this item's brand_ids.
     */
    public List<String> getBrand_ids() { return brand_ids; }

    /**
     * Stores the given reference without copying, so later changes to the caller's list show
     * through here; passing null makes getBrand_ids return null.
     */
    public void setBrand_ids(List<String> brand_ids) { this.brand_ids = brand_ids; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

    public double getApplyRefundNum() { return applyRefundNum; }

    /**
     * Accepts any double, including negative values or values above refundable_num; no range is
     * enforced here.
     */
    public void setApplyRefundNum(double applyRefundNum) { this.applyRefundNum = applyRefundNum; }

    public String getRefundable_num() { return refundable_num; }

    public void setRefundable_num(String refundable_num) { this.refundable_num = refundable_num; }
}
