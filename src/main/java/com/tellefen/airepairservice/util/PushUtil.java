package com.tellefen.airepairservice.util;

import com.tellefen.airepairservice.AiRepairApplication;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送工具
 */
public class PushUtil {

    /**
     * 停止本应用的推送服务（退出登录时调用）
     */
    public static void stopPush() {
        JPushInterface.stopPush(AiRepairApplication.getInstance());
    }

    /**
     * 恢复本应用的推送服务（登录成功时调用）
     */
    public static void resumePush() {
        JPushInterface.resumePush(AiRepairApplication.getInstance());
    }
}
