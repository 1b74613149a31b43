/*
 * Lets a signed-in user change the login password. The button handler checks the three fields in
 * order, then modifyPwd posts the MD5.getMD5Code results of the old and new passwords together
 * with the phone number held in Setting. The shared progressDialog is shown just before the
 * request and dismissed in both HTTP callbacks. A success code clears all stored preferences,
 * opens LoginActivity and exits the app's activities, so the user must sign in again; any other
 * code shows the server's message.
 */
package com.tellefen.airepairservice.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.tellefen.airepairservice.AppManager;
import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.Setting;
import com.tellefen.airepairservice.base.BaseActivity;
import com.tellefen.airepairservice.entity.BackResultModel;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.MD5;
import com.tellefen.airepairservice.view.CustomHintDialog;
import com.tellefen.airepairservice.view.CustomProgressDialog;
import com.tellefen.airepairservice.widget.TopBarTitle;

import org.xutils.http.RequestParams;

/**
 * 修改登录密码
 */
public class ModifyPasswordActivity extends BaseActivity {

    /**
     * Log tag for every LogUtil call in this screen.
     */
    public static final String TAG = "ModifyPasswordActivity";

    private TopBarTitle tbt;
    private EditText et_old_pwd,et_new_pwd,et_confirm_new_pwd;
    private Button btn_modify_pwd;

    /**
     * Created once in onCreate, shown by the button handler right before modifyPwd, and dismissed
     * by whichever HTTP callback runs.
     */
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.modify_password);

        // The dialog is created before addListener runs, so the click handler never meets a null
        // dialog.
        progressDialog = CustomProgressDialog.createDialog(this);
        initView();
        addListener();


        //标题栏.............
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("修改登录密码");
        Drawable drawableLeft = getResources().getDrawable(R.mipmap.back_left);
        tbt.setLeftDrawable(drawableLeft);
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
               finish();
            }

            @Override
            public void setRightBack() {

            }
        });
    }

    private void initView() {

        tbt = (TopBarTitle)findViewById(R.id.tbt);

        et_old_pwd = (EditText)findViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText)findViewById(R.id.et_new_pwd);
        et_confirm_new_pwd = (EditText)findViewById(R.id.et_confirm_new_pwd);

        btn_modify_pwd = (Button)findViewById(R.id.btn_modify_pwd);
    }

    private void addListener() {
        btn_modify_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so a field holding only spaces counts as empty and leading
                // or trailing spaces never become part of a password.
                String oldPwd = et_old_pwd.getText().toString().trim();
                String newPwd = et_new_pwd.getText().toString().trim();
                String confirmNewPwd = et_confirm_new_pwd.getText().toString().trim();

                // Only the lengths are logged, so the password text stays out of the log.
                LogUtil.i(TAG,"【oldPwd.length="+oldPwd.length()+",newPwd.length="+newPwd.length()+",confirmNewPwd.length="+confirmNewPwd.length()+"】");

                // Checks run in a fixed order: old not empty, new not empty, confirm not empty,
                // then new equals confirm. The first failing check picks the single hint shown;
                // for example, all three empty shows only the old-password message.
                if(oldPwd.length()>0){
                    if(newPwd.length()>0){
                        if(confirmNewPwd.length()>0){
                            if(newPwd.equals(confirmNewPwd)){
                                progressDialog.show();
                                modifyPwd(oldPwd,newPwd);
                            }else{
                                CustomHintDialog.showCustomHintDialog(ModifyPasswordActivity.this, "两次密码输入不一致");
                            }
                        }else{
                            CustomHintDialog.showCustomHintDialog(ModifyPasswordActivity.this, "确认密码不能为空");
                        }
                    }else{
                        CustomHintDialog.showCustomHintDialog(ModifyPasswordActivity.this, "新密码不能为空");
                    }
                }else{
                    CustomHintDialog.showCustomHintDialog(ModifyPasswordActivity.this, "旧密码不能为空");
                }
            }
        });

    }


    private void modifyPwd(String oldPwd, String newPwd) {
        //修改密码接口访问
        RequestParams requestParams = new RequestParams(Constants.MODIFY_PWD);
        // Both passwords reach the server as MD5.getMD5Code output, never as typed text, and the
        // account is identified by the stored phone number.
        requestParams.addBodyParameter("telphone", Setting.getTelphone());
        requestParams.addBodyParameter("oldpassword", MD5.getMD5Code(oldPwd));
        requestParams.addBodyParameter("newpassword",MD5.getMD5Code(newPwd));

        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                progressDialog.dismiss();
                // An empty body, or a result that GsonTools cannot map, leaves the screen silent
                // apart from the dismissed dialog.
                if(!TextUtils.isEmpty(result)){
                    BackResultModel backResultModel = GsonTools.changeJsonToBean(result,BackResultModel.class);
                    if(backResultModel!=null){
                        if(Constants.SUCCESS_CODE.equals(backResultModel.getCode())){
                            LogUtil.i(TAG,"修改密码接口访问成功:"+result);

                            CustomHintDialog.showCustomHintDialog(ModifyPasswordActivity.this, "密码修改成功", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    //密码修改成功，销毁所有页面，重新跳转到登录页面，重新登录
                                    Setting.cleanAllPreference();
                                    // Preferences are cleared before LoginActivity starts, so the
                                    // login screen opens with no stored session; exitApp runs
                                    // after startActivity, so the login screen has already been
                                    // requested when the other activities close.
                                    Intent intent = new Intent(ModifyPasswordActivity.this,LoginActivity.class);
                                    startActivity(intent);

                                    AppManager.getAppManager().exitApp(ModifyPasswordActivity.this);
                                }
                            });
                        }else{
                            LogUtil.i(TAG,"修改密码接口访问失败:"+result);

                            // Any non-success code shows the message the server returned in the
                            // same model.
                            CustomHintDialog.showCustomHintDialog(ModifyPasswordActivity.this, backResultModel.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                // Network errors are only logged: the user sees the dialog close with no hint.
                LogUtil.i(TAG,"修改密码接口访问失败:"+ex.getMessage());
            }
        });
    }
}
