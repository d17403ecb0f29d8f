/*
 * A generic wrapper around a server reply, where T is the payload type.
 */
package com.ralvalor.feedbacklibrary.http.bean;

/**
 * 服务器统一返回格式：{"code":0,"message":"...","data":...,"total":N,"lastPage":true}
 * code 为 0 表示成功。
 */
public class ResponseBean<T> {
    private int code;
    private String message;
    private T data;
    /** 总条数（分页接口） */
    private int total;
    /** 是否已是最后一页（分页接口） */
    private boolean lastPage;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
