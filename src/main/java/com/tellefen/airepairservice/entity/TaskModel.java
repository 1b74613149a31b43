package com.tellefen.airepairservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parcelable work order: its numbers, times, status, settlement (summary, charge, photos, price
 * lists) and the client details.
 */
public class TaskModel implements Parcelable {
	private String id;
	/**
	 * 工单编号
	 */
	private String list_no;
	/**
	 * 派单人
	 */
	private String creator;
	private String create_time;
	/**
	 * 工单状态, see Constants.TaskStatus
	 */
	private String status;
	/**
	 * 预估完成时间(秒), empty when unset
	 */
	private String deadline;
	/**
	 * 预约时间
	 */
	private String book_time;
	/**
	 * 维修说明
	 */
	private String summary;
	/**
	 * 维修金额, "0" when unset
	 */
	private String charge;
	private PictureModel picture;
	private List<RepairPriceDetailModel> charge_list=new ArrayList<>();
	private TaskDetailModel detail;

	public TaskModel() {
		super();
	}

	/**
	 * Reads the nine strings, then picture, charge_list and detail, in the order writeToParcel
	 * writes them.
	 */
	public TaskModel(Parcel source) {
		id=source.readString();
		list_no=source.readString();
		creator=source.readString();
		create_time=source.readString();
		status=source.readString();
		deadline=source.readString();
		book_time=source.readString();
		summary=source.readString();
		charge=source.readString();
		picture=source.readParcelable(PictureModel.class.getClassLoader());
		Parcelable[] pars=source.readParcelableArray(RepairPriceDetailModel.class.getClassLoader());
		charge_list=Arrays.asList(Arrays.asList(pars).toArray(new RepairPriceDetailModel[pars.length]));
		detail=source.readParcelable(TaskDetailModel.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this sequence in step with the Parcel constructor above.
		dest.writeString(id);
		dest.writeString(list_no);
		dest.writeString(creator);
		dest.writeString(create_time);
		dest.writeString(status);
		dest.writeString(deadline);
		dest.writeString(book_time);
		dest.writeString(summary);
		dest.writeString(charge);
		dest.writeParcelable(picture, flags);
		dest.writeParcelableArray(charge_list.toArray(new RepairPriceDetailModel[charge_list.size()]), flags);
		dest.writeParcelable(detail, flags);
	}

	public String getId() {
		return id;
	}

	public String getList_no() {
		return list_no;
	}

	public String getCreator() {
		return creator;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getStatus() {
		return status;
	}

	public String getDeadline() {
		return deadline;
	}

	public String getBook_time() {
		return book_time;
	}

	public String getSummary() {
		return summary;
	}

	public String getCharge() {
		return charge;
	}

	public PictureModel getPicture() {
		return picture;
	}

	public List<RepairPriceDetailModel> getCharge_list() {
		return charge_list;
	}

	public TaskDetailModel getDetail() {
		return detail;
	}

	public static final Creator<TaskModel> CREATOR = new Creator<TaskModel>() {
		@Override
		public TaskModel createFromParcel(Parcel source) {
			return new TaskModel(source);
		}

		@Override
		public TaskModel[] newArray(int size) {
			return new TaskModel[size];
		}
	};
}
