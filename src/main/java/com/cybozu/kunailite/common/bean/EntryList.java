/*
 * Holds a named list of entries together with a separate count; nothing ties the count to the
 * list's size.
 */
package com.cybozu.kunailite.common.bean;

import java.util.List;

public class EntryList {
	private String name;
	private int count;
	private List entries;
	
	public void setCount(int value) {
		count = value;
	}
	
	public String getName() {
		return name;
	}
	
	public int getCount() {
		return count;
	}
	
	public List getEntries() {
		return entries;
	}
	
	public void setEntries(List value) {
		entries = value;
	}
	
	public void setName(String value) {
		name = value;
	}
}
