package com.tellefen.airepairservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellefen.airepairservice.AppTestSupport;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.util.photo.ImagesSelectorActivity;
import com.tellefen.airepairservice.widget.TopBarTitle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BalanceActivityTest {

    private ActivityController<BalanceActivity> controller;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        AppTestSupport.logIn("13800000001", "123456");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void feesMakeTheTotalAndDeletingARowTakesItOff() {
        BalanceActivity b = open("1017", "已服务");
        addFee(b, R.id.iv_add_service_price, R.id.lv_service_price, R.id.lv_service_detail, R.id.tv_service_count, 1, "2");
        assertEquals("160.0", text(b, R.id.tv_total_price)); // 空调清洗 挂机 80 × 2
        addFee(b, R.id.iv_add_part_price, R.id.lv_part_price, R.id.lv_part_detail, R.id.tv_part_count, 1, "");
        assertEquals("205.0", text(b, R.id.tv_total_price)); // + 温控器 机械式 45 × 1
        other(b, "高空作业", "20");
        b.findViewById(R.id.iv_add_other).performClick();
        assertEquals("225.0", text(b, R.id.tv_total_price));
        assertEquals(1, ((ListView) b.findViewById(R.id.lv_other_price)).getAdapter().getCount());

        other(b, "材料费", "");
        b.findViewById(R.id.iv_add_other).performClick();
        assertEquals("其他金额不能为空", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        ListView parts = (ListView) b.findViewById(R.id.lv_part_price);
        parts.getAdapter().getView(0, null, parts).findViewById(R.id.iv_delete_part_price).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
        assertEquals("180.0", text(b, R.id.tv_total_price));
        assertEquals(0, parts.getAdapter().getCount());
        AppTestSupport.savePng(b, "balance_fees");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveSettlesTheOrderAndModifyEditsAgain() {
        BalanceActivity b = open("1017", "已服务");
        addFee(b, R.id.iv_add_service_price, R.id.lv_service_price, R.id.lv_service_detail, R.id.tv_service_count, 1, "2");
        ((EditText) b.findViewById(R.id.et_repair_remark)).setText("清洗内外机");
        other(b, "高空作业", "20"); // a filled other row is added by save itself
        b.findViewById(R.id.btn_save_balance).performClick();
        AppTestSupport.idleUntil(() -> b.findViewById(R.id.ll_jiesuan).getVisibility() == View.VISIBLE);

        BalanceActivity again = open("1017", "已结算");
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_show_price).getVisibility());
        assertEquals("180.0", text(again, R.id.tv_show_total_price));
        assertEquals("清洗内外机", text(again, R.id.et_repair_remark));
        assertEquals(1, ((ListView) again.findViewById(R.id.lv_show_service_price)).getAdapter().getCount());
        ListView others = (ListView) again.findViewById(R.id.lv_show_other_price);
        assertEquals("20.0元", ((TextView) others.getAdapter().getView(0, null, others).findViewById(R.id.tv_other_price)).getText().toString());
        AppTestSupport.savePng(again, "balance_settled");

        again.findViewById(R.id.btn_update_balance).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_edit_price).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_save_balance).getVisibility());
        assertEquals(1, ((ListView) again.findViewById(R.id.lv_service_price)).getAdapter().getCount());
    }

    @Test
    public void confirmingTheReceiptMakesTheOrderReceived() {
        BalanceActivity b = open("1019", "已结算");
        b.findViewById(R.id.btn_sure_balance).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
        AppTestSupport.idleUntil(b::isFinishing);
        detail("1019", "外勤已收款");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // NATIVE BitmapFactory.decodeFile needs java.io opened to Robolectric
    public void pickedPhotosAreUploadedAndATappedOneIsDeleted() throws Exception {
        BalanceActivity b = open("1017", "已服务");
        LinearLayout strip = (LinearLayout) b.findViewById(R.id.ll_img_set);
        strip.getChildAt(0).performClick(); // the add tile
        Intent pick = shadowOf(b).getNextStartedActivity();
        assertEquals(ImagesSelectorActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(10, pick.getIntExtra("selector_max_image_number", 0));

        ArrayList<String> paths = new ArrayList<>(Arrays.asList(png("a.png"), png("b.png")));
        shadowOf(b).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", paths));
        AppTestSupport.idleUntil(() -> strip.getChildCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, strip.getChildCount()); // the add tile is back

        strip.getChildAt(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_delete_photo).performClick();
        AppTestSupport.idleUntil(() -> strip.getChildCount() == 2);

        assertEquals(2, ((LinearLayout) open("1017", "已服务").findViewById(R.id.ll_img_set)).getChildCount());
    }

    /** Opens the order's detail and waits until it shows the status. */
    private static TaskDetailActivity detail(String taskId, String status) {
        TaskDetailActivity d = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("taskId", taskId)).setup().get();
        AppTestSupport.idleUntil(() -> status.equals(text(d, R.id.tv_task_status)));
        return d;
    }

    /** Opens the settlement screen as the detail's button does. */
    private BalanceActivity open(String taskId, String status) {
        TaskDetailActivity d = detail(taskId, status);
        d.findViewById(R.id.btn_submit).performClick();
        controller = Robolectric.buildActivity(BalanceActivity.class, shadowOf(d).getNextStartedActivity()).setup();
        return controller.get();
    }

    /** Type list → spec list (first spec) → count → 完成, then back on the settlement screen. */
    private void addFee(BalanceActivity b, int addId, int typeListId, int specListId, int countId, int type, String count) {
        b.findViewById(addId).performClick();
        Activity types = start(b);
        ListView typeList = (ListView) types.findViewById(typeListId);
        AppTestSupport.idleUntil(() -> typeList.getAdapter() != null);
        typeList.getAdapter().getView(type, null, typeList).performClick();
        Activity specs = start(types);
        ListView specList = (ListView) specs.findViewById(specListId);
        AppTestSupport.idleUntil(() -> specList.getAdapter() != null);
        specList.getAdapter().getView(0, null, specList).performClick();
        ((EditText) specs.findViewById(countId)).setText(count);
        ((TopBarTitle) specs.findViewById(R.id.tbt)).getRightButton().performClick();
        assertTrue(specs.isFinishing() && types.isFinishing());
        controller.pause().resume();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void other(BalanceActivity b, String info, String money) {
        ((EditText) b.findViewById(R.id.et_other_remark)).setText(info);
        ((EditText) b.findViewById(R.id.et_other_money)).setText(money);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String png(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
