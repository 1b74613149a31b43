/*
 * Central table of server endpoint URLs, SharedPreferences key names and task status codes. Every
 * endpoint is product_url plus a fixed path. Each is built once at class initialisation from the
 * product_url system property, with a local default, so changing the property afterwards has no
 * effect. The key strings are the names Setting stores values under.
 */
package com.tellefen.airepairservice;

public class Constants {
    /**
     * Also passed to xUtils as its debug flag in AiRepairApplication.onCreate.
     */
    public static final boolean IS_TEST = true;

    // 服务器地址：系统属性 product_url，默认为本机的后台替身
    private static String product_url = System.getProperty("product_url", "http://127.0.0.1:8089");

    /**
     * Held as a string, so a response code has to be compared as text with equals rather than as a
     * number.
     */
    public static final String SUCCESS_CODE = "200";

    /**
     * 登陆
     */
    public static final String LOGIN = product_url + "/api/user/login.html";

    /**
     * 修改密码
     */
    public static final String MODIFY_PWD = product_url + "/api/user/modifypassword.html";

    /**
     * 修改绑定手机号码
     */
    public static final String MODIFY_TELPHONE = product_url + "/api/user/modifybinding.html";

    /**
     * 获取修改手机号码验证码
     */
    public static final String GET_CONFIRM_CODE = product_url + "/api/user/captcha.html";

    /**
     * 获取任务列表
     */
    public static final String TASK_LIST = product_url + "/api/list/lists.html";

    /**
     * 获取任务详情
     */
    public static final String TASK_DETAIL = product_url + "/api/list/details.html";

    /**
     * 修改任务状态
     */
    public static final String MODIFY_TASK_STATUS = product_url + "/api/list/status.html";

    /**
     * 插入任务备注
     */
    public static final String INSERT_TASK_REMARK = product_url + "/api/list/remark.html";

    /**
     * 任务提醒列表
     */
    public static final String REMIND_LIST = product_url + "/api/list/message.html";

    /**
     * 上传头像
     */
    public static final String UPLOAD_IMAGE = product_url + "/api/user/portrait.html";

    /**
     * 上传位置信息
     */
    public static final String UPLOA_POSITION = product_url + "/api/user/positioning.html";

    /**
     * 设置截止
     */
    public static final String DEAD_LINE = product_url + "/api/list/deadline.html";

    /**
     * 设置姓名
     */
    public static final String UPDATE_NAME = product_url + "/api/user/modify.html";

    /**
     * 任务付款
     */
    public static final String TASK_PAY = product_url + "/api/list/billing.html";

    /**
     * 上传修好的作业图片
     */
    public static final String UPLOAD_REPAIR_IMG = product_url + "/api/list/upload.html";

    /**
     * 获取当前最新版本
     */
    public static final String GET_VERSION_INFO = product_url + "/api/user/version.html";

    /**
     * 获取服务费报价
     */
    public static final String SERVICE_PRICE = product_url + "/api/offer/service.html";

    /**
     * 获取零件费报价
     */
    public static final String PART_PRICE = product_url + "/api/offer/accessories.html";

    /**
     * 获取微信扫码支付
     */
    public static final String WEIXIN_QR_PAY = product_url + "/api/pay/wxpay_qr.html";

    /**
     * 获取微信APP支付
     */
    public static final String WEIXIN_APP_PAY = product_url + "/api/pay/wxpay_app.html";

    /**
     * 获取支付宝扫码支付
     */
    public static final String ALI_QR_PAY = product_url + "/api/pay/alipay_qr.html";

    /**
     * 获取支付宝APP支付
     */
    public static final String ALI_APP_PAY = product_url + "/api/pay/alipay_app.html";

    /**
     * 获取推广二维码
     */
    public static final String SPREAD_QR_CODE = product_url + "/api/user/getqr.html";

    /**
     * The key names below are SharedPreferences keys that Setting reads and writes under these
     * exact strings, so renaming one leaves values already saved under the old name unreachable.
     */
    public static final String ID = "id";

    public static final String IS_LOGIN_IN = "is_login_in";

    public static final String TELPHONE = "telphone";

    public static final String NAME = "name";

    public static final String COMPANY_ID = "company_id";

    public static final String COMPANY_NAME = "company_name";

    public static final String WORK_TIME = "work_time";

    public static final String PORTRAIT = "portrait";

    /**
     * Holds an int (Setting defaults it to 60), unlike POSITIONING_TIME, which holds a string.
     */
    public static final String POSITIONING = "positioning";

    // 后台定位间隔时间
    public static final String POSITIONING_TIME = "positioning_time";

    // 网站地址
    public static final String WEBSITE_URL = "website_url";

    // 微信支付
    public static final String CAN_WX_PAY = "wxpay";

    // 阿里支付宝
    public static final String CAN_ALI_PAY = "alipay";

    /**
     * 任务状态
     */
    public enum TaskStatus {
        /**
         * Codes are strings and not in declaration order: 10, 11 and 12 sit between 4 and 5, so
         * ordinal() does not equal the code for any constant; look a status up by statusCode
         * instead.
         */
        DJS("1", "待接受"),
        YJJ("2", "已拒绝"),
        WWC("3", "未完成"),
        YFW("4", "已服务"),
        YJS("10", "已结算"),
        WQR("11", "外勤已收款"),
        CWR("12", "财务已收款"),
        YSH("5", "已审核"),
        SQGB("6", "申请关闭"),
        YGB("7", "已关闭");

        private String statusCode;

        private String statusText;

        /**
         * Each constant pairs a server code with its display text.
         */
        TaskStatus(String statusCode, String statusText) {
            this.statusCode = statusCode;
            this.statusText = statusText;
        }

        public String getStatusCode() {
            return statusCode;
        }

        /**
         * Setters change the single shared enum constant, so a call affects every user of that
         * status for the rest of the process.
         */
        public void setStatusCode(String statusCode) {
            this.statusCode = statusCode;
        }

        public String getStatusText() {
            return statusText;
        }

        public void setStatusText(String statusText) {
            this.statusText = statusText;
        }
    }

}
