package com.cybozu.kunailite.model;

import com.cybozu.kunailite.common.bean.FileItem;

import java.io.Serializable;

public class DownloadItem extends FileItem implements Serializable {

	private String typeName;
	private String fileName;

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String getTypeName() {
		return this.typeName;
	}

	public String getFileName() {
		return this.fileName;
	}
}
