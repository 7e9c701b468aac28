/*
 * Carries the payment details of one order as strings: pay order and transaction ids, total and
 * paid amounts, payment type and status (each with a second abbr field), pay time and a brand id.
 * Every field is null until set, and each accessor reads or writes one field with no checks.
 */
package com.galrizo.mobile.bean.bill;

public class PayInfoResult {
    private String pay_order_id;
    private String transaction_id;
    /**
     * total_fee and payment_fee are text with no rule linking them; any discount between them is
     * not computed here.
     */
    private String total_fee;       // 总金额
    private String payment_fee; // 实付金额
    private String payment_type;    // 支付类型
    private String payment_type_abbr;  // 支付类型
    private String pay_status;      // 支付状态
    /**
     * pay_status and pay_status_abbr are independent, so setting the status does not update its
     * abbr; the same holds for payment_type and payment_type_abbr.
     */
    private String pay_status_abbr;//        支付状态
    private String pay_time;        // 支付时间
    /**
     * brand_id is a single string here, unlike the brand id lists in BillItem and Goods.
     */
    private String brand_id;        // 品牌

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

    public String getPayment_fee() {
        return payment_fee;
    }

    public void setPayment_fee(String payment_fee) {
        this.payment_fee = payment_fee;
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

    public String getPay_time() { return pay_time; }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }
}
