/*
 * Holds one filter entry's numeric id and display name, with a plain getter and setter.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * A space or style filter entry (fastjson).
 */
public class SearchItem implements Serializable {
	/**
	 * The fixed version id keeps serialized instances compatible.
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
