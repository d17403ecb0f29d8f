/*
 * A plain mutable holder that the host fills through its setters. Being Serializable lets it be
 * passed as an Intent extra. No field is checked or defaulted, so each getter returns exactly what
 * was set, or null if the setter was never called.
 */
package com.ralvalor.feedbacksdk.model;

import java.io.Serializable;

/**
 * 被反馈应用的信息，宿主放在 "appInfo" extra 中传给提交反馈页面。
 */
public class AppInfoBean implements Serializable {
    private String appName;
    private String appPackage;
    private String appVersion;
    private String appLogoFilePath;
    private String phoneNumber;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppLogoFilePath() {
        return appLogoFilePath;
    }

    public void setAppLogoFilePath(String appLogoFilePath) {
        this.appLogoFilePath = appLogoFilePath;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
