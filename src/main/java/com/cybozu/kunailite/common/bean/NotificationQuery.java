/*
 * Pairs a MailRecord with an arbitrary payload, and builds an SQL fragment over
 * tab_cb_notifications filtered by confirmation state and an optional received-time range.
 */
package com.cybozu.kunailite.common.bean;

import java.io.File;

public class NotificationQuery {
	private MailRecord item;
	private Object data;

	public MailRecord getItem() {
		return item;
	}

	public Object getData() {
		return data;
	}

	public void setItem(MailRecord value) {
		item = value;
	}

	public void setData(Object value) {
		data = value;
	}
	
	public static String buildQuery(long begin, long end, int isConfirmed) {
		StringBuilder builder = new StringBuilder(" from (select * from tab_cb_notifications where ");
		// Any value above 1 matches both confirmed states; 0 or 1 matches that state only.
		if (isConfirmed > 1) {
			builder.append(" (col_is_confirmed=0 or col_is_confirmed=1) ");
		} else {
			builder.append(" col_is_confirmed=" + isConfirmed);
		}		
		
		String extra = "";
		if( begin == 0 && end == 0){
		}else{
			// Each nonzero bound adds one ? placeholder, so callers bind zero, one or two values.
			if( begin != 0 && end != 0){
				builder.append(" and col_received_datetime >= ? and col_received_datetime < ? ");
				// For example, begin 100 and end 200 give a suffix of File.pathSeparator followed
				// by "100E200", which is ":100E200" on Android.
				extra = File.pathSeparator + begin + "E" + end;
			}else if( begin != 0 ){
				builder.append(" and col_received_datetime >= ? ");
				extra = File.pathSeparator + begin;
			}else if( end != 0 ){
				builder.append(" and col_received_datetime < ? ");
				extra = File.pathSeparator + end;
			}
		}
		
		builder.append(") AS nt ");
		// The suffix is appended after the " AS nt " alias.
		builder.append(extra);
		return builder.toString();
	}
}
