package com.ralvalor.feedbacksdk.model;

/**
 * T is the callback type, fixed by each implementing class.
 */
public interface IFeedbackModel<T> {
    void loadFeedbackList(String headFeedBackId, String tailFeedBackId, long beginDate, long endDate, T callback);
}
