/*
 * Adds two callbacks to the reply screen: one for a reply being sent, and one for a feedback
 * detail fetched by id.
 */
package com.ralvalor.feedbacksdk.view;

import com.ralvalor.feedbacklibrary.bean.comment.FeedBackCommentBeen;
import com.ralvalor.feedbacklibrary.bean.feedback.GetFeedBackListResBean;

/**
 * V4 详情页面接口，另可收到按 id 获取的反馈详情
 */
public interface IAddCommentViewV4 extends IAddCommentView {
    void onCommentting(FeedBackCommentBeen bean);

    void onCommentDetail(GetFeedBackListResBean backListResBean);
}
