package com.pridatra.arone_pockethouse.entity;

import java.util.ArrayList;

/**
 * shopping cart for each POST!
 * @ClassName Jsons2
 * 
 * Each shop's goods
 */
public class Jsons2 {
	/**
	 * Shop id; shGoods holds that shop's goods as shGoods2 entries.
	 */
	int id;   //所选购商品 1	id 商家 id
	ArrayList<shGoods2> shGoods; 

	 


	public int getId() {
		return id;
	}
	public ArrayList<shGoods2> getShGoods() {
		return shGoods;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setShGoods(ArrayList<shGoods2> shGoods) {
		this.shGoods = shGoods;
	}
	
	
	
	
	


}
