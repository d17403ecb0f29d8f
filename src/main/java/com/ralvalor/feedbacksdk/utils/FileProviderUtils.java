/*
 * On API 24 and above, returns a content Uri from FileProvider, since sharing file Uris with other
 * apps fails there. Below that, it returns a plain file Uri.
 */
package com.ralvalor.feedbacksdk.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 7.0 及以上通过 FileProvider（authority 为 包名.fileprovider）把文件交给其他应用
 */
public class FileProviderUtils {

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a provider declared in the manifest, or getUriForFile
            // throws.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
