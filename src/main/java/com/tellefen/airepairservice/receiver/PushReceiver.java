package com.tellefen.airepairservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.tellefen.airepairservice.ui.activity.MainActivity;
import com.tellefen.airepairservice.util.LogUtil;

/**
 * 推送通知被点开时由推送客户端调用: 带着推送的内容(EXTRA_EXTRA里的工单id, EXTRA_ALERT的消息)打开MainActivity,
 * 由MainActivity弹出接单提示框.
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtil.i(TAG, "用户点开了通知:" + intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.putExtras(intent);
            // 清掉原来的任务栈, 让MainActivity重新创建并读到推送内容
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(mainIntent);
        }
    }
}
