/*
 * Shows a full-screen, swipeable gallery of the images listed in the launching Intent, starting at
 * a given position. initView finds the pager and counter views, then initDate reads the IMAGE_LIST
 * and INDEX extras, builds the pager adapter and selects the start page. onPageSelected keeps the
 * "n/total" counter in step with the pager.
 */
package com.ralvalor.feedbacksdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.TextView;

import com.calnerix.pictureselecter.widget.ViewPagerFixed;
import com.ralvalor.feedbacksdk.R;
import com.ralvalor.feedbacksdk.adapter.FeedBackPicturePreviewAdapter;
import com.ralvalor.feedbacksdk.base.BaseActivity;

import java.util.List;

public class FeedBackPicturePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Zero-based pager position; it is shown one-based in the counter.
     */
    private int index;
    private ViewPagerFixed vPager;
    private TextView pictureIndex;
    public final static String INDEX = "index";
    public final static String IMAGE_LIST = "image_list";
    private List<String> imageUrlList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void attachView(@Nullable Bundle savedInstanceState) {
        // The full-screen flag is set before setContentView, so the preview is laid out without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.xdja_activity_feed_back_picture_preview);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        vPager = (ViewPagerFixed) findViewById(R.id.vPager);
        pictureIndex = (TextView) findViewById(R.id.tv_feed_back_pic_preview);
        initDate();
    }

    private void initDate() {
        // Defaults to the first image when INDEX is absent.
        index = getIntent().getIntExtra(INDEX, 0);
        imageUrlList = getIntent().getStringArrayListExtra(IMAGE_LIST);
        // The int sum runs before the string join, so index 2 of 5 images reads "3/5" and not
        // "21/5".
        pictureIndex.setText(index + 1 + "/" + imageUrlList.size());
        vPager.setAdapter(new FeedBackPicturePreviewAdapter(getSupportFragmentManager(), imageUrlList));
        // The listener is attached before setCurrentItem so that a jump to a non-zero start page
        // updates the counter. For index 0 the pager does not change page, so the text set just
        // above stays.
        vPager.setOnPageChangeListener(this);
        vPager.setCurrentItem(index);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Stored so that the counter and the field agree with the visible page.
        index = position;
        pictureIndex.setText(index + 1 + "/" + imageUrlList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
