/*
 * Contract for screens that show a loading indicator, dismiss it and report error messages.
 */
package com.ralvalor.feedbacksdk.base;

public interface IBaseView {
    void showLoading(String msg);
    void dismissLoading();
    void showError(String msg);
}
