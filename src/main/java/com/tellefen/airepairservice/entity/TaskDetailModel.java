/*
 * Parcelable record of one task's details, all strings: a list id, then the client's name,
 * landline, mobile and gender, the device brand and model, the address and the repair description.
 * writeToParcel writes these eight fields in a fixed order, and the Parcel constructor reads them
 * in the same order. A Parcel stores no field names, so if the two orders differ, values land in
 * the wrong fields. For example, swapping the tel and phone reads would show the mobile number as
 * the landline.
 */
package com.tellefen.airepairservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskDetailModel implements Parcelable {
	private String list_id;
	/**
	 * 客户姓名
	 */
	private String client_name;
	/**
	 * 座机号码
	 */
	private String client_tel;
	/**
	 * 手机号码
	 */
	private String client_phone;
	/**
	 * 性别
	 */
	private String client_gender;
	/**
	 * 拆修品牌、型号
	 */
	private String device;
	/**
	 * 客户地址
	 */
	private String client_address;
	/**
	 * 维修说明
	 */
	private String problem;

	public TaskDetailModel() {
		super();
	}

	/**
	 * Must mirror writeToParcel field for field. A null string written with writeString comes back
	 * as null here.
	 */
	public TaskDetailModel(Parcel source) {
		list_id=source.readString();
		client_name=source.readString();
		client_tel=source.readString();
		client_phone=source.readString();
		client_gender=source.readString();
		device=source.readString();
		client_address=source.readString();
		problem=source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A new field must be added at the same position here and in the Parcel constructor.
		dest.writeString(list_id);
		dest.writeString(client_name);
		dest.writeString(client_tel);
		dest.writeString(client_phone);
		dest.writeString(client_gender);
		dest.writeString(device);
		dest.writeString(client_address);
		dest.writeString(problem);
	}

	public String getList_id() {
		return list_id;
	}

	public void setList_id(String list_id) {
		this.list_id = list_id;
	}

	public String getClient_name() {
		return client_name;
	}

	public void setClient_name(String client_name) {
		this.client_name = client_name;
	}

	public String getClient_tel() {
		return client_tel;
	}

	public void setClient_tel(String client_tel) {
		this.client_tel = client_tel;
	}

	public String getClient_phone() {
		return client_phone;
	}

	public void setClient_phone(String client_phone) {
		this.client_phone = client_phone;
	}

	public String getClient_gender() {
		return client_gender;
	}

	public void setClient_gender(String client_gender) {
		this.client_gender = client_gender;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getClient_address() {
		return client_address;
	}

	public void setClient_address(String client_address) {
		this.client_address = client_address;
	}

	public String getProblem() {
		return problem;
	}

	public void setProblem(String problem) {
		this.problem = problem;
	}

	/**
	 * Lets the platform rebuild instances, and arrays of them, from a parcel.
	 */
	public static final Creator<TaskDetailModel> CREATOR = new Creator<TaskDetailModel>() {
		@Override
		public TaskDetailModel createFromParcel(Parcel source) {
			return new TaskDetailModel(source);
		}

		@Override
		public TaskDetailModel[] newArray(int size) {
			return new TaskDetailModel[size];
		}
	};
}
