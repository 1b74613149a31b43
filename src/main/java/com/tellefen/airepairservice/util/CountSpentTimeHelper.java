package com.tellefen.airepairservice.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 预估耗时倒计时: 在TextView上显示剩余的分钟数(不足一分钟按一分钟显示), 结束时显示结束文字.
 */
public class CountSpentTimeHelper extends CountDownTimer {

    private TextView textView;
    private String finishText;

    /**
     * @param textView          显示倒计时的控件
     * @param finishText        倒计时结束时显示的文字
     * @param millisInFuture    剩余时间(毫秒)
     * @param countDownInterval 刷新间隔(毫秒)
     */
    public CountSpentTimeHelper(TextView textView, String finishText, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.finishText = finishText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // 向上取整, 例如剩余89分59秒显示90分钟
        textView.setText((millisUntilFinished + 60 * 1000 - 1) / (60 * 1000) + "分钟");
    }

    @Override
    public void onFinish() {
        textView.setText(finishText);
    }
}
