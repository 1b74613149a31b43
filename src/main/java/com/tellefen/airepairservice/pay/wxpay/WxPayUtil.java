package com.tellefen.airepairservice.pay.wxpay;

import android.app.Activity;

import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.MD5;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信APP支付：把服务器下好的预支付单交给微信客户端付款。
 * 商户的AppID、商户号和API密钥不随代码发布，默认为空，由系统属性
 * wxpay_app_id、wxpay_mch_id、wxpay_api_key 提供；为空或未安装微信时SDK拒绝发起支付。
 */
public class WxPayUtil {

    private static final String TAG = "WxPayUtil";

    public static final String APP_ID = System.getProperty("wxpay_app_id", "");

    public static final String MCH_ID = System.getProperty("wxpay_mch_id", "");

    public static final String API_KEY = System.getProperty("wxpay_api_key", "");

    /**
     * 调起微信支付
     *
     * @param prepayId 服务器返回的预支付交易会话ID
     * @param nonceStr 服务器返回的随机字符串
     */
    public static void startPay(Activity activity, String prepayId, String nonceStr) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
        api.registerApp(APP_ID);
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = MCH_ID;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.packageValue = "Sign=WXPay";
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // 签名：参数名按字典序拼成key=value&...，末尾加上&key=API密钥，MD5后转大写
        String signText = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + API_KEY;
        req.sign = MD5.getMD5Code(signText).toUpperCase();
        boolean sent = api.sendReq(req);
        LogUtil.i(TAG, "微信支付请求prepayId=" + prepayId + ",发送结果=" + sent);
    }
}
