/*
 * Loads pages of a user's feedback list for a pull-to-refresh or load-more gesture and tells the
 * view which one produced each result. Both entry points call the same model method, with one
 * bound taken from requestStamp and the other set to -1. Both funnel into handleSuccess and
 * handleFailure, so the view receives showEmpty, success with the operation code, or showError.
 */
package com.ralvalor.feedbacksdk.presenter;

import com.ralvalor.feedbacklibrary.bean.feedback.GetFeedBackListResBean;
import com.ralvalor.feedbacklibrary.callback.RequestCallBack;
import com.ralvalor.feedbacklibrary.http.bean.ResponseBean;
import com.ralvalor.feedbacksdk.model.IFeedbackModel;
import com.ralvalor.feedbacksdk.model.impl.FeedbackModel;
import com.ralvalor.feedbacksdk.view.IFeedbackView;

import java.util.List;

public class FeedbackPresenter {
    private IFeedbackView<ResponseBean<List<GetFeedBackListResBean>>> feedbackView;
    private IFeedbackModel<RequestCallBack<ResponseBean<List<GetFeedBackListResBean>>>> feedbackModel;
    /**
     * Operation codes handed to the view's success so it knows which call produced the result.
     */
    public final static int PULL_TO_REFRESH = 1;
    public final static int LOAD_MORE = 2;

    public FeedbackPresenter(IFeedbackView<ResponseBean<List<GetFeedBackListResBean>>> feedbackView) {
        this.feedbackView = feedbackView;
        feedbackModel = new FeedbackModel();
    }

    public void pullDown2Refrush(final String userId, String packageName, long requestStamp) {
        // requestStamp becomes the begin bound and -1 the end bound; loadMore swaps these.
        feedbackModel.loadFeedbackList(userId, packageName, requestStamp, -1, new RequestCallBack<ResponseBean<List<GetFeedBackListResBean>>>() {
            @Override
            public void onSuccess(ResponseBean<List<GetFeedBackListResBean>> info) {
                handleSuccess(info, PULL_TO_REFRESH);
            }

            @Override
            public void onFailure(String error) {
                handleFailure(error);
            }
        });
    }

    public void loadMore(final String userId, String packageName, long requestStamp) {
        feedbackModel.loadFeedbackList(userId, packageName, -1, requestStamp, new RequestCallBack<ResponseBean<List<GetFeedBackListResBean>>>() {
            @Override
            public void onSuccess(ResponseBean<List<GetFeedBackListResBean>> info) {
                handleSuccess(info, LOAD_MORE);
            }

            @Override
            public void onFailure(String error) {
                handleFailure(error);
            }
        });
    }

    private void handleSuccess(ResponseBean<List<GetFeedBackListResBean>> info, int operation) {
        // A null or empty list goes to showEmpty even on a load-more call, so the view gets no
        // operation code in that case.
        if (info.getData() == null || info.getData().isEmpty()) {
            feedbackView.showEmpty();
        } else {
            feedbackView.success(info, operation);
        }
    }

    private void handleFailure(String error) {
        feedbackView.showError(error);
    }
}
