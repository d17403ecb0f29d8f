/*
 * Posts a reply by handing every argument, unchanged and in order, to the FeedBackManager
 * singleton's reply call, which then reports to the given callback.
 */
package com.ralvalor.feedbacksdk.model.impl;

import com.ralvalor.feedbacklibrary.FeedBackManager;
import com.ralvalor.feedbacklibrary.callback.RequestCallBack;
import com.ralvalor.feedbacksdk.model.IAddCommentModel;

public class AddCommentModel implements IAddCommentModel {

    @Override
    public void addComment(String replySourceType, String feedBackId, String content, String replyUserId, String replyUserName, RequestCallBack callback) {
        FeedBackManager.getInstance().reply(replySourceType, feedBackId, content, replyUserId, replyUserName, callback);
    }

}
