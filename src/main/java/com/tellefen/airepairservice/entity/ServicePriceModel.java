package com.tellefen.airepairservice.entity;

import java.util.List;

/**
 * 服务费类型查询的返回结果: code and the names in the company's catalogue.
 */
public class ServicePriceModel {
	private String code;
	private List<ServiceTypeModel> result;

	public String getCode() {
		return code;
	}

	public List<ServiceTypeModel> getResult() {
		return result;
	}

	/**
	 * 服务费类型
	 */
	public static class ServiceTypeModel {
		private String name;

		public String getName() {
			return name;
		}
	}
}
