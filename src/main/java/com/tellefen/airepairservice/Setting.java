/*
 * Static accessors that persist the user's profile, company, positioning interval, website address
 * and payment flags in AiRepairApplication.preferences under the Constants keys. Each setter
 * writes one value with commit(), a synchronous write whose boolean result is dropped. Each getter
 * returns a fixed default when the key is absent. AiRepairApplication.onCreate must have run
 * first, since preferences is null before it.
 */
package com.tellefen.airepairservice;

public class Setting {
    //ID
    public static String getId() {
        // Returns null when no id has been saved, for example after cleanAllPreference.
        return AiRepairApplication.preferences.getString(Constants.ID, null);
    }

    public static void setId(String value) {
        // commit() blocks until the value is written, so calling it on the UI thread holds that
        // thread for the write.
        AiRepairApplication.preferences.edit().putString(Constants.ID, value).commit();
    }

    //电话号码
    public static String getTelphone() {
        return AiRepairApplication.preferences.getString(Constants.TELPHONE, null);
    }

    public static void setTelphone(String value) {
        AiRepairApplication.preferences.edit().putString(Constants.TELPHONE, value).commit();
    }

    //姓名
    public static String getName() {
        return AiRepairApplication.preferences.getString(Constants.NAME, null);
    }

    public static void setName(String value) {
        AiRepairApplication.preferences.edit().putString(Constants.NAME, value).commit();
    }

    //公司ID
    public static String getCompanyId() {
        return AiRepairApplication.preferences.getString(Constants.COMPANY_ID, null);
    }

    public static void setCompanyId(String value) {
        AiRepairApplication.preferences.edit().putString(Constants.COMPANY_ID, value).commit();
    }

    //公司名称
    public static String getCompanyName() {
        return AiRepairApplication.preferences.getString(Constants.COMPANY_NAME, null);
    }

    public static void setCompanyName(String value) {
        AiRepairApplication.preferences.edit().putString(Constants.COMPANY_NAME, value).commit();
    }

    //工作时间
    public static String getWorkTime() {
        return AiRepairApplication.preferences.getString(Constants.WORK_TIME, null);
    }

    public static void setWorkTime(String value) {
        AiRepairApplication.preferences.edit().putString(Constants.WORK_TIME, value).commit();
    }

    //头像
    public static String getPortrait() {
        return AiRepairApplication.preferences.getString(Constants.PORTRAIT, null);
    }

    public static void setPortrait(String value) {
        AiRepairApplication.preferences.edit().putString(Constants.PORTRAIT, value).commit();
    }

    //定位间隔
    public static int getPositioning() {
        // Defaults to 60 when unset; stored as an int, so a string saved under the same key would
        // make getInt throw ClassCastException.
        return AiRepairApplication.preferences.getInt(Constants.POSITIONING, 60);
    }

    public static void setPositioning(int value) {
        AiRepairApplication.preferences.edit().putInt(Constants.POSITIONING, value).commit();
    }

    //是否登录
    public static boolean getIsLoginInFlag() {
        // False until setIsLoginInFlag(true) is committed, and false again after
        // cleanAllPreference.
        return AiRepairApplication.preferences.getBoolean(Constants.IS_LOGIN_IN, false);
    }

    public static void setIsLoginInFlag(boolean value) {
        AiRepairApplication.preferences.edit().putBoolean(Constants.IS_LOGIN_IN, value).commit();
    }

    //后台定位时间间隔
    public static String getPositioningTime() {
        // Uses a separate key from POSITIONING and is read as a string; null when absent.
        return AiRepairApplication.preferences.getString(Constants.POSITIONING_TIME, null);
    }

    public static void setPositioningTime(String value) {
        AiRepairApplication.preferences.edit().putString(Constants.POSITIONING_TIME, value).commit();
    }

    //网站地址
    public static String getWebsiteUrl() {
        // Returns an empty string, not null, when unset.
        return AiRepairApplication.preferences.getString(Constants.WEBSITE_URL, "");
    }

    public static void setWebsiteUrl(String value) {
        AiRepairApplication.preferences.edit().putString(Constants.WEBSITE_URL, value).commit();
    }

    //微信支付
    public static int getWxPayFlag() {
        // 0 when unset; the flag is stored as an int, not a boolean.
        return AiRepairApplication.preferences.getInt(Constants.CAN_WX_PAY, 0);
    }

    public static void setWxPayFlag(int value) {
        AiRepairApplication.preferences.edit().putInt(Constants.CAN_WX_PAY, value).commit();
    }

    //支付宝支付
    public static int getAliPayFlag() {
        return AiRepairApplication.preferences.getInt(Constants.CAN_ALI_PAY, 0);
    }

    public static void setAliPayFlag(int value) {
        AiRepairApplication.preferences.edit().putInt(Constants.CAN_ALI_PAY, value).commit();
    }

    /**
     * Each removal is committed on its own, so each one is a separate synchronous write.
     * Afterwards the getters fall back to their defaults: for example, getPositioning returns 60
     * and getWebsiteUrl returns an empty string.
     */
    public static void cleanAllPreference() {
        AiRepairApplication.preferences.edit().remove(Constants.ID).commit();
        AiRepairApplication.preferences.edit().remove(Constants.NAME).commit();
        AiRepairApplication.preferences.edit().remove(Constants.COMPANY_ID).commit();
        AiRepairApplication.preferences.edit().remove(Constants.COMPANY_NAME).commit();
        AiRepairApplication.preferences.edit().remove(Constants.WORK_TIME).commit();
        AiRepairApplication.preferences.edit().remove(Constants.PORTRAIT).commit();
        AiRepairApplication.preferences.edit().remove(Constants.POSITIONING).commit();
        AiRepairApplication.preferences.edit().remove(Constants.IS_LOGIN_IN).commit();
        AiRepairApplication.preferences.edit().remove(Constants.POSITIONING_TIME).commit();
        AiRepairApplication.preferences.edit().remove(Constants.WEBSITE_URL).commit();
        AiRepairApplication.preferences.edit().remove(Constants.IS_LOGIN_IN).commit();
        AiRepairApplication.preferences.edit().remove(Constants.CAN_WX_PAY).commit();
        AiRepairApplication.preferences.edit().remove(Constants.CAN_ALI_PAY).commit();
    }

}
