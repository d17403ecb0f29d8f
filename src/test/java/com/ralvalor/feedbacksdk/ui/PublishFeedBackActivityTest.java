package com.ralvalor.feedbacksdk.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvalor.feedbacklibrary.FeedBackManager;
import com.ralvalor.feedbacklibrary.bean.feedback.GetFeedBackListResBean;
import com.ralvalor.feedbacklibrary.crashcollect.beancompile.CollectInfoCompile;
import com.ralvalor.feedbacksdk.R;
import com.ralvalor.feedbacksdk.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublishFeedBackActivityTest extends StandInTestBase {

    private PublishFeedBackActivity activity;
    private ListView list;

    private PublishFeedBackActivity launch() {
        activity = Robolectric.buildActivity(PublishFeedBackActivity.class,
                new Intent(app, PublishFeedBackActivity.class).putExtra(PublishFeedBackActivity.PACKAGE_NAME, "com.host.app")).setup().get();
        list = activity.findViewById(R.id.lv_content);
        return activity;
    }

    private ListAdapter rows() {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private String title(int i) {
        return ((GetFeedBackListResBean) rows().getItem(i)).getDescription();
    }

    @Test
    public void listsTheUsersFeedbackForThePackageAndOpensDetailAndForm() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        GetFeedBackListResBean older = commit(USER, "com.host.app", "旧的", "1,3", Collections.<String>emptyList());
        commit(USER, "com.host.app", "新的", "2", Collections.<String>emptyList());
        commit("user-2", "com.host.app", "别人的", "1", Collections.<String>emptyList());
        commit(USER, "com.other", "其他应用", "1", Collections.<String>emptyList());
        reply("3", older.getFeedbackId(), "已处理", "dev");
        launch();
        await(() -> rows().getCount() == 2);
        assertFalse(CollectInfoCompile.getInstance().getInfoMap().isEmpty());
        assertEquals("新的", title(0));
        assertEquals("旧的", title(1));
        View row = rows().getView(1, null, list);
        assertEquals("功能异常，卡顿闪退", ((TextView) row.findViewById(R.id.feed_back_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.new_message_img).getVisibility());
        assertEquals(View.GONE, rows().getView(0, null, list).findViewById(R.id.new_message_img).getVisibility());

        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedBackDetailActivityV4.class.getName(), detail.getComponent().getClassName());
        assertEquals(older.getFeedbackId(), ((GetFeedBackListResBean) detail.getSerializableExtra("feed_back_bean")).getFeedbackId());

        activity.findViewById(R.id.need_feed_back_ly).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartPublishFeedBackActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("com.host.app", form.getStringExtra(PublishFeedBackActivity.PACKAGE_NAME));

        commit(USER, "com.host.app", "回来后新增", "1", Collections.<String>emptyList());
        shadowOf(activity).receiveResult(form, android.app.Activity.RESULT_OK, null);
        await(() -> rows().getCount() == 3);
        assertEquals("回来后新增", title(0));
    }

    /** Scrolls to the end of the list, as a user would, until it holds n rows. */
    private void scrollUntil(int n) throws Exception {
        await(() -> {
            list.setSelection(list.getCount() - 1);
            return rows().getCount() == n;
        });
    }

    @Test
    public void loadMoreAppendsOlderPagesUntilTheLastAndRefreshReplaces() throws Exception {
        for (int i = 1; i <= 7; i++) {
            commit(USER, "com.host.app", "第" + i + "条", "1", Collections.<String>emptyList());
        }
        launch();
        scrollUntil(7);
        for (int i = 0; i < 7; i++) {
            assertEquals("第" + (7 - i) + "条", title(i));
        }
        commit(USER, "com.host.app", "第8条", "1", Collections.<String>emptyList());
        activity.reload();
        await(() -> "第8条".equals(title(0)));
        assertTrue(rows().getCount() < 8);
        scrollUntil(8);
        assertEquals("第1条", title(7));
    }

    @Test
    public void emptyAndErrorPanelsAndTapToRetry() throws Exception {
        launch();
        View panel = activity.findViewById(R.id.public_error_ly);
        await(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.sl_feedback).getVisibility());

        commit(USER, "com.host.app", "有了", "1", Collections.<String>emptyList());
        panel.performClick();
        await(() -> rows().getCount() == 1);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sl_feedback).getVisibility());

        server.stop();
        activity.reload();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络连接失败"));
        assertEquals(1, rows().getCount());

        launch();
        await(() -> activity.findViewById(R.id.public_error_ly).getVisibility() == View.VISIBLE);
    }

    @Test
    public void phoneStatePermissionGatesInfoCollectionAndDenialLeadsToSettings() throws Exception {
        ReflectionHelpers.setStaticField(CollectInfoCompile.class, "instance", null);
        launch();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        activity.onRequestPermissionsResult(0, perms, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertTrue(CollectInfoCompile.getInstance().getInfoMap().isEmpty());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());

        launch();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        activity.onRequestPermissionsResult(0, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        launch();
        activity.onRequestPermissionsResult(0, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Build.MODEL, CollectInfoCompile.getInstance().getInfoMap().get("deviceModel"));
    }
}
