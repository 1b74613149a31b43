/*
 * Checks login on a fresh LoginActivity against the seeded backend. A good login stores the user
 * in Setting, and later launches go straight to MainActivity. Empty fields and a wrong password
 * each show a dialog message and keep the screen open. hint reads the message from the latest
 * dialog's message view.
 */
package com.tellefen.airepairservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.tellefen.airepairservice.AppTestSupport;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.startBackend();
    }

    @Test
    public void logInKeepsTheUserAndLaterStartsGoStraightToMain() {
        AppTestSupport.logIn("13800000001", "123456");
        // After logging in as 13800000001, Setting holds the seeded user's data: id 1, the name
        // and the pay flag.
        assertTrue(Setting.getIsLoginInFlag());
        assertEquals("1", Setting.getId());
        assertEquals("张伟", Setting.getName());
        assertEquals(1, Setting.getWxPayFlag());

        // With the login flag set, a new LoginActivity finishes at once and starts MainActivity.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsShowHints() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty the tap is refused with no wait, and the phone field is checked
        // first.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("手机号码不能为空", hint());

        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("000000");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong-password message arrives with the backend's answer, so it is waited for.
        // Afterwards the screen stays open and the flag stays false.
        AppTestSupport.idleUntil(() -> "密码错误".equals(hint()));
        assertFalse(login.isFinishing());
        assertFalse(Setting.getIsLoginInFlag());
    }

    private static String hint() {
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
        // Returns null when the latest dialog has no message view.
        return message == null ? null : message.getText().toString();
    }
}
