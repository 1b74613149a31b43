/*
 * Parcelable holder for a task list response: a code, a message and a list of TaskModel. The
 * fields go into the parcel as code, msg, then the list as an array, and the constructor reads
 * them in that order, so both sides must stay aligned.
 */
package com.tellefen.airepairservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskListModel implements Parcelable {
	private String code;
	private String msg;
	/**
	 * Initialized empty so getResult and writeToParcel work before any result is set.
	 */
	private List<TaskModel> result=new ArrayList<>();

	public TaskListModel() {
		super();
	}

	public TaskListModel(Parcel source) {
		this.code=source.readString();
		this.msg=source.readString();
		Parcelable[] pars=source.readParcelableArray(TaskModel.class.getClassLoader());
		// Converts the untyped array to TaskModel elements. The wrapping list is fixed-size, so
		// callers must copy it before adding or removing tasks.
		this.result = Arrays.asList(Arrays.asList(pars).toArray(new TaskModel[pars.length]));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(msg);
		dest.writeParcelableArray(result.toArray(new TaskModel[result.size()]),flags);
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

	public List<TaskModel> getResult() {
		return result;
	}

	public void setResult(List<TaskModel> result) {
		this.result = result;
	}

	public static final Creator<TaskListModel> CREATOR = new Creator<TaskListModel>() {
		@Override
		public TaskListModel createFromParcel(Parcel source) {
			return new TaskListModel(source);
		}

		@Override
		public TaskListModel[] newArray(int size) {
			return new TaskListModel[size];
		}
	};
}
