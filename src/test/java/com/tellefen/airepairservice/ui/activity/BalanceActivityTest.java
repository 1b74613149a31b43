/*
 * Drives the settlement screen of a logged-in user against the seeded backend. The tests add
 * service, part and other fees and check the running total, delete rows, save and reopen a settled
 * order, confirm a receipt, and pick and upload photos. Each test reaches BalanceActivity through
 * the order detail's submit button via open. open keeps the ActivityController in a field so that
 * addFee can pause and resume the screen after the fee-entry activities finish. The Media provider
 * and the image helpers fill a small media store for the photo selector to read. Waits use
 * AppTestSupport.idleUntil because the app's requests are answered on other threads.
 */
package com.tellefen.airepairservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BalanceActivityTest {

    /**
     * Controller of the last screen opened by open. addFee pauses and resumes through it, so open
     * must run before addFee.
     */
    private ActivityController<BalanceActivity> controller;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
        // Every test starts logged in as user 1.
        AppTestSupport.logIn("13800000001", "123456");
    }

    @Test
    public void feesMakeTheTotalAndDeletingARowTakesItOff() {
        BalanceActivity b = open("1017", "已服务");
        // Chooses type row 1, its first spec and a count of 2.
        addFee(b, R.id.iv_add_service_price, R.id.lv_service_price, R.id.lv_service_detail, R.id.tv_service_count, 1, "2");
        assertEquals("160.0", text(b, R.id.tv_total_price)); // 空调清洗 挂机 80 × 2
        // An empty count is taken as 1, as the 45 × 1 in the expected total shows.
        addFee(b, R.id.iv_add_part_price, R.id.lv_part_price, R.id.lv_part_detail, R.id.tv_part_count, 1, "");
        assertEquals("205.0", text(b, R.id.tv_total_price)); // + 温控器 机械式 45 × 1
        // Other fees are typed inline and added with the plus button, so 205.0 + 20 = 225.0.
        other(b, "高空作业", "20");
        b.findViewById(R.id.iv_add_other).performClick();
        assertEquals("225.0", text(b, R.id.tv_total_price));

        // An empty amount and a lone dot are each refused with their own dialog message, and the
        // total stays 225.0 until a valid amount is added. Each dialog is dismissed so that the
        // next getLatestDialog finds the new one.
        other(b, "材料费", "");
        b.findViewById(R.id.iv_add_other).performClick();
        assertEquals("其他金额不能为空", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        other(b, "材料费", ".");
        b.findViewById(R.id.iv_add_other).performClick();
        assertEquals("其他金额输入有误", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        other(b, "材料费", "5.4");
        b.findViewById(R.id.iv_add_other).performClick();
        // 225.0 + 5.4 = 230.4, so decimal amounts are kept.
        assertEquals("230.4", text(b, R.id.tv_total_price));
        AppTestSupport.savePng(b, "balance_fees");

        // each row left keeps its delete button
        delete(b, R.id.lv_other_price, R.id.iv_delete_other_price, "210.4");
        // The first delete removed the 20 row (230.4 − 20 = 210.4), so rows keep the order they
        // were added in. This delete removes the 5.4 row, leaving 205.0.
        delete(b, R.id.lv_other_price, R.id.iv_delete_other_price, "205.0");
        // Removing the 45 part fee and then the 160 service fee brings the total back to 0.0.
        delete(b, R.id.lv_part_price, R.id.iv_delete_part_price, "160.0");
        delete(b, R.id.lv_service_price, R.id.iv_delete_service_price, "0.0");
    }

    @Test
    public void saveSettlesTheOrderAndModifyEditsAgain() {
        BalanceActivity b = open("1017", "已服务");
        addFee(b, R.id.iv_add_service_price, R.id.lv_service_price, R.id.lv_service_detail, R.id.tv_service_count, 1, "2");
        ((EditText) b.findViewById(R.id.et_repair_remark)).setText("清洗内外机");
        // Save checks the pending other row first. A lone dot stops it with the same message the
        // plus button gives.
        other(b, "高空作业", ".");
        b.findViewById(R.id.btn_save_balance).performClick();
        assertEquals("其他金额输入有误", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        other(b, "高空作业", "20"); // a filled other row is added by save itself
        b.findViewById(R.id.btn_save_balance).performClick();
        // Waits until the settled panel ll_jiesuan turns visible, which happens only after the
        // backend answers the save.
        AppTestSupport.idleUntil(() -> b.findViewById(R.id.ll_jiesuan).getVisibility() == View.VISIBLE);

        // Reopened as settled, the screen shows a read-only summary: 160 + 20 = 180.0, the remark,
        // one service row, and the other fee shown with its 元 suffix.
        BalanceActivity again = open("1017", "已结算");
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_show_price).getVisibility());
        assertEquals("180.0", text(again, R.id.tv_show_total_price));
        assertEquals("清洗内外机", text(again, R.id.et_repair_remark));
        assertEquals(1, ((ListView) again.findViewById(R.id.lv_show_service_price)).getAdapter().getCount());
        ListView others = (ListView) again.findViewById(R.id.lv_show_other_price);
        assertEquals("20.0元", ((TextView) others.getAdapter().getView(0, null, others).findViewById(R.id.tv_other_price)).getText().toString());
        AppTestSupport.savePng(again, "balance_settled");

        // Modify switches back to the edit panel with the saved service row loaded into the edit
        // list.
        again.findViewById(R.id.btn_update_balance).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_edit_price).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_save_balance).getVisibility());
        assertEquals(1, ((ListView) again.findViewById(R.id.lv_service_price)).getAdapter().getCount());
    }

    @Test
    public void confirmingTheReceiptMakesTheOrderReceived() {
        // Order 1019 is seeded as already settled.
        BalanceActivity b = open("1019", "已结算");
        b.findViewById(R.id.btn_sure_balance).performClick();
        // OK in the confirm dialog sends the request. The screen finishes once the request is
        // answered, and the detail then shows the new status.
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
        AppTestSupport.idleUntil(b::isFinishing);
        detail("1019", "外勤已收款");
    }

    @Test
    public void pickedPhotosAreUploadedAndATappedOneIsDeleted() throws Exception {
        // Registers Media under the authority "media", the one MediaStore's image URIs use, so the
        // selector's query reaches this table.
        Robolectric.setupContentProvider(Media.class, "media");
        String first = image("a.png", 600, 1);
        String second = image("b.png", 600, 2);
        // This file is registered but falls under the size limit, so the grid holds only the
        // camera tile and three files.
        image("small.png", 50, 3); // under the 1 MB the selector asks for
        // 1,100,000 bytes, which is over 1 MB, so the damaged file passes the size filter like the
        // large images.
        String damaged = damaged("c.png", 4);
        BalanceActivity b = open("1017", "已服务");
        LinearLayout strip = (LinearLayout) b.findViewById(R.id.ll_img_set);
        strip.getChildAt(0).performClick(); // the add tile
        Intent pick = shadowOf(b).getNextStartedActivity();
        ImagesSelectorActivity selector = Robolectric.buildActivity(ImagesSelectorActivity.class, pick).setup().get();
        GridView grid = (GridView) selector.findViewById(R.id.gv_images);
        AppTestSupport.savePng(selector, "images_selector");
        assertEquals(4, grid.getChildCount()); // the camera, then the large files, newest first
        // Tapping positions 1 to 3 picks c, b and a in that order, and the result list keeps that
        // order.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        selector.findViewById(R.id.btn_selector_confirm).performClick();
        assertEquals(Arrays.asList(damaged, second, first), shadowOf(selector).getResultIntent().getStringArrayListExtra("selector_results"));

        // the damaged one cannot be read, and its upload fails and says so
        shadowOf(b).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The wait needs two things: two children in the strip, and the failure toast for the
        // damaged file. Idling the looper another 2 s then brings the add tile back, making three
        // children.
        AppTestSupport.idleUntil(() -> strip.getChildCount() == 2 && "工单维修图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, strip.getChildCount()); // the add tile is back
        AppTestSupport.savePng(b, "balance_photos");

        // Tapping the first photo opens a popup with a delete button. The reopened screen below
        // shows that the deletion is kept for the order.
        strip.getChildAt(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_delete_photo).performClick();
        AppTestSupport.idleUntil(() -> strip.getChildCount() == 2);

        assertEquals(2, ((LinearLayout) open("1017", "已服务").findViewById(R.id.ll_img_set)).getChildCount());
    }

    /** The device's media store, as far as the selector reads it: one table of images. */
    public static class Media extends ContentProvider {
        /**
         * create(null) opens an in-memory database, so each test starts with an empty images
         * table.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Holds only the three columns that register writes: path, size and date added.
            db.execSQL("create table images (_data text, _size integer, date_added integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Passes the selector's projection, filter and sort order straight through. The Uri is
            // ignored because there is one table.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("images", null, values);
            // Returns the Uri it was given rather than a row Uri. register does not use the
            // result.
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens the order's detail and waits until it shows the status. */
    private static TaskDetailActivity detail(String taskId, String status) {
        // Opens the detail with only the taskId extra and waits until the status loaded from the
        // backend equals status. If the seeded status differs, the wait times out after 15 s.
        TaskDetailActivity d = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("taskId", taskId)).setup().get();
        AppTestSupport.idleUntil(() -> status.equals(text(d, R.id.tv_task_status)));
        return d;
    }

    /** Opens the settlement screen as the detail's button does. */
    private BalanceActivity open(String taskId, String status) {
        TaskDetailActivity d = detail(taskId, status);
        // The submit button starts BalanceActivity. That started intent is reused, so the
        // settlement screen gets whatever extras the detail set.
        d.findViewById(R.id.btn_submit).performClick();
        controller = Robolectric.buildActivity(BalanceActivity.class, shadowOf(d).getNextStartedActivity()).setup();
        return controller.get();
    }

    /** Type list → spec list (first spec) → count → 完成, then back on the settlement screen. */
    private void addFee(BalanceActivity b, int addId, int typeListId, int specListId, int countId, int type, String count) {
        b.findViewById(addId).performClick();
        // start builds whichever activity the previous one launched, so the flow follows the app's
        // own intents: settlement, then the type list, then the spec list.
        Activity types = start(b);
        ListView typeList = (ListView) types.findViewById(typeListId);
        // The adapter is only present once the list's request is answered, so the rows are read
        // after it appears.
        AppTestSupport.idleUntil(() -> typeList.getAdapter() != null);
        // Builds the row at position type with getView and clicks that row view directly.
        typeList.getAdapter().getView(type, null, typeList).performClick();
        Activity specs = start(types);
        ListView specList = (ListView) specs.findViewById(specListId);
        AppTestSupport.idleUntil(() -> specList.getAdapter() != null);
        specList.getAdapter().getView(0, null, specList).performClick();
        ((EditText) specs.findViewById(countId)).setText(count);
        ((TopBarTitle) specs.findViewById(R.id.tbt)).getRightButton().performClick();
        // Tapping 完成 must finish both entry screens, which leads straight back to the settlement
        // screen.
        assertTrue(specs.isFinishing() && types.isFinishing());
        // Puts the settlement screen through pause and resume, as when it returns to the front
        // after the entry screens finish.
        controller.pause().resume();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The class name comes from the started intent's component. An unknown name becomes a
            // test failure.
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

    /** A photo of side x side noisy pixels on the device's storage, registered in its media store. */
    private static String image(String name, int side, long added) throws Exception {
        // Seeding Random with added makes each image's pixels repeatable, and OR-ing 0xFF000000
        // makes every pixel opaque. Random noise barely compresses, so a 600 × 600 PNG stays over
        // the selector's size limit while a 50 × 50 one does not.
        int[] pixels = new Random(added).ints(side * side).map(c -> c | 0xFF000000).toArray();
        Bitmap bitmap = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Robolectric's native graphics set up their JNI class references on the first decode; when that first
        // decode runs on a Fresco worker, the JVM sometimes aborts ("Class not found: java/nio/..."). So the
        // test thread decodes first.
        BitmapFactory.decodeFile(file.getPath());
        return register(file, added);
    }

    /** A file of noise that is no image, registered in the media store as one, as a damaged photo is. */
    private static String damaged(String name, long added) throws Exception {
        // 1,100,000 random bytes: over 1,048,576, but not decodable as an image.
        byte[] bytes = new byte[1100000];
        new Random(added).nextBytes(bytes);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), bytes);
        return register(file, added);
    }

    private static String register(File file, long added) {
        ContentValues values = new ContentValues();
        // These are the fields the Media table stores. DATE_ADDED carries the added value, which
        // the selector's newest-first order follows.
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATE_ADDED, added);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /** Taps the first row's delete button in the list, confirms, and checks the total. */
    private static void delete(BalanceActivity b, int listId, int deleteId, String total) {
        ListView list = (ListView) b.findViewById(listId);
        // Builds the first row through the adapter and taps its delete control. OK in the confirm
        // dialog then removes the row.
        list.getAdapter().getView(0, null, list).findViewById(deleteId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
        assertEquals(total, text(b, R.id.tv_total_price));
    }
}
