/*
 * Carries the fields for creating an order: payment style and category, money amounts as Strings,
 * member and coupon ids, order type, item and activity JSON strings, held-receipt ids, version and
 * an extension field. Every field is a plain value with a getter and setter; nothing checks that
 * fields marked required are filled, ints default to 0 and Strings to null. Three fields are
 * deprecated, buyer_id, open_id and refreshtoken, but their accessors are not.
 */
package com.galrizo.mobile.bean.request;

public class CreateOrderReq {
    /**
     * 【必须】
     */
    private int pstyle;

    /**
     * 是否单一价格增加商品总额
     */
    private String rmbnum;

    /**
     * 单一价格增加商品打折后额
     */
    private String act_rmbnum;

    /**
     * 【必须】
     * 支付方式0现金     1微信    2支付宝  3预存款（云卡）  4银联卡
     */
    private int pay_category;

    /**
     * 【必须】
     * 实收金额【元】
     */
    private String remove_money;

    /**
     * 优惠金额
     */
    private String discount_fee;

    /**
     * 满减
     */
    private String full_reduced;

    /**
     * 使用会员卡余额数额【元】
     */
    private String balance_money;

    /**
     * 使用积分数额【元】
     */
    private String credit_money;

    /**
     * 使用积分数量
     */
    private long credit_num;

    /**
     * 【建议】
     * 使用优惠劵id（可为空）
     */
    private String use_cuponsid;

    /**
     * 【必须】会员ID
     */
    private String member_id;

    /**
     * 【建议】
     * 以前 0   微信授权 为空
     */
    private int platform;

    /**
     * 【建议】
     * 默认 0  自提4  外卖2
     */
    private int order_type;

    /**
     * 【建议】
     * 门店备注
     */
    private String seller_remark;

    /**
     * 【必须】
     * 商品详情的json
     */
    private String prd_items;

    /**
     * 【建议】
     * 活动详情的json
     */
    private String act_items;

    /**
     * 【建议】
     * 小票保留的时候生成的该值，为保留小票返回的id值
     */
    private String guide_number;

    /**
     * 【建议】
     * 小票保留的时候生成的扫码枪的订单号
     */
    private String out_trade_no;

    /**
     * 【必须】
     * 版本号
     */
    private String version;

    /**
     * 扩展字段，可以放置电子会员卡、电子优惠券等业务
     */
    private String ext_params;

    /**
     * The method field is declared just below these accessors, in the middle of the class; like
     * the other Strings it is null until set, and no comment lists its allowed values.
     */
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    private String method;
    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    /**
     * The amount in yuan is kept as text; no rounding or format check is done, so whatever string
     * is set is what the request carries.
     */
    public String getRemove_money() {
        return remove_money;
    }

    public void setRemove_money(String remove_money) {
        this.remove_money = remove_money;
    }

    public String getRmbnum() {
        return rmbnum;
    }

    public void setRmbnum(String rmbnum) {
        this.rmbnum = rmbnum;
    }

    /**
     * act_rmbnum and rmbnum are set separately; nothing here derives the discounted total from the
     * plain one.
     */
    public String getAct_rmbnum() {
        return act_rmbnum;
    }

    public void setAct_rmbnum(String act_rmbnum) {
        this.act_rmbnum = act_rmbnum;
    }

    /**
     * 以前buyer_id
     */
    @Deprecated
    private String buyer_id;

    /**
     * 以前open_id
     */
    @Deprecated
    private String open_id;

    /**
     * These accessors for deprecated fields carry no deprecation mark, so callers get no warning
     * when using them.
     */
    public String getBuyer_id() {
        return buyer_id;
    }

    public void setBuyer_id(String buyer_id) {
        this.buyer_id = buyer_id;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    /**
     * 以前refreshtoken
     */
    @Deprecated
    private String refreshtoken;

    /**
     * The point count is a long while credit_money holds the matching yuan amount as a String;
     * nothing here keeps the two in step.
     */
    public long getCredit_num() {
        return credit_num;
    }

    public void setCredit_num(long credit_num) {
        this.credit_num = credit_num;
    }

    public String getDiscount_fee() {
        return discount_fee;
    }

    public void setDiscount_fee(String discount_fee) {
        this.discount_fee = discount_fee;
    }

    public String getFull_reduced() {
        return full_reduced;
    }

    public void setFull_reduced(String full_reduced) {
        this.full_reduced = full_reduced;
    }

    public String getCredit_money() {
        return credit_money;
    }

    public void setCredit_money(String credit_money) {
        this.credit_money = credit_money;
    }

    public String getUse_cuponsid() {
        return use_cuponsid;
    }

    public void setUse_cuponsid(String use_cuponsid) {
        this.use_cuponsid = use_cuponsid;
    }

    public String getBalance_money() {
        return balance_money;
    }

    public void setBalance_money(String balance_money) {
        this.balance_money = balance_money;
    }

    public int getPstyle() {
        return pstyle;
    }

    public void setPstyle(int pstyle) {
        this.pstyle = pstyle;
    }

    /**
     * An unset request returns 0, which the field comment lists as cash, so forgetting to set this
     * reads as a cash payment.
     */
    public int getPay_category() {
        return pay_category;
    }

    public void setPay_category(int pay_category) {
        this.pay_category = pay_category;
    }

    public String getRefreshtoken() {
        return refreshtoken;
    }

    public void setRefreshtoken(String refreshtoken) {
        this.refreshtoken = refreshtoken;
    }

    public String getSeller_remark() {
        return seller_remark;
    }

    public void setSeller_remark(String seller_remark) {
        this.seller_remark = seller_remark;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    /**
     * 0 is both the Java default and the listed legacy value, so an unset platform can't be told
     * apart from an explicit 0.
     */
    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    /**
     * An unset type reads as 0, the listed default, rather than self-pickup (4) or delivery (2).
     */
    public int getOrder_type() {
        return order_type;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Holds JSON text as given; this class neither builds nor parses it, so the caller must
     * serialize the item list before setting it.
     */
    public String getPrd_items() {
        return prd_items;
    }

    public void setPrd_items(String prd_items) {
        this.prd_items = prd_items;
    }

    public String getAct_items() {
        return act_items;
    }

    public void setAct_items(String act_items) {
        this.act_items = act_items;
    }

    /**
     * guide_number and out_trade_no both come from a held receipt; they stay null when the order
     * was not held first.
     */
    public String getGuide_number() {
        return guide_number;
    }

    public void setGuide_number(String guide_number) {
        this.guide_number = guide_number;
    }

    /**
     * A free-form String; this class sets no format for its contents.
     */
    public String getExt_params() {
        return ext_params;
    }

    public void setExt_params(String ext_params) {
        this.ext_params = ext_params;
    }
}
