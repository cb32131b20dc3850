/*
 * Groups one shop's part of a cart post: the shop id, distance, its goods list, a note, an express
 * charge and two delivery fields.
 */
package com.pridatra.arone_pockethouse.entity;

import java.util.ArrayList;

/**
 * shopping cart for each POST!
 * @ClassName Jsons
 * 
 * Each shop's goods
 */
public class Jsons {
	int id;   //所选购商品 1	id 商家 id
	double distance;  //所选购商品 2	distance 距离
	/**
	 * The field shares its name with its element type; getShGoods returns this same list, so
	 * changes by a caller show up here.
	 */
	ArrayList<shGoods> shGoods; 
	String note;   
	double expressCharge;
	int smalldelivery;
	int bigdelivery;
	
	
	
	
	
	public double getExpressCharge() {
		return expressCharge;
	}
	public int getBigdelivery() {
		return bigdelivery;
	}
	public int getSmalldelivery() {
		return smalldelivery;
	}
	
	
	public void setDistance(double distance) {
		this.distance = distance;
	}
	
	public void setExpressCharge(double expressCharge) {
		this.expressCharge = expressCharge;
	}
	public void setBigdelivery(int bigdelivery) {
		this.bigdelivery = bigdelivery;
	}
	public void setSmalldelivery(int smalldelivery) {
		this.smalldelivery = smalldelivery;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
	public String getNote() {
		return note;
	}
	/**
	 * Returns a boxed copy of the primitive field, so it never yields null; an unset distance
	 * reads as 0.0.
	 */
	public Double getDistance() {
		return distance;
	}
	public int getId() {
		return id;
	}
	public ArrayList<shGoods> getShGoods() {
		return shGoods;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setShGoods(ArrayList<shGoods> shGoods) {
		this.shGoods = shGoods;
	}






}
