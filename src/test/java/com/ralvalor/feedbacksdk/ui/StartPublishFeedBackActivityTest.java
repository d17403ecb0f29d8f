package com.ralvalor.feedbacksdk.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calnerix.pictureselecter.PictureSelecterActivityTest;
import com.calnerix.pictureselecter.ui.PictureSelecterActivity;
import com.ralvalor.feedbacklibrary.FeedBackManager;
import com.ralvalor.feedbacklibrary.bean.feedback.GetFeedBackListResBean;
import com.ralvalor.feedbacklibrary.constants.FBConstants;
import com.ralvalor.feedbacklibrary.http.bean.ResponseBean;
import com.ralvalor.feedbacksdk.R;
import com.ralvalor.feedbacksdk.StandInTestBase;
import com.ralvalor.feedbacksdk.adapter.ImageGirdAdapter;
import com.ralvalor.feedbacksdk.model.AppInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartPublishFeedBackActivityTest extends StandInTestBase {

    private StartPublishFeedBackActivity form;

    private StartPublishFeedBackActivity open(AppInfoBean appInfo) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, StartPublishFeedBackActivity.class);
        if (appInfo != null) {
            intent.putExtra("appInfo", appInfo);
        }
        form = Robolectric.buildActivity(StartPublishFeedBackActivity.class, intent).setup().get();
        await(() -> types().getChildCount() == 5);
        return form;
    }

    private ViewGroup types() {
        return form.findViewById(R.id.feed_back_type_ly);
    }

    private void submit() {
        Toolbar toolbar = form.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_submit, 0);
    }

    private List<GetFeedBackListResBean> sent(String pkg) throws Exception {
        Result<ResponseBean<List<GetFeedBackListResBean>>> r = new Result<>();
        FeedBackManager.getInstance().getAllFeedBacks(USER, pkg, -1, -1, r);
        return r.await().value.getData();
    }

    private String photo(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        return file.getPath();
    }

    /** Opens the bottom dialog from the add button and taps one of its items. */
    private void chooseFromDialog(int item) {
        form.findViewById(R.id.addImgBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(item).performClick();
    }

    @Test
    public void filesFeedbackWithTypesTextAndGalleryPictures() throws Exception {
        PictureSelecterActivityTest.MediaProvider.ROWS.clear();
        Robolectric.setupContentProvider(PictureSelecterActivityTest.MediaProvider.class, "media");
        String a = photo("a.jpg"), b = photo("b.jpg");
        PictureSelecterActivityTest.MediaProvider.ROWS.add(new Object[]{a, 20L, "Camera"});
        PictureSelecterActivityTest.MediaProvider.ROWS.add(new Object[]{b, 10L, "Camera"});
        open(null);
        assertEquals(View.GONE, form.findViewById(R.id.ll_app_header).getVisibility());
        assertEquals("卡顿闪退", ((TextView) types().getChildAt(2)).getText().toString());
        types().getChildAt(0).performClick();
        types().getChildAt(2).performClick();
        ((EditText) form.findViewById(R.id.content)).setText("打开就闪退");

        chooseFromDialog(R.id.tv_localphoto);
        Intent pick = shadowOf(form).getNextStartedActivity();
        PictureSelecterActivity picker = Robolectric.buildActivity(PictureSelecterActivity.class, pick).setup().get();
        GridView pictures = picker.findViewById(R.id.picture_selecter_grid);
        await(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 2);
        pictures.performItemClick(null, 0, 0);
        pictures.performItemClick(null, 1, 1);
        picker.findViewById(R.id.picture_selecter_confirm).performClick();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        GridView grid = form.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.addImgBtn).getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(ImageGirdAdapter.ADD_IMAGE_TAG, grid.getAdapter().getItem(2));
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delBtn).performClick();
        assertEquals(2, grid.getAdapter().getCount());

        submit();
        await(form::isFinishing);
        assertEquals("您的反馈已提交成功，我们会尽快跟踪反馈您的问题。", ShadowToast.getTextOfLatestToast());
        GetFeedBackListResBean filed = sent(app.getPackageName()).get(0);
        assertEquals("打开就闪退", filed.getDescription());
        assertEquals("功能异常，卡顿闪退", filed.getOptionsDesc());
        assertEquals(1, filed.getFeedbackFiles().size());
    }

    @Test
    public void takesAPhotoIntoThePictureFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(null);
        chooseFromDialog(R.id.tv_takephoto);
        Intent capture = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", output.getAuthority());

        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
        GridView grid = form.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        String path = (String) grid.getAdapter().getItem(0);
        assertTrue(path.startsWith(FBConstants.PICTURE_FOLDER));
        assertTrue(output.getPath().endsWith(new File(path).getName()));

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delBtn).performClick();
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, form.findViewById(R.id.addImgBtn).getVisibility());
    }

    @Test
    public void appInfoExtraFilesForAnAppThatIsNotInstalled() throws Exception {
        AppInfoBean info = new AppInfoBean();
        info.setAppName("外部应用");
        info.setAppPackage("com.not.installed");
        info.setAppVersion("2.1.0");
        info.setPhoneNumber("13800000000");
        open(info);
        assertEquals("外部应用", ((TextView) form.findViewById(R.id.app_name)).getText().toString());
        assertEquals("版本:2.1.0", ((TextView) form.findViewById(R.id.app_version)).getText().toString());
        types().getChildAt(1).performClick();
        submit();
        await(form::isFinishing);
        GetFeedBackListResBean filed = sent("com.not.installed").get(0);
        assertEquals("外部应用", filed.getAppName());
        assertEquals("2.1.0", filed.getAppVersionName());
        assertEquals("界面显示", filed.getOptionsDesc());
    }

    @Test
    public void submitNeedsNetworkAndAType() throws Exception {
        open(null);
        types().getChildAt(0).performClick();
        types().getChildAt(0).performClick();
        submit();
        assertEquals("反馈原因不能为空", ShadowToast.getTextOfLatestToast());

        types().getChildAt(3).performClick();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        submit();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertTrue(sent(app.getPackageName()).isEmpty());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void contentIsCutAt200WithCounter() throws Exception {
        open(null);
        EditText content = form.findViewById(R.id.content);
        content.setText(new String(new char[250]).replace('\0', '字'));
        assertEquals(200, content.getText().length());
        assertEquals("200/200", ((TextView) form.findViewById(R.id.countTv)).getText().toString());
        assertEquals("最多输入200字哦，请筛选主要内容编辑提交。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinPutsTheSeparatorBetweenEverySplitCode() {
        assertEquals("1,3", StartPublishFeedBackActivity.join("13".split(""), ','));
        assertEquals("1,2,3", StartPublishFeedBackActivity.join("123".split(""), ','));
        assertEquals("5", StartPublishFeedBackActivity.join("5".split(""), ','));
    }
}
