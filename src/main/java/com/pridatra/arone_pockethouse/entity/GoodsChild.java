/*
 * Describes one colour or material variant of a goods item, tied to its parent by goodsID, with
 * its own name, picture, stock and price.
 */
package com.pridatra.arone_pockethouse.entity;

public class GoodsChild {
	private int goodsID;
	private int goodsChildID;
	private String goodsChildName;
	private String goodsChildPicUrl;//素材颜色  图片pic
	private int goodsChildStock;  //颜色库存
	/**
	 * Boxed Double, so an unset price reads as null rather than 0 like the int stock; unboxing it
	 * in arithmetic would throw NullPointerException.
	 */
	private Double goodsChildPrice;  // 颜色价格
	public int getGoodsID() {
		return goodsID;
	}
	public void setGoodsID(int goodsID) {
		this.goodsID = goodsID;
	}
	public int getGoodsChildID() {
		return goodsChildID;
	}
	public void setGoodsChildID(int goodsChildID) {
		this.goodsChildID = goodsChildID;
	}
	public String getGoodsChildName() {
		return goodsChildName;
	}
	public void setGoodsChildName(String goodsChildName) {
		this.goodsChildName = goodsChildName;
	}
	public String getGoodsChildPicUrl() {
		return goodsChildPicUrl;
	}
	public void setGoodsChildPicUrl(String goodsChildPicUrl) {
		this.goodsChildPicUrl = goodsChildPicUrl;
	}
	public int getGoodsChildStock() {
		return goodsChildStock;
	}
	public void setGoodsChildStock(int goodsChildStock) {
		this.goodsChildStock = goodsChildStock;
	}
	public Double getGoodsChildPrice() {
		return goodsChildPrice;
	}
	public void setGoodsChildPrice(Double goodsChildPrice) {
		this.goodsChildPrice = goodsChildPrice;
	}
	
}
