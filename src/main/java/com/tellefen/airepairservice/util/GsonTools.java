package com.tellefen.airepairservice.util;

import com.google.gson.Gson;

/**
 * Json转换工具
 */
public class GsonTools {

    private static final String TAG = "GsonTools";

    /**
     * 把json字符串转换为对象，json格式不对时返回null
     */
    public static <T> T changeJsonToBean(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            LogUtil.i(TAG, "json解析失败:" + e.getMessage());
            return null;
        }
    }
}
