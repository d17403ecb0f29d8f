/*
 * Asks ConnectivityManager whether the currently active network is connected.
 */
package com.ralvalor.feedbacklibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具（需要 ACCESS_NETWORK_STATE 权限）。
 */
public class NetUtil {

    private NetUtil() {
    }

    /**
     * 当前是否有已连接的网络。
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // When there is no active network the result is null, which counts as offline.
        return info != null && info.isConnected();
    }
}
