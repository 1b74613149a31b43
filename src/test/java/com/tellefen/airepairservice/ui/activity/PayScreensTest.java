/*
 * Drives the pay flow of a settled work order on Robolectric against the local backend. A detail
 * screen is loaded for a task and pushed on to settlement. Its top-bar menu is opened, and a pay
 * item starts the pay screen that the tests inspect. The two pay tests decode the QR image each
 * screen renders and check the URL prefix, the order number and the amount. They then press the
 * pay button and wait for the SDK's answer, either in the log or as a toast. The third test checks
 * that another account's menu hides both pay items.
 */
package com.tellefen.airepairservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellefen.airepairservice.AppTestSupport;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.ui.fragment.MineFragmentTest;
import com.tellefen.airepairservice.widget.TopBarTitle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayScreensTest {

    /**
     * Read once, when the class loads, from the JVM system property product_url; every decoded QR
     * text must start with this prefix plus the channel path.
     */
    private static final String PAY_URL = System.getProperty("product_url") + "/pay/";

    @Before
    public void setUp() {
        // The backend must be up before any login, because login and the screens call it.
        AppTestSupport.startBackend();
    }

    @Test
    public void weixinShowsTheOrdersQrInFenAndHandsThePrepayOrderToTheSdk() throws Exception {
        AppTestSupport.logIn("13800000001", "123456");
        Activity pay = payScreen("1020", "已结算", R.id.tv_weixin_pay);
        ImageView qr = (ImageView) pay.findViewById(R.id.iv_weixin_code);
        // The QR bitmap is set asynchronously, so the test waits for a drawable before decoding;
        // decode would fail on an empty view.
        AppTestSupport.idleUntil(() -> qr.getDrawable() != null);
        // 130.4元 = 13040分 (float 130.4 × 100 is 13039.99...)
        assertTrue(MineFragmentTest.decode(qr).startsWith(PAY_URL + "wxpay?out_trade_no=GD201608031020&total_fee=13040&"));
        AppTestSupport.savePng(pay, "pay_weixin");

        pay.findViewById(R.id.btn_weixin_pay).performClick();
        // WeChat is not installed here: the SDK refuses the request, nothing is paid
        AppTestSupport.idleUntil(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.startsWith("sendReq failed")));
    }

    @Test
    public void zhifubaoShowsItsQrInYuanAndTheSdkAnswersUnpaid() throws Exception {
        AppTestSupport.logIn("13800000001", "123456");
        Activity pay = payScreen("1020", "已结算", R.id.tv_zhifubao_pay);
        ImageView qr = (ImageView) pay.findViewById(R.id.iv_zhifubao_code);
        AppTestSupport.idleUntil(() -> qr.getDrawable() != null);
        // The same order carries total_fee in yuan here, 130.4, where the WeChat URL carried 13040
        // in fen; only the prefix up to the trailing ampersand is checked.
        assertTrue(MineFragmentTest.decode(qr).startsWith(PAY_URL + "alipay?out_trade_no=GD201608031020&total_fee=130.4&"));

        pay.findViewById(R.id.btn_zhifubao_pay).performClick();
        // This channel's outcome is read from the screen's latest toast, not from a log tag.
        AppTestSupport.idleUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void userWithoutPayFlagsGetsNeitherMenuItem() {
        // A second account whose login grants neither pay flag; only its menu is inspected and no
        // pay screen is started.
        AppTestSupport.logIn("13800000002", "654321");
        View menu = payMenu(balance("2003", "已结算"));
        assertEquals(View.GONE, menu.findViewById(R.id.tv_weixin_pay).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tv_zhifubao_pay).getVisibility());
    }

    /** Detail → settlement → its top-right menu → the pay item, then the pay screen it starts. */
    private static Activity payScreen(String taskId, String status, int itemId) throws Exception {
        // balance waits for the expected status first, so the menu is opened on a loaded
        // settlement screen.
        BalanceActivity balance = balance(taskId, status);
        payMenu(balance).findViewById(itemId).performClick();
        // The click only records the start request; Robolectric does not launch it, so the intent
        // is taken from the shadow and built by hand.
        Intent next = shadowOf(balance).getNextStartedActivity();
        // The class is loaded by the name in the intent's component, so this works for whichever
        // pay activity the item targets; a missing class throws ClassNotFoundException, hence the
        // throws clause.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    private static BalanceActivity balance(String taskId, String status) {
        // Only taskId is passed, without the taskType extra that the detail tests add.
        TaskDetailActivity d = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("taskId", taskId)).setup().get();
        // Polling until the status view shows the expected text means the detail has loaded before
        // submit is pressed.
        AppTestSupport.idleUntil(() -> status.equals(((TextView) d.findViewById(R.id.tv_task_status)).getText().toString()));
        d.findViewById(R.id.btn_submit).performClick();
        return Robolectric.buildActivity(BalanceActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
    }

    private static View payMenu(BalanceActivity balance) {
        ((TopBarTitle) balance.findViewById(R.id.tbt)).getRightButton().performClick();
        // The latest popup the application shadow recorded is taken as the menu just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
