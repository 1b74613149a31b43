package com.tellefen.airepairservice.entity;

/**
 * 用户信息, as the login answer carries it and as Setting stores it.
 */
public class UserInfoModel {
	private String id;
	private String telphone;
	private String name;
	private String company_id;
	private String company_name;
	/**
	 * 工作时间
	 */
	private String work_time;
	/**
	 * 头像地址
	 */
	private String portrait;
	/**
	 * 定位上传间隔(秒)
	 */
	private int positioning;
	private String positioning_time;
	private String website_url;
	/**
	 * 微信支付开关
	 */
	private int wxpay;
	/**
	 * 支付宝支付开关
	 */
	private int alipay;

	public String getId() {
		return id;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getName() {
		return name;
	}

	public String getCompany_id() {
		return company_id;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getWork_time() {
		return work_time;
	}

	public String getPortrait() {
		return portrait;
	}

	public int getPositioning() {
		return positioning;
	}

	public String getPositioning_time() {
		return positioning_time;
	}

	public String getWebsite_url() {
		return website_url;
	}

	public int getWxpay() {
		return wxpay;
	}

	public int getAlipay() {
		return alipay;
	}
}
