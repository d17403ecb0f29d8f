/*
 * Holds one feedback entry from the server and is used both for list rows and for the detail
 * screen. It is Serializable, so it can travel in an Intent extra. There are no setters, so every
 * value comes from the parsed response. Two getters turn a null left by parsing into a default, so
 * callers need not null-check.
 */
package com.ralvalor.feedbacklibrary.bean.feedback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条反馈（列表项和详情共用）。
 */
public class GetFeedBackListResBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String feedbackId;
    private String feedbackUserId;
    private String appId;
    private String appName;
    private String appVersionName;
    private String appLogoFilePath;
    /** 用户填写的反馈内容 */
    private String description;
    /** 反馈原因名称，多个以逗号分隔 */
    private String optionsDesc;
    private String feedbackType;
    /** "1" 有未读回复，"0" 已读 */
    private String isUnread = "0";
    private long feedbackTimestamp;
    /**
     * Starts empty. getFeedbackFiles returns this same list object rather than a copy, so anything
     * a caller adds to it changes the bean.
     */
    private List<FeedBackFilesBean> feedbackFiles = new ArrayList<>();

    public String getFeedbackId() {
        return feedbackId;
    }

    public String getFeedbackUserId() {
        return feedbackUserId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppLogoFilePath() {
        return appLogoFilePath;
    }

    public String getDescription() {
        return description;
    }

    public String getOptionsDesc() {
        return optionsDesc;
    }

    public String getFeedbackType() {
        return feedbackType;
    }

    public long getFeedbackTimestamp() {
        return feedbackTimestamp;
    }

    public String getIsUnread() {
        // The field initializer only covers a value that is absent; parsing can still set the
        // field to null. This getter maps that null back to "0", so an unread check never sees
        // null.
        return isUnread == null ? "0" : isUnread;
    }

    public List<FeedBackFilesBean> getFeedbackFiles() {
        // 服务器返回 null 时也保证不为 null
        if (feedbackFiles == null) {
            feedbackFiles = new ArrayList<>();
        }
        return feedbackFiles;
    }
}
