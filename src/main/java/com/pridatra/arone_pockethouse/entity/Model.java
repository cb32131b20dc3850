/*
 * Records one model placed in a scene by its modelID, with its position, rotation and scale, and
 * which of its photos is current. Serializable with a fixed version of 1, also exposed through the
 * static getSerialversionuid.
 */
package com.pridatra.arone_pockethouse.entity;

import java.io.Serializable;

public class Model  implements Serializable{

	private static final long serialVersionUID = 1L;
	private int modelID;
	/**
	 * All seven transform parts are strings stored as given; none are parsed, defaulted or
	 * checked, so an unset one is null.
	 */
	private String translationX, translationY, translationZ, rotationX, rotationY, rotationZ, scale;
	/**
	 * Stays 0 until set; nothing here checks it against modelID.
	 */
	private int currentModelPhotoID;
	
	public void setCurrentModelPhotoID(int currentModelPhotoID) {
		this.currentModelPhotoID=currentModelPhotoID;
	}
	
	public int getCurrentModelPhotoID() {
		return currentModelPhotoID;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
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
