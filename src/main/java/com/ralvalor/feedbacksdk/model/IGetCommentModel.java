/*
 * Contract for reading a feedback item's replies within a time range as a wrapped list, and for
 * reading a single feedback item's detail.
 */
package com.ralvalor.feedbacksdk.model;

import com.ralvalor.feedbacklibrary.bean.comment.FeedBackCommentBeen;
import com.ralvalor.feedbacklibrary.bean.feedback.GetFeedBackListResBean;
import com.ralvalor.feedbacklibrary.callback.RequestCallBack;
import com.ralvalor.feedbacklibrary.http.bean.ResponseBean;

import java.util.List;

public interface IGetCommentModel {

    void getCommentList(String feedBackId, long beginTime, long endTime, RequestCallBack<ResponseBean<List<FeedBackCommentBeen>>> callback);

    void getComment(String feedBackId, RequestCallBack<GetFeedBackListResBean> callBack);
}
