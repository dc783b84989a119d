/*
 * Holds one article record with its ID, link, title, cover, description, tag name and praise data,
 * each private field reached through a getter and setter pair. Cover is a single string here, not
 * a list as in ActivityBean.
 */
package com.android.airayi.bean.json;

public class ArticleDetailBean {

	private int Id;
	private String Url;
	private String Title;
	private String Cover;
	private String Description;
	private String TagName;
	/**
	 * PraiseStatus is an int, not a boolean; this class gives its values no meaning.
	 */
	private int PraiseStatus;
	private int PraiseNumber;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		this.Id = id;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		this.Url = url;
	}

	public String getTagName() {
		return TagName;
	}

	public void setTagName(String tagName) {
		this.TagName = tagName;
	}

	public int getPraiseStatus() {
		return PraiseStatus;
	}

	public void setPraiseStatus(int praiseStatus) {
		this.PraiseStatus = praiseStatus;
	}

	public int getPraiseNumber() {
		return PraiseNumber;
	}

	public void setPraiseNumber(int praiseNumber) {
		this.PraiseNumber = praiseNumber;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public String getCover() {
		return Cover;
	}

	public void setCover(String cover) {
		this.Cover = cover;
	}

}
