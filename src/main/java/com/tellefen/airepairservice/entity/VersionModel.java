package com.tellefen.airepairservice.entity;

/**
 * 新版本信息: its name, what changed and where to download it.
 */
public class VersionModel {
	private String version;
	private String updateDescription;
	private String downloadURL;

	public String getVersion() {
		return version;
	}

	public String getUpdateDescription() {
		return updateDescription;
	}

	public String getDownloadURL() {
		return downloadURL;
	}
}
