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
	/**
	 * Master id, name, order and operation of the group as the server sends them; the version is
	 * kept in label and the description in the inherited description.
	 */
	private String id;
	private String name;
	private String order;
	private String operation;
	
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

	public String getId() {
		return id;
	}

	public void setId(String value) {
		id = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String value) {
		order = value;
	}

	public void setOperation(String value) {
		operation = value;
	}
}
