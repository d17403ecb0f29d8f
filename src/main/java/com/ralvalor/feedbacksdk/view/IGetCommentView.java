/*
 * Callbacks a reply-loading presenter drives: a show/hide pair for the loading indicator, and one
 * outcome each for data, no data and failure.
 */
package com.ralvalor.feedbacksdk.view;

import com.ralvalor.feedbacklibrary.bean.comment.FeedBackCommentBeen;

import java.util.List;

/**
 * 获取回复列表的页面接口
 */
public interface IGetCommentView {
    void showGetCommentLoading();

    void hideGetCommentLoading();

    void onGetComment(List<FeedBackCommentBeen> data, int totalCount, boolean isLastPage);

    void showEmpty();

    void showError(String msg);
}
