/*
 * Holds one account's cashier permission switches as nine int fields, each read and written
 * through a matching getter and setter. AppConfig keeps one of these through getUserFunc and
 * setUserFunc.
 */
package com.galrizo.mobile.bean.login;

/**
 * 账号收银权限
 */
public class AccountFunc {
    //是否允许退货
    private int allowPosRefund;
    //是否启用收银
    private int allowCash;
    //普通收银模式
    private int generalCash;
    //手机收银
    private int mobileCash;
    //外接扫码
    private int outerToolScan;
    //是否关联会员
    private int posmember;
    //是否自动打印
    private int selfprint;
    //是否允许保留小票
    private int putreceipt;
    //是否允许调价
    private int changeprice;

    /**
     * Until a setter runs, every getter here returns 0, the int default, so a flag that was never
     * set reads the same as one set to 0.
     */
    public int getAllowPosRefund() {
        return allowPosRefund;
    }

    public void setAllowPosRefund(int allowPosRefund) {
        this.allowPosRefund = allowPosRefund;
    }

    public int getAllowCash() {
        return allowCash;
    }

    public void setAllowCash(int allowCash) {
        this.allowCash = allowCash;
    }

    public int getGeneralCash() {
        return generalCash;
    }

    public void setGeneralCash(int generalCash) {
        this.generalCash = generalCash;
    }

    public int getMobileCash() {
        return mobileCash;
    }

    public void setMobileCash(int mobileCash) {
        this.mobileCash = mobileCash;
    }

    public int getOuterToolScan() {
        return outerToolScan;
    }

    public void setOuterToolScan(int outerToolScan) {
        this.outerToolScan = outerToolScan;
    }

    public int getPosmember() {
        return posmember;
    }

    public void setPosmember(int posmember) {
        this.posmember = posmember;
    }

    public int getSelfprint() {
        return selfprint;
    }

    public void setSelfprint(int selfprint) {
        this.selfprint = selfprint;
    }

    public int getPutreceipt() {
        return putreceipt;
    }

    public void setPutreceipt(int putreceipt) {
        this.putreceipt = putreceipt;
    }

    public int getChangeprice() {
        return changeprice;
    }

    /**
     * Each setter in this class stores any int unchanged; nothing limits a flag to two on/off
     * values or rejects negative numbers.
     */
    public void setChangeprice(int changeprice) {
        this.changeprice = changeprice;
    }
}
