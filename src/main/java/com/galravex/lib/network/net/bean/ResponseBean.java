/*
 * Holds one decoded endpoint answer as code, message and typed data. The two-argument constructor
 * leaves data null, and toString prints all three fields for logs.
 */
package com.galravex.lib.network.net.bean;

/**
 * The SDK endpoints' answer {code, msg, data}; for Aliyun sends code is the HTTP status.
 */
public class ResponseBean<T> {

    private int code;
    private String msg;
    private T data;

    public ResponseBean() {
    }

    public ResponseBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        // Uses data's own toString, so a missing data prints as null.
        return "ResponseBean{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
