/*
 * Holds an id, a content string and an icon string, each with a plain getter and setter; it has
 * the same shape as ServiceTagBean but no selection flag.
 */
package com.android.airayi.bean.json;

public class OrderRequireTagBean {

	private int Id;
	private String Content;
	private String Icon;
	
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
}
