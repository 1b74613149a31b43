package com.tellefen.airepairservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable photos of a work order: the URLs of its ten picture slots pic0 … pic9 (empty when
 * free), and pic, the URL of a photo just uploaded.
 */
public class PictureModel implements Parcelable {
	private String pic0;
	private String pic1;
	private String pic2;
	private String pic3;
	private String pic4;
	private String pic5;
	private String pic6;
	private String pic7;
	private String pic8;
	private String pic9;
	/**
	 * 上传成功的图片地址
	 */
	private String pic;

	public PictureModel() {
		super();
	}

	/**
	 * Reads pic0 … pic9 and then pic, in the order writeToParcel writes them.
	 */
	public PictureModel(Parcel source) {
		pic0=source.readString();
		pic1=source.readString();
		pic2=source.readString();
		pic3=source.readString();
		pic4=source.readString();
		pic5=source.readString();
		pic6=source.readString();
		pic7=source.readString();
		pic8=source.readString();
		pic9=source.readString();
		pic=source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this sequence in step with the Parcel constructor above.
		dest.writeString(pic0);
		dest.writeString(pic1);
		dest.writeString(pic2);
		dest.writeString(pic3);
		dest.writeString(pic4);
		dest.writeString(pic5);
		dest.writeString(pic6);
		dest.writeString(pic7);
		dest.writeString(pic8);
		dest.writeString(pic9);
		dest.writeString(pic);
	}

	public String getPic0() {
		return pic0;
	}

	public String getPic1() {
		return pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public String getPic4() {
		return pic4;
	}

	public String getPic5() {
		return pic5;
	}

	public String getPic6() {
		return pic6;
	}

	public String getPic7() {
		return pic7;
	}

	public String getPic8() {
		return pic8;
	}

	public String getPic9() {
		return pic9;
	}

	public String getPic() {
		return pic;
	}

	public static final Creator<PictureModel> CREATOR = new Creator<PictureModel>() {
		@Override
		public PictureModel createFromParcel(Parcel source) {
			return new PictureModel(source);
		}

		@Override
		public PictureModel[] newArray(int size) {
			return new PictureModel[size];
		}
	};
}
