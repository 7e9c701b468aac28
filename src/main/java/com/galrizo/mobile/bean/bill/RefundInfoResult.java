/*
 * Carries the result of one refund as strings: pay order and transaction ids, total and refund
 * amounts, payment type and status (each with an abbr field), submit and refund times, and the
 * refund id. All fields are null until set, and the accessors assign and return values with no
 * checks.
 */
package com.galrizo.mobile.bean.bill;

/**
 * Amounts here are text, unlike BillRefundInfo, which keeps refund amounts as long fen, so moving
 * values between the two needs parsing.
 */
public class RefundInfoResult {
    private String pay_order_id;     // 支付订单号
    private String transaction_id;    //   流水号
    private String total_fee;       // 总金额
    /**
     * refund_fee is not checked against total_fee, so a refund larger than the total is stored as
     * given.
     */
    private String refund_fee; // 退款金额
    private String payment_type;    // 支付类型
    private String payment_type_abbr;   //支付类型
    private String pay_status;      // 支付状态
    private String pay_status_abbr;    // 支付状态说明
    /**
     * submit_time and refund_time are free-form strings; no parsing or ordering is enforced here.
     */
    private String submit_time;//退款申请时间
    private String refund_time;//退款时间
    /**
     * refund_id is separate from pay_order_id and transaction_id, and none of the three is derived
     * from another.
     */
    private String refund_id;//退款单号

    public String getPay_order_id() {
        return pay_order_id;
    }

    public void setPay_order_id(String pay_order_id) {
        this.pay_order_id = pay_order_id;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getRefund_fee() {
        return refund_fee;
    }

    public void setRefund_fee(String refund_fee) {
        this.refund_fee = refund_fee;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getPayment_type_abbr() {
        return payment_type_abbr;
    }

    public void setPayment_type_abbr(String payment_type_abbr) {
        this.payment_type_abbr = payment_type_abbr;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getPay_status_abbr() {
        return pay_status_abbr;
    }

    public void setPay_status_abbr(String pay_status_abbr) {
        this.pay_status_abbr = pay_status_abbr;
    }

    public String getSubmit_time() {
        return submit_time;
    }

    public void setSubmit_time(String submit_time) {
        this.submit_time = submit_time;
    }

    public String getRefund_time() {
        return refund_time;
    }

    public void setRefund_time(String refund_time) {
        this.refund_time = refund_time;
    }

    public String getRefund_id() {
        return refund_id;
    }

    public void setRefund_id(String refund_id) {
        this.refund_id = refund_id;
    }
}
