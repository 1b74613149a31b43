package com.tellefen.airepairservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable reminder message about a work order, with its sender, time, text and read status.
 */
public class RemindModel implements Parcelable {
	/**
	 * 消息id
	 */
	private String id;
	/**
	 * 工单id
	 */
	private String list_id;
	/**
	 * 发送人头像
	 */
	private String portrait;
	/**
	 * 消息状态: "0" 未读, "1" 已读
	 */
	private String status;
	private String username;
	private String create_time;
	private String message;

	public RemindModel() {
		super();
	}

	/**
	 * Reads the seven strings in the order writeToParcel writes them.
	 */
	public RemindModel(Parcel source) {
		id=source.readString();
		list_id=source.readString();
		portrait=source.readString();
		status=source.readString();
		username=source.readString();
		create_time=source.readString();
		message=source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this sequence in step with the Parcel constructor above.
		dest.writeString(id);
		dest.writeString(list_id);
		dest.writeString(portrait);
		dest.writeString(status);
		dest.writeString(username);
		dest.writeString(create_time);
		dest.writeString(message);
	}

	public String getId() {
		return id;
	}

	public String getList_id() {
		return list_id;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUsername() {
		return username;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getMessage() {
		return message;
	}

	public static final Creator<RemindModel> CREATOR = new Creator<RemindModel>() {
		@Override
		public RemindModel createFromParcel(Parcel source) {
			return new RemindModel(source);
		}

		@Override
		public RemindModel[] newArray(int size) {
			return new RemindModel[size];
		}
	};
}
