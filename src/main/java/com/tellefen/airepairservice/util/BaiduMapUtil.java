package com.tellefen.airepairservice.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 在地图上显示地址. 不用地图SDK: 有地图应用时交给地图应用, 没有时打开地图网页.
 */
public class BaiduMapUtil {

    /**
     * @param activity 当前页面
     * @param address  要显示的地址
     */
    public static void showLocationMap(Activity activity, String address) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
        if (null == intent.resolveActivity(activity.getPackageManager())) {
            // 没有安装地图应用, 用浏览器打开地图网页
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.map.baidu.com/geocoder?output=html&src="
                    + activity.getPackageName() + "&address=" + Uri.encode(address)));
        }
        activity.startActivity(intent);
    }
}
