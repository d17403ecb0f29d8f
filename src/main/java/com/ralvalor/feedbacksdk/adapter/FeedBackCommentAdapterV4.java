/*
 * Binds feedback comments to chat-style rows. A comment whose reply user id equals the id held by
 * FeedBackManager gets one layout; any other comment gets the left-hand layout. Because the two
 * layouts differ, getView inflates a new row on each call instead of reusing convertView, so no
 * state carries over between positions. The author label is then chosen from the reply source type
 * and from the user id passed to the constructor. That id comes from a different source than the
 * one that picks the layout.
 */
package com.ralvalor.feedbacksdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvalor.feedbacklibrary.FeedBackManager;
import com.ralvalor.feedbacklibrary.bean.comment.FeedBackCommentBeen;
import com.ralvalor.feedbacklibrary.util.DateUtil;
import com.ralvalor.feedbacksdk.R;

import java.util.List;

/**
 * Description:意见反馈详情adapter
 *
 */
public class FeedBackCommentAdapterV4 extends BaseAdapter {

  private List<FeedBackCommentBeen> feedBackCommentBeenList;//feedbackList
  private LayoutInflater inflater;
  private String feedBackUserId;//用户Id
  private Context context;
  static class ViewHolder {
    private TextView tvfeedbackcontent;
    private TextView tvfeedbacktime;
    private TextView tvfeedbacktype;
  }

  public FeedBackCommentAdapterV4(List<FeedBackCommentBeen> feedBackCommentBeenList,String feedBackUserId, Context context) {
    this.feedBackCommentBeenList = feedBackCommentBeenList;
    inflater = LayoutInflater.from(context);
    this.feedBackUserId = feedBackUserId;
    this.context = context;

  }

  @Override
  public int getCount() {
    return feedBackCommentBeenList.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns null only when the list itself is null; an out-of-range position still throws from
    // get.
    return feedBackCommentBeenList == null ? null : feedBackCommentBeenList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    FeedBackCommentBeen feedBackCommentBeen = feedBackCommentBeenList.get(position);
    ViewHolder holder = new ViewHolder();
    // Read again for every row and used as the receiver of equals, so the manager must hold a
    // non-null user id before the list is shown.
    String currentUser = FeedBackManager.getInstance().getUserId();

    if(currentUser.equals(feedBackCommentBeen.getReplyUserId())){
      convertView = inflater.inflate(R.layout.xdja_feed_back_comment_list_item_v4,null);
      holder.tvfeedbackcontent = (TextView)convertView.findViewById(R.id.tv_feed_back_content);
      holder.tvfeedbacktime = (TextView)convertView.findViewById(R.id.tv_feedback_time);
      holder.tvfeedbacktype = (TextView)convertView.findViewById(R.id.tv_feedback_type);
    }else{
      convertView = inflater.inflate(R.layout.xdja_feed_back_comment_list_item_left_v4,null);
      holder.tvfeedbackcontent = (TextView)convertView.findViewById(R.id.tv_feed_back_content);
      holder.tvfeedbacktime = (TextView)convertView.findViewById(R.id.tv_feedback_time);
      holder.tvfeedbacktype = (TextView)convertView.findViewById(R.id.tv_feedback_type);
    }
    convertView.setTag(holder);

    //如果replySourceType为3时，显示开发者正在处理
    if(feedBackCommentBeen.getReplySourceType().equals("3")) {
      holder.tvfeedbacktype.setText(feedBackCommentBeen.getReplyUserName());
    }else if(feedBackUserId.equals(feedBackCommentBeen.getReplyUserId())) {
      holder.tvfeedbacktype.setText("我");
      holder.tvfeedbacktype.setVisibility(View.GONE);
    }else{
      holder.tvfeedbacktype.setText(feedBackCommentBeen.getReplyUserName());
    }
    holder.tvfeedbackcontent.setText(feedBackCommentBeen.getContent());
    // The time text is DateUtil.getTimeStringFromNow applied to the reply timestamp.
    holder.tvfeedbacktime.setText(DateUtil.getTimeStringFromNow(feedBackCommentBeen.getReplyTimestamp()));

    return convertView;
  }
}
