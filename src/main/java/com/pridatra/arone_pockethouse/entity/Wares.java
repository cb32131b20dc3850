/*
 * A bean with six fields and plain getters and setters, holding no logic. Being Serializable, it
 * can travel in an Intent or Bundle, and the fixed serialVersionUID keeps a serialized copy
 * readable while the fields stay the same.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * A collected goods item (fastjson); select is the local multi-select delete state.
 */
public class Wares implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String goName;
	private String goThumb;
	private String goodsUrl;
	private String info;
	/**
	 * A primitive boolean, so it is false until set and never null.
	 */
	private boolean select;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getGoName() {
		return goName;
	}
	public void setGoName(String goName) {
		this.goName = goName;
	}
	public String getGoThumb() {
		return goThumb;
	}
	public void setGoThumb(String goThumb) {
		this.goThumb = goThumb;
	}
	public String getGoodsUrl() {
		return goodsUrl;
	}
	public void setGoodsUrl(String goodsUrl) {
		this.goodsUrl = goodsUrl;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
}
