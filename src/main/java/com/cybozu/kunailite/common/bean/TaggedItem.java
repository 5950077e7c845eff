/*
 * Holds a name, description, count and a lazily created list of string tags.
 */
package com.cybozu.kunailite.common.bean;

import java.util.ArrayList;
import java.util.List;

public class TaggedItem {
	private String name;
	private String description;
	private int count;
	private List tags;
	
	public String getName() {
		return name;
	}
	
	/**
	 * Writes to description, which getDescription returns.
	 */
	public void setEntryKey(String value) {
		description = value;
	}
	
	public void addTag(String value) {
		if (tags == null) {
			tags = new ArrayList();
		}
		
		// Duplicates are kept; hasTag only tests presence.
		tags.add(value);
	}

	public boolean hasTag(String value) {		
		return tags == null ? false : tags.contains(value);
	}
	
	/**
	 * Writes to name, which getName returns.
	 */
	public void setEntryId(String value) {
		name = value;
	}

	public int getCount() {
		return count;
	}
	
	public void setCount(int value) {
		count = value;
	}
	
	public String getDescription() {		
		return description;
	}
}
