/*
 * Drives the feedback form: it loads the feedback categories and submits feedback in two forms,
 * the longer one adding appName and appVersion. Each action shows a loading message first and ends
 * either in view.success with COMMIT_FEEDBACK or LOAD_FEEDBACK_TYPE, or in showError. Both paths
 * dismiss the loading indicator: on success after the view has the result, and on failure before
 * the error shows.
 */
package com.ralvalor.feedbacksdk.presenter;

import com.ralvalor.feedbacklibrary.bean.feedback.FeedbackTypeResponeBean;
import com.ralvalor.feedbacklibrary.callback.RequestCallBack;
import com.ralvalor.feedbacklibrary.http.bean.ResponseBean;
import com.ralvalor.feedbacksdk.model.IPublishFBModel;
import com.ralvalor.feedbacksdk.model.impl.PublishFBModel;
import com.ralvalor.feedbacksdk.view.IPublishFBView;

import java.util.List;

public class PublishFeedBackPresenter {
    private IPublishFBView<ResponseBean<List<FeedbackTypeResponeBean>>> view;

    private IPublishFBModel<RequestCallBack<ResponseBean<List<FeedbackTypeResponeBean>>>> model;

    /**
     * Operation codes passed to view.success so it can tell a submission result from a category
     * list, since both arrive as the same response type.
     */
    public static int COMMIT_FEEDBACK = 1000;
    public static int LOAD_FEEDBACK_TYPE = 1001;

    public PublishFeedBackPresenter(IPublishFBView<ResponseBean<List<FeedbackTypeResponeBean>>> view) {
        this.view = view;
        this.model = new PublishFBModel();
    }

    public void commitFeedBack(String userId, String userName, String content, String feedbackType, String linkPhone, List<String> paths, String packageName, String options) {
        view.showLoading("正在提交");
        model.commitFeedBack(userId, userName, content, feedbackType, linkPhone, paths, packageName, options, new RequestCallBack<ResponseBean<List<FeedbackTypeResponeBean>>>() {
            @Override
            public void onSuccess(ResponseBean<List<FeedbackTypeResponeBean>> listResponseBean) {
                // The result is handed over before dismissLoading, so the view acts on it while
                // the indicator is still visible.
                view.success(listResponseBean, COMMIT_FEEDBACK);
                view.dismissLoading();
            }

            @Override
            public void onFailure(String s) {
                view.dismissLoading();
                view.showError(s);
            }
        });
    }

    public void commitFeedBack(String userId, String userName, String content, String feedbackType, String linkPhone, List<String> paths, String packageName, String appName, String appVersion, String options) {
        view.showLoading("正在提交");
        // Same flow as the shorter commitFeedBack; only the model overload differs.
        model.commitFeedBack(userId, userName, content, feedbackType, linkPhone, paths, packageName, appName, appVersion, options, new RequestCallBack<ResponseBean<List<FeedbackTypeResponeBean>>>() {
            @Override
            public void onSuccess(ResponseBean<List<FeedbackTypeResponeBean>> listResponseBean) {
                view.success(listResponseBean, COMMIT_FEEDBACK);
                view.dismissLoading();
            }

            @Override
            public void onFailure(String s) {
                view.dismissLoading();
                view.showError(s);
            }
        });
    }

    public void loadFeedBackType() {
        // Categories use their own loading message but the same order as submission: show, then
        // success followed by dismiss, or dismiss followed by the error.
        view.showLoading("正在加载数据...");
        model.loadFeedBackType(new RequestCallBack<ResponseBean<List<FeedbackTypeResponeBean>>>() {
            @Override
            public void onSuccess(ResponseBean<List<FeedbackTypeResponeBean>> listResponseBean) {
                view.success(listResponseBean, LOAD_FEEDBACK_TYPE);
                view.dismissLoading();
            }

            @Override
            public void onFailure(String s) {
                view.dismissLoading();
                view.showError(s);
            }
        });
    }

}
