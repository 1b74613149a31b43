/*
 * Shows a promotion QR code for the logged-in user. onCreate shows a progress dialog, reads the
 * screen width, finds the views and posts the user id; the top bar is set up afterwards. When the
 * reply carries the success code and a non-empty URL, the URL is encoded into a square bitmap
 * slightly narrower than the screen and shown in the image view. Every other outcome only closes
 * the dialog and writes a log line.
 */
package com.tellefen.airepairservice.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.Setting;
import com.tellefen.airepairservice.base.BaseActivity;
import com.tellefen.airepairservice.entity.QrCodeModel;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.ScreenUtil;
import com.tellefen.airepairservice.util.zxing.EncodingHandler;
import com.tellefen.airepairservice.view.CustomProgressDialog;
import com.tellefen.airepairservice.widget.TopBarTitle;

import org.xutils.http.RequestParams;

public class SpreadActivity extends BaseActivity {

    public static final String TAG = "ModifyPasswordActivity";
    private TopBarTitle tbt;
    private ImageView iv_qrcode;
    /**
     * Keeps the bitmap last shown in iv_qrcode.
     */
    private Bitmap qrcodeBitmap;
    private CustomProgressDialog progressDialog;
    /**
     * Read once in onCreate and used to size the QR image.
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spread_activity);
        progressDialog = CustomProgressDialog.createDialog(SpreadActivity.this);
        progressDialog.show();
        // Must be set before the request starts, because the success callback sizes the bitmap
        // from it.
        screenWidth = ScreenUtil.getWidth(this);
        initView();
        initData();
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText("二维码");
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.back_left));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                SpreadActivity.this.finish();
            }

            @Override
            public void setRightBack() {
            }
        });

    }

    private void initView() {
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
    }

    private void initData() {
        getSpreadQrCode();
    }

    /**
     * 推广二维码接口访问
     */
    private void getSpreadQrCode() {
        RequestParams params = new RequestParams(Constants.SPREAD_QR_CODE);
        // The only parameter is the stored user id, sent as a form body field.
        params.addBodyParameter("user_id", Setting.getId());
        HttpUtil.httpPost(params, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // Closed on every success path, including an empty body or a failure code.
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    QrCodeModel qrCodeModel = GsonTools.changeJsonToBean(result, QrCodeModel.class);
                    if (qrCodeModel != null) {
                        if (Constants.SUCCESS_CODE.equals(qrCodeModel.getCode())) {
                            QrCodeModel.QrCodeResult qrCodeResult = qrCodeModel.getResult();
                            // Both a result object and a non-empty URL are required; otherwise the
                            // image stays blank.
                            if (qrCodeResult != null && !TextUtils.isEmpty(qrCodeResult.getUrl())) {
                                LogUtil.i(TAG, "推广二维码接口访问成功:" + result);
                                // Side length is screenWidth - 100 pixels, e.g. a width of 1080
                                // gives a 980 by 980 bitmap.
                                qrcodeBitmap = EncodingHandler.createQRImage(qrCodeResult.getUrl(), screenWidth - 100, screenWidth - 100);
                                iv_qrcode.setImageBitmap(qrcodeBitmap);
                            } else {
                                LogUtil.i(TAG, "推广二维码接口访问失败:" + result);
                            }
                        } else {
                            // A non-success code is logged only; the user sees no message.
                            LogUtil.i(TAG, "推广二维码接口访问失败:" + result);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Unlike the other screens, a transport error shows no toast, only a log line.
                progressDialog.dismiss();
                LogUtil.i(TAG, "推广二维码接口访问失败:" + ex.getMessage());
            }
        });
    }
}
