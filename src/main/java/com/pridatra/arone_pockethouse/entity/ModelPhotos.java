/*
 * Links one photo, given by url and saveName, to a model through modelID, with id as the photo's
 * own number.
 */
package com.pridatra.arone_pockethouse.entity;

public class ModelPhotos {

	int id,modelID;
	String url,saveName;

	public int getModelID() {
		return modelID;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getSaveName() {
		return saveName;
	}

	public void setModelID(int modelID) {
		this.modelID = modelID;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	
	
	
	
}
