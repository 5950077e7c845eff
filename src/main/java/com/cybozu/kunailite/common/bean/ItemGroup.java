package com.cybozu.kunailite.common.bean;

import java.util.List;

public class ItemGroup extends ConnectionInfo {
	private String label;
	/**
	 * Lists are stored as passed, not copied, so the caller's later changes show through the
	 * getters.
	 */
	private List images;
	private List attachments;
	
	public void setAttachments(List value) {
		attachments = value;
	}
	
	public void setImages(List value) {
		images = value;
	}
	
	public void setLabel(String value) {
		label = value;
	}
	
	public List getImages() {
		return images;
	}
	
	public String getLabel() {
		return label;
	}
	
	public List getAttachments() {
		return attachments;
	}
}
