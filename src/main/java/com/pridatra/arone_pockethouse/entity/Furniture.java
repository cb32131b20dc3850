package com.pridatra.arone_pockethouse.entity;

/**
 * A goods item of a plan (fastjson, getDecorateFurniture): the goods fields of Wares, plus its price;
 * collect means it is in the cart.
 */
public class Furniture extends Wares {
	private static final long serialVersionUID = 1L;
	private float price;
	private boolean collect;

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
