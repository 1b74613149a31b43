package com.tellefen.airepairservice.util;

import java.math.BigDecimal;

/**
 * 金额计算
 */
public class NumberUtil {

    /**
     * 四舍五入保留两位小数，按显示的十进制数取舍(2.675 -> 2.68)
     */
    public static float round2Float(float f) {
        return new BigDecimal(String.valueOf(f)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
