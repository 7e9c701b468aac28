/*
 * Collects the settings the app keeps after login: user and shop info, account cashier switches,
 * the deprecated payment switches, request strings, the plain and https hosts, the weighed-item
 * barcode setup and lists of payment and refund methods. Every field is reached only through a
 * plain getter and setter, so the object holds whatever its filler put there and derives nothing
 * itself. The two method lists start as empty ArrayLists; every other field starts as null until
 * set.
 */
package com.galrizo.mobile.bean.login;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {
    /**用户相关信息*/
    private AppUserInfo userInfo;
    /**店铺的信息*/
    private ProSetInfo proSetInfo;
    /**用户的一些功能*/
    private AccountFunc userFunc;
    /**支付功能*/
    @Deprecated
    private PayFunc payFunc;
    /**cookie信息(请求接口时需要用到的有用的)*/
    private String cookieStr;
    /**请求接口时需要的参数*/
    private String encryptData;
    /**请求接口时需要的参数*/
    private String encryptSignKey;
    /**银行收款账号信息*/
    private String bankActInfo;
    /**请求域名地址*/
    private String host;
    /**请求域名地址-https协议*/
    private String httpsHost;
    /**称重商品配置*/
    private WeighPrdConfig weighPrd;

    /** vpos设备信息 */
    private String vposDeviceInfo;
    /**
     * 支付方式的映射
     */
    private List<PayConfig> payFuncMap = new ArrayList<>();
    /**
     * 退款方式的映射
     */
    private List<RefundConfig> refundFuncMap = new ArrayList<>();

    public AccountFunc getUserFunc() {
        return userFunc;
    }

    public void setUserFunc(AccountFunc userFunc) {
        this.userFunc = userFunc;
    }

    /**
     * The payFunc field is marked deprecated but these accessors are not, so code calling them
     * compiles without a deprecation warning.
     */
    public PayFunc getPayFunc() {
        return payFunc;
    }

    public void setPayFunc(PayFunc payFunc) {
        this.payFunc = payFunc;
    }

    public ProSetInfo getProSetInfo() {
        return proSetInfo;
    }

    public void setProSetInfo(ProSetInfo proSetInfo) {
        this.proSetInfo = proSetInfo;
    }

    public String getCookieStr() {
        return cookieStr;
    }

    public void setCookieStr(String cookieStr) {
        this.cookieStr = cookieStr;
    }


    public AppUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(AppUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * encryptData and encryptSignKey are stored and returned as the exact strings given; no
     * encoding, checking or signing happens in this class.
     */
    public String getEncryptData() {
        return encryptData;
    }

    public void setEncryptData(String encryptData) {
        this.encryptData = encryptData;
    }

    public String getEncryptSignKey() {
        return encryptSignKey;
    }

    public void setEncryptSignKey(String encryptSignKey) {
        this.encryptSignKey = encryptSignKey;
    }

    public String getBankActInfo() {
        return bankActInfo;
    }

    public void setBankActInfo(String bankActInfo) {
        this.bankActInfo = bankActInfo;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * httpsHost is kept apart from host; neither getter derives one value from the other, so both
     * must be set.
     */
    public String getHttpsHost() {
        return httpsHost;
    }

    public void setHttpsHost(String httpsHost) {
        this.httpsHost = httpsHost;
    }

    public String getVposDeviceInfo() {
        return vposDeviceInfo;
    }

    public void setVposDeviceInfo(String vposDeviceInfo) {
        this.vposDeviceInfo = vposDeviceInfo;
    }

    /**
     * Returns an empty list rather than null until setPayFuncMap replaces it, and hands back the
     * live list, so a caller that adds to it changes this config.
     */
    public List<PayConfig> getPayFuncMap() {
        return payFuncMap;
    }

    /**
     * Stores the given reference as is; passing null makes later getPayFuncMap calls return null,
     * losing the empty-list default.
     */
    public void setPayFuncMap(List<PayConfig> payFuncMap) {
        this.payFuncMap = payFuncMap;
    }

    public List<RefundConfig> getRefundFuncMap() {
        return refundFuncMap;
    }

    /**
     * Same rule as setPayFuncMap: the reference is kept as given, and null replaces the initial
     * empty list.
     */
    public void setRefundFuncMap(List<RefundConfig> refundFuncMap) {
        this.refundFuncMap = refundFuncMap;
    }

    public WeighPrdConfig getWeighPrd() {
        return weighPrd;
    }

    public void setWeighPrd(WeighPrdConfig weighPrd) {
        this.weighPrd = weighPrd;
    }
}
