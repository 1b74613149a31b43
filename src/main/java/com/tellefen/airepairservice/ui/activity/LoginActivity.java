package com.tellefen.airepairservice.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.Setting;
import com.tellefen.airepairservice.base.BaseActivity;
import com.tellefen.airepairservice.entity.LoginModel;
import com.tellefen.airepairservice.entity.UserInfoModel;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.MD5;
import com.tellefen.airepairservice.util.PushUtil;
import com.tellefen.airepairservice.view.CustomHintDialog;
import com.tellefen.airepairservice.view.CustomProgressDialog;
import com.tellefen.airepairservice.widget.TopBarTitle;

import org.xutils.http.RequestParams;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    public static final String TAG = "LoginActivity";

    private TopBarTitle tbt;
    private EditText et_login_phone, et_login_pwd;
    private Button btn_login;

    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //已登录，直接进入首页
        if (Setting.getIsLoginInFlag()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);

        progressDialog = CustomProgressDialog.createDialog(this);
        initView();

        //标题栏.............
        tbt.setLeft(false);
        tbt.setRight(false);
        tbt.setTitleText("登录");

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_login_phone.getText().toString().trim();
                String pwd = et_login_pwd.getText().toString().trim();
                if (phone.length() == 0) {
                    CustomHintDialog.showCustomHintDialog(LoginActivity.this, "手机号码不能为空");
                } else if (pwd.length() == 0) {
                    CustomHintDialog.showCustomHintDialog(LoginActivity.this, "密码不能为空");
                } else {
                    progressDialog.show();
                    login(phone, pwd);
                }
            }
        });
    }

    private void initView() {
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        et_login_phone = (EditText) findViewById(R.id.et_login_phone);
        et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
    }

    private void login(String phone, String pwd) {
        //登录接口访问
        RequestParams requestParams = new RequestParams(Constants.LOGIN);
        requestParams.addBodyParameter("telphone", phone);
        requestParams.addBodyParameter("password", MD5.getMD5Code(pwd));

        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                progressDialog.dismiss();
                LoginModel loginModel = GsonTools.changeJsonToBean(result, LoginModel.class);
                if (loginModel == null) {
                    return;
                }
                if (Constants.SUCCESS_CODE.equals(loginModel.getCode()) && loginModel.getResult() != null) {
                    LogUtil.i(TAG, "登录接口访问成功:" + result);
                    UserInfoModel user = loginModel.getResult();
                    Setting.setId(user.getId());
                    Setting.setTelphone(user.getTelphone());
                    Setting.setName(user.getName());
                    Setting.setCompanyId(user.getCompany_id());
                    Setting.setCompanyName(user.getCompany_name());
                    Setting.setWorkTime(user.getWork_time());
                    Setting.setPortrait(user.getPortrait());
                    Setting.setPositioning(user.getPositioning());
                    Setting.setPositioningTime(user.getPositioning_time());
                    Setting.setWebsiteUrl(user.getWebsite_url());
                    Setting.setWxPayFlag(user.getWxpay());
                    Setting.setAliPayFlag(user.getAlipay());
                    Setting.setIsLoginInFlag(true);
                    PushUtil.resumePush();

                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } else {
                    LogUtil.i(TAG, "登录接口访问失败:" + result);
                    CustomHintDialog.showCustomHintDialog(LoginActivity.this, loginModel.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                LogUtil.i(TAG, "登录接口访问失败:" + ex.getMessage());
            }
        });
    }
}
