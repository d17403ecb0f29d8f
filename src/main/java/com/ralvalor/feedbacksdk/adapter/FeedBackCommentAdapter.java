/*
 * Binds a list of feedback comment beans to list rows, one row per comment in list order. getView
 * reuses a recycled row through its ViewHolder tag. It hides the divider under the last row. It
 * picks the author label and developer badge from each comment's reply source type and from the
 * user id given to the constructor. The list is held by reference, so changes the caller makes
 * appear after notifyDataSetChanged.
 */
package com.ralvalor.feedbacksdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvalor.feedbacklibrary.bean.comment.FeedBackCommentBeen;
import com.ralvalor.feedbacklibrary.util.DateUtil;
import com.ralvalor.feedbacksdk.R;

import java.util.List;

/**
 * Description:意见反馈详情adapter
 *
 */
public class FeedBackCommentAdapter extends BaseAdapter {

  /**
   * Kept by reference, not copied; getCount and getView read it directly, so it must not be null.
   */
  private List<FeedBackCommentBeen> feedBackCommentBeenList;//feedbackList
  private LayoutInflater inflater;
  /**
   * Compared with each comment's reply user id to decide whether the row is labelled as the
   * viewer's own.
   */
  private String feedBackUserId;//用户Id
  /**
   * Caches the child views of one inflated row so a recycled row skips the findViewById lookups.
   */
  static class ViewHolder {
    private TextView tvfeedbackcontent;
    private View tvfeedbackcontentDriver;
    private TextView tvfeedbacktime;
    private TextView tvfeedbacktype;
    private ImageView ivdeveloper;

  }

  public FeedBackCommentAdapter(List<FeedBackCommentBeen> feedBackCommentBeenList,String feedBackUserId, Context context) {
    this.feedBackCommentBeenList = feedBackCommentBeenList;
    inflater = LayoutInflater.from(context);
    this.feedBackUserId = feedBackUserId;

  }

  @Override
  public int getCount() {
    return feedBackCommentBeenList.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    FeedBackCommentBeen feedBackCommentBeen = feedBackCommentBeenList.get(position);
    ViewHolder holder = null;
    // A null convertView means there is no row to recycle, so one is inflated and its holder
    // stored as the tag; otherwise the holder stored earlier is read back.
    if(convertView == null){
      holder = new ViewHolder();
      convertView = inflater.inflate(R.layout.xdja_feed_back_comment_list_item,null);
      holder.tvfeedbackcontent = (TextView)convertView.findViewById(R.id.tv_feed_back_content);
      holder.tvfeedbackcontentDriver = convertView.findViewById(R.id.tv_feed_back_content_driver);
      holder.tvfeedbacktime = (TextView)convertView.findViewById(R.id.tv_feedback_time);
      holder.tvfeedbacktype = (TextView)convertView.findViewById(R.id.tv_feedback_type);
      holder.ivdeveloper = (ImageView)convertView.findViewById(R.id.iv_feed_back_comment_developer);
      convertView.setTag(holder);
    }else{
      holder = (ViewHolder)convertView.getTag();
    }
    // Visibility is set in both branches because a recycled row may carry another position's
    // state; in a list of 3, only position 2 hides the divider.
    if(position == feedBackCommentBeenList.size()-1){
      holder.tvfeedbackcontentDriver.setVisibility(View.GONE);
    }else {
      holder.tvfeedbackcontentDriver.setVisibility(View.VISIBLE);
    }
    //如果replySourceType为3时，显示开发者正在处理
    if(feedBackCommentBeen.getReplySourceType().equals("3")) {
      holder.ivdeveloper.setVisibility(View.VISIBLE);
      holder.tvfeedbacktype.setText(feedBackCommentBeen.getReplyUserName());
    }else if(feedBackUserId.equals(feedBackCommentBeen.getReplyUserId())) {
      // Every branch sets the badge visibility explicitly so a recycled row never keeps the badge
      // from an earlier developer reply.
      holder.ivdeveloper.setVisibility(View.GONE);
      holder.tvfeedbacktype.setText("我");
    }else{
      holder.tvfeedbacktype.setText(feedBackCommentBeen.getReplyUserName());
      holder.ivdeveloper.setVisibility(View.GONE);
    }
    holder.tvfeedbackcontent.setText(feedBackCommentBeen.getContent());
    holder.tvfeedbacktime.setText(DateUtil.getTimeStringFromNow(feedBackCommentBeen.getReplyTimestamp()));

    return convertView;
  }
}
