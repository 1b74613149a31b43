package com.tellefen.airepairservice.util;

import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.io.File;

/**
 * 网络请求(xUtils3)。回调在主线程执行
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";

    /**
     * 请求结果回调
     */
    public interface HttpCallBack<T> {
        /**
         * @param result 服务器返回的原始json
         */
        void onSuccess(T result);

        void onError(Throwable ex, boolean isOnCallback);
    }

    /**
     * POST请求。参数里有File(上传图片)时以multipart方式上传，否则是普通表单
     */
    public static Callback.Cancelable httpPost(RequestParams params, final HttpCallBack<String> callBack) {
        LogUtil.i(TAG, "请求:" + params.getUri());
        for (KeyValue keyValue : params.getBodyParams()) {
            if (keyValue.value instanceof File) {
                params.setMultipart(true);
            }
        }
        return x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i(TAG, "请求失败:" + ex.getMessage());
                callBack.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 下载文件到savePath，进度和结果交给callback
     */
    public static Callback.Cancelable downloadFile(RequestParams params, String savePath, Callback.ProgressCallback<File> callback) {
        params.setSaveFilePath(savePath);
        params.setAutoRename(false);
        return x.http().get(params, callback);
    }

    /**
     * 图片加载参数：加载中和失败时显示defaultImg
     *
     * @param isCircular 是否圆形
     * @param radius     圆角半径
     */
    public static ImageOptions getImageOptions(int defaultImg, boolean isCircular, int radius) {
        return new ImageOptions.Builder()
                .setCircular(isCircular)
                .setRadius(radius)
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(defaultImg)
                .setFailureDrawableId(defaultImg)
                .build();
    }

    /**
     * 图片加载参数：不设默认图
     */
    public static ImageOptions getImageOptions2(boolean isCircular, int radius) {
        return new ImageOptions.Builder()
                .setCircular(isCircular)
                .setRadius(radius)
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
    }
}
