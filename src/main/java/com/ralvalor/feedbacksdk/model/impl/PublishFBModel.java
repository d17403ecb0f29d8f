package com.ralvalor.feedbacksdk.model.impl;

import com.ralvalor.feedbacklibrary.FeedBackManager;
import com.ralvalor.feedbacklibrary.bean.feedback.FeedbackTypeResponeBean;
import com.ralvalor.feedbacklibrary.callback.RequestCallBack;
import com.ralvalor.feedbacklibrary.http.bean.ResponseBean;
import com.ralvalor.feedbacksdk.model.IPublishFBModel;

import java.util.List;

/**
 * Adapter over FeedBackManager for submitting feedback and loading the feedback type list.
 */
public class PublishFBModel implements IPublishFBModel<RequestCallBack<ResponseBean<List<FeedbackTypeResponeBean>>>> {
    @Override
    public void commitFeedBack(String userName, String title, String content, String remark, String linkPhone, List<String> path, String recContact, String pid, RequestCallBack<ResponseBean<List<FeedbackTypeResponeBean>>> callBack) {
        FeedBackManager.getInstance().commitFeedBack(userName, title, content, remark, linkPhone, path, recContact, pid, callBack);
    }

    @Override
    public void commitFeedBack(String userId, String userName, String title, String content, String linkPhone, List<String> paths, String appName, String packageName, String pid, String packageType, RequestCallBack<ResponseBean<List<FeedbackTypeResponeBean>>> callBack) {
        // Arguments are forwarded in this method's own parameter order.
        FeedBackManager.getInstance().commitFeedBack(userId, userName, title, content, linkPhone, paths, appName, packageName, pid, packageType, callBack);
    }

    @Override
    public void loadFeedBackType(RequestCallBack<ResponseBean<List<FeedbackTypeResponeBean>>> callback) {
        // The type list is always requested with the fixed key "FEEDBACK".
        FeedBackManager.getInstance().getFeedBackType("FEEDBACK",callback);
    }
}
