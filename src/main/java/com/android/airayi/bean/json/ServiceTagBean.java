/*
 * Holds an id, content text, icon string and a selection flag, each behind a plain getter and
 * setter.
 */
package com.android.airayi.bean.json;

public class ServiceTagBean {

	private int Id;
	private String Content;
	private String Icon;
	private boolean IsSelect;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		Icon = icon;
	}

	/**
	 * IsSelect defaults to false, so a tag counts as unselected until setIsSelect(true) is called
	 * or the data sets it.
	 */
	public boolean isIsSelect() {
		return IsSelect;
	}

	public void setIsSelect(boolean isSelect) {
		IsSelect = isSelect;
	}
}
