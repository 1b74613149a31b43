package com.tellefen.airepairservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable response wrapper of the task detail query: code and one TaskModel.
 */
public class TaskRemindModel implements Parcelable {
	private String code;
	private TaskModel result;

	public TaskRemindModel() {
		super();
	}

	/**
	 * Reads code and then the task, in the order writeToParcel writes them.
	 */
	public TaskRemindModel(Parcel source) {
		this.code=source.readString();
		this.result=source.readParcelable(TaskModel.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeParcelable(result, flags);
	}

	public String getCode() {
		return code;
	}

	public TaskModel getResult() {
		return result;
	}

	public static final Creator<TaskRemindModel> CREATOR = new Creator<TaskRemindModel>() {
		@Override
		public TaskRemindModel createFromParcel(Parcel source) {
			return new TaskRemindModel(source);
		}

		@Override
		public TaskRemindModel[] newArray(int size) {
			return new TaskRemindModel[size];
		}
	};
}
