/*
 * Lists the user's feedback entries; each row shows a relative time, a description and an unread
 * marker. Tapping a row opens FeedBackDetailActivityV4 with that entry under FEED_BACK_BEAN,
 * started for a result from the hosting activity. Rows are recycled through a ViewHolder tag. The
 * click listener is replaced on each bind so it always refers to the position being shown.
 */
package com.ralvalor.feedbacksdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvalor.feedbacklibrary.bean.feedback.GetFeedBackListResBean;
import com.ralvalor.feedbacklibrary.util.DateUtil;
import com.ralvalor.feedbacksdk.R;
import com.ralvalor.feedbacksdk.ui.FeedBackDetailActivityV4;
import com.ralvalor.feedbacksdk.ui.PublishFeedBackActivity;

import java.util.List;

/**
 * Description:意见反馈列表adapter
 *
 */
public class FeedbackAdapter extends BaseAdapter {

  private LayoutInflater inflater;
  private List<GetFeedBackListResBean> data;
  /**
   * Kept as an Activity rather than a plain Context because startActivityForResult is called on
   * it.
   */
  private Activity context;

  /**
   * Intent extra key under which the tapped bean is sent; the detail screen has to read it with
   * the same key.
   */
  public static final String FEED_BACK_BEAN = "feed_back_bean";

  public FeedbackAdapter(Activity contetxt, List<GetFeedBackListResBean> data) {
    this.data = data;
    this.context = contetxt;
    inflater = LayoutInflater.from(contetxt);

  }

  @Override
  public int getCount() {
    // A null list and an empty list both give 0 rows, so getView is never asked for a row while
    // data is null.
    return data == null || data.size() == 0 ? 0 : data.size();
  }

  @Override
  public Object getItem(int position) {
    return data == null ? null : data.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position itself serves as the row id.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    GetFeedBackListResBean feedback = data.get(position);
    ViewHolder viewHolder = null;
    if (null == convertView) {
      convertView = inflater.inflate(R.layout.feed_back_history_item, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.time = (TextView) convertView.findViewById(R.id.feed_back_time);
      viewHolder.description = (TextView) convertView.findViewById(R.id.feed_back_title);
      viewHolder.new_message_img = (ImageView)convertView.findViewById(R.id.new_message_img);
      convertView.setTag(viewHolder);
    }else{
      viewHolder = (ViewHolder)convertView.getTag();
    }
    //显示提示未读消息标志
    if(feedback.getIsUnread().equals("1")){
      viewHolder.new_message_img.setVisibility(View.VISIBLE);
    }else{
      viewHolder.new_message_img.setVisibility(View.GONE);
    }
    viewHolder.time.setText(DateUtil.getTimeStringFromNow(feedback.getFeedbackTimestamp()));
    viewHolder.description.setText(feedback.getOptionsDesc());
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {//start FeedBackDetailActivityV4
        // The bean is looked up by position when the tap happens and put in as an extra, so its
        // type has to be Serializable or Parcelable.
        Intent intent = new Intent(context, FeedBackDetailActivityV4.class);
        // The request code returns to the hosting activity's onActivityResult.
        intent.putExtra(FEED_BACK_BEAN, data.get(position));
        context.startActivityForResult(intent, PublishFeedBackActivity.FEEDBACK_DETAIL_REQUEST_CODE);
      }
    });
    return convertView;
  }

  static class ViewHolder {
    TextView time;
    TextView description;//描述
    ImageView new_message_img;
  }
}
