package com.ralvalor.feedbacksdk.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.calnerix.pictureselecter.widget.ViewPagerFixed;
import com.ralvalor.feedbacksdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedBackPicturePreviewActivityTest {

    @Test
    public void tappingTheSecondOfThreePicturesPreviewsItAndSwipingMovesTheCounter() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartPublishFeedBackActivity form = Robolectric.buildActivity(StartPublishFeedBackActivity.class).setup().get();
        ArrayList<String> chosen = new ArrayList<>(Arrays.asList("/pics/a.jpg", "/pics/b.jpg", "/pics/c.jpg"));
        Intent pick = new Intent().putStringArrayListExtra(StartPublishFeedBackActivity.RESULT_KEY, chosen);
        form.findViewById(R.id.addImgBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_localphoto).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, pick);
        GridView grid = form.findViewById(R.id.gridView);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_feed_back_item).performClick();

        Intent preview = shadowOf(form).getNextStartedActivity();
        assertEquals(FeedBackPicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        FeedBackPicturePreviewActivity activity = Robolectric.buildActivity(FeedBackPicturePreviewActivity.class, preview).setup().get();
        TextView counter = activity.findViewById(R.id.tv_feed_back_pic_preview);
        ViewPagerFixed pager = activity.findViewById(R.id.vPager);
        assertEquals("2/3", counter.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals("/pics/b.jpg", page.getArguments().getString("path"));

        pager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
    }
}
