/*
 * Describes one goods entry of a bill: seller, warehouse, identifiers, name and unit, prices
 * before and after discount, quantity, discount and refund figures, grouping and gift markers, and
 * a nested DiscountMsg. Amounts and quantities are strings, so callers parse them before doing
 * arithmetic. Most fields are null until set; brandIds starts as an empty list, and isWeigh and
 * num1 start as empty strings. Each accessor reads or writes one field with no checks.
 */
package com.galrizo.mobile.bean.bill;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike BillItem, names here are camelCase, yet refundable_num keeps its underscore and is read
 * through getRefundable_num.
 */
public class Goods {
    private String sellerId;// 所属经销商
    /**
     * whId holds digits as text, so compare it as a string or parse it first; "10" sorts before
     * "9" as a string but after it as a number.
     */
    private String whId;//所属仓库（数字字符串）
    private String whName;
    /**
     * uid and uidPrikey are two separate strings with their own accessors; neither is derived from
     * the other here.
     */
    private String uid;
    private String uidPrikey;
    private String barcode;//商品编码
    private String name;//商品名称
    private String unit;//单位
    private String propertiesName;//多属性名称
    private String initTotalFee;//总价
    private String totalFee;//折后价/现价
    private String payment;//实际支付
    private String sellPrice;//单价
    private String customerPrice;//折后单价 /现成交价
    /**
     * num and num1 are separate fields: num1 starts as "" and the field comment ties it to weighed
     * goods, while num starts null.
     */
    private String num;//数量
    private String countDisFee;//折扣总额
    private String actDisfee;//活动折扣金额
    private String discountFee;//折扣金额
    private String discountRate;//折扣率
    private String refundFee;//退款金额
    private String refundNum;//退货数量
    private String refundable_num;//可退货数量
    /**
     * Null until setDiscountMsg is called, so check the result of getDiscountMsg for null before
     * reading from it.
     */
    private DiscountMsg discountMsg;//折扣信息
    /**
     * groupKey is a plain string, and this class does no grouping; items are grouped only where
     * callers compare keys with equals.
     */
    private String groupKey;//分组标识，以matchRuleId为key按组显示商品
    private String giftType;//单品赠送阶梯标识
    /**
     * giftScene and giftType are independent strings; nothing here checks that a scene of '5'
     * comes with a gift type.
     */
    private String giftScene;//赠送场景 type = '5':单品赠送
    private String goodsExt;//扩展字段
    private String guideNumber;//导购id
    /**
     * Starts empty, so getBrandIds returns a list on a new object; setBrandIds replaces it with
     * the caller's reference, which may be null.
     */
    private List<String> brandIds = new ArrayList<>();
    private String mnemonicCode;//助记码
    private String propertiesNameDesc;//多属性名称  描述
    /**
     * isWeigh and num1 start as "" rather than null, unlike the fields above them, so checks on
     * them should test for an empty string as well.
     */
    private String isWeigh = "";//是否称重
    private String num1 = "";//称重商品使用（即数量属性修改的数值）

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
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

    public String getUidPrikey() {
        return uidPrikey;
    }

    public void setUidPrikey(String uidPrikey) {
        this.uidPrikey = uidPrikey;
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

    public String getInitTotalFee() {
        return initTotalFee;
    }

    public void setInitTotalFee(String initTotalFee) {
        this.initTotalFee = initTotalFee;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(String sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(String customerPrice) {
        this.customerPrice = customerPrice;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getCountDisFee() {
        return countDisFee;
    }

    public void setCountDisFee(String countDisFee) {
        this.countDisFee = countDisFee;
    }

    public String getActDisfee() {
        return actDisfee;
    }

    public void setActDisfee(String actDisfee) {
        this.actDisfee = actDisfee;
    }

    public String getDiscountFee() {
        return discountFee;
    }

    public void setDiscountFee(String discountFee) {
        this.discountFee = discountFee;
    }

    public String getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(String discountRate) {
        this.discountRate = discountRate;
    }

    /**
     * Returns the same DiscountMsg instance held here, so setters called on it change this item's
     * discount data.
     */
    public DiscountMsg getDiscountMsg() {
        return discountMsg;
    }

    public void setDiscountMsg(DiscountMsg discountMsg) {
        this.discountMsg = discountMsg;
    }

    public String getRefundFee() {
        return refundFee;
    }

    public void setRefundFee(String refundFee) {
        this.refundFee = refundFee;
    }

    public String getRefundNum() {
        return refundNum;
    }

    public void setRefundNum(String refundNum) {
        this.refundNum = refundNum;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getGiftType() {
        return giftType;
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    public String getGiftScene() {
        return giftScene;
    }

    public void setGiftScene(String giftScene) {
        this.giftScene = giftScene;
    }

    public String getGuideNumber() {
        return guideNumber;
    }

    public void setGuideNumber(String guideNumber) {
        this.guideNumber = guideNumber;
    }

    public String getRefundable_num() {
        return refundable_num;
    }

    public void setRefundable_num(String refundable_num) {
        this.refundable_num = refundable_num;
    }

    public String getGoodsExt() {
        return goodsExt;
    }

    public void setGoodsExt(String goodsExt) {
        this.goodsExt = goodsExt;
    }

    /**
     * Returns the live list, so adding to it changes this object's brandIds.
     */
    public List<String> getBrandIds() {
        return brandIds;
    }

    public String getMnemonicCode() {
        return mnemonicCode;
    }

    public void setMnemonicCode(String mnemonicCode) {
        this.mnemonicCode = mnemonicCode;
    }

    /**
     * Stores the reference without copying, so later changes to the caller's list show through
     * getBrandIds.
     */
    public void setBrandIds(List<String> brandIds) {
        this.brandIds = brandIds;
    }

    public String getPropertiesNameDesc() {
        return propertiesNameDesc;
    }

    public void setPropertiesNameDesc(String propertiesNameDesc) {
        this.propertiesNameDesc = propertiesNameDesc;
    }

    public String getIsWeigh() {
        return isWeigh;
    }

    public void setIsWeigh(String isWeigh) {
        this.isWeigh = isWeigh;
    }

    public String getNum1() {
        return num1;
    }

    public void setNum1(String num1) {
        this.num1 = num1;
    }
}
