/*
 * Holds the metadata of one app picture as plain strings, file size included, behind getters and
 * setters that do no checks. It is Serializable, so an instance can be carried in an Intent or
 * Bundle extra.
 */
package com.ralvalor.feedbacksdk.model;

import java.io.Serializable;

public class AppPictureBean implements Serializable {
    private String appPictureId;
    private String appId;
    private String pictureFileName;
    /**
     * Kept as text, not a number, so callers must parse it before doing any arithmetic.
     */
    private String pictureFileSize;
    private String pictureFilePath;

    public String getPictureFilePath() {
        return pictureFilePath;
    }

    public void setPictureFilePath(String pictureFilePath) {
        this.pictureFilePath = pictureFilePath;
    }

    public String getAppPictureId() {
        return appPictureId;
    }

    public void setAppPictureId(String appPictureId) {
        this.appPictureId = appPictureId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPictureFileName() {
        return pictureFileName;
    }

    public void setPictureFileName(String pictureFileName) {
        this.pictureFileName = pictureFileName;
    }

    public String getPictureFileSize() {
        return pictureFileSize;
    }

    public void setPictureFileSize(String pictureFileSize) {
        this.pictureFileSize = pictureFileSize;
    }
}
