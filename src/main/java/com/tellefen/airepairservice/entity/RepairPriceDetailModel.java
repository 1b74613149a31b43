/*
 * Parcelable breakdown of a repair quote into three lists: labor items, device parts and other
 * fees. The three lists are written as arrays in that order. The Parcel constructor reads them
 * back in the same order, using each element type's class loader. Reordering one side without the
 * other would put elements into the wrong list.
 */
package com.tellefen.airepairservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RepairPriceDetailModel implements Parcelable {
	/**
	 * All three lists start empty, so a fresh instance can be parcelled and read without null
	 * checks.
	 */
	private List<ServiceNormModel.ServiceDetailModel> labor=new ArrayList<>();
	private List<PartNormModel.PartDetailModel> device=new ArrayList<>();
	private List<OtherPriceModel> other=new ArrayList<>();

	public RepairPriceDetailModel() {
		super();
	}

	public RepairPriceDetailModel(Parcel source) {
		Parcelable[] serviceParcs=source.readParcelableArray(ServiceNormModel.ServiceDetailModel.class.getClassLoader());
		// Each array is copied into a typed array and wrapped with Arrays.asList. Lists read from
		// a parcel are therefore fixed-size: set works, but add and remove throw
		// UnsupportedOperationException.
		labor=Arrays.asList(Arrays.asList(serviceParcs).toArray(new ServiceNormModel.ServiceDetailModel[serviceParcs.length]));
		Parcelable[] partParcs=source.readParcelableArray(PartNormModel.PartDetailModel.class.getClassLoader());
		device=Arrays.asList(Arrays.asList(partParcs).toArray(new PartNormModel.PartDetailModel[partParcs.length]));
		Parcelable[] otherParcs=source.readParcelableArray(OtherPriceModel.class.getClassLoader());
		other=Arrays.asList(Arrays.asList(otherParcs).toArray(new OtherPriceModel[otherParcs.length]));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// flags are passed on to each element's own writeToParcel.
		dest.writeParcelableArray(labor.toArray(new ServiceNormModel.ServiceDetailModel[labor.size()]), flags);
		dest.writeParcelableArray(device.toArray(new PartNormModel.PartDetailModel[device.size()]), flags);
		dest.writeParcelableArray(other.toArray(new OtherPriceModel[other.size()]), flags);
	}

	public List<ServiceNormModel.ServiceDetailModel> getLabor() {
		return labor;
	}

	public void setLabor(List<ServiceNormModel.ServiceDetailModel> labor) {
		this.labor = labor;
	}

	public List<PartNormModel.PartDetailModel> getDevice() {
		return device;
	}

	public void setDevice(List<PartNormModel.PartDetailModel> device) {
		this.device = device;
	}

	public List<OtherPriceModel> getOther() {
		return other;
	}

	public void setOther(List<OtherPriceModel> other) {
		this.other = other;
	}

	public static final Creator<RepairPriceDetailModel> CREATOR = new Creator<RepairPriceDetailModel>() {
		@Override
		public RepairPriceDetailModel createFromParcel(Parcel source) {
			return new RepairPriceDetailModel(source);
		}

		@Override
		public RepairPriceDetailModel[] newArray(int size) {
			return new RepairPriceDetailModel[size];
		}
	};
}
