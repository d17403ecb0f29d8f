/*
 * Serializable, so it can be stored in a Bundle. Gson fills both URL fields and leaves any missing
 * one null.
 */
package com.ralvalor.feedbacklibrary.bean.feedback;

import java.io.Serializable;

/**
 * 反馈附带的图片：缩略图地址和原图地址。
 */
public class FeedBackFilesBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String smallUrl;
    private String originalUrl;

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }
}
