/*
 * Groups the discount figures of an order: total and per-activity discount, full-reduction,
 * coupon, credit and balance deductions, amount paid, discount amount and discount rate. All are
 * strings that stay null until set. Goods holds one of these per item through its discountMsg
 * field.
 */
package com.galrizo.mobile.bean.bill;

public class DiscountMsg {
    /******---------------------订单折扣信息------------------------******/

    private String total_act_disfee;
    private String full_reduced;//满减金额
    private String act_disfee; //活动折扣金额
    private String coupons_money;//优惠券抵扣
    private String credit_money;//积分抵扣
    private String balance_money;//余额抵扣
    /**
     * payment is independent of the deduction fields; nothing checks that it equals a total minus
     * them.
     */
    private String payment;//实付金额
    private String discount_fee;//折扣金额
    private String discount_rate;//折扣率


    /**
     * total_act_disfee is kept beside act_disfee with no rule linking them; this class does not
     * sum activity discounts.
     */
    public String getTotal_act_disfee() {
        return total_act_disfee;
    }

    public void setTotal_act_disfee(String total_act_disfee) {
        this.total_act_disfee = total_act_disfee;
    }

    public String getFull_reduced() {
        return full_reduced;
    }

    public void setFull_reduced(String full_reduced) {
        this.full_reduced = full_reduced;
    }

    public String getCoupons_money() {
        return coupons_money;
    }

    public void setCoupons_money(String coupons_money) {
        this.coupons_money = coupons_money;
    }

    public String getCredit_money() {
        return credit_money;
    }

    public void setCredit_money(String credit_money) {
        this.credit_money = credit_money;
    }

    public String getBalance_money() {
        return balance_money;
    }

    public void setBalance_money(String balance_money) {
        this.balance_money = balance_money;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getDiscount_fee() {
        return discount_fee;
    }

    public void setDiscount_fee(String discount_fee) {
        this.discount_fee = discount_fee;
    }

    /**
     * The rate is text with no fixed scale in this class, so whether it is a fraction or a
     * percentage must come from whoever sets it.
     */
    public String getDiscount_rate() {
        return discount_rate;
    }

    public void setDiscount_rate(String discount_rate) {
        this.discount_rate = discount_rate;
    }

    public String getAct_disfee() {
        return act_disfee;
    }

    public void setAct_disfee(String act_disfee) {
        this.act_disfee = act_disfee;
    }
}
