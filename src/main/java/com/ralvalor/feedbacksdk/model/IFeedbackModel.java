/*
 * Contract for fetching a user's feedback list within a date range, with the callback type set by
 * T.
 */
package com.ralvalor.feedbacksdk.model;

public interface IFeedbackModel<T> {
    void loadFeedbackList(String userId, String packageName, long beginDate, long endDate, T callback);
}
