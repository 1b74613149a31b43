package com.tellefen.airepairservice.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.base.BaseActivity;
import com.tellefen.airepairservice.entity.BackResultModel;
import com.tellefen.airepairservice.entity.WeixinModel;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.ToastUtil;
import com.tellefen.airepairservice.util.zxing.EncodingHandler;
import com.tellefen.airepairservice.view.CustomProgressDialog;
import com.tellefen.airepairservice.widget.TopBarTitle;

import java.util.Map;

import org.xutils.http.RequestParams;

/**
 * 支付宝收款：打开时显示ALI_QR_PAY返回的扫码支付二维码，按钮通过ALI_APP_PAY下单后调起支付宝APP支付。
 * total_fee为元。
 */
public class ZhifubaoPayActivity extends BaseActivity {

    private static final String TAG = "ZhifubaoPayActivity";
    private static final int SDK_PAY_FLAG = 1;
    private TopBarTitle tbt;
    private ImageView iv_zhifubao_code;
    private Button btn_zhifubao_pay;
    private Bitmap qrcodeBitmap;
    private CustomProgressDialog progressDialog;
    private String body = null;
    private String out_trade_no = null;
    private String total_fee = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhifubao);
        progressDialog = CustomProgressDialog.createDialog(ZhifubaoPayActivity.this);
        progressDialog.show();
        body = getIntent().getStringExtra("body");
        out_trade_no = getIntent().getStringExtra("out_trade_no");
        total_fee = getIntent().getStringExtra("total_fee");
        initView();
        getAliPayUrl();
        btn_zhifubao_pay.setOnClickListener(this);

        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("收款");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.back_left));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                ZhifubaoPayActivity.this.finish();
            }

            @Override
            public void setRightBack() {
            }
        });
    }

    private void initView() {
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        iv_zhifubao_code = (ImageView) findViewById(R.id.iv_zhifubao_code);
        btn_zhifubao_pay = (Button) findViewById(R.id.btn_zhifubao_pay);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_zhifubao_pay) {
            progressDialog.show();
            getAliAppPay();
        }
    }

    /**
     * 支付宝二维码支付接口
     */
    private void getAliPayUrl() {
        RequestParams requestParams = new RequestParams(Constants.ALI_QR_PAY);
        requestParams.addBodyParameter("body", body);
        requestParams.addBodyParameter("out_trade_no", out_trade_no);
        requestParams.addBodyParameter("total_fee", total_fee);
        LogUtil.i(TAG, "二维码body=" + body + ",out_trade_no=" + out_trade_no + ",total_fee=" + total_fee);
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    // 返回的result同微信扫码支付：{qr_code}
                    WeixinModel qrModel = GsonTools.changeJsonToBean(result, WeixinModel.class);
                    if (qrModel != null && Constants.SUCCESS_CODE.equals(qrModel.getCode()) && qrModel.getResult() != null) {
                        LogUtil.i(TAG, "支付宝二维码支付接口访问成功:" + result);
                        qrcodeBitmap = EncodingHandler.createQRImage(qrModel.getResult().getQr_code(), 600, 600);
                        iv_zhifubao_code.setImageBitmap(qrcodeBitmap);
                    } else {
                        LogUtil.i(TAG, "支付宝二维码支付接口访问失败:" + result);
                        ToastUtil.textToast(ZhifubaoPayActivity.this, "--下单失败--");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                ToastUtil.textToast(ZhifubaoPayActivity.this, "--下单失败--");
            }
        });
    }

    /**
     * 支付宝APP支付接口：result为服务器签好的订单串
     */
    private void getAliAppPay() {
        RequestParams requestParams = new RequestParams(Constants.ALI_APP_PAY);
        requestParams.addBodyParameter("body", body);
        requestParams.addBodyParameter("out_trade_no", out_trade_no);
        requestParams.addBodyParameter("total_fee", total_fee);
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    BackResultModel orderModel = GsonTools.changeJsonToBean(result, BackResultModel.class);
                    if (orderModel != null && Constants.SUCCESS_CODE.equals(orderModel.getCode()) && !TextUtils.isEmpty(orderModel.getResult())) {
                        LogUtil.i(TAG, "支付宝APP支付接口访问成功:" + result);
                        startPay(orderModel.getResult());
                    } else {
                        ToastUtil.textToast(ZhifubaoPayActivity.this, "--下单失败--");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                ToastUtil.textToast(ZhifubaoPayActivity.this, "--下单失败--");
            }
        });
    }

    /**
     * 支付宝的支付调用是耗时操作，需在子线程中执行，结果交给handler显示
     */
    private void startPay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> payResult = new PayTask(ZhifubaoPayActivity.this).payV2(orderInfo, true);
                Message msg = handler.obtainMessage(SDK_PAY_FLAG, payResult);
                handler.sendMessage(msg);
            }
        }).start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                Map<String, String> payResult = (Map<String, String>) msg.obj;
                LogUtil.i(TAG, "支付宝支付结果:" + payResult);
                // 9000为支付成功，其余均为未付款
                if ("9000".equals(payResult.get("resultStatus"))) {
                    ToastUtil.textToast(ZhifubaoPayActivity.this, "支付成功");
                } else {
                    ToastUtil.textToast(ZhifubaoPayActivity.this, "支付未完成");
                }
            }
        }
    };
}
