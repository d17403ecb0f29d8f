package com.ralvalor.feedbacksdk.model;

import java.util.List;

/**
 * T is the callback type. Both commitFeedBack overloads report through it, as does
 * loadFeedBackType.
 */
public interface IPublishFBModel<T> {
    void loadFeedBackType(T callback);

    void commitFeedBack(String userName, String title, String content, String remark, String linkPhone, List<String> path, String recContact, String pid, T callBack);

    void commitFeedBack(String userId,
                        String userName,
                        String title,
                        String content,
                        String linkPhone,
                        List<String> paths,
                        String recContact,
                        String appName,
                        String packageName,
                        String pid,
                        T callBack);

}
