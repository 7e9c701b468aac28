/*
 * Holds one order as plain data: id, status code and label, type and category, time strings, store
 * name, a money breakdown, member details, and the payment and refund records. Nothing is computed
 * here. Each getter returns the stored reference, and the snake_case names act as serialized keys
 * under field-based mappers.
 */
package com.galrizo.mobile.bean.bill;

import com.galrizo.mobile.bean.member.MemberInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单, 金额为分的数字字符串
 */
public class Bill {
    private String tid;
    /**
     * status and status_abbr are both stored as given; nothing keeps the label consistent with the
     * code.
     */
    private String status;
    private String status_abbr;//状态名称
    private String order_type;
    /**
     * Stored as a string, so compare with "1".equals(category) and the like; null, or any value
     * other than 1, 2 or 3, matches none of the listed kinds.
     */
    private String category;//1 购 2 退 3 换
    /**
     * Times are strings in whatever format the data uses; nothing here parses them.
     */
    private String created_time;
    private String pay_time;
    private String store_name;
    /**
     * Each money field is a string of cents, so "1250" means 12.50. Long.parseLong throws
     * NumberFormatException on null or empty values, so check before converting.
     */
    private String total_fee;
    private String order_total_fee;
    /**
     * payment and refund_fee sit side by side with no derived remainder. For example, "5000" paid
     * and "2000" refunded leaves the caller to compute 3000 itself.
     */
    private String payment;//实付
    private String refund_fee;//已退
    private String total_disfee;
    private String credit_money;
    private String credit_consume;//抵扣积分
    private String remove_money;
    private String coupons_money;
    /**
     * Null when the data carries no member, so read it with a null check.
     */
    private MemberInfo member_info;
    /**
     * Both lists start empty, so a fresh Bill never returns null here. However, the setters store
     * any reference, null included, and the getters return the live lists.
     */
    private List<PayInfoResult> payinfo_list = new ArrayList<>();
    private List<RefundInfoResult> refundinfo_list = new ArrayList<>();

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_abbr() {
        return status_abbr;
    }

    public void setStatus_abbr(String status_abbr) {
        this.status_abbr = status_abbr;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getOrder_total_fee() {
        return order_total_fee;
    }

    public void setOrder_total_fee(String order_total_fee) {
        this.order_total_fee = order_total_fee;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getRefund_fee() {
        return refund_fee;
    }

    public void setRefund_fee(String refund_fee) {
        this.refund_fee = refund_fee;
    }

    public String getTotal_disfee() {
        return total_disfee;
    }

    public void setTotal_disfee(String total_disfee) {
        this.total_disfee = total_disfee;
    }

    public String getCredit_money() {
        return credit_money;
    }

    public void setCredit_money(String credit_money) {
        this.credit_money = credit_money;
    }

    public String getCredit_consume() {
        return credit_consume;
    }

    public void setCredit_consume(String credit_consume) {
        this.credit_consume = credit_consume;
    }

    public String getRemove_money() {
        return remove_money;
    }

    public void setRemove_money(String remove_money) {
        this.remove_money = remove_money;
    }

    public String getCoupons_money() {
        return coupons_money;
    }

    public void setCoupons_money(String coupons_money) {
        this.coupons_money = coupons_money;
    }

    public MemberInfo getMember_info() {
        return member_info;
    }

    public void setMember_info(MemberInfo member_info) {
        this.member_info = member_info;
    }

    public List<PayInfoResult> getPayinfo_list() {
        return payinfo_list;
    }

    public void setPayinfo_list(List<PayInfoResult> payinfo_list) {
        this.payinfo_list = payinfo_list;
    }

    public List<RefundInfoResult> getRefundinfo_list() {
        return refundinfo_list;
    }

    public void setRefundinfo_list(List<RefundInfoResult> refundinfo_list) {
        this.refundinfo_list = refundinfo_list;
    }
}
