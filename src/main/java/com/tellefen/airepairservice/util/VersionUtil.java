/*
 * Reads the app's versionCode from the package manager as a string, and the device's ANDROID_ID
 * from the system's secure settings.
 */
package com.tellefen.airepairservice.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * 版本与设备信息
 */
public class VersionUtil {

    private static final String TAG = "VersionUtil";

    /**
     * @return manifest中的versionCode
     */
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.i(TAG, "版本号获取失败:" + e.getMessage());
            // An empty string stands for a failed lookup instead of an exception, so callers must
            // handle an empty version.
            return "";
        }
    }

    /**
     * @return 设备标识(ANDROID_ID)，作为版本查询的sn
     */
    public static String getDeviceInfo(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
