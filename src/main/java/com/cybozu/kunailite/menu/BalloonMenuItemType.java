/*
 * Lists the kinds of balloon menu entries, each keyed by its label text.
 */
package com.cybozu.kunailite.menu;

public enum BalloonMenuItemType {
	Link("Link"),
	Separator("Separator"),
	Empty("Empty");
	
	private String label;
	
	BalloonMenuItemType(String label) {
		this.label = label;
	}
	
	/**
	 * Matches the label exactly, case included; an unknown or null label falls back to Empty.
	 */
	public static BalloonMenuItemType fromLabel(String label) {
		for(BalloonMenuItemType type : BalloonMenuItemType.values()) {
			if(type.label.equals(label)) {
				return type;
			}
		}
		return Empty;
	}
}
