package com.ralvalor.feedbacksdk.view;

/**
 * 反馈列表页面接口，T 为一页数据的类型。
 */
public interface IFeedbackView<T> {
    void showEmpty();

    /**
     * @param operate FeedbackPresenter.PULL_TO_REFRESH 或 LOAD_MORE
     */
    void success(T t, int operate);

    void showError(String msg);
}
