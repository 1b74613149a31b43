package com.tellefen.airepairservice.util;

import android.text.TextUtils;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 取url或路径最后一个"/"之后的文件名，如 http://host/upload/a.jpg -> a.jpg
     */
    public static String getFileNameByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.substring(url.lastIndexOf("/") + 1);
    }
}
