package com.tellefen.airepairservice.entity;

/**
 * 登录、修改用户名和上传头像的返回结果: code, msg and the user.
 */
public class LoginModel {
	private String code;
	private String msg;
	private UserInfoModel result;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public UserInfoModel getResult() {
		return result;
	}
}
