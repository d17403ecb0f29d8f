/*
 * Contract for loading the feedback categories and submitting feedback, with T as the callback
 * type shared by all three calls.
 */
package com.ralvalor.feedbacksdk.model;

import java.util.List;

public interface IPublishFBModel<T> {
    void loadFeedBackType(T callback);

    void commitFeedBack(String userId, String userName, String content, String feedbackType, String linkPhone, List<String> paths, String packageName, String options, T callBack);

    /**
     * Same submission with the app name and app version added.
     */
    void commitFeedBack(String userId,
                        String userName,
                        String content,
                        String feedbackType,
                        String linkPhone,
                        List<String> paths,
                        String packageName,
                        String appName,
                        String appVersion,
                        String options,
                        T callBack);

}
