package com.tellefen.airepairservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 服务费明细查询的返回结果: code and the rows (spec and price) under one name.
 */
public class ServiceNormModel {
	private String code;
	private List<ServiceDetailModel> result;

	public String getCode() {
		return code;
	}

	public List<ServiceDetailModel> getResult() {
		return result;
	}

	/**
	 * Parcelable 服务费明细: one catalogue row, and with count a line of the settlement.
	 */
	public static class ServiceDetailModel implements Parcelable {
		/**
		 * 编码
		 */
		private String code;
		/**
		 * 名称
		 */
		private String name;
		/**
		 * 规格
		 */
		private String spec;
		/**
		 * 单价
		 */
		private float price;
		/**
		 * 单位
		 */
		private String unit;
		/**
		 * 数量
		 */
		private int count;

		public ServiceDetailModel() {
			super();
		}

		/**
		 * Reads the fields in the order writeToParcel writes them.
		 */
		public ServiceDetailModel(Parcel source) {
			code=source.readString();
			name=source.readString();
			spec=source.readString();
			price=source.readFloat();
			unit=source.readString();
			count=source.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Keep this sequence in step with the Parcel constructor above.
			dest.writeString(code);
			dest.writeString(name);
			dest.writeString(spec);
			dest.writeFloat(price);
			dest.writeString(unit);
			dest.writeInt(count);
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public String getSpec() {
			return spec;
		}

		public float getPrice() {
			return price;
		}

		public String getUnit() {
			return unit;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public static final Creator<ServiceDetailModel> CREATOR = new Creator<ServiceDetailModel>() {
			@Override
			public ServiceDetailModel createFromParcel(Parcel source) {
				return new ServiceDetailModel(source);
			}

			@Override
			public ServiceDetailModel[] newArray(int size) {
				return new ServiceDetailModel[size];
			}
		};
	}
}
