/*
 * Tests the mine tab of the main screen, and the screens it opens, on Robolectric against the
 * local backend. Each test first calls mine, which logs in, switches to the tab and keeps the main
 * activity in main. Rows are tapped, and open builds the activity each recorded intent names.
 * Messages are read from the latest dialog through hint. Flows that end in a fresh login go
 * through backToLogin, which checks the login intent and the cleared login flag. decode reads the
 * QR bitmap an ImageView shows and is public so the pay tests can use it as well.
 */
package com.tellefen.airepairservice.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tellefen.airepairservice.AiRepairApplication;
import com.tellefen.airepairservice.AppTestSupport;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.Setting;
import com.tellefen.airepairservice.ui.activity.LoginActivity;
import com.tellefen.airepairservice.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineFragmentTest {

    /**
     * Set by mine; each test calls mine before touching it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
    }

    @Test
    public void tabShowsTheProfileOfTheLogin() {
        mine("13800000001", "123456");
        assertEquals("张伟", text(main, R.id.tv_user_name));
        assertEquals("杭州安修家电服务有限公司", text(main, R.id.tv_company_name));
        assertEquals("2015-03-01", text(main, R.id.tv_work_time));
        AppTestSupport.savePng(main, "mine_tab");
    }

    @Test
    public void renameRefusesAnEmptyNameAndKeepsTheNewOne() {
        mine("13800000001", "123456");
        main.findViewById(R.id.tv_user_name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_user_name)).setText("");
        rename.findViewById(R.id.positive_button).performClick();
        // An empty name is refused with a message; the rename dialog stays open through its saved
        // reference and is filled again.
        assertEquals("用户名不能为空", hint());
        ((EditText) rename.findViewById(R.id.et_user_name)).setText("张伟强");
        rename.findViewById(R.id.positive_button).performClick();
        // The tab shows the new name only after the server has answered.
        AppTestSupport.idleUntil(() -> "张伟强".equals(text(main, R.id.tv_user_name)));
        Setting.cleanAllPreference(); // as log-out does, so the login screen asks again
        AppTestSupport.logIn("13800000001", "123456");
        // The settings were cleared first, so the name read here comes from the new login.
        assertEquals("张伟强", Setting.getName());
    }

    @Test
    public void croppedGalleryImageBecomesThePortrait() throws Exception {
        mine("13800000001", "123456");
        main.findViewById(R.id.iv_head_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_from_gallery).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result is delivered by hand with a media content URI, as a gallery would return
        // it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request names its output file, and the test writes that file itself before
        // sending the result.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // String.valueOf turns a null portrait into "null", so polling continues without throwing
        // until the stored path names the portrait file.
        AppTestSupport.idleUntil(() -> String.valueOf(Setting.getPortrait()).contains("/files/portrait_1_"));
    }

    @Test
    public void passwordScreenChecksItsFieldsThenOnlyTheNewPasswordWorks() {
        mine("13800000003", "111111");
        Activity pwd = open(R.id.rl_modify_pwd);
        pwd.findViewById(R.id.btn_modify_pwd).performClick();
        // With every field empty, the old-password check answers first.
        assertEquals("旧密码不能为空", hint());
        type(pwd, R.id.et_old_pwd, "111111");
        type(pwd, R.id.et_new_pwd, "222222");
        type(pwd, R.id.et_confirm_new_pwd, "333333");
        pwd.findViewById(R.id.btn_modify_pwd).performClick();
        // Old and new filled but a differing confirmation gives the mismatch message.
        assertEquals("两次密码输入不一致", hint());
        type(pwd, R.id.et_confirm_new_pwd, "222222");
        pwd.findViewById(R.id.btn_modify_pwd).performClick();
        backToLogin(pwd, "密码修改成功");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, "13800000003");
        type(login, R.id.et_login_pwd, "111111");
        login.findViewById(R.id.btn_login).performClick();
        // The old password is now refused; the wait covers the backend round trip.
        AppTestSupport.idleUntil(() -> "密码错误".equals(hint()));
        AppTestSupport.logIn("13800000003", "222222");
    }

    @Test
    public void accountMovesToTheNewNumberWithTheRightCode() {
        mine("13800000003", "111111");
        Activity account = open(R.id.rl_modify_account);
        TextView button = (TextView) account.findViewById(R.id.btn_get_confirm_code);
        type(account, R.id.et_new_account, "13800000009");
        button.performClick();
        // Idling runs the first tick, so the button shows the full 60 seconds.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60秒", button.getText().toString());
        // Both the button and the ll_sound_code row stay disabled while counting down.
        assertFalse(button.isEnabled() || account.findViewById(R.id.ll_sound_code).isEnabled());
        // The app's success log line means the backend has issued a code, which lastCaptcha reads
        // below.
        AppTestSupport.idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("获取验证码成功")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Half the countdown has passed: 60 - 30 leaves 30 seconds on the label.
        assertEquals("30秒", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("获取验证码", button.getText().toString());
        // After the full 60 s the label returns and both controls work again.
        assertTrue(button.isEnabled() && account.findViewById(R.id.ll_sound_code).isEnabled());

        String code = BackendServer.lastCaptcha("13800000009");
        // Appending a digit makes the code wrong.
        type(account, R.id.et_confirm_code, code + "0");
        type(account, R.id.et_pwd, "111111");
        account.findViewById(R.id.btn_modify_account).performClick();
        assertEquals("验证码输入有误", hint());
        // the code holds only for the number it was sent to
        type(account, R.id.et_confirm_code, code);
        type(account, R.id.et_new_account, "13800000008");
        account.findViewById(R.id.btn_modify_account).performClick();
        assertEquals("验证码输入有误", hint());
        type(account, R.id.et_new_account, "13800000009");
        account.findViewById(R.id.btn_modify_account).performClick();
        backToLogin(account, "修改帐号成功");
        // The new number now logs in with the unchanged password.
        AppTestSupport.logIn("13800000009", "111111");
    }

    @Test
    public void promotionQrCodeHoldsTheUsersLink() throws Exception {
        mine("13800000001", "123456");
        Activity spread = open(R.id.rl_spread);
        ImageView qr = (ImageView) spread.findViewById(R.id.iv_qrcode);
        AppTestSupport.idleUntil(() -> qr.getDrawable() != null);
        // The decoded text is compared in full, not by prefix as in the pay tests.
        assertEquals("https://repair.example.com/spread?uid=1", decode(qr));
    }

    @Test
    public void logOutClearsTheSettingsStopsPushAndShowsLogin() {
        mine("13800000001", "123456");
        main.findViewById(R.id.rl_exit_login).performClick();
        assertEquals("确定要退出吗?", hint());
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
        // After OK the login flag is cleared, the id is gone, push is stopped, the login screen is
        // started and main finishes.
        assertFalse(Setting.getIsLoginInFlag());
        assertEquals(null, Setting.getId());
        assertTrue(JPushInterface.isPushStopped(AiRepairApplication.getInstance()));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // logging in again turns push back on
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        type(login, R.id.et_login_phone, "13800000001");
        type(login, R.id.et_login_pwd, "123456");
        login.findViewById(R.id.btn_login).performClick();
        AppTestSupport.idleUntil(login::isFinishing);
        assertFalse(JPushInterface.isPushStopped(AiRepairApplication.getInstance()));
    }

    /** Decodes the QR code an ImageView shows (the pay screens' tests use it too). */
    public static String decode(ImageView view) throws Exception {
        // The view must hold a BitmapDrawable, or the cast fails.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills the array row by row with stride width, one ARGB int per pixel, which is
        // the layout RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The PURE_BARCODE hint tells ZXing the image is only the code, as the screens render it;
        // an unreadable image makes decode throw.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Logs in and switches to the mine tab. */
    private void mine(String phone, String password) {
        main = AppTestSupport.logIn(phone, password);
        AppTestSupport.sleep(600); // the tabs drop a tap within 500 ms of the last one
        main.findViewById(R.id.main_mine_ll).performClick();
        // Idling the main looper lets the tab switch finish before the test reads the tab's views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the mine tab and starts the screen it asks for. */
    private Activity open(int rowId) {
        main.findViewById(rowId).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        try {
            // The activity class is loaded by the name in the intent's component, so any row's
            // target screen can be built.
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapping the checked exception spares the callers a throws clause while still
            // failing the test.
            throw new AssertionError(e);
        }
    }

    /** Waits for the success hint, taps OK and checks the login screen comes back with the settings cleared. */
    private static void backToLogin(Activity screen, String success) {
        AppTestSupport.idleUntil(() -> success.equals(hint()));
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
        // The screen itself starts the login activity, and the login flag must be off by then.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Setting.getIsLoginInFlag());
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String hint() {
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
        // Returns null when the latest dialog has no message view.
        return message == null ? null : message.getText().toString();
    }
}
