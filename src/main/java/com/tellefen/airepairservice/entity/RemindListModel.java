/*
 * Parcelable holder for a reminder list response: a code, a message and a list of RemindModel. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them (code, msg,
 * array), so a change to one side needs the same change on the other.
 */
package com.tellefen.airepairservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemindListModel implements Parcelable {
	private String code;
	private String msg;
	/**
	 * Empty by default so writeToParcel can size it on a fresh instance.
	 */
	private List<RemindModel> result=new ArrayList<>();

	public RemindListModel() {
		super();
	}

	public RemindListModel(Parcel source) {
		this.code=source.readString();
		this.msg=source.readString();
		Parcelable[] parcs = source.readParcelableArray(RemindModel.class.getClassLoader());
		// The typed copy fails with ArrayStoreException if an element is not a RemindModel. The
		// resulting list is fixed-size, so add and remove on it throw.
		this.result = Arrays.asList(Arrays.asList(parcs).toArray(new RemindModel[parcs.length]));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(msg);
		dest.writeParcelableArray(result.toArray(new RemindModel[result.size()]),flags);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<RemindModel> getResult() {
		return result;
	}

	public void setResult(List<RemindModel> result) {
		this.result = result;
	}

	public static final Creator<RemindListModel> CREATOR = new Creator<RemindListModel>() {
		@Override
		public RemindListModel createFromParcel(Parcel source) {
			return new RemindListModel(source);
		}

		@Override
		public RemindListModel[] newArray(int size) {
			return new RemindListModel[size];
		}
	};
}
