/*
 * Records one model as used in a scene: its transform, a category both as text and as categoryID,
 * a model URL, its own id, modelID and current photo. Values pass through plain accessors with no
 * checks, and the class is serializable with a fixed version of 1.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

public class UsedModel  implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Transform parts are stored as unchanged strings; unset ones are null.
	 */
	private String  translationX, translationY, translationZ, rotationX, rotationY, rotationZ, scale;
	/**
	 * The category text and categoryID are set separately and never synchronised by this class.
	 */
	private String  category,modelURL;
	private int modelID;
	private int currentModelPhotoID;
	
	
	public void setCurrentModelPhotoID(int currentModelPhotoID) {
		this.currentModelPhotoID=currentModelPhotoID;
	}
	
	public int getCurrentModelPhotoID() {
		return currentModelPhotoID;
	}
	
	public void setCategoryID(int categoryID) {
		this.categoryID=categoryID;
	}
	
	public int getCategoryID() {
		return categoryID;
	}
	
	/**
	 * Declared after its accessors, which Java allows, since a field is visible throughout its
	 * class; it defaults to 0, and setCategoryID stores any int it is given.
	 */
	private int categoryID;  // 0 就表示 客厅   1表示卧室 2 表示书房    3  表示 厨房    4 表示厕所  # category属性不能为 57 67 77
	
	
	/**
	 * Separate from modelID; both default to 0.
	 */
	private int id;
	
	public void setId(int id) {
		this.id=id;
	}
	
	public int getId() {
		return id;
	}
	
	
	
	public void setCategory(String category) {
		this.category=category;
	}
	
	
	public void setModelURL(String modelURL) {
		
		this.modelURL=modelURL;
	}
	 
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getCategory() {
		return category;
	}

	public String getModelURL() {
		return modelURL;
	}

	public int getModelID() {
		return modelID;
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

	public String getTranslationX() {
		return translationX;
	}

	public String getTranslationY() {
		return translationY;
	}

	public String getTranslationZ() {
		return translationZ;
	}

	public void setModelID(int modelID) {
		this.modelID = modelID;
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

	public void setTranslationX(String translationX) {
		this.translationX = translationX;
	}

	public void setTranslationY(String translationY) {
		this.translationY = translationY;
	}

	public void setTranslationZ(String translationZ) {
		this.translationZ = translationZ;
	}

	

	
	
	
}
