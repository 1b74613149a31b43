package com.tellefen.airepairservice.entity;

/**
 * 图片上传的返回结果: code and the uploaded photo's URL (PictureModel.pic).
 */
public class ImgSuccessModel {
	private String code;
	private PictureModel result;

	public String getCode() {
		return code;
	}

	public PictureModel getResult() {
		return result;
	}
}
