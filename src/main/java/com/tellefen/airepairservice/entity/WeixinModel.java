package com.tellefen.airepairservice.entity;

/**
 * 微信支付下单的返回结果: code and the QR payment link or the prepay id and nonce for the app pay.
 */
public class WeixinModel {
	private String code;
	private WeixinInfo result;

	public String getCode() {
		return code;
	}

	public WeixinInfo getResult() {
		return result;
	}

	public static class WeixinInfo {
		/**
		 * 二维码支付链接
		 */
		private String qr_code;
		/**
		 * 预支付交易会话id
		 */
		private String prepay_id;
		/**
		 * 随机字符串
		 */
		private String nonce_str;

		public String getQr_code() {
			return qr_code;
		}

		public String getPrepay_id() {
			return prepay_id;
		}

		public String getNonce_str() {
			return nonce_str;
		}
	}
}
