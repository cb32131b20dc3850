package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

/**
 * A user in the praise, follow, fan, search and @-notify lists; also the designer of a Plan.
 * Parsed with fastjson: keys id, name, icon, focus (whether the current user follows this one).
 */
public class ZanUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String icon;//头像 URL
	private boolean focus;//我是否关注了他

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
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public boolean isFocus() {
		return focus;
	}
	public void setFocus(boolean focus) {
		this.focus = focus;
	}
}
