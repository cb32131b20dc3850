package com.pridatra.arone_pockethouse.entity;

/**
 * One goods line of an order (fastjson, element of Shop.shGoods inside an Order). fid is the order-detail id;
 * size 1 big / 2 small; status 1-2 before receipt, 3 reviewable, 4 reviewed.
 */
public class OrderGood extends Wares {
	private static final long serialVersionUID = 1L;
	private int fid;
	private String goodsChildName;
	private int hasChildren;
	private int mount;//数量
	private double price;
	private int size;
	private int status;

	public int getFid() {
		return fid;
	}
	public void setFid(int fid) {
		this.fid = fid;
	}
	public String getGoodsChildName() {
		return goodsChildName;
	}
	public void setGoodsChildName(String goodsChildName) {
		this.goodsChildName = goodsChildName;
	}
	public int getHasChildren() {
		return hasChildren;
	}
	public void setHasChildren(int hasChildren) {
		this.hasChildren = hasChildren;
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
