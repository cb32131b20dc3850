/*
 * Holds one shipping address with the recipient's name and phone, its id and a default flag.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * Serializable without an explicit serialVersionUID, so the runtime derives one from the class
 * shape and any change to the fields alters it.
 */
public class ShipAddress implements  Serializable{
	private int caid;//收货地址id
	private String caddress;//收货地址
	private int defau; //是否默认收货地址
	private String shipPhone;//收货人电话
	private String shipName;//收货人姓名
	
	public String getCaddress() {
		return caddress;
	}
	public void setCaddress(String caddress) {
		this.caddress = caddress;
	}
	public int getCaid() {
		return caid;
	}
	public void setCaid(int caid) {
		this.caid = caid;
	}
	public int getDefau() {
		return defau;
	}
	public void setDefau(int defau) {
		this.defau = defau;
	}
	public String getShipPhone() {
		return shipPhone;
	}
	public void setShipPhone(String shipPhone) {
		this.shipPhone = shipPhone;
	}
	public String getShipName() {
		return shipName;
	}
	public void setShipName(String shipName) {
		this.shipName = shipName;
	}

}
