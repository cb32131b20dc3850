package com.pridatra.arone_pockethouse.entity;

/**
 * The shipping address of an order (caddress, shipName, shipPhone), passed as the Serializable
 * extra "orderaddress" from the order detail to the payment screens. Same properties as
 * ShipAddress; kept as its own type because PaySuccessActivity casts to it.
 */
public class OrderAddress extends ShipAddress {
	private static final long serialVersionUID = 1L;
}
