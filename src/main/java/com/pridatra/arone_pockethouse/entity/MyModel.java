/*
 * Describes a catalogue model: its ids, price and size, brand, thumbnail, where its archive is
 * stored and downloaded from, its room category and a goods link. Every member is a plain field
 * accessor except toString, which prints only modelID, name and savePath.
 */
package com.pridatra.arone_pockethouse.entity;

/****
 * 一个模型对象主要是  两部分构成 一个是  模型的缩略图  另外一部分是 模型的具体参数
 * @ClassName MyModel
 * 
 */
public class MyModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Two separate ints with no tie between them here; both default to 0.
	 */
	private int id, modelID;
	/**
	 * Price and the three dimensions are floats; unset ones read as 0.0.
	 */
	private float price;
	private float height;
	private float width;
	private float length;
	private String brand;

	private String scale;
	private String thumb;    //模型的缩略图  缩放图  截图

	private String savePath; //模型的存储位置  也就是zip文件的存储位置
	/**
	 * setCategory stores whatever string it is given; the value rules noted here are left to
	 * callers.
	 */
	private String category;  // 0 就表示 客厅   1表示卧室 2 表示书房    3  表示 厨房    4 表示厕所  # category属性不能为 57 67 77
	private String name;    //模型的名字
	  private String goodsUrl;    //商品链接
	  /**
	   * Kept apart from the string category; nothing in this class keeps the two in step.
	   */
	  private int categoryID;
	
	   /**
	    * Independent of savePath; the class treats both paths and modelDownloadUrl as unrelated
	    * strings.
	    */
	   private String modelSavepath;
	   private String modelDownloadUrl;
	
	 
	  
	      public void setCategory(String category) {
			this.category=category;
		}
	  
	    public void setCategoryID(int categoryID) {
	    	this.categoryID=categoryID;
	    }
	    
	    public String getCategory() {
	    	return category;
	    }
	    
	    public int getCategoryID() {
	    	return categoryID;
	    }
	
	      public void setName(String name) {
	    	  this.name=name;
	      }
	      
	      public String getName() {
	    	  return name;
	      }
	      
	      public void setGoodsUrl(String goodsUrl) {
	    	  this.goodsUrl=goodsUrl;
	      }
	      
	      public String getGoodsUrl() {
	    	  return goodsUrl;
	      }
	      
	      public void setModelDownloadUrl(String modelDownloadUrl) {
	    	  this.modelDownloadUrl=modelDownloadUrl;
	      }
	      
	      public String getModelDownloadUrl() {
	    	  return modelDownloadUrl;
	      }
	      
	      public void setModelSavepath(String modelSavepath) {
	    	  this.modelSavepath=modelSavepath;
	      }
	      
	      public String getModelSavepath() {
	    	  return modelSavepath;
	      }
	
	    
	    
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public void setId(int id){
		this.id=id;
	}

	public  int getId() {
		return id;
	}
	public int getModelID() {
		return modelID;
	}

	public float getPrice() {
		return price;
	}

	public float getHeight() {
		return height;
	}

	public float getWidth() {
		return width;
	}

	public float getLength() {
		return length;
	}

	public String getBrand() {
		return brand;
	}


	
	public String getThumb(){
		return thumb;
	}
	

	public String getSavePath() {
		return savePath;
	}

	
	
 
	public String getScale() {
		return scale;
	}

	public void setModelID(int modelID) {
		this.modelID = modelID;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setLength(float length) {
		this.length = length;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	 
	
	public void setThumb(String thumb){
		this.thumb=thumb;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	 
	  
	
	public void setScale(String scale) {
		this.scale = scale;
	}

	/**
	 * Only three fields appear, comma-joined: modelID 7, name "sofa" and a null savePath give
	 * "7,sofa,null".
	 */
	@Override
	public String toString() {
		return new StringBuilder().append(modelID).append(",").append(name).append(",").append(savePath).toString();
	}
	
	
	

}
