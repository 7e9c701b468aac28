/*
 * Holds a refund setting as two strings, flag and is_open. Test is_open with "1".equals(...),
 * which is false for null or any other value.
 */
package com.galrizo.mobile.bean.login;

public class RefundConfig {
    private String flag;
    private String is_open;//"1" 开启

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getIs_open() {
        return is_open;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
    }
}
