package com.tellefen.airepairservice.entity;

/**
 * 版本检查的返回结果: code and, when a newer version exists, its VersionModel.
 */
public class UpdateInfoModel {
	private String code;
	private VersionModel result;

	public String getCode() {
		return code;
	}

	public VersionModel getResult() {
		return result;
	}
}
