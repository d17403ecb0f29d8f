/*
 * View callbacks for the reply screen; after a reply is posted, it receives the reloaded page of
 * replies with its total count and last-page flag.
 */
package com.ralvalor.feedbacksdk.view;

import com.ralvalor.feedbacklibrary.bean.comment.FeedBackCommentBeen;
import com.ralvalor.feedbacksdk.base.IBaseView;

import java.util.List;

/**
 * 回复页面接口：回复成功后收到重新加载的回复列表
 */
public interface IAddCommentView extends IBaseView {
    void onCommentSuccess(List<FeedBackCommentBeen> data, int totalCount, boolean isLastPage);
}
