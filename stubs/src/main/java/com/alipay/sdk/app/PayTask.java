/*
 * Stand-in for the Alipay client SDK's PayTask, which no package registry serves. It is a billing stand-in:
 * it never reaches Alipay and never takes money. Every order is answered as not paid (resultStatus 6001, the
 * SDK's code for a payment the user did not complete), so the app's own result handling runs.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Like the SDK, this is called off the main thread with the order string the server signed.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "billing stand-in: not paid");
        result.put("result", "");
        return result;
    }
}
