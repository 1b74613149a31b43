package com.tellefen.airepairservice.util;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：倒计时期间按钮和语音验证码入口不可点，按钮上显示剩余秒数，
 * 结束后恢复按钮文字和点击，并通知OnFinishListener
 */
public class CountDownHelper {

    private Button button;
    private View soundCodeView;
    private String defaultText;
    private CountDownTimer countDownTimer;
    private OnFinishListener listener;

    /**
     * @param button        倒计时显示的按钮
     * @param soundCodeView 语音验证码入口，倒计时期间一起禁用
     * @param defaultText   倒计时结束后按钮恢复的文字
     * @param max           倒计时秒数
     * @param interval      每次刷新的间隔秒数
     */
    public CountDownHelper(Button button, View soundCodeView, String defaultText, int max, int interval) {
        this.button = button;
        this.soundCodeView = soundCodeView;
        this.defaultText = defaultText;
        countDownTimer = new CountDownTimer(max * 1000, interval * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 四舍五入到秒，计时器的回调会稍晚几毫秒
                button.setText((millisUntilFinished + 500) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                soundCodeView.setEnabled(true);
                button.setText(defaultText);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
    }

    /**
     * 开始倒计时
     */
    public void start() {
        button.setEnabled(false);
        soundCodeView.setEnabled(false);
        countDownTimer.start();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
