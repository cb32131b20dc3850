package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * One goods line of a shop in the getOptimalSolutionOfCoupons post (fastjson of entity.Jsons2).
 */
public class shGoods2 implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int mount;
	private double price;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
}
