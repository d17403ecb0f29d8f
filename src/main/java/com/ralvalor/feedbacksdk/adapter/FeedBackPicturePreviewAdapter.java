/*
 * Feeds a pager with one ImagePreviewFragment per image path, in list order.
 */
package com.ralvalor.feedbacksdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralvalor.feedbacksdk.ui.fragment.ImagePreviewFragment;

import java.util.List;

/**
 * Description: 图片预览的适配器
 *
 */
public class FeedBackPicturePreviewAdapter extends FragmentPagerAdapter{
    private List<String> images;

    public FeedBackPicturePreviewAdapter(FragmentManager fm, List<String> images) {
        super(fm);
        this.images = images;
    }


    /**
     * Only swaps the list reference. The pager sees a new count after notifyDataSetChanged, and
     * FragmentPagerAdapter keeps fragments it has already created, so getItem runs only for
     * positions that have none yet.
     */
    public void SetImages(List<String> images){
        this.images = images;
    }
    @Override
    public Fragment getItem(int position) {
        return ImagePreviewFragment.getInstance(images.get(position));
    }

    @Override
    public int getCount() {
        return images.size();
    }
}
