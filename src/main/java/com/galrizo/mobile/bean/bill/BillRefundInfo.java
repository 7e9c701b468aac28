/*
 * Carries the outcome of one refund. The total and its coupon, balance and gift card parts are
 * long counts of fen, while the coupon number, refund method, transaction and refund identifiers,
 * status and times are strings. Amounts default to 0 and strings to null until set, and each
 * accessor reads or writes a single field with no checks.
 */
package com.galrizo.mobile.bean.bill;

/**
 * Unlike RefundInfoResult, the amounts here are whole fen held in longs rather than text, so 1234
 * means 12.34 yuan and sums need no parsing.
 */
public class BillRefundInfo {
    /***退款总额 单位分***/
    private long refundFee;
    /***优惠券退款金额 单位分***/
    private long refundCouponsMoney;
    /***优惠券退款金券号***/
    private String refundCouponsNo;
    /***余额退款金额 单位分***/
    private long refundBalanceMoney;
    /***礼品卡退款金额 单位分***/
    private long refundGiftcardMoney;
    /***退款方式***/
    private String refundPayType;
    /***退款方式描述***/
    private String refundPayTypeDesc;
    /***交易号***/
    private String transactionId;
    /***交易状态***/
    private String tradeStatus;
    /***交易状态描述***/
    private String tradeStatusDesc;
    /***支付系统退款号***/
    private String refundId;
    /***提交时间***/
    private String submitTime;
    /***退款完成时间***/
    private String refundTime;
    /***退款方式简称***/
    private String refundPayTypeAbbr;

    public long getRefundFee() {
        return refundFee;
    }

    /**
     * Accepts any long; nothing here checks that the total equals refundCouponsMoney plus
     * refundBalanceMoney plus refundGiftcardMoney, e.g. 500 + 300 + 200 for a total of 1000.
     */
    public void setRefundFee(long refundFee) {
        this.refundFee = refundFee;
    }

    public long getRefundCouponsMoney() {
        return refundCouponsMoney;
    }

    public void setRefundCouponsMoney(long refundCouponsMoney) {
        this.refundCouponsMoney = refundCouponsMoney;
    }

    public String getRefundCouponsNo() {
        return refundCouponsNo;
    }

    /**
     * The coupon number is kept apart from the coupon amount, so a non-zero refundCouponsMoney
     * with a null number is not rejected here.
     */
    public void setRefundCouponsNo(String refundCouponsNo) {
        this.refundCouponsNo = refundCouponsNo;
    }

    public long getRefundBalanceMoney() {
        return refundBalanceMoney;
    }

    public void setRefundBalanceMoney(long refundBalanceMoney) {
        this.refundBalanceMoney = refundBalanceMoney;
    }

    public long getRefundGiftcardMoney() {
        return refundGiftcardMoney;
    }

    public void setRefundGiftcardMoney(long refundGiftcardMoney) {
        this.refundGiftcardMoney = refundGiftcardMoney;
    }

    public String getRefundPayType() {
        return refundPayType;
    }

    /**
     * refundPayType, refundPayTypeDesc and refundPayTypeAbbr are three independent strings;
     * setting one leaves the others unchanged.
     */
    public void setRefundPayType(String refundPayType) {
        this.refundPayType = refundPayType;
    }

    public String getRefundPayTypeDesc() {
        return refundPayTypeDesc;
    }

    public void setRefundPayTypeDesc(String refundPayTypeDesc) {
        this.refundPayTypeDesc = refundPayTypeDesc;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public String getTradeStatusDesc() {
        return tradeStatusDesc;
    }

    public void setTradeStatusDesc(String tradeStatusDesc) {
        this.tradeStatusDesc = tradeStatusDesc;
    }

    public String getRefundId() {
        return refundId;
    }

    public void setRefundId(String refundId) {
        this.refundId = refundId;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    /**
     * Times are free-form strings that are neither parsed nor checked, so keeping submitTime
     * before refundTime is up to the caller.
     */
    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public String getRefundPayTypeAbbr() {
        return refundPayTypeAbbr;
    }

    public void setRefundPayTypeAbbr(String refundPayTypeAbbr) {
        this.refundPayTypeAbbr = refundPayTypeAbbr;
    }
}
