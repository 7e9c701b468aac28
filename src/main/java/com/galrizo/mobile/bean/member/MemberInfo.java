/*
 * Holds one member's profile: ids, name, phone, birthday, gender, level, card code, creation time
 * and openid as Strings, plus a nested MemberLevel rule and MemberCredit points. Fields and
 * accessors both use the snake_case names, so each getter and setter name matches its field
 * exactly. Nothing is parsed or validated here; every field is null until set.
 */
package com.galrizo.mobile.bean.member;

public class MemberInfo {
    private String seller_id;
    /**
     * CreateOrderReq has a field with the same name, marked there as required.
     */
    private String member_id;
    /**
     * 会员昵称
     */
    private String member_name;
    /**
     * 手机号
     */
    private String phone;
    /**
     * 生日
     */
    private String birthday;
    /**
     * 性别
     */
    private String gender;
    /**
     * 会员等级
     */
    private String member_level;
    /**
     * 0：未等级手工调整  1：等级手工调整
     */
    private String modified_level_flag;

    /**
     * 会员卡号
     */
    private String wxcard_code;

    /**
     * 创建时间
     */
    private String member_ctime;
    private String openid;

    /**
     * 会员等级规则
     */
    private MemberLevel member_level_rule;
    /**
     * 会员积分
     */
    private MemberCredit score;

    public String getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getWxcard_code() {
        return wxcard_code;
    }

    public void setWxcard_code(String wxcard_code) {
        this.wxcard_code = wxcard_code;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * This member_level and the member_level inside member_level_rule are separate fields; nothing
     * copies one into the other.
     */
    public String getMember_level() {
        return member_level;
    }

    public void setMember_level(String member_level) {
        this.member_level = member_level;
    }

    /**
     * The flag is a String, so compare it as text against "0" or "1"; an unset flag is null and
     * matches neither.
     */
    public String getModified_level_flag() {
        return modified_level_flag;
    }

    public void setModified_level_flag(String modified_level_flag) {
        this.modified_level_flag = modified_level_flag;
    }

    /**
     * Creation time stays a String; no date parsing or format check happens here.
     */
    public String getMember_ctime() {
        return member_ctime;
    }

    public void setMember_ctime(String member_ctime) {
        this.member_ctime = member_ctime;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    /**
     * Returns null until set, so a caller reading the level discount through this must handle a
     * missing rule first.
     */
    public MemberLevel getMember_level_rule() {
        return member_level_rule;
    }

    public void setMember_level_rule(MemberLevel member_level_rule) {
        this.member_level_rule = member_level_rule;
    }

    /**
     * Also null until set; a caller reading point counts must check for that before calling
     * MemberCredit getters.
     */
    public MemberCredit getScore() {
        return score;
    }

    public void setScore(MemberCredit score) {
        this.score = score;
    }
}
