/*
 * Application entry that, on process start, publishes itself and the default SharedPreferences as
 * statics, prepares an image folder path, then initialises Fresco, xUtils and JPush.
 */
package com.tellefen.airepairservice;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;

import com.tellefen.airepairservice.util.LogUtil;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;

import org.xutils.x;

public class AiRepairApplication extends Application {

    private static final String TAG = "AiRepairApplication";

    private static AiRepairApplication aiRepairApplication;

    /**
     * Null until onCreate runs; Setting reads it directly, so any Setting call before then throws
     * NullPointerException.
     */
    public static SharedPreferences preferences;

    public static MediaPlayer mediaPlayer;

    public static String root_path = "";

    public static String floderName = "img";

    public static String disk_path = "";

    public static boolean isPrepare = false;

    @Override
    public void onCreate() {
        super.onCreate();
        aiRepairApplication = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // disk_path is ready before Fresco, xUtils and JPush are started.
        initDiskPath();

        // 初始化Fresco（相册选择图像）
        Fresco.initialize(getApplicationContext());
        // 初始化Xutils
        x.Ext.init(this);
        x.Ext.setDebug(Constants.IS_TEST);
        // 推送
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

    }

    private void initDiskPath() {
        // External storage is used when mounted, else the app's internal files dir; either way
        // disk_path becomes <root>/<package name>/img.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            root_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            root_path = getFilesDir().getAbsolutePath();
        }
        disk_path = root_path + File.separator + this.getPackageName()
                + File.separator + floderName;
        if (!new File(disk_path).exists()) {
            // mkdirs also creates missing parents such as the package-name folder.
            new File(disk_path).mkdirs();
        }
    }

    /**
     * Returns null if called before onCreate.
     */
    public static AiRepairApplication getInstance() {
        return aiRepairApplication;
    }

    @Override
    public void onTerminate() {
        LogUtil.d(TAG, "");
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.d(TAG, "应用配置更改");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        LogUtil.d(TAG, "应用内存过低");
        super.onLowMemory();
    }

}
