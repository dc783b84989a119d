/*
 * Holds one carousel item: the image to show and the content it links to, given by ContentId,
 * ContentType and ContentUrl. Its fields are private and reached through getter and setter pairs.
 */
package com.android.airayi.bean.json;

public class CarouselBean {

	private int Id;// Id
	private int ContentId; // ContentId
	/**
	 * ContentType is a raw int; this class maps none of its values to a meaning.
	 */
	private int ContentType;// 内容类型
	private String ContentUrl;// 内容URL
	private String SowingmapUrl;// 轮播图URL

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		this.Id = id;
	}

	public int getContentId() {
		return ContentId;
	}

	public void setContentId(int contentId) {
		this.ContentId = contentId;
	}

	public int getContentType() {
		return ContentType;
	}

	public void setContentType(int contentType) {
		this.ContentType = contentType;
	}

	public String getContentUrl() {
		return ContentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.ContentUrl = contentUrl;
	}

	public String getSowingmapUrl() {
		return SowingmapUrl;
	}

	public void setSowingmapUrl(String sowingmapUrl) {
		this.SowingmapUrl = sowingmapUrl;
	}
}
