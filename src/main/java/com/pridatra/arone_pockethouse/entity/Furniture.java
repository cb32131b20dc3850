package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * A goods item of a plan (fastjson, getDecorateFurniture); collect means it is in the cart.
 */
public class Furniture implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String goName;
	private String goThumb;
	private String goodsUrl;
	private String info;
	private float price;
	private boolean collect;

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
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public boolean isCollect() {
		return collect;
	}
	public void setCollect(boolean collect) {
		this.collect = collect;
	}
}
