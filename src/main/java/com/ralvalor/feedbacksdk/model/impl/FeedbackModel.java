package com.ralvalor.feedbacksdk.model.impl;

import com.ralvalor.feedbacklibrary.FeedBackManager;
import com.ralvalor.feedbacklibrary.bean.feedback.GetFeedBackListResBean;
import com.ralvalor.feedbacklibrary.callback.RequestCallBack;
import com.ralvalor.feedbacklibrary.http.bean.ResponseBean;
import com.ralvalor.feedbacksdk.model.IFeedbackModel;

import java.util.List;

/**
 * Forwards list requests to the FeedBackManager singleton. The user id, the package name and both
 * date bounds pass through exactly as the presenter supplies them.
 */
public class FeedbackModel implements IFeedbackModel<RequestCallBack<ResponseBean<List<GetFeedBackListResBean>>>> {
    @Override
    public void loadFeedbackList(String userId, String packageName, long beginDate, long endDate, RequestCallBack<ResponseBean<List<GetFeedBackListResBean>>> callback) {
        FeedBackManager.getInstance().getAllFeedBacks(userId, packageName, beginDate, endDate, callback);
    }
}
