package com.tellefen.airepairservice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.Setting;
import com.tellefen.airepairservice.entity.BackResultModel;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.LogUtil;

import org.xutils.http.RequestParams;

/**
 * 后台定位服务: 登录状态下每隔Setting.getPositioning()秒把设备的最新位置上传到服务器
 */
public class LocationService extends Service {
    private static final String TAG = "LocationService";
    private LocationManager locationManager;
    //最新位置
    private Location location;
    private Handler handler = new Handler();

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    //定时上传位置
    private Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            int seconds = Setting.getPositioning();
            if (Setting.getIsLoginInFlag() && seconds > 0 && location != null) {
                uploadPosition(location);
            }
            // 间隔为0时不上传, 按默认的60秒再看
            handler.postDelayed(this, (seconds > 0 ? seconds : 60) * 1000L);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, Math.max(Setting.getPositioning(), 1) * 1000L, 0, locationListener);
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        handler.post(uploadRunnable);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(uploadRunnable);
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * 上传位置
     */
    private void uploadPosition(Location position) {
        RequestParams requestParams = new RequestParams(Constants.UPLOA_POSITION);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("longitude", position.getLongitude() + "");
        requestParams.addBodyParameter("latitude", position.getLatitude() + "");
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    BackResultModel backResultModel = GsonTools.changeJsonToBean(result, BackResultModel.class);
                    if (backResultModel != null && Constants.SUCCESS_CODE.equals(backResultModel.getCode())) {
                        LogUtil.i(TAG, "位置上传成功:" + result);
                    } else {
                        LogUtil.i(TAG, "位置上传失败:" + result);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i(TAG, "位置上传失败:" + ex.getMessage());
            }
        });
    }
}
