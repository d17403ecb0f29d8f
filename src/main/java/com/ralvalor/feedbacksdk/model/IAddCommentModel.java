/*
 * Contract for posting one reply to a feedback item, with the outcome delivered to a
 * RequestCallBack.
 */
package com.ralvalor.feedbacksdk.model;

import com.ralvalor.feedbacklibrary.callback.RequestCallBack;

public interface IAddCommentModel {

    void addComment(String replySourceType, String feedBackId, String content, String replyUserId, String replyUserName, RequestCallBack callback);

}
