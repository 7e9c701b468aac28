/*
 * Holds a discount rule as three money values kept as Strings, so any parsing or comparison of
 * amounts falls to the caller, and an unset value is null rather than zero.
 */
package com.galrizo.mobile.bean.login;

/**
 * 优惠规则
 */
public class Rule {
    private String fullmoney;

    private String reducemoney;

    private String maxreducemoney;

    public String getFullmoney() {
        return fullmoney;
    }

    public void setFullmoney(String fullmoney) {
        this.fullmoney = fullmoney;
    }

    public String getReducemoney() {
        return reducemoney;
    }

    public void setReducemoney(String reducemoney) {
        this.reducemoney = reducemoney;
    }

    public String getMaxreducemoney() {
        return maxreducemoney;
    }

    public void setMaxreducemoney(String maxreducemoney) {
        this.maxreducemoney = maxreducemoney;
    }
}
