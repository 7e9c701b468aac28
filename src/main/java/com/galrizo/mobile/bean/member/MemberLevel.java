/*
 * Holds one member level's name, discount and level value, all as Strings, with plain accessors.
 */
package com.galrizo.mobile.bean.member;

public class MemberLevel {
    private String member_level_name;
    /**
     * member_level_discount = "" 就是无折扣
     */
    private String member_level_discount;
    private String member_level;

    public String getMember_level_name() {
        return member_level_name;
    }

    public void setMember_level_name(String member_level_name) {
        this.member_level_name = member_level_name;
    }

    /**
     * Returns null if never set, which differs from the empty string; a caller parsing this as a
     * number must check for both before parsing.
     */
    public String getMember_level_discount() {
        return member_level_discount;
    }

    public void setMember_level_discount(String member_level_discount) {
        this.member_level_discount = member_level_discount;
    }

    public String getMember_level() {
        return member_level;
    }

    public void setMember_level(String member_level) {
        this.member_level = member_level;
    }
}
