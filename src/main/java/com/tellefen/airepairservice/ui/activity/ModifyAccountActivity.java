/*
 * Lets a signed-in user change the phone number used as the account. Either the code button or the
 * voice-code link requests a confirmation code for the typed number and starts a countdown on both
 * controls. The server's reply carries the code itself, which is kept with the number it was sent
 * to. On submit, the typed code and the current number field are checked locally against those two
 * values before the change is posted with the old number, new number and hashed password. On
 * success, stored preferences are cleared, the login screen is opened and the app's activities are
 * closed.
 */
package com.tellefen.airepairservice.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tellefen.airepairservice.AppManager;
import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.Setting;
import com.tellefen.airepairservice.base.BaseActivity;
import com.tellefen.airepairservice.entity.BackResultModel;
import com.tellefen.airepairservice.util.CountDownHelper;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.MD5;
import com.tellefen.airepairservice.view.CustomHintDialog;
import com.tellefen.airepairservice.view.CustomProgressDialog;
import com.tellefen.airepairservice.widget.TopBarTitle;

import org.xutils.http.RequestParams;

public class ModifyAccountActivity extends BaseActivity implements View.OnClickListener {

    private TopBarTitle tbt;
    private EditText et_new_account, et_confirm_code, et_pwd;
    private Button btn_get_confirm_code, btn_modify_account;
    private LinearLayout ll_sound_code;
    public static final String TAG = "ModifyPasswordActivity";
    private CustomProgressDialog progressDialog;
    /**
     * Code returned by the server; it stays null until a request succeeds, and the submit check
     * rejects any input while it is empty.
     */
    private String receptCode = null;
    private String receptTelphone = null; // 验证码所发往的手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_account);
        // Created once; shown before the modify request and dismissed in both of its callbacks.
        progressDialog = CustomProgressDialog.createDialog(this);
        initView();
        addListener();
        // Only the left button is shown, and it closes this screen.
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("修改帐号");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.back_left));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                ModifyAccountActivity.this.finish();
            }

            @Override
            public void setRightBack() {

            }
        });
    }

    private void initView() {
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        et_new_account = (EditText) findViewById(R.id.et_new_account);
        et_confirm_code = (EditText) findViewById(R.id.et_confirm_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btn_get_confirm_code = (Button) findViewById(R.id.btn_get_confirm_code);
        btn_modify_account = (Button) findViewById(R.id.btn_modify_account);
        ll_sound_code = (LinearLayout) findViewById(R.id.ll_sound_code);
    }

    private void addListener() {
        btn_get_confirm_code.setOnClickListener(this);
        btn_modify_account.setOnClickListener(this);
        ll_sound_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read once for every button; trimming means surrounding spaces do not count toward the
        // 11-character rule.
        String newTelphone = et_new_account.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_get_confirm_code:
                if (!TextUtils.isEmpty(newTelphone)) {
                    // Length is the only format rule here: exactly 11 characters after trimming.
                    if (newTelphone.length() == 11) {
                        // The countdown starts before the request returns, so it runs whether or
                        // not the code is sent.
                        showDelayTime();
                        getConfirmCode(newTelphone, "1", "1");
                    } else {
                        CustomHintDialog.showCustomHintDialog(this, "请输入正确的手机号");
                    }
                } else {
                    CustomHintDialog.showCustomHintDialog(this, "手机号不能为空");
                }
                break;
            case R.id.btn_modify_account:
                String confirmCode = et_confirm_code.getText().toString().trim();
                String pwd = et_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(confirmCode)) {
                    CustomHintDialog.showCustomHintDialog(this, "验证码不能为空");
                } else {
                    // Three conditions must hold: a code was received, it equals the typed code,
                    // and the number field still equals the number it was sent to. Example: code
                    // sent to A, field then edited to B, so the check fails with the wrong-code
                    // message.
                    if (!TextUtils.isEmpty(receptCode) && receptCode.equals(confirmCode) && newTelphone.equals(receptTelphone)) {
                        if (!TextUtils.isEmpty(pwd)) {
                            progressDialog.show();
                            // The old number comes from the stored login setting.
                            modifyAccount(Setting.getTelphone(), newTelphone, pwd);
                        } else {
                            CustomHintDialog.showCustomHintDialog(this, "密码不能为空");
                        }
                    } else {
                        CustomHintDialog.showCustomHintDialog(this, "验证码输入有误");
                    }
                }
                break;
            case R.id.ll_sound_code:
                if (!TextUtils.isEmpty(newTelphone)) {
                    if (newTelphone.length() == 11) {
                        showDelayTime();
                        getConfirmCode(newTelphone, "1", "2");
                    } else {
                        CustomHintDialog.showCustomHintDialog(this, "请输入正确的手机号");
                    }
                } else {
                    CustomHintDialog.showCustomHintDialog(this, "手机号不能为空");
                }
                break;
        }
    }

    /**
     * show delay time
     */
    private void showDelayTime() {
        // A new helper is built on each request and drives both the code button and the voice-code
        // link; when it finishes, the button's horizontal padding is set back to 5.
        final CountDownHelper countDownHelper = new CountDownHelper(btn_get_confirm_code, ll_sound_code, "获取验证码", 60, 1);
        countDownHelper.setOnFinishListener(new CountDownHelper.OnFinishListener() {
            @Override
            public void onFinish() {
                btn_get_confirm_code.setPadding(5, 0, 5, 0);
            }
        });
        countDownHelper.start();
    }

    /**
     * get confirm code
     * [请使用post方式请求]
     * 参数："telphone"//手机号码
     * "forget":"1"
     * "type":"1"//1为短信 2为语音
     */
    private void getConfirmCode(final String telphone, String forget, String type) {
        // Both callers pass forget as "1"; only type differs between the two controls.
        RequestParams params = new RequestParams(Constants.GET_CONFIRM_CODE);
        params.addBodyParameter("telphone", telphone);
        params.addBodyParameter("forget", forget);
        params.addBodyParameter("type", type);
        HttpUtil.httpPost(params, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    BackResultModel confirmCode = GsonTools.changeJsonToBean(result, BackResultModel.class);
                    if (confirmCode != null) {
                        if (Constants.SUCCESS_CODE.equals(confirmCode.getCode())) {
                            LogUtil.i(TAG, "获取验证码成功");
                            // Stored only on a success code; a later successful request replaces
                            // both values, so only the latest code and number are accepted.
                            receptCode = confirmCode.getResult();
                            receptTelphone = telphone;
                        } else {
                            LogUtil.i(TAG, "获取验证码失败:" + result);
                            // A non-success code shows the server's message; a reply that does not
                            // parse shows nothing.
                            CustomHintDialog.showCustomHintDialog(ModifyAccountActivity.this, confirmCode.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only logged; the countdown keeps running.
                LogUtil.i(TAG, "获取验证码失败:" + ex.getMessage());
            }
        });
    }

    /**
     * modify account
     */
    private void modifyAccount(String oldTelphone, final String newTelphone, String pwd) {
        RequestParams params = new RequestParams(Constants.MODIFY_TELPHONE);
        params.addBodyParameter("telphone", oldTelphone);
        params.addBodyParameter("newtelphone", newTelphone);
        // The trimmed password is sent as its MD5 hash.
        params.addBodyParameter("password", MD5.getMD5Code(pwd));
        HttpUtil.httpPost(params, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // Dismissed before the reply is inspected, so the dialog closes even when the
                // reply is null or does not parse.
                progressDialog.dismiss();
                if (result != null) {
                    BackResultModel backResultModel = GsonTools.changeJsonToBean(result, BackResultModel.class);
                    if (backResultModel != null) {
                        if (Constants.SUCCESS_CODE.equals(backResultModel.getCode())) {
                            LogUtil.i(TAG, "手机号码修改成功:" + result);
                            CustomHintDialog.showCustomHintDialog(ModifyAccountActivity.this, "修改帐号成功", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // 账号修改成功后，重新登录
                                    Setting.setTelphone(newTelphone);
                                    // After the number is saved, all stored preferences are
                                    // cleared.
                                    Setting.cleanAllPreference();
                                    // Opens the login screen, then closes the app's activities
                                    // through AppManager.
                                    Intent intent = new Intent(ModifyAccountActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    AppManager.getAppManager().exitApp(ModifyAccountActivity.this);
                                }
                            });
                        } else {
                            LogUtil.i(TAG, "手机号码修改失败:" + result);
                            CustomHintDialog.showCustomHintDialog(ModifyAccountActivity.this, backResultModel.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Dismissed on network error too, so the progress dialog never stays on screen
                // after the request ends.
                progressDialog.dismiss();
                LogUtil.i(TAG, "手机号码修改失败:" + ex.getMessage());
            }
        });
    }
}
