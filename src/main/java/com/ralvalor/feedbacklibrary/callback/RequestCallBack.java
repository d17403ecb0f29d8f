/*
 * The callback a request reports back to: the parsed result on success, or an error text on
 * failure.
 */
package com.ralvalor.feedbacklibrary.callback;

/**
 * 网络请求回调，两个方法都在主线程回调。
 */
public interface RequestCallBack<T> {

    void onSuccess(T t);

    /**
     * @param error 中文错误描述（非空）
     */
    void onFailure(String error);
}
