/*
 * Three kinds of change: add, modify and remove.
 */
package com.cybozu.kunailite.common.bean;

public enum ChangeType {
	add,
	modify,
	remove
}
