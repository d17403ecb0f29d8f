/*
 * A fragment that shows one image. getInstance stores the path in the arguments bundle, so the
 * path survives when the system recreates the fragment.
 */
package com.ralvalor.feedbacksdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvalor.feedbacksdk.R;

/**
 * 预览一张图片（本地路径或网址）
 */
public class ImagePreviewFragment extends Fragment {

    private static final String PATH = "path";

    /**
     * Create instances through this method rather than the constructor: recreation goes through
     * the no-argument constructor and restores only the arguments.
     */
    public static ImagePreviewFragment getInstance(String path) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PATH, path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is cast straight to ImageView, so the layout must be a single
        // ImageView.
        ImageView imageView = (ImageView) inflater.inflate(R.layout.xdja_feed_back_fragment_image_preview, container, false);
        // Glide ties the load to this fragment's lifecycle. The default picture shows while
        // loading and also when the load fails.
        Glide.with(this).load(getArguments().getString(PATH))
                .placeholder(R.drawable.img_pic_default).error(R.drawable.img_pic_default).into(imageView);
        return imageView;
    }
}
