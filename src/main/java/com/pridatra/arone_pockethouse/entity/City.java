/*
 * Holds a city's numeric id and name as a plain Serializable value with a getter and setter for
 * each field.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * A city in the city list (fastjson).
 */
public class City implements Serializable {
	/**
	 * The fixed version id keeps serialized copies readable while the fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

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
}
