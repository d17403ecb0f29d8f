/*
 * Loads feedback categories and submits feedback by forwarding to the FeedBackManager singleton.
 * Both actions use a ResponseBean list of FeedbackTypeResponeBean as the callback type, so a
 * submission result is typed the same way as the category list.
 */
package com.ralvalor.feedbacksdk.model.impl;

import com.ralvalor.feedbacklibrary.FeedBackManager;
import com.ralvalor.feedbacklibrary.bean.feedback.FeedbackTypeResponeBean;
import com.ralvalor.feedbacklibrary.callback.RequestCallBack;
import com.ralvalor.feedbacklibrary.http.bean.ResponseBean;
import com.ralvalor.feedbacksdk.model.IPublishFBModel;

import java.util.List;

public class PublishFBModel implements IPublishFBModel<RequestCallBack<ResponseBean<List<FeedbackTypeResponeBean>>>> {
    @Override
    public void commitFeedBack(String userId, String userName, String content, String feedbackType, String linkPhone, List<String> paths, String packageName, String options, RequestCallBack<ResponseBean<List<FeedbackTypeResponeBean>>> callBack) {
        // Arguments reach commitFeedBack unchanged and in the same order; the overload below
        // differs only by appName and appVersion.
        FeedBackManager.getInstance().commitFeedBack(userId, userName, content, feedbackType, linkPhone, paths, packageName, options, callBack);
    }

    @Override
    public void commitFeedBack(String userId, String userName, String content, String feedbackType, String linkPhone, List<String> paths, String packageName, String appName, String appVersion, String options, RequestCallBack<ResponseBean<List<FeedbackTypeResponeBean>>> callBack) {
        FeedBackManager.getInstance().commitFeedBack(userId, userName, content, feedbackType, linkPhone, paths, packageName, appName, appVersion, options, callBack);
    }

    @Override
    public void loadFeedBackType(RequestCallBack<ResponseBean<List<FeedbackTypeResponeBean>>> callback) {
        // The category query is always made with the fixed type "FEEDBACK"; callers cannot choose
        // another.
        FeedBackManager.getInstance().getFeedBackType("FEEDBACK",callback);
    }
}
