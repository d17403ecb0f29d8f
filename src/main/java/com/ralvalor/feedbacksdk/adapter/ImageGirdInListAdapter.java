/*
 * Shows a read-only grid of a feedback's attached images. The constructor splits each
 * FeedBackFilesBean into two parallel lists: thumbnail URLs for display and original URLs for
 * preview, so index i in both refers to the same file. A tap opens FeedBackPicturePreviewActivity
 * with every original URL and the tapped index, so the preview can page through all attachments
 * starting from the chosen one.
 */
package com.ralvalor.feedbacksdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralvalor.feedbacklibrary.bean.feedback.FeedBackFilesBean;
import com.ralvalor.feedbacksdk.R;
import com.ralvalor.feedbacksdk.ui.FeedBackPicturePreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览页面gridview---适配器
 *
 */

public class ImageGirdInListAdapter extends BaseAdapter{

  private Activity mContext;
  private List<FeedBackFilesBean> mFeedBackFilesBeens;
  /**
   * Thumbnail URLs in the same order as mOriginalImgList, filled once in the constructor.
   */
  private ArrayList<String> mSmallImageList;
  private ArrayList<String> mOriginalImgList = new ArrayList<>();
  public ImageGirdInListAdapter(Activity context, List<FeedBackFilesBean> feedBackFilesBeens) {
    mContext = context;
    this.mFeedBackFilesBeens = feedBackFilesBeens;//全部图片文件
    mSmallImageList = new ArrayList<>();//小图
    // The bean list must be non-null; an empty one gives an empty grid and two empty URL lists.
    for(FeedBackFilesBean filesBeen : mFeedBackFilesBeens){
      mSmallImageList.add(filesBeen.getSmallUrl());
      mOriginalImgList.add(filesBeen.getOriginalUrl());
    }
  }

  @Override
  public int getCount() {
    return mFeedBackFilesBeens.size();
  }

  @Override
  public Object getItem(int position) {
    return mFeedBackFilesBeens.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (null == convertView) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(mContext).inflate(R.layout.xdja_feed_back_grid_image_item_v4, null);
      holder.imageView = (ImageView) convertView.findViewById(R.id.iv_feed_back_item);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

      // Replaced on every bind so a recycled cell opens the preview at its current position.
      holder.imageView.setOnClickListener(new View.OnClickListener() {//点击图片查看大图
        @Override
        public void onClick(View v) {
          // 跳转图片预览界面
          Intent intent = new Intent(mContext, FeedBackPicturePreviewActivity.class);
          intent.putStringArrayListExtra("image_list", mOriginalImgList);
          intent.putExtra("index", position);
          mContext.startActivity(intent);
        }
      });
      //使用glide加载图片
      Glide.with(mContext).load(mSmallImageList.get(position)).
              placeholder(R.drawable.img_pic_default).error(R.drawable.img_pic_default).
              diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(holder.imageView);

    return convertView;
  }

  public class ViewHolder {
    private ImageView imageView;
  }
}
