package com.ralvalor.feedbacksdk.view;

import com.ralvalor.feedbacksdk.base.IBaseView;

/**
 * 提交反馈页面接口，success 的 operation 为 PublishFeedBackPresenter 的请求码。
 */
public interface IPublishFBView<T> extends IBaseView {
    void success(T t, int operation);
}
