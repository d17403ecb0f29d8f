/*
 * Shows one feedback item in a chat-style reply thread. The item comes from the "feed_back_bean"
 * extra, and a bar shows the app's logo, name and version. The header layout depends on whether
 * the current user wrote the feedback. Replies are kept sorted oldest first, and pulling down asks
 * GetCommentPresenter for replies older than the earliest one shown. statusTime decides how a
 * result is applied: 0 replaces the list, and any other value is the boundary timestamp and merges
 * the result into the list. isLastPage records the latest result's flag so that further pull-downs
 * stop requesting. AddCommentPresenter posts replies and can also deliver a full feedback record
 * through onCommentDetail, which rebuilds the header and reloads the replies.
 */
package com.ralvalor.feedbacksdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvalor.feedbacklibrary.FeedBackManager;
import com.ralvalor.feedbacklibrary.bean.comment.FeedBackCommentBeen;
import com.ralvalor.feedbacklibrary.bean.feedback.FeedBackFilesBean;
import com.ralvalor.feedbacklibrary.bean.feedback.GetFeedBackListResBean;
import com.ralvalor.feedbacksdk.R;
import com.ralvalor.feedbacksdk.adapter.FeedBackCommentAdapterV4;
import com.ralvalor.feedbacksdk.adapter.ImageGirdInListAdapter;
import com.ralvalor.feedbacksdk.base.BaseActivity;
import com.ralvalor.feedbacksdk.model.AppInfoBean;
import com.ralvalor.feedbacksdk.presenter.AddCommentPresenter;
import com.ralvalor.feedbacksdk.presenter.GetCommentPresenter;
import com.ralvalor.feedbacksdk.view.IAddCommentViewV4;
import com.ralvalor.feedbacksdk.view.IGetCommentView;
import com.ralvalor.feedbacksdk.widget.MySwipeRefreshLayout;
import com.ralvalor.feedbacksdk.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 工单详情
 */

public class FeedBackDetailActivityV4 extends BaseActivity implements IGetCommentView,
        SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener, IAddCommentViewV4, View.OnClickListener {

    private ListView listView;
    private EditText bottomComment;
    private Button bottomSubmit;
    private GetFeedBackListResBean feedBackResponeBean;
    private MySwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Shared with the adapter. It is sorted in place after every merge, so index 0 is always the
     * earliest reply.
     */
    private ArrayList<FeedBackCommentBeen> feedBackCommentList = new ArrayList<>();
    private View headLayout;

    private NoScrollGridView headGridView;
    private TextView headContent;

    private FeedBackCommentAdapterV4 feedBackCommentAdapter;
    private ImageGirdInListAdapter imageGirdAdapter;

    private AddCommentPresenter addCommentPresenter;
    private GetCommentPresenter getCommentPresenter;

    private long statusTime = 0;//0表示重新加载 否则为查询的截止时间戳
    public static final String EXTRA_FLAG_APP_INFO = "flag_app_info";
    private AppInfoBean appInfoBean;
    private ImageView app_icon;
    private TextView app_name;
    private TextView app_version;
    public static final String EXTRA_FLAG_FEEDBACK_ID = "flag_feedback_id";

    /**
     * 布局填充
     *
     * @param savedInstanceState -
     */
    @Override
    protected void attachView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.xdja_activity_feed_back_detail_activity_v4);

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The bean is checked before any setup, so every later init step can assume it is not
        // null.
        feedBackResponeBean =  (GetFeedBackListResBean) getIntent().getExtras().get("feed_back_bean");
        if (feedBackResponeBean == null) {
            showToast("反馈信息标识未传入");
            finish();
            return;
        }
        // The header must be inflated before initCommentView adds it to the ListView. The adapter
        // is set afterwards in initFeedBackDetailDate, and the first load starts last.
        initAppInfo();
        initHeader(inflater);

        initCommentView();

        initBottom();

        initFeedBackDetailDate();

        initPresenter();

    }

    private void initAppInfo() {
        app_icon = (ImageView) findViewById(R.id.app_icon);
        app_name = (TextView) findViewById(R.id.app_name);
        app_version = (TextView) findViewById(R.id.app_version);

        // Glide shows the placeholder until the logo at the given path has loaded.
        Glide.with(this).load(feedBackResponeBean.getAppLogoFilePath()).placeholder(R.drawable.app_load_img_default).into(app_icon);
        app_name.setText(feedBackResponeBean.getAppName());
        app_version.setText(String.format("版本:%s", feedBackResponeBean.getAppVersionName()));
    }


    /**
     * 初始化头部反馈信息
     *
     * @param inflater -
     */
    private void initHeader(LayoutInflater inflater) {
        String currentUser = FeedBackManager.getInstance().getUserId();
        // Own feedback uses header_v4 and anyone else's uses the left variant. Both layouts expose
        // the same view ids, so the rest of the code does not depend on which one was chosen.
        if(currentUser.equals(feedBackResponeBean.getFeedbackUserId())){
            headLayout = inflater.inflate(R.layout.xdja_feed_back_detail_header_v4, null);
            headGridView = (NoScrollGridView) headLayout.findViewById(R.id.gv_feed_back_detail);
            headContent = (TextView) headLayout.findViewById(R.id.tv_feed_back_content);
        }else{
            headLayout = inflater.inflate(R.layout.xdja_feed_back_detail_header_left_v4, null);
            headGridView = (NoScrollGridView) headLayout.findViewById(R.id.gv_feed_back_detail);
            headContent = (TextView) headLayout.findViewById(R.id.tv_feed_back_content);
        }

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

        // Older replies are fetched through the pull-down refresh path, so the load-more flag
        // stays off.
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
                // Trimmed-empty input disables submit. Other input enables it exactly when
                // isInvalid returns true.
                if (s.toString().trim().length() == 0) {
                    bottomSubmit.setEnabled(false);
                }  else {
                    bottomSubmit.setEnabled(isInvalid(s.toString()));
                }
            }
        });
    }

    /**
     * 加载当前页面的反馈信息
     */
    private void initFeedBackDetailDate() {


        List<FeedBackFilesBean> feedbackFiles = feedBackResponeBean.getFeedbackFiles();
        imageGirdAdapter = new ImageGirdInListAdapter(this, feedbackFiles);
        headGridView.setAdapter(imageGirdAdapter);

        // Joins the options text and the description with ";". An empty description becomes "", so
        // an options text of "A" is shown as "A;".
        headContent.setText(feedBackResponeBean.getOptionsDesc()+";"+(TextUtils.isEmpty(feedBackResponeBean.getDescription())?"":feedBackResponeBean.getDescription()));


        feedBackCommentAdapter = new FeedBackCommentAdapterV4(
                feedBackCommentList, feedBackResponeBean.getFeedbackUserId(), this);
        listView.setAdapter(feedBackCommentAdapter);
    }

    /**
     * 初始化Presenter及下拉刷新控件
     */
    private void initPresenter() {
        getCommentPresenter = new GetCommentPresenter(this);
        addCommentPresenter = new AddCommentPresenter(this);

        mySwipeRefreshLayout.setFirstEnterLoading(true);
        // With statusTime at 0, the first result replaces the empty list.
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
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void showGetCommentLoading() {
        showLoading("获取反馈详情中");
    }

    @Override
    public void hideGetCommentLoading() {
        dismissLoading();
    }

    @Override
    public void onGetComment(List<FeedBackCommentBeen> data, int totalCount, boolean isLastPage) {
        operatorCommentList(data, totalCount, isLastPage);
    }

    /**
     * Set from each result. It stops onRefresh from requesting once the server reports that no
     * older page exists.
     */
    private boolean isLastPage = false;

    private void operatorCommentList(List<FeedBackCommentBeen> data, int totalCount, boolean isLastPage) {
        mySwipeRefreshLayout.setRefreshing(false);
        mySwipeRefreshLayout.setLoading(false);
        this.isLastPage = isLastPage;
        // Older pages arrive after newer ones, so merging and then sorting puts them in front. For
        // example, shown replies 300,400 plus a fetched page 100,200 become 100,200,300,400.
        if (statusTime == 0) {
            feedBackCommentList.clear();
        }
        feedBackCommentList.addAll(data);
        // 按回复时间升序排列
        Collections.sort(feedBackCommentList, new Comparator<FeedBackCommentBeen>() {
            @Override
            public int compare(FeedBackCommentBeen lhs, FeedBackCommentBeen rhs) {
                // Uses < and == instead of a long difference, so no value is narrowed to an int.
                if(lhs.getReplyTimestamp() < rhs.getReplyTimestamp()){
                    return -1;
                }else if(lhs.getReplyTimestamp() == rhs.getReplyTimestamp()){
                    return 0;
                }else{
                    return 1;
                }
            }
        });

        //刷新评论  notifyDataSetChanged() 刷新方法
        feedBackCommentAdapter.notifyDataSetChanged();
    }

    /**
     * 下拉加载更早的回复
     */
    @Override
    public void onRefresh() {
        // Once the last page is reached, a pull only shows a toast and stops the indicators
        // without a request.
        if(isLastPage){
            showToast("无更多消息");
            mySwipeRefreshLayout.setRefreshing(false);
            mySwipeRefreshLayout.setLoading(false);
        }else {
            loadMore();
        }
    }

    @Override
    public void showEmpty() {
        // Shows no empty view. It only stops both indicators and leaves the rows as they are.
        mySwipeRefreshLayout.setRefreshing(false);
        mySwipeRefreshLayout.setLoading(false);
    }

    @Override
    public void showError(String msg) {
        super.showError(msg);
        mySwipeRefreshLayout.setRefreshing(false);
        mySwipeRefreshLayout.setLoading(false);
    }

    private void loadMore(){
        // With nothing shown, the boundary is the current time, so the newest replies are fetched.
        // Otherwise the earliest shown reply, at index 0 after sorting, is the boundary.
        if(feedBackCommentList == null || feedBackCommentList.isEmpty()){
            statusTime = System.currentTimeMillis();
        }else {
            statusTime = feedBackCommentList.get(0).getReplyTimestamp();//最早一条回复的时间戳
        }
        // Passes 0 as the current page and statusTime as the boundary. Because statusTime is
        // non-zero, operatorCommentList merges instead of replacing.
        LoadCommentDate(0, statusTime);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Returns false for empty text, text of one character, and text made only of spaces, '|' or
     * newlines. Pattern.matches must match the whole string. For example, "ok" gives true, "a"
     * gives false and "| |" gives false.
     */
    private boolean isInvalid(String comment) {
        if (TextUtils.isEmpty(comment) || comment.length() < 2) return false;
        String pattern = "[ |\\n]+";
        if (Pattern.matches(pattern, comment)) return false;
        return true;
    }

    @Override
    public void onCommentSuccess(List<FeedBackCommentBeen> data, int totalCount, boolean isLastPage) {
        if (data != null) {
            // Resetting to 0 makes the returned replies replace the list instead of merging.
            statusTime = 0;
            operatorCommentList(data, totalCount, isLastPage);
        }
        Toast.makeText(this, "回复成功", Toast.LENGTH_SHORT).show();
        bottomComment.setText("");
    }

    @Override
    public void onCommentting(FeedBackCommentBeen bean) {
    }

    @Override
    public void onCommentDetail(GetFeedBackListResBean backListResBean) {
        // An empty app id in the returned record is treated as feedback that no longer exists.
        if(TextUtils.isEmpty(backListResBean.getAppId())){
            //反馈详情不存在
            showToast("反馈详情不存在");
            finish();
            return;
        }
        // Replaces the bean, then rebuilds the header grid and the comment adapter for the
        // received feedback. The shown replies are dropped, then loaded with the current time as
        // the boundary. statusTime becomes nonzero, so they merge into the emptied list.
        this.feedBackResponeBean = backListResBean;
        feedBackCommentList.clear();
        List<FeedBackFilesBean> feedbackFiles = feedBackResponeBean.getFeedbackFiles();
        imageGirdAdapter = new ImageGirdInListAdapter(this, feedbackFiles);
        headGridView.setAdapter(imageGirdAdapter);

        // Here the header shows only the description, without the options text added in
        // initFeedBackDetailDate.
        headContent.setText(feedBackResponeBean.getDescription());


        feedBackCommentAdapter = new FeedBackCommentAdapterV4(
                feedBackCommentList, feedBackResponeBean.getFeedbackUserId(), this);
        listView.setAdapter(feedBackCommentAdapter);

        statusTime = System.currentTimeMillis();
        LoadCommentDate(0, statusTime);
    }

    @Override
    public void onClick(View v) {
        // Content is trimmed before the length check and before sending.
        String content = bottomComment.getText().toString().trim();
        //判断字符数量
        if (content.length() > 200) {
            Toast.makeText(this, R.string.xdja_feed_back_max_input_count, Toast.LENGTH_SHORT).show();
            return;
        }
        // Clearing the input fires the watcher, which disables submit until new text is typed.
        // This happens before the request is sent.
        bottomComment.setText("");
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

        // Posting defers the scroll until the ListView has finished any pending layout.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPositionFromTop(position, offset);
            }
        });
    }

}
