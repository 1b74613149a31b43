/*
 * Exercises the work-order detail screen on Robolectric against the local backend, always as the
 * same logged-in account. Each test builds a detail intent with taskId and taskType, and open
 * waits until the task id shows. The test then clicks buttons and confirms the dialog. Finally it
 * checks the screen, the next started intent, or the task as the server now holds it. serverTask
 * posts straight to the task-detail endpoint, so stored status and deadline are asserted apart
 * from what the UI shows. The wheel test drives the time picker with synthetic touches and
 * redraws, then advances the main looper's clock to watch the countdown.
 */
package com.tellefen.airepairservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tellefen.airepairservice.AppTestSupport;
import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.entity.RemarkModel;
import com.tellefen.airepairservice.entity.TaskModel;
import com.tellefen.airepairservice.entity.TaskRemindModel;
import com.tellefen.airepairservice.ui.fragment.task.AcceptFragment;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.timeselect.WheelView;
import com.tellefen.airepairservice.widget.TopBarTitle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

/** The work-order detail, opened with the extras the task lists send, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskDetailActivityTest {

    @Before
    public void logIn() {
        AppTestSupport.startBackend();
        // Login needs the backend, so it is started first.
        AppTestSupport.logIn("13800000001", "123456");
    }

    @Test
    public void acceptReopensTheOrderAsUndone() {
        // The static flag is cleared first, so the later assertion proves that this accept set it
        // and not an earlier test.
        AcceptFragment.isRefresh = false;
        TaskDetailActivity a = open(detail("1001", "acceptFragment"));
        assertEquals("待接受", text(a, R.id.tv_task_status));
        a.findViewById(R.id.btn_submit).performClick();
        confirm();
        // The next started intent is read only once the screen has finished itself after the
        // server's answer.
        AppTestSupport.idleUntil(a::isFinishing);
        assertTrue(AcceptFragment.isRefresh);
        // open also asserts that the reopened intent targets the detail screen again.
        TaskDetailActivity b = open(shadowOf(a).getNextStartedActivity());
        assertEquals("未完成", text(b, R.id.tv_task_status));
        assertEquals("服务完成", text(b, R.id.btn_submit));
        assertEquals(View.VISIBLE, b.findViewById(R.id.ll_spent_time).getVisibility());
        AppTestSupport.savePng(b, "task_detail_undone");
    }

    @Test
    public void rejectMarksTheOrderRefused() throws Exception {
        TaskDetailActivity a = open(detail("1002", "acceptFragment"));
        // Reject goes through the cancel button and the same confirm dialog as accept.
        a.findViewById(R.id.btn_cancel).performClick();
        confirm();
        AppTestSupport.idleUntil(() -> "工单状态修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The toast alone does not show the change was stored, so the status is read back from the
        // server.
        assertEquals(Constants.TaskStatus.YJJ.getStatusCode(), serverTask("1002").getStatus());
    }

    @Test
    public void estimatedTimeIsSentAndCountedDown() throws Exception {
        TaskDetailActivity a = open(detail("1013", "undoneFragment"));
        a.findViewById(R.id.iv_edit_spent_time).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Running pending main-looper work lets the dimmed window alpha of 0.5 take effect while
        // the popup shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.5f, a.getWindow().getAttributes().alpha, 0f);
        WheelView hour = popup.getContentView().findViewById(R.id.wv_hour);
        WheelView minute = popup.getContentView().findViewById(R.id.wv_minute);
        // 上下拖动小时到12, 点击分钟的下两项, 下两项, 下一项到05; 每次触摸后窗口重绘
        touch(popup, hour, 0, -12);
        touch(popup, minute, 2, 0);
        touch(popup, minute, 2, 0);
        touch(popup, minute, 1, 0);
        // Twelve hours and five minutes give the 725 minutes asserted below: 12 × 60 + 5 = 725.
        assertEquals(12, hour.getCurrentItem());
        assertEquals(5, minute.getCurrentItem());
        // Confirming closes the popup and restores full window alpha before anything from the
        // server is awaited.
        popup.getContentView().findViewById(R.id.btn_sure_time).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1f, a.getWindow().getAttributes().alpha, 0f);
        assertEquals("725分钟", text(a, R.id.tv_spent_time));

        // The test waits until the latest dialog has closed before reading the server's copy of
        // the task.
        AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        long deadline = Long.parseLong(serverTask("1013").getDeadline());
        // The deadline is in epoch seconds: now plus 725 × 60 = 43500 s, with 60 s of slack for
        // the time between the request and this check.
        assertEquals(System.currentTimeMillis() / 1000 + 725 * 60, deadline, 60);
        assertEquals("725分钟", text(a, R.id.tv_spent_time));
        // Advancing the main looper's clock by one minute lets the countdown tick once, from 725
        // to 724.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("724分钟", text(a, R.id.tv_spent_time));
    }

    @Test
    public void finishMovesToServedAndOpensSettlement() throws Exception {
        TaskDetailActivity a = open(detail("1014", "undoneFragment"));
        a.findViewById(R.id.btn_submit).performClick();
        confirm();
        AppTestSupport.idleUntil(a::isFinishing);
        // The stored status must be the served code, not merely the screen having closed.
        assertEquals(Constants.TaskStatus.YFW.getStatusCode(), serverTask("1014").getStatus());
        Intent balance = shadowOf(a).getNextStartedActivity();
        assertEquals(BalanceActivity.class.getName(), balance.getComponent().getClassName());
        assertEquals("1014", balance.getStringExtra("taskId"));
        // The settlement intent carries the status code as the string "4", the trade number and a
        // body text taken from the order.
        assertEquals("4", balance.getStringExtra("taskStatus"));
        assertEquals("GD201608021014", balance.getStringExtra("out_trade_no"));
        assertEquals("孙磊-美的 MG80 滚筒洗衣机", balance.getStringExtra("body"));
    }

    @Test
    public void applyToCloseFromTheMenu() throws Exception {
        TaskDetailActivity a = open(detail("1015", "undoneFragment"));
        menu(a).findViewById(R.id.tv_apply_close).performClick();
        confirm();
        // The submit button turning INVISIBLE is the UI sign that the close was applied; the
        // server status is then checked too.
        AppTestSupport.idleUntil(() -> a.findViewById(R.id.btn_submit).getVisibility() == View.INVISIBLE);
        assertEquals(Constants.TaskStatus.SQGB.getStatusCode(), serverTask("1015").getStatus());
    }

    @Test
    public void remarksListedAddedAndEmptyRefused() {
        TaskDetailActivity a = open(detail("1013", "undoneFragment"));
        menu(a).findViewById(R.id.tv_write_remark).performClick();
        // The remark screen is built by hand from the intent that the menu item recorded.
        RemarkActivity r = Robolectric.buildActivity(RemarkActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = r.findViewById(R.id.lv_remark);
        // The adapter is set once the remark list has loaded; this order starts with two remarks.
        AppTestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        r.findViewById(R.id.tv_write).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        // Submitting an empty field opens a message dialog over the write dialog, and that message
        // dialog must be dismissed with its OK button.
        write.findViewById(R.id.positive_button).performClick();
        assertEquals("备注不能为空", text(ShadowDialog.getLatestDialog(), R.id.message));
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();

        ((EditText) write.findViewById(R.id.et_remark_content)).setText("已到现场");
        write.findViewById(R.id.positive_button).performClick();
        AppTestSupport.idleUntil(() -> "备注添加成功".equals(text(ShadowDialog.getLatestDialog(), R.id.message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
        // After OK the list reloads, and the new remark is expected last, as the third item at
        // index 2.
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("已到现场", ((RemarkModel) list.getAdapter().getItem(2)).getRemark());
        AppTestSupport.savePng(r, "remark");
    }

    @Test
    public void callTheClientAndShowTheAddress() throws Exception {
        TaskDetailActivity a = open(detail("1002", "acceptFragment"));
        a.findViewById(R.id.tv_client_tel).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        // The client number is dialled directly with ACTION_CALL and a tel: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0571-86054321", call.getDataString());

        // 没有地图应用: 地图网页; 有: 交给地图应用
        Thread.sleep(600);
        a.findViewById(R.id.tv_client_address).performClick();
        String address = Uri.encode("杭州市上城区解放路 25 号 6 楼");
        // With nothing resolving a geo intent, the address goes to a geocoder web URL,
        // percent-encoded as Uri.encode does.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().matches("http://api\\.map\\.baidu\\.com/geocoder\\?.*address=" + address));
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + address));
        ResolveInfo map = new ResolveInfo();
        map.activityInfo = new ActivityInfo();
        map.activityInfo.packageName = "map.app";
        map.activityInfo.name = "map.app.MapActivity";
        // Registering a resolver for exactly the geo:0,0?q= intent makes the package manager
        // report a map app for the next tap.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(geo, map);
        Thread.sleep(600);
        a.findViewById(R.id.tv_client_address).performClick();
        // Only the data URI is compared; the target package of the started intent is not checked.
        assertEquals(geo.getData(), shadowOf(a).getNextStartedActivity().getData());

        // 没有SIM卡: 只提示
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Thread.sleep(600);
        a.findViewById(R.id.tv_client_phone).performClick();
        assertEquals("无法获取SIM卡", ShadowToast.getTextOfLatestToast());
        // With no SIM the tap only shows a toast and starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void settledOrderShowsPhotosSummaryChargeAndPrices() {
        // Order 1019 is seeded as settled, so the repair section, three photos and the three price
        // lists show.
        TaskDetailActivity a = open(detail("1019", "acceptFragment"));
        assertEquals("已结算", text(a, R.id.tv_task_status));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_repair_info).getVisibility());
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.ll_task_img_set)).getChildCount());
        assertEquals("更换压缩机电容, 清洗内外机, 试机制冷正常", text(a, R.id.tv_repair_remark));
        assertEquals("180.0", text(a, R.id.tv_repair_money));
        ListView services = a.findViewById(R.id.lv_service_price_list);
        assertEquals(2, services.getAdapter().getCount());
        // getView with a null convertView inflates row 1 fresh, so its total text can be read
        // without the list laying it out.
        assertEquals("共80.0元", text(services.getAdapter().getView(1, null, services), R.id.tv_service_all_price));
        ListView parts = a.findViewById(R.id.lv_part_price_list);
        assertEquals("共30.0元", text(parts.getAdapter().getView(0, null, parts), R.id.tv_part_all_price));
        ListView others = a.findViewById(R.id.lv_other_price_list);
        assertEquals("高空作业费", text(others.getAdapter().getView(0, null, others), R.id.tv_other_desc));
        AppTestSupport.savePng(a, "task_detail_settled");
    }

    /**
     * The extras match what the task lists send: the id and the list fragment's name as taskType.
     */
    private static Intent detail(String taskId, String taskType) {
        return new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("taskId", taskId).putExtra("taskType", taskType);
    }

    private static TaskDetailActivity open(Intent intent) {
        // This guards an intent taken from getNextStartedActivity, so a wrong target fails here
        // and not inside the build.
        assertEquals(TaskDetailActivity.class.getName(), intent.getComponent().getClassName());
        TaskDetailActivity a = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        // The task id view stays empty until the detail has loaded, so non-empty text marks the
        // screen as ready.
        AppTestSupport.idleUntil(() -> text(a, R.id.tv_task_id).length() > 0);
        return a;
    }

    private static String text(Object in, int id) {
        // Accepts a View, a Dialog or an Activity; any other object fails the Activity cast.
        View v = in instanceof View ? ((View) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void confirm() {
        // Taps OK on the most recent dialog, the confirm step each state change here passes
        // through.
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
    }

    private static View menu(TaskDetailActivity a) {
        ((TopBarTitle) a.findViewById(R.id.tbt)).getRightButton().performClick();
        // The latest popup recorded by the application shadow is the menu just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * A finger on the wheel: down at the item `at` rows below the centre, moved `rows` rows (negative: upwards),
     * up; then the popup's window is drawn as the screen does after a touch.
     */
    private static void touch(PopupWindow popup, WheelView wheel, int at, int rows) {
        float x = wheel.getWidth() / 2f;
        // The wheel height counts as five rows, so at = 2 on a 500 px wheel starts at 250 + 200 =
        // 450 px.
        float y = wheel.getHeight() / 2f + at * wheel.getHeight() / 5f;
        // For the hour drag, at = 0 and rows = -12 on a 500 px wheel give y = 250 and to = 250 -
        // 1200 = -950, far above the view.
        float to = y + rows * wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up are stamped one second apart, which makes a slow drag; with rows = 0
        // only down and up are sent, which makes a tap.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (rows != 0) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, to, 0));
        View window = popup.getContentView().getRootView();
        // Drawing the popup's root into an ARGB bitmap of its own size runs the draw pass the
        // wheels get on screen after a touch.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The task as the server holds it now. */
    private static TaskModel serverTask(String taskId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.TASK_DETAIL).openConnection();
        // setDoOutput(true) turns the request into a POST carrying the form body written next.
        c.setDoOutput(true);
        // The request asks as user 1; the form values are not URL-encoded, which holds for numeric
        // ids.
        c.getOutputStream().write(("list_id=" + taskId + "&user_id=1").getBytes("UTF-8"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body; the parsed wrapper's result is the task.
            return GsonTools.changeJsonToBean(in.useDelimiter("\\A").next(), TaskRemindModel.class).getResult();
        }
    }
}
