/*
 * Carries one design scene: a name, thumbnail, background and one transform for the whole scene,
 * plus the placed models, layer highlight flags and reminder strings. Every member is a plain
 * field accessor, and nothing validates or links the values, so keeping models and layer
 * consistent is up to whoever fills the object.
 */
package com.pridatra.arone_pockethouse.entity;

import java.util.ArrayList;

public class Diy {
	private String createDate;
	/**
	 * Transform parts are kept as strings exactly as given; nothing here converts or range-checks
	 * them, so any parsing to numbers happens where they are used.
	 */
	private String scale, translationX, translationY, translationZ, rotationX, rotationY, rotationZ; 
	private String thumb;
	private String name;
	/**
	 * All three stay 0 until set, since nothing initialises them.
	 */
	private int pid, editable,from;
	/**
	 * Defaults to false, the user's own design, unless setOriginal is called.
	 */
	private boolean original;  //false表示用户自己diy 的 true表示 用户分享的
	
	/**
	 * Null until setLayer is called; getLayer returns this same list, not a copy, so a caller's
	 * edits change this object.
	 */
	private ArrayList<Integer> layer;  // 0 没高亮  1高亮
	private int styleID,spaceID;
	private int size;
	
	private String info;
	/**
	 * Shared the same way as layer: setModels keeps the caller's list and getModels returns it
	 * uncopied.
	 */
	private ArrayList<Model> models;
	private ArrayList<String> remind;
	
	public  void setFrom(int from) {
		this.from=from;
	}
	
	public int  getFrom() {
		return from;
	}
	/**
	 * Declared among the methods but still an ordinary instance field, usable anywhere in the
	 * class.
	 */
	private String background;
	
	public String getBackground() {
		return background;
	}
	
	public void setModels(ArrayList<Model> models) {
		this.models = models;
	}
	
	public void setRemind(ArrayList<String> remind) {
		this.remind = remind;
	}
	
	public ArrayList<String> getRemind() {
		return remind;
	}
	
	public ArrayList<Model> getModels() {
		return models;
	}
	

	public String getCreateDate() {
		return createDate;
	}

	public int getEditable() {
		return editable;
	}

	public String getThumb() {
		return thumb;
	}

	public String getInfo() {
		return info;
	}

	public String getName() {
		return name;
	}

	public boolean isOriginal() {
		return original;
	}

	public int getPid() {
		return pid;
	}

	public String getRotationX() {
		return rotationX;
	}

	public String getRotationY() {
		return rotationY;
	}

	public String getRotationZ() {
		return rotationZ;
	}

	public String getScale() {
		return scale;
	}

	public int getSpaceID() {
		return spaceID;
	}

	public int getStyleID() {
		return styleID;
	}

	public String getTranslationX() {
		return translationX;
	}

	public String getTranslationY() {
		return translationY;
	}

	public String getTranslationZ() {
		return translationZ;
	}

	 
	public void setBackground(String background) {
		this.background = background;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	} 

	public void setEditable(int editable) {
		this.editable = editable;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOriginal(boolean original) {
		this.original = original;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setRotationX(String rotationX) {
		this.rotationX = rotationX;
	}

	public void setRotationY(String rotationY) {
		this.rotationY = rotationY;
	}

	public void setRotationZ(String rotationZ) {
		this.rotationZ = rotationZ;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public void setSpaceID(int spaceID) {
		this.spaceID = spaceID;
	}

	public void setStyleID(int styleID) {
		this.styleID = styleID;
	}

	public void setTranslationX(String translationX) {
		this.translationX = translationX;
	}

	public void setTranslationY(String translationY) {
		this.translationY = translationY;
	}

	public void setTranslationZ(String translationZ) {
		this.translationZ = translationZ;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public ArrayList<Integer> getLayer() {
		return layer;
	}

	public void setLayer(ArrayList<Integer> layer) {
		this.layer = layer;
	}
	
	
	
	
	
	 
	
	
	
	
}
