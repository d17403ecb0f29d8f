/*
 * Backs the image grid on the picture selection page. The list holds image URLs and may also hold
 * the sentinel ADD_IMAGE_TAG, which is drawn as an add button that calls OnAddImageListener. Every
 * other entry is loaded with Glide and, when tapped, opens FeedBackPicturePreviewActivity with the
 * list and the tapped index. In delete mode each image shows a delete button that reports its URL
 * and index to OnDelListener, and the listener is left to change the list. Listeners are set again
 * on every bind so a recycled cell always acts for its current position.
 */
package com.ralvalor.feedbacksdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralvalor.feedbacksdk.R;
import com.ralvalor.feedbacksdk.ui.FeedBackPicturePreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择页面gridview---适配器
 *
 */

public class ImageGirdAdapter extends BaseAdapter {

  private Activity mContext;
  /**
   * Sentinel stored among the URLs to mark the add tile: the drawable resource id turned into a
   * decimal string, compared with each entry in getView.
   */
  public static final String ADD_IMAGE_TAG = R.drawable.xdja_feed_back_add_img_btn_selector + "";
  private ArrayList<String> mImageUrlList;
  private boolean showDelBtn = false;
  private OnDelListener delListener; //删除图片点击事件 回调
  private OnAddImageListener addImageListener;//添加图片点击事件 回调

  public ImageGirdAdapter(Activity context, List<String> mImageUrlList) {
    mContext = context;
    // The cast requires an ArrayList from the caller, otherwise ClassCastException is thrown; the
    // list is kept by reference, not copied.
    this.mImageUrlList = (ArrayList<String>) mImageUrlList;

  }

  /**
   * Replaces the list reference only; the grid redraws after notifyDataSetChanged.
   */
  public void setData(ArrayList<String> urls){
    mImageUrlList = urls;
  }
  /**
   * 是否显示删除按钮
   */
  public void showDelBtn(boolean show) {
    // Read in getView, so the change shows only after cells are bound again, for example after
    // notifyDataSetChanged.
    showDelBtn = show;
  }

  /**
   * 设置删除按钮点击监听 回调
   */
  public void setOnDelListener(OnDelListener listener) {
    delListener = listener;
  }

  /**
   * 设置添加图片 按钮点击监听 回调
   */
  public void setOnAddImageListener(OnAddImageListener listener) {
    addImageListener = listener;
  }

  @Override
  public int getCount() {
    return mImageUrlList.size();
  }

  @Override
  public Object getItem(int position) {
    return mImageUrlList.get(position);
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
      convertView = LayoutInflater.from(mContext).inflate(R.layout.xdja_feed_back_grid_image_item, null);
      holder.imageView = (ImageView) convertView.findViewById(R.id.iv_feed_back_item);
      holder.delBtn = (Button) convertView.findViewById(R.id.delBtn);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // The add-tile branch below overrides this with GONE, so the add tile never shows a delete
    // button even in delete mode.
    holder.delBtn.setVisibility(showDelBtn ? View.VISIBLE : View.GONE);
    // The callback only reports the URL and position; removing the entry and refreshing the grid
    // is up to the listener.
    holder.delBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (null != delListener) {
          //回调被删除图片的url和它在源数据中的位置
          delListener.OnDel(mImageUrlList.get(position),position);
        }
      }
    });

    // Entries matching the sentinel get the add drawable and the add callback; no Glide load is
    // made for them.
    if (mImageUrlList.get(position).equalsIgnoreCase(ADD_IMAGE_TAG)) {
      holder.delBtn.setVisibility(View.GONE);
      holder.imageView.setImageResource(R.drawable.xdja_feed_back_add_img_btn_selector);
      holder.imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (null != addImageListener) {
            addImageListener.onAddImage();
          }
        }
      });
    } else {
      holder.imageView.setOnClickListener(new View.OnClickListener() {//点击图片查看大图
        @Override
        public void onClick(View v) {
          // 跳转图片预览界面
          Intent intent = new Intent(mContext, FeedBackPicturePreviewActivity.class);
          // Outside delete mode, or when the sentinel is not last, the list is sent as is,
          // sentinel included.
          if (showDelBtn && mImageUrlList.get(mImageUrlList.size() - 1).equals(ADD_IMAGE_TAG)) {
            // In delete mode a trailing add tile is dropped. For example, [a, b, ADD] sends [a, b].
            // Indices still match because the tile is last.
            ArrayList<String> tmpList = new ArrayList<String>(mImageUrlList.subList(0, mImageUrlList.size() - 1));
            intent.putStringArrayListExtra("image_list", tmpList);
          } else
            intent.putStringArrayListExtra("image_list", mImageUrlList);
          intent.putExtra("index", position);
          mContext.startActivity(intent);
        }
      });
      //使用glide加载图片
      Glide.with(mContext).load(mImageUrlList.get(position)).
              placeholder(R.drawable.img_pic_default).error(R.drawable.img_pic_default).
              diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(holder.imageView);

    }

    return convertView;
  }

  /**
   * The position passed is the index in the adapter's list at the time the cell was bound.
   */
  public interface OnDelListener {
    /**
     * 当点击删除按钮时
     * 回调
     */
    void OnDel(String url, int position);
  }

  /**
   * Called only from the cell holding ADD_IMAGE_TAG.
   */
  public interface OnAddImageListener {
    /**
     * 当点击 增加选项时
     * 回调
     */
    void onAddImage();
  }

  public class ViewHolder {
    private ImageView imageView;
    private Button delBtn;
  }
}
