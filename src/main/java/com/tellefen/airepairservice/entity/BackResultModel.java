package com.tellefen.airepairservice.entity;

/**
 * 通用返回结果: code, msg and a plain result (a captcha code, a deadline in epoch seconds, or
 * nothing). A JSON number in result is read as its text.
 */
public class BackResultModel {
	private String code;
	private String msg;
	private String result;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getResult() {
		return result;
	}
}
