/*
 * Holds one favorites list row: a Timestamped item with its key and position, plus a label that is
 * set later. The FavoriteListFragment passed to the constructor is not stored.
 */
package com.cybozu.kunailite.ui.schedule;

import com.cybozu.kunailite.common.bean.Timestamped;

class ListItemData {
	
	private Timestamped info;
	private int position;
	private String key;
	/**
	 * Not set by the constructor, so getLabel returns null until setLabel runs.
	 */
	private String label;
	
	public ListItemData(FavoriteListFragment context, Timestamped info, String key, int position) {
		this.info = info;
		this.key = key;
		this.position = position;
	}
	
	public Timestamped getInfo() {
		return info;
	}
	
	public int getPosition() {
		return position;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

}
