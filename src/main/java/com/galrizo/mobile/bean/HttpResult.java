/*
 * Wraps an API reply: an int code, a message and a payload of type T.
 */
package com.galrizo.mobile.bean;

/**
 * 接口返回 {"errcode":0,"errmsg":"","data":...}, code 为 errcode, 0 表示成功
 */
public class HttpResult<T> {
    private int code;
    private String msg;
    private T data;

    /**
     * An unset code also stays 0, so a reply that is missing the code still counts as ok; data can
     * be null either way.
     */
    public boolean isOk() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
