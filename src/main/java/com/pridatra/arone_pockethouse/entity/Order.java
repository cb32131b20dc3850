/*
 * Holds one order for one shop: its id, a numeric status, several date strings, shipping details,
 * money amounts as text, a countdown in seconds and the nested Shop. The Shop carries the order's
 * goods lines in shGoods. Each field has a plain getter and setter. Nothing here checks the
 * status, moves it between states, or decrements the countdown.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * One shop's order (fastjson, getOrder / orderDetail). status: 1 to pay, 2 to send, 3 to receive, 4 received,
 * 7 returned, 10 closed; deadLine is seconds left.
 */
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The order id is a string, not an int, so it is compared with equals rather than ==.
	 */
	private String orderID;
	/**
	 * This is 0 until it is set. Any code can be stored here, because the setter does not check
	 * it.
	 */
	private int status;
	private String serialNumber;
	private String orderDate;
	private String payDate;
	private String sendDate;
	private String confirmDate;
	private String shipName;
	private String shipPhone;
	private String address;
	private String message;
	/**
	 * Example: a value of 3600 means one hour is left. The field does not tick down on its own, so
	 * a screen has to count down its own copy.
	 */
	private int deadLine;
	/**
	 * Amount, freight and refund are strings. Adding them needs a numeric parse first, for example
	 * "10.50" plus "5.00" gives 15.50.
	 */
	private String amount;
	private String expressCharge;
	private String returnAmount;
	/**
	 * This is null until it is set. The goods of the order are found through it, as
	 * oshop.getShGoods().
	 */
	private Shop oshop;

	public String getOrderID() {
		return orderID;
	}
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public String getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}
	public String getPayDate() {
		return payDate;
	}
	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}
	public String getSendDate() {
		return sendDate;
	}
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}
	public String getConfirmDate() {
		return confirmDate;
	}
	public void setConfirmDate(String confirmDate) {
		this.confirmDate = confirmDate;
	}
	public String getShipName() {
		return shipName;
	}
	public void setShipName(String shipName) {
		this.shipName = shipName;
	}
	public String getShipPhone() {
		return shipPhone;
	}
	public void setShipPhone(String shipPhone) {
		this.shipPhone = shipPhone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getDeadLine() {
		return deadLine;
	}
	public void setDeadLine(int deadLine) {
		this.deadLine = deadLine;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getExpressCharge() {
		return expressCharge;
	}
	public void setExpressCharge(String expressCharge) {
		this.expressCharge = expressCharge;
	}
	public String getReturnAmount() {
		return returnAmount;
	}
	public void setReturnAmount(String returnAmount) {
		this.returnAmount = returnAmount;
	}
	public Shop getOshop() {
		return oshop;
	}
	public void setOshop(Shop oshop) {
		this.oshop = oshop;
	}
}
