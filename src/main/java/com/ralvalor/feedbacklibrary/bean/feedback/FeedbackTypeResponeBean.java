/*
 * Read-only name and code pair filled by Gson from response data lists; absent fields stay null.
 */
package com.ralvalor.feedbacklibrary.bean.feedback;

/**
 * 反馈类型（反馈原因），code 为单个字符的编码，name 为显示名称。
 */
public class FeedbackTypeResponeBean {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
