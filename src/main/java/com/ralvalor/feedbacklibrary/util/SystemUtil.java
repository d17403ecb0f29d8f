/*
 * Looks up an installed package and reduces the result to a version name or an installed flag. Any
 * failure becomes "" or false, not an exception.
 */
package com.ralvalor.feedbacklibrary.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

/**
 * 应用信息工具。
 */
public class SystemUtil {

    private SystemUtil() {
    }

    /**
     * 已安装应用的版本名，未安装或取不到时返回 ""。
     */
    public static String getAppVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        if (info == null || info.versionName == null) {
            return "";
        }
        return info.versionName;
    }

    /**
     * 应用是否已安装。
     */
    public static boolean hasInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        // A null context, or a null or empty package name, returns null before PackageManager is
        // touched.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) { // NameNotFoundException 等
            return null;
        }
    }
}
