/*
 * Builds and shows a confirm dialog with an image, a message and two buttons from exit_dialog. OK
 * forwards to the caller's listener with BUTTON_POSITIVE and leaves dismissal to it; Cancel
 * dismisses. The dialog is shown at once and not returned.
 */
package com.tellefen.airepairservice.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellefen.airepairservice.R;

/**
 * 带图片的确认对话框：确定执行调用者的listener，取消关闭对话框
 */
public class ExitDialog extends Dialog {

    public ExitDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * @param message              提示文字
     * @param image                提示图片的资源id
     * @param positiveClickListener 确定按钮的listener，收到对话框本身和BUTTON_POSITIVE，需要时自己dismiss
     */
    public static void confirmDialog(Context context, String message, int image, final DialogInterface.OnClickListener positiveClickListener) {
        final ExitDialog dialog = new ExitDialog(context, R.style.exitDialog);
        // Inflated with no parent, so the root's size comes from the params passed to
        // addContentView.
        View layout = LayoutInflater.from(context).inflate(R.layout.exit_dialog, null);
        ((ImageView) layout.findViewById(R.id.iv_dialog_img)).setImageResource(image);
        ((TextView) layout.findViewById(R.id.message)).setText(message);
        layout.findViewById(R.id.but_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here; it stays open unless the listener dismisses
                // it.
                positiveClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        layout.findViewById(R.id.but_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }
}
