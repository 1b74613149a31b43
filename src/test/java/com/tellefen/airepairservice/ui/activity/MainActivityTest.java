/*
 * Exercises MainActivity after login against the seeded backend. The tests cover the version check
 * offering and installing an update, tab switching and the state after recreation, taps on JPush
 * notifications, the location service's position uploads, and exit on a double back press. Waits
 * idle the main looper for posted work, or use AppTestSupport.idleUntil when an xUtils answer
 * comes from another thread. Answered is set as xUtils' default tracker, so a test can tell when
 * an answer has been handled even though it changes nothing on screen.
 */
package com.tellefen.airepairservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.jpush.android.api.JPushInterface;

import com.tellefen.airepairservice.AppTestSupport;
import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.service.LocationService;
import com.tellefen.airepairservice.ui.fragment.MineFragment;
import com.tellefen.airepairservice.ui.fragment.RemindFragment;
import com.tellefen.airepairservice.ui.fragment.TaskFragment;
import com.tellefen.airepairservice.view.ReceiveTaskDialog;
import com.tellefen.airepairservice.view.UpdateVersionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RequestTracker;
import org.xutils.http.request.UriRequest;
import org.xutils.http.request.UriRequestFactory;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

/** The main screen: tabs, update check, push notification, position upload, leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void startBackend() {
        AppTestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() {
        MainActivity main = AppTestSupport.logIn("13800000001", "123456");
        // The update dialog appears only after the version request is answered. The seeded server
        // offers version 1.1.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("更新版本:1.1", ((TextView) dialog.findViewById(R.id.tv_version_code)).getText().toString());
        dialog.findViewById(R.id.btn_update).performClick();
        // Tapping update first downloads the file. The install intent starts only when the
        // download is done, so the test waits for it.
        AppTestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The apk is saved directly in external storage, not in a subfolder.
        assertEquals(Environment.getExternalStorageDirectory(), apk.getParentFile());
        assertTrue(apk.length() > 0);

        // the same version as the server's: once its answer is handled, nothing is offered
        ShadowDialog.reset();
        // Setting the installed versionCode to 2 makes it equal to the server's, so the next check
        // should offer nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        // With no dialog to wait for, Answered tells the test when the version request's answer
        // has been handled.
        UriRequestFactory.registerDefaultTrackerClass(Answered.class);
        Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.idleUntil(() -> Answered.URIS.contains(Constants.GET_VERSION_INFO));
        // Checks every dialog shown since the reset, not just the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof UpdateVersionDialog);
        }
    }

    @Test
    public void tabsSwitchTheirFragmentIconAndColour() {
        AppTestSupport.logIn("13800000001", "123456");
        // once logged in, the launcher opens the main screen straight away
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The order 1, 2, 0, 1 enters each tab from a different one and ends on the remind tab,
        // which the recreate check below needs.
        for (int tab : new int[]{1, 2, 0, 1}) {
            AppTestSupport.sleep(600); // the tabs drop a tap within 500 ms of the last one
            main.get().findViewById(TABS[tab]).performClick();
            // Fragment transactions are posted to the main looper, and idling it applies them
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertTab(main.get(), tab);
        }
        // turned while on the remind tab: the screen is built again on the task tab alone
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(main.get(), 0);
        main.get().findViewById(TABS[2]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(main.get(), 2);
    }

    private static void assertTab(MainActivity main, int tab) {
        // For each of the three tabs, checks that exactly one visible fragment of its class exists
        // when the tab is selected and none otherwise. It also checks the pressed or normal icon
        // and the title colour.
        for (int i = 0; i < 3; i++) {
            boolean on = i == tab;
            int shown = 0;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (FRAGMENTS[i].isInstance(f) && f.isVisible()) {
                    shown++;
                }
            }
            assertEquals(on ? 1 : 0, shown);
            ImageView icon = (ImageView) ((ViewGroup) main.findViewById(TABS[i])).getChildAt(0);
            // Compares the resource id the drawable was created from, which tells which mipmap was
            // set.
            assertEquals(ICONS[i][on ? 1 : 0], shadowOf(icon.getDrawable()).getCreatedFromResId());
            TextView text = (TextView) ((ViewGroup) main.findViewById(TABS[i])).getChildAt(1);
            assertEquals(main.getResources().getColor(on ? R.color.title_colors : R.color.bottom_gray_font), text.getCurrentTextColor());
        }
    }

    /**
     * TABS, FRAGMENTS and ICONS share index order: 0 is task, 1 is remind and 2 is mine.
     * ICONS[i][0] is the normal icon and ICONS[i][1] the pressed one.
     */
    private static final int[] TABS = {R.id.main_task_ll, R.id.main_remind_ll, R.id.main_mine_ll};
    private static final Class<?>[] FRAGMENTS = {TaskFragment.class, RemindFragment.class, MineFragment.class};
    private static final int[][] ICONS = {{R.mipmap.btn_main_task_normal, R.mipmap.btn_main_task_press},
            {R.mipmap.btn_main_remind_normal, R.mipmap.btn_main_remind_press},
            {R.mipmap.btn_main_mine_normal, R.mipmap.btn_main_mine_press}};

    @Test
    public void tappedPushOpensMainWithTheMessageAndOkOpensTheOrder() {
        AppTestSupport.logIn("13800000001", "123456");
        // A notification-opened broadcast in JPush's form, with the app's package as its category.
        // The id in the extra JSON names the order.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"1001\"}")
                .putExtra(JPushInterface.EXTRA_ALERT, "您有新的工单 1001, 请及时处理");
        // The app handles the broadcast on the main looper and starts MainActivity carrying the
        // message.
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // The push dialog is found by its type, because an update dialog may be shown after it.
        Dialog dialog = pushDialog();
        assertEquals("您有新的工单 1001, 请及时处理", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // OK opens the order's detail, with taskId 1001 taken from the extra.
        dialog.findViewById(R.id.positive_button).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("taskId"));

        // a push with no extra fields only shows its message
        ShadowDialog.reset();
        // Without EXTRA_EXTRA there is no order id, so OK only dismisses the dialog and starts
        // nothing.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_ALERT, "明天上午系统维护"));
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity notice = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Dialog shown = pushDialog();
        assertEquals("明天上午系统维护", ((TextView) shown.findViewById(R.id.message)).getText().toString());
        shown.findViewById(R.id.positive_button).performClick();
        assertFalse(shown.isShowing());
        assertEquals(null, shadowOf(notice).getNextStartedActivity());
    }

    /** The push message's dialog (an update dialog may have come after it). */
    private static Dialog pushDialog() {
        // Keeps the last ReceiveTaskDialog shown, or null if none was shown.
        Dialog dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ReceiveTaskDialog) {
                dialog = d;
            }
        }
        return dialog;
    }

    @Test
    public void positionIsUploadedAtStartAndAfterEachInterval() {
        // Permissions are granted and a fix is simulated before login, so a position is already
        // there when the service starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location(30.27, 120.15));
        MainActivity main = AppTestSupport.logIn("13800000001", "123456");
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());

        // The service is built from the intent MainActivity started and given one start command.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        // Uploads go through xUtils, so the test waits for the backend to record a position for
        // user 1.
        AppTestSupport.idleUntil(() -> BackendServer.lastPosition("1") != null);
        assertEquals("30.27", BackendServer.lastPosition("1").get("latitude"));
        assertEquals("120.15", BackendServer.lastPosition("1").get("longitude"));

        // the device moves; the next upload comes after the user's interval (60 s)
        shadowOf(lm).simulateLocation(location(30.28, 120.16));
        // After 59 s of looper time, plus 0.5 s of real time for any request in flight, the first
        // position must still be the latest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        AppTestSupport.sleep(500);
        assertEquals("30.27", BackendServer.lastPosition("1").get("latitude"));
        // The 60th second brings the next upload, which carries the moved position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.idleUntil(() -> "30.28".equals(BackendServer.lastPosition("1").get("latitude")));
        service.destroy();
    }

    @Test
    public void secondBackPressWithinTwoSecondsCloses() {
        // a user who has tapped the screen is in touch mode, where the status strip takes no key focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity main = AppTestSupport.logIn("13800000001", "123456");
        // The first back press only shows the toast. The second press, within two seconds,
        // finishes the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** Records the requests whose answers the app has handled: xUtils calls it after the request's own callbacks. */
    public static class Answered implements RequestTracker {
        /**
         * xUtils is given the class rather than an instance, so Answered is a public static class.
         * The list is static and thread-safe because onFinished runs on xUtils threads while the
         * test reads it, and nothing here clears it.
         */
        static final List<String> URIS = new CopyOnWriteArrayList<>();

        @Override
        public void onFinished(UriRequest request) {
            // Stores the request's URI, which the test compares with Constants.GET_VERSION_INFO.
            URIS.add(request.getParams().getUri());
        }

        @Override
        public void onWaiting(RequestParams params) {
        }

        @Override
        public void onStart(RequestParams params) {
        }

        @Override
        public void onRequestCreated(UriRequest request) {
        }

        @Override
        public void onCache(UriRequest request, Object result) {
        }

        @Override
        public void onSuccess(UriRequest request, Object result) {
        }

        @Override
        public void onCancelled(UriRequest request) {
        }

        @Override
        public void onError(UriRequest request, Throwable ex, boolean isCallbackError) {
        }
    }

    private static Location location(double latitude, double longitude) {
        // A GPS fix stamped with the current time.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        return l;
    }
}
