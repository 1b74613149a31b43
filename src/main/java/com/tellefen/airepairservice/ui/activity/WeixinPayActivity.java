/*
 * Takes payment for an order passed in through the intent extras body, out_trade_no, product_id
 * and total_fee. On creation it posts these to the QR-pay endpoint and draws the returned qr_code
 * string as a 600 by 600 QR image. The pay button posts body, out_trade_no and total_fee to the
 * app-pay endpoint and hands the returned prepay_id and nonce_str to WxPayUtil.startPay. One
 * progress dialog serves both requests: it is shown before each and dismissed in each callback.
 * The static activityInstance points at the live screen until its onDestroy.
 */
package com.tellefen.airepairservice.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.base.BaseActivity;
import com.tellefen.airepairservice.entity.WeixinModel;
import com.tellefen.airepairservice.pay.wxpay.WxPayUtil;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.ToastUtil;
import com.tellefen.airepairservice.util.zxing.EncodingHandler;
import com.tellefen.airepairservice.view.CustomProgressDialog;
import com.tellefen.airepairservice.widget.TopBarTitle;

import org.xutils.http.RequestParams;

public class WeixinPayActivity extends BaseActivity {

    private static final String TAG = "WeixinPayActivity";
    private TopBarTitle tbt;
    /**
     * Holds the most recently created instance and is overwritten on each onCreate; cleared when
     * it is destroyed.
     */
    public static WeixinPayActivity activityInstance = null;
    private ImageView iv_weixin_code;
    private Button btn_weixin_pay;
    private Bitmap qrcodeBitmap;
    private CustomProgressDialog progressDialog;
    /**
     * These four fields are filled from the intent in onCreate and sent unchanged in the request
     * bodies.
     */
    private String body = null;
    private String out_trade_no = null;
    private String product_id = null;
    private String total_fee = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin);
        activityInstance = this;
        progressDialog = CustomProgressDialog.createDialog(WeixinPayActivity.this);
        progressDialog.show();
        // getStringExtra returns null for a missing extra, so an absent value is passed to the
        // request as null.
        body = getIntent().getStringExtra("body");
        out_trade_no = getIntent().getStringExtra("out_trade_no");
        product_id = getIntent().getStringExtra("product_id");
        total_fee = getIntent().getStringExtra("total_fee");
        initView();
        // Runs after the extras are read, because getWeixinPayUrl builds its request from those
        // fields.
        initData();
        addListener();

        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("收款");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.back_left));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                WeixinPayActivity.this.finish();
            }

            @Override
            public void setRightBack() {
            }
        });
    }

    private void initView() {
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        iv_weixin_code = (ImageView) findViewById(R.id.iv_weixin_code);
        btn_weixin_pay = (Button) findViewById(R.id.btn_weixin_pay);
    }

    private void initData() {
        getWeixinPayUrl();
    }

    private void addListener() {
        // onClick in this class receives the tap and checks the view id.
        btn_weixin_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int res_id = v.getId();
        if (res_id == R.id.btn_weixin_pay) {
            // The dialog is shown again because the QR request's callback already dismissed it;
            // getWxAppPay's callbacks dismiss it.
            progressDialog.show();
            getWxAppPay();
        }
    }

    /**
     * 微信二维码支付接口
     */
    private void getWeixinPayUrl() {
        RequestParams requestParams = new RequestParams(Constants.WEIXIN_QR_PAY);
        // The QR request sends all four order fields, including product_id, which the app-pay
        // request leaves out.
        requestParams.addBodyParameter("body", body);
        requestParams.addBodyParameter("out_trade_no", out_trade_no);
        requestParams.addBodyParameter("product_id", product_id);
        requestParams.addBodyParameter("total_fee", total_fee);
        LogUtil.i(TAG, "二维码body=" + body + ",out_trade_no=" + out_trade_no + ",product_id=" + product_id + ",total_fee=" + total_fee);
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    WeixinModel weixinModel = GsonTools.changeJsonToBean(result, WeixinModel.class);
                    if (weixinModel != null) {
                        // A non-"200" code is logged and toasted, and the QR image stays empty.
                        if (Constants.SUCCESS_CODE.equals(weixinModel.getCode())) {
                            LogUtil.i(TAG, "微信二维码支付接口访问成功:" + result);
                            WeixinModel.WeixinInfo weixinInfo = weixinModel.getResult();
                            if (weixinInfo != null) {
                                // The image size is fixed at 600 by 600 pixels, whatever the
                                // screen size.
                                qrcodeBitmap = EncodingHandler.createQRImage(weixinInfo.getQr_code(), 600, 600);
                                iv_weixin_code.setImageBitmap(qrcodeBitmap);
                            } else {
                                // A missing result is logged only; unlike a failure code, no toast
                                // is shown.
                                LogUtil.i(TAG, "微信二维码支付接口访问失败:" + result);
                            }
                        } else {
                            LogUtil.i(TAG, "微信二维码支付接口访问失败:" + result);
                            ToastUtil.textToast(WeixinPayActivity.this, "--下单失败--");
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                ToastUtil.textToast(WeixinPayActivity.this, "--下单失败--");
            }
        });
    }

    /**
     * 微信APP支付接口
     */
    private void getWxAppPay() {
        // Uses the same order fields as the QR request, except product_id.
        RequestParams requestParams = new RequestParams(Constants.WEIXIN_APP_PAY);
        requestParams.addBodyParameter("body", body);
        requestParams.addBodyParameter("out_trade_no", out_trade_no);
        requestParams.addBodyParameter("total_fee", total_fee);
        LogUtil.i(TAG, "代付body=" + body + ",out_trade_no=" + out_trade_no + ",total_fee=" + total_fee);
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // Dismissed first so the dialog closes whatever the reply holds.
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    WeixinModel weixinModel = GsonTools.changeJsonToBean(result, WeixinModel.class);
                    if (weixinModel != null) {
                        if (Constants.SUCCESS_CODE.equals(weixinModel.getCode())) {
                            LogUtil.i(TAG, "微信代理支付接口访问成功:" + result);
                            WeixinModel.WeixinInfo weixinInfo = weixinModel.getResult();
                            if (weixinInfo != null) {
                                LogUtil.i(TAG, "【weixinInfo】====nonce_str=" + weixinInfo.getNonce_str() + ",prepay_id=" + weixinInfo.getPrepay_id());
                                // startPay receives this screen together with the prepay_id and
                                // nonce_str from the server's reply.
                                WxPayUtil.startPay(WeixinPayActivity.this, weixinInfo.getPrepay_id(), weixinInfo.getNonce_str());
                            } else {
                                // The toast appears when no result came back, as for any other
                                // failure of this request.
                                ToastUtil.textToast(WeixinPayActivity.this, "--下单失败--");
                            }
                        } else {
                            // A non-success code logs the reply and shows the same failure toast
                            // as the other failure paths.
                            LogUtil.i(TAG, "微信代理支付接口访问失败:" + result);
                            ToastUtil.textToast(WeixinPayActivity.this, "--下单失败--");
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport error closes the dialog and tells the user.
                progressDialog.dismiss();
                ToastUtil.textToast(WeixinPayActivity.this, "--下单失败--");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, because a newer instance may already have
        // overwritten it in its own onCreate.
        if (activityInstance == this) {
            activityInstance = null;
        }
    }
}
