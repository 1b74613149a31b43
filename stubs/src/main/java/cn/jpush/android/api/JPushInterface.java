/*
 * Stand-in for the JPush Android client, which no package registry serves. A push service is a server that
 * commands devices and is not rebuilt here: this class only has the members the app calls, and keeps whether
 * push is started so the app's own code (init on start, stop on log-out, resume on log-in) runs. Notifications reach the app as
 * the ACTION_NOTIFICATION_OPENED broadcast with the EXTRA_* keys below.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static boolean debugMode;

    private static boolean pushStopped = true;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        pushStopped = false;
    }

    public static void stopPush(Context context) {
        pushStopped = true;
    }

    public static void resumePush(Context context) {
        pushStopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return pushStopped;
    }
}
