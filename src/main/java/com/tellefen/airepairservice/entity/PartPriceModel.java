package com.tellefen.airepairservice.entity;

import java.util.List;

/**
 * 配件费类型查询的返回结果: code and the names in the company's catalogue.
 */
public class PartPriceModel {
	private String code;
	private List<PartTypeModel> result;

	public String getCode() {
		return code;
	}

	public List<PartTypeModel> getResult() {
		return result;
	}

	/**
	 * 配件费类型
	 */
	public static class PartTypeModel {
		private String name;

		public String getName() {
			return name;
		}
	}
}
