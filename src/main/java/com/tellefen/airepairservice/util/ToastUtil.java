/*
 * Shows a short toast with the given text in the given context.
 */
package com.tellefen.airepairservice.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class ToastUtil {

    public static void textToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
