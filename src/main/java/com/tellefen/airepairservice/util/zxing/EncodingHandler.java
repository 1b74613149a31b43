/*
 * Encodes text as a QR code with zxing at the given size, then copies the matrix into an ARGB
 * bitmap: black for set cells and white elsewhere.
 */
package com.tellefen.airepairservice.util.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tellefen.airepairservice.util.LogUtil;

import java.util.Hashtable;

/**
 * 二维码生成
 */
public class EncodingHandler {

    private static final String TAG = "EncodingHandler";

    /**
     * 把文字生成黑白二维码图片
     *
     * @return 二维码Bitmap，内容过长无法编码时为null
     */
    public static Bitmap createQRImage(String text, int width, int height) {
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint lets non-ASCII text be encoded.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are row-major, so cell (x, y) goes to index y * width + x.
                    pixels[y * width + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            LogUtil.i(TAG, "二维码生成失败:" + e.getMessage());
            return null;
        }
    }
}
