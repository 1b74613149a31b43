package com.tellefen.airepairservice.entity;

/**
 * 推送附加信息: the id of the work order the push is about.
 */
public class JpushModel {
	private String id;

	public String getId() {
		return id;
	}
}
