package com.tellefen.airepairservice.entity;

/**
 * 推广二维码的返回结果: code and the user's promotion link.
 */
public class QrCodeModel {
	private String code;
	private QrCodeResult result;

	public String getCode() {
		return code;
	}

	public QrCodeResult getResult() {
		return result;
	}

	public static class QrCodeResult {
		/**
		 * 推广链接
		 */
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
