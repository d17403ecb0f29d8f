/*
 * A lazily created singleton that copies device and host-app details into an ordered map when init
 * runs. It hands out copies of that map. init and getInfoMap both lock the instance, so a reader
 * never sees a half-filled map. Because init clears the map first, calling it again replaces all
 * entries rather than merging with the old ones.
 */
package com.ralvalor.feedbacklibrary.crashcollect.beancompile;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralvalor.feedbacklibrary.util.SystemUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 收集设备信息（机型、品牌、系统版本、宿主应用包名和版本），提交反馈时作为附加字段上传。
 * 在取得 READ_PHONE_STATE 权限后调用 init；未 init 时信息为空，提交照常进行。
 */
public class CollectInfoCompile {

    /**
     * volatile is needed by the double-checked locking in getInstance, so other threads see a
     * fully constructed object.
     */
    private static volatile CollectInfoCompile instance;

    /**
     * LinkedHashMap keeps insertion order, so copies list the entries in the order init puts them.
     */
    private final Map<String, String> infoMap = new LinkedHashMap<>();

    private CollectInfoCompile() {
    }

    public static CollectInfoCompile getInstance() {
        if (instance == null) {
            synchronized (CollectInfoCompile.class) {
                if (instance == null) {
                    instance = new CollectInfoCompile();
                }
            }
        }
        return instance;
    }

    /**
     * 收集本机信息，可重复调用（覆盖旧值）。
     */
    public synchronized void init(Context context) {
        infoMap.clear();
        infoMap.put("deviceModel", nonNull(Build.MODEL));
        // TextUtils.isEmpty is true for both null and "", so either case falls back to the
        // manufacturer.
        String brand = TextUtils.isEmpty(Build.BRAND) ? Build.MANUFACTURER : Build.BRAND;
        infoMap.put("deviceBrand", nonNull(brand));
        infoMap.put("deviceManufacturer", nonNull(Build.MANUFACTURER));
        infoMap.put("osVersion", nonNull(Build.VERSION.RELEASE));
        infoMap.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        // With a null context only the five device entries are stored; appPackage and appVersion
        // are left out entirely rather than set to "".
        if (context != null) {
            String pkg = context.getPackageName();
            infoMap.put("appPackage", nonNull(pkg));
            // getAppVersionName returns "" when the package can't be resolved, so no null value
            // enters the map.
            infoMap.put("appVersion", SystemUtil.getAppVersionName(context, pkg));
        }
    }

    /**
     * 已收集信息的副本（未 init 时为空）。
     */
    public synchronized Map<String, String> getInfoMap() {
        // Returns a copy, so callers can neither change the shared map nor see it change under
        // them during a later init.
        return new LinkedHashMap<>(infoMap);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
