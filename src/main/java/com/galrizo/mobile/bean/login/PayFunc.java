/*
 * Holds payment-channel switches as eight int fields, one per channel kind, each with a plain
 * getter and setter and no checks. AppConfig keeps one of these in a field marked deprecated, next
 * to its payFuncMap list.
 */
package com.galrizo.mobile.bean.login;

/**
 * 支付权限
 */
public class PayFunc {
    //扫码设备
    private int scanBarCodeCash;
    //二维码设备
    private int qrcodeCash;
    //网联刷方
    private int bankCash;
    //建行刷方
    private int bsBankCash;
    //大银行外接设备
    private int outerBankCash;
    //联动优势
    private int unicomBankCash;
    //其他刷方
    private int realCash;

    private int unifyBankCash;


    /**
     * unifyBankCash is the only switch here without a description comment; like the others it
     * reads 0 until set.
     */
    public int getUnifyBankCash() {
        return unifyBankCash;
    }

    public void setUnifyBankCash(int unifyBankCash) {
        this.unifyBankCash = unifyBankCash;
    }

    public int getScanBarCodeCash() {
        return scanBarCodeCash;
    }

    public void setScanBarCodeCash(int scanBarCodeCash) {
        this.scanBarCodeCash = scanBarCodeCash;
    }

    public int getQrcodeCash() {
        return qrcodeCash;
    }

    public void setQrcodeCash(int qrcodeCash) {
        this.qrcodeCash = qrcodeCash;
    }

    public int getBankCash() {
        return bankCash;
    }

    public void setBankCash(int bankCash) {
        this.bankCash = bankCash;
    }

    public int getBsBankCash() {
        return bsBankCash;
    }

    public void setBsBankCash(int bsBankCash) {
        this.bsBankCash = bsBankCash;
    }

    public int getOuterBankCash() {
        return outerBankCash;
    }

    public void setOuterBankCash(int outerBankCash) {
        this.outerBankCash = outerBankCash;
    }

    public int getUnicomBankCash() {
        return unicomBankCash;
    }

    public void setUnicomBankCash(int unicomBankCash) {
        this.unicomBankCash = unicomBankCash;
    }

    public int getRealCash() {
        return realCash;
    }

    /**
     * Every setter stores the int as given, so values other than 0 and 1 pass through unchanged.
     */
    public void setRealCash(int realCash) {
        this.realCash = realCash;
    }
}
