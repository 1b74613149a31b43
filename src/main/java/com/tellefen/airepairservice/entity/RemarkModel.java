package com.tellefen.airepairservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable remark of a work order: its author, time and text.
 */
public class RemarkModel implements Parcelable {
	/**
	 * 备注人
	 */
	private String username;
	private String create_time;
	/**
	 * 备注内容
	 */
	private String remark;

	public RemarkModel() {
		super();
	}

	/**
	 * Reads the three strings in the order writeToParcel writes them.
	 */
	public RemarkModel(Parcel source) {
		username=source.readString();
		create_time=source.readString();
		remark=source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		dest.writeString(create_time);
		dest.writeString(remark);
	}

	public String getUsername() {
		return username;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getRemark() {
		return remark;
	}

	public static final Creator<RemarkModel> CREATOR = new Creator<RemarkModel>() {
		@Override
		public RemarkModel createFromParcel(Parcel source) {
			return new RemarkModel(source);
		}

		@Override
		public RemarkModel[] newArray(int size) {
			return new RemarkModel[size];
		}
	};
}
