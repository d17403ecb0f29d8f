/*
 * Reply record filled by Gson, with read-only getters. replyTimestamp stays 0 when the server
 * omits it, and the string fields stay null when absent.
 */
package com.ralvalor.feedbacklibrary.bean.comment;

/**
 * 反馈的一条回复。replySourceType："2" 用户回复，"3" 开发者回复。
 */
public class FeedBackCommentBeen {
    private String replySourceType;
    private String replyUserId;
    private String replyUserName;
    private String content;
    private long replyTimestamp;

    public String getReplySourceType() {
        return replySourceType;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public String getContent() {
        return content;
    }

    public long getReplyTimestamp() {
        return replyTimestamp;
    }
}
