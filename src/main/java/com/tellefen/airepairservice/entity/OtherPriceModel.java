package com.tellefen.airepairservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable other fee of a settlement: its text, amount and the cost entered with it.
 */
public class OtherPriceModel implements Parcelable {
	/**
	 * 费用说明
	 */
	private String info;
	/**
	 * 金额
	 */
	private float price;
	/**
	 * 成本
	 */
	private String outbound_price;

	public OtherPriceModel() {
		super();
	}

	/**
	 * Reads info, price and outbound_price in the order writeToParcel writes them.
	 */
	public OtherPriceModel(Parcel source) {
		info=source.readString();
		price=source.readFloat();
		outbound_price=source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(info);
		dest.writeFloat(price);
		dest.writeString(outbound_price);
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setOutbound_price(String outbound_price) {
		this.outbound_price = outbound_price;
	}

	public static final Creator<OtherPriceModel> CREATOR = new Creator<OtherPriceModel>() {
		@Override
		public OtherPriceModel createFromParcel(Parcel source) {
			return new OtherPriceModel(source);
		}

		@Override
		public OtherPriceModel[] newArray(int size) {
			return new OtherPriceModel[size];
		}
	};
}
