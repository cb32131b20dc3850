package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * One goods line of a shop in the produceOrder post (fastjson of entity.Jsons). fid carries the quantity,
 * hasChildren the variant id.
 */
public class shGoods implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String goName;
	private int hasChildren;
	private Integer fid;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getGoName() {
		return goName;
	}
	public void setGoName(String goName) {
		this.goName = goName;
	}
	public int getHasChildren() {
		return hasChildren;
	}
	public void setHasChildren(int hasChildren) {
		this.hasChildren = hasChildren;
	}
	public Integer getFid() {
		return fid;
	}
	public void setFid(Integer fid) {
		this.fid = fid;
	}
}
