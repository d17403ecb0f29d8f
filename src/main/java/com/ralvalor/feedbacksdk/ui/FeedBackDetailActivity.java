/*
 * Shows one feedback item and its replies. The item comes from the "feed_back_bean" Intent extra
 * and is drawn in a header row inside the reply ListView. GetCommentPresenter loads replies page
 * by page, and AddCommentPresenter posts new ones. Both report back through the view callbacks
 * here. statusTime is shared between the request methods and the callbacks: 0 means the next
 * result replaces the list and the reply count, and any other value means the result is appended
 * after the replies already shown. The init steps must run in order because each one uses views
 * that the previous step found.
 */
package com.ralvalor.feedbacksdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvalor.feedbacklibrary.FeedBackManager;
import com.ralvalor.feedbacklibrary.bean.comment.FeedBackCommentBeen;
import com.ralvalor.feedbacklibrary.bean.feedback.FeedBackFilesBean;
import com.ralvalor.feedbacklibrary.bean.feedback.GetFeedBackListResBean;
import com.ralvalor.feedbacklibrary.util.DateUtil;
import com.ralvalor.feedbacksdk.R;
import com.ralvalor.feedbacksdk.adapter.FeedBackCommentAdapter;
import com.ralvalor.feedbacksdk.adapter.ImageGirdInListAdapter;
import com.ralvalor.feedbacksdk.base.BaseActivity;
import com.ralvalor.feedbacksdk.presenter.AddCommentPresenter;
import com.ralvalor.feedbacksdk.presenter.GetCommentPresenter;
import com.ralvalor.feedbacksdk.view.IAddCommentView;
import com.ralvalor.feedbacksdk.view.IGetCommentView;
import com.ralvalor.feedbacksdk.widget.MySwipeRefreshLayout;
import com.ralvalor.feedbacksdk.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 工单详情
 */

public class FeedBackDetailActivity extends BaseActivity implements IGetCommentView, SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener, IAddCommentView, View.OnClickListener {

    private ListView listView;
    private EditText bottomComment;
    private Button bottomSubmit;
    private GetFeedBackListResBean feedBackResponeBean;
    private MySwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * The adapter is given this list once. It is then changed in place and followed by
     * notifyDataSetChanged, so it is never reassigned.
     */
    private ArrayList<FeedBackCommentBeen> feedBackCommentList = new ArrayList<>();
    private View headLayout;
    /**
     * Holds the reply-header height captured in onClick. onCommentSuccess uses it as the scroll
     * offset.
     */
    int measuredCommentCountHeight;

    private NoScrollGridView headGridView;
    private TextView headContent;
    private TextView headTime;
    private TextView headType;
    private TextView headFeedBackCount;
    private TextView emptyOrErrorText;
    private LinearLayout headStatusLayout;
    private ImageView emptyOrErrorImage;
    private LinearLayout headCommentLayout;

    private FeedBackCommentAdapter feedBackCommentAdapter;
    private ImageGirdInListAdapter imageGirdAdapter;

    private AddCommentPresenter addCommentPresenter;
    private GetCommentPresenter getCommentPresenter;

    private long statusTime = 0;//0表示下拉刷新 否则为上次查询最后一条回复的时间戳

    /**
     * 布局填充
     *
     * @param savedInstanceState -
     */
    @Override
    protected void attachView(@Nullable Bundle savedInstanceState) {

        setContentView(R.layout.xdja_activity_feed_back_detail_activity);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);

        // The header must be inflated before initCommentView adds it to the ListView, and that
        // happens before initFeedBackDetailDate calls setAdapter.
        initHeader(inflater);

        initCommentView();

        initBottom();

        initFeedBackDetailDate();
        // A missing bean has already triggered finish inside initFeedBackDetailDate. Returning
        // here leaves both presenters unset, so no load starts.
        if (feedBackResponeBean == null) {
            return;
        }

        initPresenter();

    }


    /**
     * 初始化头部反馈信息
     *
     * @param inflater -
     */
    private void initHeader(LayoutInflater inflater) {
        // Inflated without a parent because the ListView attaches it as a header row at position
        // 0.
        headLayout = inflater.inflate(R.layout.xdja_feed_back_detail_header, null);

        headGridView = (NoScrollGridView) headLayout.findViewById(R.id.gv_feed_back_detail);
        headContent = (TextView) headLayout.findViewById(R.id.tv_feed_back_content);
        headTime = (TextView) headLayout.findViewById(R.id.tv_feed_back_time);
        headType = (TextView) headLayout.findViewById(R.id.tv_feed_back_type);

        headFeedBackCount = (TextView) headLayout.findViewById(R.id.tv_feed_back_detail_comment_count);//回复统计

        headCommentLayout = (LinearLayout) headLayout.findViewById(R.id.ll_feed_back_detail_comment);//回复

        headStatusLayout = (LinearLayout) headLayout.findViewById(R.id.ll_feed_back_status);

        emptyOrErrorText = (TextView) headLayout.findViewById(R.id.tv_xdja_feed_back_info);

        emptyOrErrorImage = (ImageView) headLayout.findViewById(R.id.iv_xdja_feed_back_show);
    }

    /**
     * 初始化评论列表
     */
    private void initCommentView() {
        listView = (ListView) findViewById(R.id.feed_back_detail_xListView);
        listView.addHeaderView(headLayout);

        //初始化刷新加载控件
        mySwipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.vRefresh);
        mySwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mySwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mySwipeRefreshLayout.setView(this, listView);

        // Stays off until operatorCommentList learns from a result that more pages exist.
        mySwipeRefreshLayout.setMoreData(false);//默认不可加载更多

        mySwipeRefreshLayout.setOnRefreshListener(this);
        mySwipeRefreshLayout.setOnLoadListener(this);
    }

    /**
     * 底部评论布局
     */
    private void initBottom() {
        bottomSubmit = (Button) findViewById(R.id.bt_feed_back_detail_submit);
        bottomComment = (EditText) findViewById(R.id.et_feed_back_detail_comment);

        bottomSubmit.setOnClickListener(this);
        // Submit starts disabled. The watcher below turns it on only when the trimmed text is not
        // empty.
        bottomSubmit.setEnabled(false);
        bottomComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, "   " trims to length 0 and disables the button, while " a "
                // enables it.
                if (s.toString().trim().length() == 0) {
                    bottomSubmit.setEnabled(false);
                } else {
                    bottomSubmit.setEnabled(true);
                }
            }
        });
    }

    /**
     * 加载当前页面的反馈信息
     */
    private void initFeedBackDetailDate() {
        // The caller must put a Serializable GetFeedBackListResBean under this key.
        feedBackResponeBean = (GetFeedBackListResBean) getIntent().getSerializableExtra("feed_back_bean");
        if (feedBackResponeBean == null) {
            showToast("获取反馈详情失败");
            finish();
            return;
        }

        List<FeedBackFilesBean> feedbackFiles = feedBackResponeBean.getFeedbackFiles();
        imageGirdAdapter = new ImageGirdInListAdapter(this, feedbackFiles);
        headGridView.setAdapter(imageGirdAdapter);

        headContent.setText(feedBackResponeBean.getDescription());
        // Shown as a time relative to now, not as an absolute date.
        headTime.setText(DateUtil.getTimeStringFromNow(feedBackResponeBean.getFeedbackTimestamp()));

        headType.setText(feedBackResponeBean.getFeedbackType());

        // The adapter shares feedBackCommentList and also receives the feedback author's user id.
        feedBackCommentAdapter = new FeedBackCommentAdapter(
                feedBackCommentList, feedBackResponeBean.getFeedbackUserId(), this);
        listView.setAdapter(feedBackCommentAdapter);
    }

    /**
     * 初始化Presenter及下拉刷新控件
     */
    private void initPresenter() {
        getCommentPresenter = new GetCommentPresenter(this);
        addCommentPresenter = new AddCommentPresenter(this);

        // Both timestamps start at 0, so the first request asks for the newest page and its result
        // replaces the list.
        mySwipeRefreshLayout.setFirstEnterLoading(true);
        LoadCommentDate(statusTime, statusTime);
    }

    /**
     * 加载评论列表
     *
     * @param currentPageTimestamp -
     * @param lastPageTimestamp    -
     */
    private void LoadCommentDate(long currentPageTimestamp, long lastPageTimestamp) {
        getCommentPresenter.getFeedBackCommentList(feedBackResponeBean.getFeedbackId(), currentPageTimestamp, lastPageTimestamp);
    }

    @Override
    public void finish() {
        // RESULT_OK is set on every exit, including the finish called when the bean is missing.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void showGetCommentLoading() {
        showLoading(getResources().getString(R.string.xdja_feed_back_add_comment));
    }

    @Override
    public void hideGetCommentLoading() {
        dismissLoading();
    }

    @Override
    public void onGetComment(List<FeedBackCommentBeen> data, int totalCount, boolean isLastPage) {
        operatorCommentList(data, totalCount, isLastPage);
    }

    private void operatorCommentList(List<FeedBackCommentBeen> data, int totalCount, boolean isLastPage) {
        // Any successful result hides the empty or error status and shows the reply-count section.
        headStatusLayout.setVisibility(View.GONE);
        mySwipeRefreshLayout.setRefreshing(false);
        mySwipeRefreshLayout.setLoading(false);
        headCommentLayout.setVisibility(View.VISIBLE);

        // Load-more is allowed exactly when the result says this is not the last page.
        mySwipeRefreshLayout.setMoreData(!isLastPage);

        // A value of 0 (first load, pull-down refresh or a new post) refreshes the count and
        // replaces the list. Any other value appends the page. For example, 20 replies shown plus
        // a page of 20 gives 40 rows.
        if (statusTime == 0) {
            headFeedBackCount.setText(totalCount + " 回复");
            feedBackCommentList.clear();
        }
        feedBackCommentList.addAll(data);

        //刷新评论  notifyDataSetChanged() 刷新方法
        feedBackCommentAdapter.notifyDataSetChanged();
    }

    /**
     * 设置下拉刷新
     */
    @Override
    public void onRefresh() {
        // Resetting to 0 makes operatorCommentList replace the list instead of appending.
        statusTime = 0;
        LoadCommentDate(statusTime, statusTime);
    }

    @Override
    public void showEmpty() {
        mySwipeRefreshLayout.setRefreshing(false);
        mySwipeRefreshLayout.setLoading(false);
        // The empty hint is shown only for a first-page request. An empty later page just stops
        // the spinners and keeps the rows.
        if (statusTime == 0) {
            headStatusLayout.setVisibility(View.VISIBLE);
            emptyOrErrorText.setText(getResources().getString(R.string.feed_back_no_comment));
            emptyOrErrorImage.setImageResource(R.drawable.xdja_feed_back_ic_empty);
        }
    }

    @Override
    public void showError(String msg) {
        super.showError(msg);
        mySwipeRefreshLayout.setRefreshing(false);
        mySwipeRefreshLayout.setLoading(false);
        // The error card replaces the content only when nothing is shown yet. Otherwise the rows
        // stay, and only the base showError handling applies.
        if (statusTime == 0 && feedBackCommentList.size() == 0) {
            headStatusLayout.setVisibility(View.VISIBLE);
            emptyOrErrorText.setText(msg);
            emptyOrErrorImage.setImageResource(R.drawable.xdja_feed_back_ic_error);
        }
    }

    /**
     * "加载更多"
     */
    @Override
    public void onLoadMore() {
        // The list is expected to be non-empty here. Load-more is enabled only by
        // operatorCommentList after a page has arrived.
        statusTime = feedBackCommentList.get(feedBackCommentList.size() - 1).getReplyTimestamp();//最后一条显示的回复时间戳
        // Passes 0 as the current page and the last reply's timestamp as the boundary. Because
        // statusTime is now non-zero, the result is appended.
        LoadCommentDate(0, statusTime);
    }

    @Override
    public void onCommentSuccess(List<FeedBackCommentBeen> data, int totalCount, boolean isLastPage) {
        if (data != null) {
            // Resetting to 0 makes the returned list replace the shown replies and update the
            // count.
            statusTime = 0;
            operatorCommentList(data, totalCount, isLastPage);
        }
        Toast.makeText(this, "回复成功", Toast.LENGTH_SHORT).show();
        bottomComment.setText("");
        // Position 0 is the header, so position 1 is the first reply. The offset keeps the
        // reply-count bar visible above it.
        if (listView.getFirstVisiblePosition() != 0) {
            setSelection(1, measuredCommentCountHeight);
        }

    }

    @Override
    public void onClick(View v) {
        // Measured on click, once the header has been laid out, so onCommentSuccess has the value
        // ready.
        measuredCommentCountHeight = headCommentLayout.getMeasuredHeight();
        String content = bottomComment.getText().toString().trim();
        //判断字符数量
        if (content.length() > 200) {
            Toast.makeText(this, R.string.xdja_feed_back_max_input_count, Toast.LENGTH_SHORT).show();
            return;
        }
        addCommentPresenter.addComment(feedBackResponeBean.getFeedbackId(), content, FeedBackManager.getInstance().getUserId(), FeedBackManager.getInstance().getUserName());
    }

    /**
     * 设置ListView选择某一行置于顶端
     *
     * @param position int
     * @param offset   int
     */
    private void setSelection(final int position, final int offset) {
        if (listView == null)
            return;

        // Posting defers the scroll until after the pending layout pass, such as the one started
        // by notifyDataSetChanged.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPositionFromTop(position, offset);
            }
        });
    }

}
