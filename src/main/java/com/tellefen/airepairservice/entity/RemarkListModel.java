/*
 * Parcelable holder for a remark list response: a code, a message and a list of RemarkModel.
 * writeToParcel writes code, then msg, then the list as an array. The Parcel constructor reads
 * them back in that same order, so both must change together.
 */
package com.tellefen.airepairservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemarkListModel implements Parcelable {
	private String code;
	private String msg;
	/**
	 * Starts empty so a new instance returns a non-null list and can be written without a null
	 * check.
	 */
	private List<RemarkModel> result=new ArrayList<RemarkModel>();

	public RemarkListModel() {
		super();
	}

	public RemarkListModel(Parcel source) {
		this.code=source.readString();
		this.msg=source.readString();
		Parcelable[] parcs = source.readParcelableArray(RemarkModel.class.getClassLoader());
		// Copies the untyped array into a RemarkModel array. Arrays.asList gives a fixed-size
		// list, so calling add or remove on a list read from a parcel throws
		// UnsupportedOperationException.
		this.result = Arrays.asList(Arrays.asList(parcs).toArray(new RemarkModel[parcs.length]));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(msg);
		dest.writeParcelableArray(result.toArray(new RemarkModel[result.size()]),flags);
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

	public List<RemarkModel> getResult() {
		return result;
	}

	public void setResult(List<RemarkModel> result) {
		this.result = result;
	}

	public static final Creator<RemarkListModel> CREATOR = new Creator<RemarkListModel>() {
		@Override
		public RemarkListModel createFromParcel(Parcel source) {
			return new RemarkListModel(source);
		}

		@Override
		public RemarkListModel[] newArray(int size) {
			return new RemarkListModel[size];
		}
	};
}
