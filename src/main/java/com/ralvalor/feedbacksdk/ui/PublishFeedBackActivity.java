/*
 * Lists the user's earlier feedback for one package, loaded in pages through FeedbackPresenter,
 * which reports back through success, showEmpty or showError. attachView sets the layout and asks
 * for READ_PHONE_STATE through PublishFeedBackActivityPermissionsDispatcher. CollectInfoCompile is
 * set up only once that permission is granted. If it is refused, a dialog sends the user to the
 * app's settings and closes this screen. Pull-down refresh, the error panel and reload request the
 * first page with -1. Load-more passes the last shown item's timestamp. Tapping the new-feedback
 * row opens StartPublishFeedBackActivity, and coming back from it reloads the list.
 */
package com.ralvalor.feedbacksdk.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvalor.feedbacklibrary.FeedBackManager;
import com.ralvalor.feedbacklibrary.bean.feedback.GetFeedBackListResBean;
import com.ralvalor.feedbacklibrary.crashcollect.beancompile.CollectInfoCompile;
import com.ralvalor.feedbacklibrary.http.bean.ResponseBean;
import com.ralvalor.feedbacksdk.R;
import com.ralvalor.feedbacksdk.adapter.FeedbackAdapter;
import com.ralvalor.feedbacksdk.base.BaseActivity;
import com.ralvalor.feedbacksdk.presenter.FeedbackPresenter;
import com.ralvalor.feedbacksdk.view.IFeedbackView;
import com.ralvalor.feedbacksdk.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class PublishFeedBackActivity extends BaseActivity implements IFeedbackView<ResponseBean<List<GetFeedBackListResBean>>>, View.OnClickListener {

    public static final String FEED_BACK_BEAN = "feed_back_bean";
    /**
     * Key read from the incoming Intent and forwarded to StartPublishFeedBackActivity.
     */
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    /**
     * onActivityResult handles both request codes the same way, with a full reload.
     */
    public static final int FEEDBACK_DETAIL_REQUEST_CODE = 1;
    public static final int COMMIT_FEEDBACK_REQUEST_CODE = 2;
    private MySwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private FeedbackAdapter feedbackAdapter;
    private View errorLy;
    /**
     * Backs the adapter and is changed only in place (clear/addAll), so feedbackAdapter keeps
     * seeing the same list. Assigning a new list would cut the adapter off from it.
     */
    private List<GetFeedBackListResBean> data;
    private FeedbackPresenter feedbackPresenter;
    private RelativeLayout feedBackLy;
    private ImageView backBtn;
    private TextView commitTv;
    private String packageName;
    /**
     * The full incoming extras, copied onward when starting a new feedback.
     */
    private Bundle extras;

    @Override
    protected void attachView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.xdja_activity_feed_back);
        // Calls gaintMyPermissions at once if the permission is already held. Otherwise it raises
        // the system request, whose answer comes back through onRequestPermissionsResult.
        PublishFeedBackActivityPermissionsDispatcher.gaintMyPermissionsWithPermissionCheck(this);
    }

    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    protected void gaintMyPermissions(){
        CollectInfoCompile.getInstance().init(this);
    }

    @OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)
    void onMyPermissionDenied() {
        showWaringDialog();
    }

    @OnNeverAskAgain(Manifest.permission.READ_PHONE_STATE)
    void onCameraNeverAskAgain() {
        showWaringDialog();
    }

    /**
     * Both denial paths end here. The only button opens this app's details page in system Settings
     * and then finishes the activity.
     */
    private void showWaringDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("警告！")
                .setMessage("请前往设置->应用->权限中打开相关权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 一般情况下如果用户不授权的话，功能是无法运行的，做退出处理
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        finish();
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // NOTE: delegate the permission handling to generated method
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Without this forwarding, a permission granted at the prompt would never reach
        // gaintMyPermissions.
        PublishFeedBackActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        extras = getIntent().getExtras();
        // May be null. getSendPackageName then falls back to this app's own package.
        packageName = getIntent().getStringExtra(PACKAGE_NAME);
        feedBackLy = (RelativeLayout) findViewById(R.id.need_feed_back_ly);
        feedBackLy.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_content);
        errorLy = findViewById(R.id.public_error_ly);
        commitTv = (TextView) findViewById(R.id.commit_title_tv);
        swipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.sl_feedback);
        data = new ArrayList<>();
        feedbackAdapter = new FeedbackAdapter(this, data);
        listView.setAdapter(feedbackAdapter);
        swipeRefreshLayout.setView(this, listView);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        feedbackPresenter = new FeedbackPresenter(this);
        swipeRefreshLayout.setFirstEnterLoading(true);
        // First load. -1 as the end time asks for the first page with no cursor.
        feedbackPresenter.pullDown2Refrush(FeedBackManager.getInstance().getUserId(), getSendPackageName(),-1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                feedbackPresenter.pullDown2Refrush(FeedBackManager.getInstance().getUserId(),getSendPackageName(),-1);
            }
        });
        swipeRefreshLayout.setOnLoadListener(new MySwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // With an empty list, load-more sends -1 just like a refresh. Otherwise the last
                // item's timestamp marks where the next page starts.
                long endTime = -1;
                if(data != null && !data.isEmpty() ){
                    endTime = data.get(data.size() - 1).getFeedbackTimestamp();
                }
                feedbackPresenter.loadMore(FeedBackManager.getInstance().getUserId(),getSendPackageName(),endTime);
            }
        });
        errorLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before the retry. showEmpty or showError shows it again if
                // the list is still empty.
                errorLy.setVisibility(View.GONE);
                feedbackPresenter.pullDown2Refrush(FeedBackManager.getInstance().getUserId(),getSendPackageName(),-1);
            }
        });
    }

    public void reload(){
        swipeRefreshLayout.setFirstEnterLoading(true);
        feedbackPresenter.pullDown2Refrush(FeedBackManager.getInstance().getUserId(),getSendPackageName(),-1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so even a cancelled child screen triggers a reload.
        if(requestCode == COMMIT_FEEDBACK_REQUEST_CODE){
            reload();
        }else if(requestCode == FEEDBACK_DETAIL_REQUEST_CODE){
            reload();
        }
    }

    @Override
    public void showEmpty() {
        // Both spinners stop because the operation type is not known here. Items already loaded
        // stay visible, and only an empty list switches to the error panel.
        swipeRefreshLayout.setLoading(false);
        swipeRefreshLayout.setRefreshing(false);
        if(data == null || data.isEmpty()){
            errorLy.setVisibility(View.VISIBLE);
            commitTv.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void success(ResponseBean<List<GetFeedBackListResBean>> responseBean,int operate) {
        // Restores the views that showEmpty or showError may have hidden.
        commitTv.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        // Load-more stays enabled only while the server reports more pages.
        if(responseBean.isLastPage()){
            swipeRefreshLayout.setMoreData(false);
        }else{
            swipeRefreshLayout.setMoreData(true);
        }

        // A refresh replaces the list; any other value is load-more and appends.
        // Each branch stops only its own spinner.
        if(operate == FeedbackPresenter.PULL_TO_REFRESH){
            data.clear();
            data.addAll(0, responseBean.getData());
            swipeRefreshLayout.setRefreshing(false);
        }else{
            data.addAll(responseBean.getData());
            swipeRefreshLayout.setLoading(false);
        }

        // Needed after both branches, because the adapter's list was changed in place.
        feedbackAdapter.notifyDataSetChanged();

    }

    @Override
    public void showError(String msg) {
        // With nothing loaded, the full error panel replaces the list. With items present they are
        // kept and only a toast appears, using a built-in message when msg is null or empty.
        swipeRefreshLayout.setLoading(false);
        swipeRefreshLayout.setRefreshing(false);
        if(data == null || data.isEmpty()){
            errorLy.setVisibility(View.VISIBLE);
            commitTv.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }else{
            if(TextUtils.isEmpty(msg)){
                msg = "获取反馈失败，请联系管理员";
            }
            showToast(msg);
        }
    }



    @Override
    public void onClick(View v) {
        if(R.id.need_feed_back_ly == v.getId()){
            Intent intent = new Intent(PublishFeedBackActivity.this, StartPublishFeedBackActivity.class);
            intent.putExtra(PACKAGE_NAME,packageName);
            if(extras != null){
                // The copied extras hold the same PACKAGE_NAME entry that packageName was read
                // from, so that value is unchanged.
                intent.putExtras(extras);
            }
            startActivityForResult(intent, COMMIT_FEEDBACK_REQUEST_CODE);
        }
    }

    /**
     * For example, launched without PACKAGE_NAME, requests use the host app's own package name.
     */
    String getSendPackageName(){
        if(TextUtils.isEmpty(packageName)){
            return getPackageName();
        }
        return packageName;
    }
}
