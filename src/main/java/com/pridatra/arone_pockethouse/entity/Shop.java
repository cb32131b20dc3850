/*
 * Holds a shop's id, name, address, phone, thumbnail, url and distance, plus an optional list of
 * OrderGood lines. The same class serves both plain shop listings and the nested shop of an Order.
 * Each field has a plain getter and setter with no checks.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A shop: a collected shop (fastjson) or the shop of an Order (Order.oshop, with its shGoods).
 * distance is in metres.
 */
public class Shop implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String address;
	private String spPhone;
	private String spThumb;
	/**
	 * The phone, thumbnail and url are kept as raw strings, with no format check.
	 */
	private String shopUrl;
	/**
	 * The distance is a whole int, so any fraction from the source is not kept here.
	 */
	private int distance;
	/**
	 * This stays null for a shop built without goods. Code that iterates it must check for null
	 * first.
	 */
	private List<OrderGood> shGoods;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getSpPhone() {
		return spPhone;
	}
	public void setSpPhone(String spPhone) {
		this.spPhone = spPhone;
	}
	public String getSpThumb() {
		return spThumb;
	}
	public void setSpThumb(String spThumb) {
		this.spThumb = spThumb;
	}
	public String getShopUrl() {
		return shopUrl;
	}
	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public List<OrderGood> getShGoods() {
		return shGoods;
	}
	public void setShGoods(List<OrderGood> shGoods) {
		this.shGoods = shGoods;
	}
}
