/*
 * Shared constants: the folder where captured photos are written, and the category codes sent when
 * feedback is submitted.
 */
package com.ralvalor.feedbacklibrary.constants;

import android.os.Environment;

/**
 * 反馈 SDK 常量。
 */
public class FBConstants {

    /** 拍照图片保存目录（以 "/" 结尾），FileProvider 的 external-path 覆盖 feedback/picture/ */
    public static final String PICTURE_FOLDER =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/feedback/picture/";

    /**
     * Holds only statics, so it is never instantiated.
     */
    private FBConstants() {
    }

    /**
     * 反馈类别，提交时发送 index。
     */
    public enum FeedBackType {
        /** 问题反馈 */
        PROBLEM("1");

        /**
         * This is the code sent to the server, and it differs from the ordinal: PROBLEM sends "1"
         * while its ordinal is 0.
         */
        private final String index;

        FeedBackType(String index) {
            this.index = index;
        }

        public String getIndex() {
            return index;
        }
    }
}
