package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * One goods line of an order (fastjson, element of Shop.shGoods inside an Order). fid is the order-detail id;
 * size 1 big / 2 small; status 1-2 before receipt, 3 reviewable, 4 reviewed.
 */
public class OrderGood implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int fid;
	private String goName;
	private String goThumb;
	private String goodsChildName;
	private String goodsUrl;
	private int hasChildren;
	private String info;
	private int mount;//数量
	private double price;
	private int size;
	private int status;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getFid() {
		return fid;
	}
	public void setFid(int fid) {
		this.fid = fid;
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
	public String getGoodsChildName() {
		return goodsChildName;
	}
	public void setGoodsChildName(String goodsChildName) {
		this.goodsChildName = goodsChildName;
	}
	public String getGoodsUrl() {
		return goodsUrl;
	}
	public void setGoodsUrl(String goodsUrl) {
		this.goodsUrl = goodsUrl;
	}
	public int getHasChildren() {
		return hasChildren;
	}
	public void setHasChildren(int hasChildren) {
		this.hasChildren = hasChildren;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public int getMount() {
		return mount;
	}
	public void setMount(int mount) {
		this.mount = mount;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
