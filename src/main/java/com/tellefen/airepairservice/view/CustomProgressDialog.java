/*
 * Builds a centered loading dialog from custom_progress_dialog with the exitDialog style, which
 * taps outside the dialog do not dismiss.
 */
package com.tellefen.airepairservice.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.tellefen.airepairservice.R;

/**
 * 加载中对话框：请求发出时show，回调里dismiss
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog customProgressDialog = new CustomProgressDialog(context, R.style.exitDialog);
        customProgressDialog.setContentView(R.layout.custom_progress_dialog);
        // Gravity is written straight into the window's layout attributes.
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Only outside taps are blocked; the back key can still cancel, since cancelable keeps
        // Dialog's default.
        customProgressDialog.setCanceledOnTouchOutside(false);
        return customProgressDialog;
    }
}
