/*
 * Holds one layer read from a plan package: an int plan id, a type string, four url strings, a
 * date string and a goods id. Each field has a plain getter and setter with no checks.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * One image layer of a downloaded plan package (SAXXmlContentLayerHandler), stored by DBLayerManager.
 */
public class Layer implements Serializable {
	private static final long serialVersionUID = 1L;
	private int layerplanid;
	/**
	 * The type is free text. Nothing here limits which values are allowed.
	 */
	private String type;
	/**
	 * Four separate image urls are kept side by side. Any of them may be null if the source omits
	 * it.
	 */
	private String backgroundUrl;
	private String thumbUrl;
	private String goodsUrl;
	private String picUrl;
	private String date;
	/**
	 * This is 0 until it is set. Setting it does not affect the url fields.
	 */
	private int goodsID;

	public int getLayerplanid() {
		return layerplanid;
	}
	public void setLayerplanid(int layerplanid) {
		this.layerplanid = layerplanid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getBackgroundUrl() {
		return backgroundUrl;
	}
	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public String getGoodsUrl() {
		return goodsUrl;
	}
	public void setGoodsUrl(String goodsUrl) {
		this.goodsUrl = goodsUrl;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getGoodsID() {
		return goodsID;
	}
	public void setGoodsID(int goodsID) {
		this.goodsID = goodsID;
	}
}
