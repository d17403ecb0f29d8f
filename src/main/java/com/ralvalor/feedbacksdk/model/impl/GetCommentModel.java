/*
 * Reads replies and feedback detail by forwarding each call, arguments unchanged, to the
 * FeedBackManager singleton.
 */
package com.ralvalor.feedbacksdk.model.impl;

import com.ralvalor.feedbacklibrary.FeedBackManager;
import com.ralvalor.feedbacklibrary.bean.comment.FeedBackCommentBeen;
import com.ralvalor.feedbacklibrary.bean.feedback.GetFeedBackListResBean;
import com.ralvalor.feedbacklibrary.callback.RequestCallBack;
import com.ralvalor.feedbacklibrary.http.bean.ResponseBean;
import com.ralvalor.feedbacksdk.model.IGetCommentModel;

import java.util.List;

public class GetCommentModel implements IGetCommentModel {

    @Override
    public void getCommentList(String feedBackId, long beginTime, long endTime, RequestCallBack<ResponseBean<List<FeedBackCommentBeen>>> callback) {
        // The time bounds pass straight through; AddCommentPresenter calls this with 0 for both.
        FeedBackManager.getInstance().listReply(feedBackId, beginTime, endTime, callback);
    }

    @Override
    public void getComment(String feedBackId, RequestCallBack<GetFeedBackListResBean> callBack) {
        // Detail arrives as a single GetFeedBackListResBean, not wrapped in a ResponseBean.
        FeedBackManager.getInstance().getFeedBackDetail(feedBackId, callBack);
    }
}
