/*
 * Fetches a feedback item's replies, or its detail, and reports to the view. The presenter is
 * itself the callback for the reply list, and the showLoading flag stored at each call decides
 * whether its onSuccess and onFailure hide the indicator. The detail request uses an inline
 * callback that reuses the same onFailure. A null response and an empty list both end in
 * showEmpty.
 */
package com.ralvalor.feedbacksdk.presenter;

import com.ralvalor.feedbacklibrary.bean.comment.FeedBackCommentBeen;
import com.ralvalor.feedbacklibrary.bean.feedback.GetFeedBackListResBean;
import com.ralvalor.feedbacklibrary.callback.RequestCallBack;
import com.ralvalor.feedbacklibrary.http.bean.ResponseBean;
import com.ralvalor.feedbacksdk.model.IGetCommentModel;
import com.ralvalor.feedbacksdk.model.impl.GetCommentModel;
import com.ralvalor.feedbacksdk.view.IAddCommentViewV4;
import com.ralvalor.feedbacksdk.view.IGetCommentView;

import java.util.List;

public class GetCommentPresenter implements RequestCallBack<ResponseBean<List<FeedBackCommentBeen>>> {

    private IGetCommentView getCommentView;
    private IGetCommentModel getCommentModel;

    /**
     * Shared by every request in flight; the latest call's value decides what the next result does
     * with the indicator.
     */
    private boolean showLoading = false;

    public GetCommentPresenter(IGetCommentView getFeedBackCommentView) {
        this.getCommentView = getFeedBackCommentView;
        this.getCommentModel = new GetCommentModel();
    }


    public void getFeedBackCommentList(String feedBackId, long beginTime, long endTime) {
        // Without the flag, no loading indicator is shown or hidden.
        getFeedBackCommentList(feedBackId, beginTime, endTime, false);
    }

    public void getFeedBackCommentList(String feedBackId, long beginTime, long endTime, boolean showLoading) {
        this.showLoading = showLoading;
        if (showLoading)
            getCommentView.showGetCommentLoading();
        getCommentModel.getCommentList(feedBackId, beginTime, endTime, this);
    }


    public void getFeedBackComment(String feedBackId, boolean showLoading) {
        this.showLoading = showLoading;
        if (showLoading)
            getCommentView.showGetCommentLoading();
        getCommentModel.getComment(feedBackId, new RequestCallBack<GetFeedBackListResBean>() {
            @Override
            public void onSuccess(GetFeedBackListResBean getFeedBackListResBean) {
                // The detail result hides the indicator regardless of the flag and reaches the
                // view only when it implements IAddCommentViewV4; other views get nothing on
                // success.
                getCommentView.hideGetCommentLoading();
                if (getCommentView != null && getCommentView instanceof IAddCommentViewV4) {
                    ((IAddCommentViewV4) getCommentView).onCommentDetail(getFeedBackListResBean);
                }
            }

            @Override
            public void onFailure(String s) {
                // Failure of the detail request goes through the list path's onFailure, which
                // checks the stored flag.
                GetCommentPresenter.this.onFailure(s);
            }
        });
    }

    @Override
    public void onSuccess(ResponseBean<List<FeedBackCommentBeen>> responseBean) {
        if (showLoading)
            getCommentView.hideGetCommentLoading();
        if (responseBean == null) {
            getCommentView.showEmpty();
            return;
        }
        List<FeedBackCommentBeen> feedBackCommentBeenList = responseBean.getData();
        // An absent or empty data list is treated the same as a null response.
        if (feedBackCommentBeenList == null || feedBackCommentBeenList.size() == 0) {
            getCommentView.showEmpty();
            return;
        }
        getCommentView.onGetComment(feedBackCommentBeenList, responseBean.getTotal(), responseBean.isLastPage());
    }

    @Override
    public void onFailure(String error) {
        if (showLoading)
            getCommentView.hideGetCommentLoading();
        getCommentView.showError(error);
    }
}
