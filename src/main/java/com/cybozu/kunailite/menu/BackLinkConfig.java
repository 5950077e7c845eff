/*
 * Holds the back-link settings as a plain bean: an address and three flags, with no logic tying
 * them together.
 */
package com.cybozu.kunailite.menu;

public class BackLinkConfig {

	/**
	 * Null until setUrl is called; the three flags start as false.
	 */
	private String url;
	private boolean visible = false;
	private boolean selected = false;
	private boolean checked = false;

	public String getUrl() {
		return url;
	}
	public boolean isVisible() {
		return visible;
	}
	public boolean isSelected() {
		return selected;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
