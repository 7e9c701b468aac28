/*
 * Holds a member's point counts as longs plus a text conversion field, all through plain
 * accessors; MemberInfo carries one as its score.
 */
package com.galrizo.mobile.bean.member;

public class MemberCredit {
    /**
     * 消费获得积分-支付时可用
     */
    private long payCredit;
    /**
     * 已用积分
     */
    private long usedCredit;
    /**
     * 历史积分
     */
    private long historyCredit;
    /**
     * 积分转换
     */
    private String creditStr;

    public long getPayCredit() {
        return payCredit;
    }

    public void setPayCredit(long payCredit) {
        this.payCredit = payCredit;
    }

    /**
     * Each count is set on its own; nothing here keeps usedCredit consistent with payCredit or
     * historyCredit.
     */
    public long getUsedCredit() {
        return usedCredit;
    }

    public void setUsedCredit(long usedCredit) {
        this.usedCredit = usedCredit;
    }

    public long getHistoryCredit() {
        return historyCredit;
    }

    public void setHistoryCredit(long historyCredit) {
        this.historyCredit = historyCredit;
    }

    public String getCreditStr() {
        return creditStr;
    }

    public void setCreditStr(String creditStr) {
        this.creditStr = creditStr;
    }
}
