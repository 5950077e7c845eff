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

	private String userAgent;

	/**
	 * The url is kept as the type name, the key the download record and BrowserHandler read.
	 */
	public void setUrl(String url) {
		this.typeName = url;
	}

	/**
	 * The mime type is kept as the item name, which DownloadTask stores as the mime type.
	 */
	public void setMimeType(String mimeType) {
		setName(mimeType);
	}

	public void setContentLength(long contentLength) {
		setSize(contentLength);
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getUserAgent() {
		return this.userAgent;
	}
}
