// Stand-in for RxEasyHttp's ApiException: a failed request, with the HTTP status (or -1 for an I/O failure).
package com.zhouyou.http.exception;

public class ApiException extends Exception {
    private final int code;

    public ApiException(String message, int code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
