package com.tellefen.airepairservice.util;

import android.util.Log;

import com.tellefen.airepairservice.Constants;

/**
 * 日志工具：只在测试版本(Constants.IS_TEST)输出
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        if (Constants.IS_TEST) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (Constants.IS_TEST) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
