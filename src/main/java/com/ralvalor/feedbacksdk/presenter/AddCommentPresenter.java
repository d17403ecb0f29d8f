/*
 * Posts a reply and then refreshes the reply list for the view. The presenter itself is the
 * callback for the post: its onSuccess ignores the post's result and starts a second request, so
 * the view gets the full list in onCommentSuccess. The loading indicator shown at the start stays
 * up until that second request ends or either request fails.
 */
package com.ralvalor.feedbacksdk.presenter;

import com.ralvalor.feedbacklibrary.bean.comment.FeedBackCommentBeen;
import com.ralvalor.feedbacklibrary.callback.RequestCallBack;
import com.ralvalor.feedbacklibrary.http.bean.ResponseBean;
import com.ralvalor.feedbacksdk.model.IAddCommentModel;
import com.ralvalor.feedbacksdk.model.IGetCommentModel;
import com.ralvalor.feedbacksdk.model.impl.AddCommentModel;
import com.ralvalor.feedbacksdk.model.impl.GetCommentModel;
import com.ralvalor.feedbacksdk.view.IAddCommentView;

import java.util.List;

public class AddCommentPresenter implements RequestCallBack {

    private IAddCommentView addCommentView;
    private IAddCommentModel addCommentModel;
    private IGetCommentModel getCommentModel;
    /**
     * Set by addComment so onSuccess knows which item's replies to reload; a second addComment
     * before the first returns overwrites it.
     */
    private String feedBackId;

    public AddCommentPresenter(IAddCommentView iAddCommentView) {
        this.addCommentView = iAddCommentView;
        this.addCommentModel = new AddCommentModel();
        this.getCommentModel = new GetCommentModel();
    }

    public void addComment(final String feedBackId, String content, String replyUserId, String replyUserName) {
        this.feedBackId = feedBackId;
        addCommentView.showLoading("正在回复");
        addCommentModel.addComment("2", feedBackId, content, replyUserId, replyUserName, this);
    }

    @Override
    public void onSuccess(Object info) {
        // The reload's result, not the post's, is what reaches the view.
        getCommentModel.getCommentList(feedBackId, 0, 0, new RequestCallBack<ResponseBean<List<FeedBackCommentBeen>>>() {
            @Override
            public void onSuccess(ResponseBean<List<FeedBackCommentBeen>> responseBean) {
                List<FeedBackCommentBeen> feedBackCommentBeenList = responseBean.getData();
                // onCommentSuccess comes before dismissLoading, so the list is handed over while
                // the indicator is still up.
                addCommentView.onCommentSuccess(feedBackCommentBeenList, responseBean.getTotal(), responseBean.isLastPage());
                addCommentView.dismissLoading();
            }

            @Override
            public void onFailure(String error) {
                addCommentView.dismissLoading();
                addCommentView.showError(error);
            }
        });
    }

    @Override
    public void onFailure(String error) {
        addCommentView.dismissLoading();
        addCommentView.showError(error);
    }
}
