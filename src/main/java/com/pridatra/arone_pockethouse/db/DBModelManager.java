/*
 * Stores model records and their photo records in the SQLite tables Model and ModelPhotos, using
 * the DBHelper returned by DBHelper.getInstance. AddModel and AddModelPhotos look up the row's key
 * first and then choose insert or update, so saving the same modelID (or the same modelID and id
 * pair) again overwrites the row instead of adding another. The read methods copy each cursor row,
 * column by column, into a MyModel or ModelPhotos object. Single-row lookups return null when
 * nothing matches, and list lookups return an empty list. Every public method fetches a fresh
 * handle into the db field before using it, so callers need not call them in any particular order.
 */
package com.pridatra.arone_pockethouse.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pridatra.arone_pockethouse.entity.ModelPhotos;
import com.pridatra.arone_pockethouse.entity.MyModel;

import java.util.ArrayList;

/**
 * Holds no model data itself; it only keeps the helper and whichever database handle the last
 * method call fetched.
 */
public class DBModelManager {
	private DBHelper helper;
	/**
	 * Reassigned at the start of every method instead of being opened once, so its value is simply
	 * the handle from the most recent call.
	 */
	private SQLiteDatabase db;

	public DBModelManager(Context context) {
		// Only stores the helper; no database handle is opened until a method runs.
		helper = DBHelper.getInstance(context);
	}

	// Inserts the model, or updates the row with the same modelID if it already exists.
	public void AddModel(MyModel myModel) {
		// Debug output of the model's string form before it is written.
		Log.d("TTTTTTTmyModel", myModel + "");
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", myModel.getId());
		values.put("brand", myModel.getBrand());
		values.put("modeldownloadurl",
				myModel.getModelDownloadUrl());
		values.put("modelsavepath",
				myModel.getModelSavepath());
		values.put("savepath",
				myModel.getSavePath());
		values.put("scale", myModel.getScale());
		values.put("thumb", myModel.getThumb());
		values.put("height", myModel.getHeight());
		values.put("length", myModel.getLength());
		values.put("modelID", myModel.getModelID());
		values.put("price", myModel.getPrice());
		values.put("width", myModel.getWidth());
		values.put("goodsurl", myModel.getGoodsUrl());
		values.put("name", myModel.getName());
		values.put("category", myModel.getCategory());
		values.put("categoryID", myModel.getCategoryID());

		// The existence check is by modelID alone, so saving a model with modelID 7 inserts on the
		// first call (the lookup returns null) and updates that same row on every later call.
		if (getModelByModelId(String.valueOf(myModel.getModelID())) == null) {
			db.insert("Model", null, values);
		} else {
			// The values also carry the id column, so an update matched on modelID rewrites that
			// row's id along with the other fields.
			String[] args = { String.valueOf(myModel.getModelID()) };
			db.update("Model", values,
					" modelID  = ? ", args);
		}
	}
	
	// Inserts the photo, or updates the row with the same modelID and id if it already exists.
	public void AddModelPhotos(ModelPhotos modelPhotos) {
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("modelID", modelPhotos.getModelID());
		values.put("id", modelPhotos.getId());
		values.put("saveName", modelPhotos.getSaveName());
		values.put("url", modelPhotos.getUrl());
		// Runs the same two-key lookup as the branch below, so each photo save queries ModelPhotos
		// twice.
		Log.d("TTTTTTTTgetModelPhotosByModelIDAndID", getModelPhotosByModelIDAndID(modelPhotos.getModelID(), modelPhotos.getId())+"");
		if (getModelPhotosByModelIDAndID(modelPhotos.getModelID(), modelPhotos.getId()) == null) {
			db.insert("ModelPhotos", null, values);
		} else {
			// Values are listed in the same order as the two placeholders: modelID first, then id.
			String[] args = { String.valueOf(modelPhotos.getModelID()), String.valueOf(modelPhotos.getId()) };
			db.update("ModelPhotos", values,
					" modelID  = ? and id =  ? ", args);
		}
	}

	/**
	 * Returns the photo matching both keys, or null. If several rows match, the loop keeps
	 * overwriting, so the last row the cursor yields wins. id and modelID come from the arguments,
	 * not the cursor; only url and saveName are read from the row.
	 */
	public ModelPhotos getModelPhotosByModelIDAndID(int modelID, int id) {
		ModelPhotos modelPhotos = null;
		db = helper.getReadableDatabase();
		String sql = "SELECT *  FROM ModelPhotos where "
				+ "modelID  = '" + modelID + "' and "
				+ "id  = '" + id + "'";

		Cursor rawQuery = db.rawQuery(sql, null);
		while (rawQuery.moveToNext()) {
			String modelurl = rawQuery.getString(rawQuery
					.getColumnIndex("url"));
			String saveName = rawQuery.getString(rawQuery.getColumnIndex("saveName"));
			modelPhotos = new ModelPhotos();
			modelPhotos.setId(id);
			modelPhotos.setModelID(modelID);
			modelPhotos.setSaveName(saveName);
			modelPhotos.setUrl(modelurl);
		}
		rawQuery.close();
		return modelPhotos;
	}

	/**
	 * Collects every photo row for one modelID in cursor order, or returns an empty list if none
	 * exist. Unlike the two-key lookup, it reads each row's own id from the cursor.
	 */
	public ArrayList<ModelPhotos> getModelPhotosByModelID(int modelID) {
		ArrayList<ModelPhotos> modelPhotos_list = new ArrayList<>();
		db = helper.getReadableDatabase();
		String sql = "SELECT *  FROM ModelPhotos where "
				+ "modelID  = '" + modelID + "'";
		Cursor rawQuery = db.rawQuery(sql, null);
		while (rawQuery.moveToNext()) {
			String modelurl = rawQuery.getString(rawQuery
					.getColumnIndex("url"));
			String saveName = rawQuery.getString(rawQuery.getColumnIndex("saveName"));
			int id = rawQuery.getInt(rawQuery
					.getColumnIndex("id"));
			ModelPhotos modelPhotos = new ModelPhotos();
			modelPhotos.setId(id);
			modelPhotos.setModelID(modelID);
			modelPhotos.setSaveName(saveName);
			modelPhotos.setUrl(modelurl);
			modelPhotos_list.add(modelPhotos);
		}
		rawQuery.close();
		return modelPhotos_list;
	}

	/**
	 * Reads the whole Model table with no filter or ordering, building one MyModel per row. An
	 * empty table gives an empty list.
	 */
	public ArrayList<MyModel> getModel() {
		ArrayList<MyModel> myModels = new ArrayList<MyModel>();
		db = helper.getReadableDatabase();
		String sql = "SELECT *  FROM Model";

		Cursor rawQuery = db.rawQuery(sql, null);
		while (rawQuery.moveToNext()) {
			String brand = rawQuery.getString(rawQuery
					.getColumnIndex("brand"));
			String modelSavePath = rawQuery.getString(rawQuery
					.getColumnIndex("modelsavepath"));
			Float height = rawQuery.getFloat(rawQuery
					.getColumnIndex("height"));
			int modelID = rawQuery.getInt(rawQuery
					.getColumnIndex("modelID"));
			float length = rawQuery.getFloat(rawQuery
					.getColumnIndex("length"));
			float price = rawQuery.getFloat(rawQuery
					.getColumnIndex("price"));
			int id = rawQuery.getInt(rawQuery
					.getColumnIndex("id"));
			String modelurl = rawQuery.getString(rawQuery
					.getColumnIndex("modeldownloadurl"));
			String savePath = rawQuery.getString(rawQuery
					.getColumnIndex("savepath"));
			String scale = rawQuery.getString(rawQuery
					.getColumnIndex("scale"));
			String thumb = rawQuery.getString(rawQuery
					.getColumnIndex("thumb"));
			float width = rawQuery.getFloat(rawQuery
					.getColumnIndex("width"));
			String goodsUrl = rawQuery.getString(rawQuery
					.getColumnIndex("goodsurl"));
			String name = rawQuery.getString(rawQuery
					.getColumnIndex("name"));
			String category = rawQuery.getString(rawQuery
					.getColumnIndex("category"));
			int categoryID = rawQuery.getInt(rawQuery
					.getColumnIndex("categoryID"));
			MyModel myModel = new MyModel();
			myModel.setId(id);
			myModel.setBrand(brand);
			myModel.setHeight(height);
			myModel.setLength(length);
			myModel.setModelSavepath(modelSavePath);
			myModel.setModelID(modelID);
			myModel.setPrice(price);
			myModel.setSavePath(savePath);
			myModel.setScale(scale);
			myModel.setThumb(thumb);
			myModel.setWidth(width);
			myModel.setGoodsUrl(goodsUrl);
			myModel.setModelDownloadUrl(modelurl);
			myModel.setName(name);
			myModel.setCategory(category);
			myModel.setCategoryID(categoryID);

			myModels.add(myModel);
		}
		rawQuery.close();
		return myModels;
	}

	/**
	 * Matches on the id column, not on modelID. Returns null when no row matches, and the last
	 * matching row when several do.
	 */
	public MyModel getModelById(int fur_id) {
		MyModel myModel = null;
		db = helper.getReadableDatabase();
		String sql = "SELECT *  FROM Model where "
				+ "id  = '" + fur_id + "'";

		Cursor rawQuery = db.rawQuery(sql, null);
		while (rawQuery.moveToNext()) {
			String brand = rawQuery.getString(rawQuery
					.getColumnIndex("brand"));
			String modelSavePath = rawQuery.getString(rawQuery
					.getColumnIndex("modelsavepath"));
			Float height = rawQuery.getFloat(rawQuery
					.getColumnIndex("height"));
			int modelID = rawQuery.getInt(rawQuery
					.getColumnIndex("modelID"));
			float length = rawQuery.getFloat(rawQuery
					.getColumnIndex("length"));
			float price = rawQuery.getFloat(rawQuery
					.getColumnIndex("price"));
			int id = rawQuery.getInt(rawQuery
					.getColumnIndex("id"));
			String modelurl = rawQuery.getString(rawQuery
					.getColumnIndex("modeldownloadurl"));
			String savePath = rawQuery.getString(rawQuery
					.getColumnIndex("savepath"));
			String scale = rawQuery.getString(rawQuery
					.getColumnIndex("scale"));
			String goodsUrl = rawQuery.getString(rawQuery
					.getColumnIndex("goodsurl"));
			String thumb = rawQuery.getString(rawQuery
					.getColumnIndex("thumb"));
			float width = rawQuery.getFloat(rawQuery
					.getColumnIndex("width"));
			String name = rawQuery.getString(rawQuery
					.getColumnIndex("name"));
			String category = rawQuery.getString(rawQuery
					.getColumnIndex("category"));
			int categoryID = rawQuery.getInt(rawQuery
					.getColumnIndex("categoryID"));
			myModel = new MyModel();
			myModel.setId(id);
			myModel.setBrand(brand);
			myModel.setHeight(height);
			myModel.setLength(length);
			myModel.setModelSavepath(modelSavePath);
			myModel.setModelID(modelID);
			myModel.setPrice(price);
			myModel.setSavePath(savePath);
			myModel.setScale(scale);
			myModel.setThumb(thumb);
			myModel.setName(name);
			myModel.setWidth(width);
			myModel.setGoodsUrl(goodsUrl);
			myModel.setCategory(category);
			myModel.setCategoryID(categoryID);
			myModel.setModelDownloadUrl(modelurl);

		}
		rawQuery.close();
		return myModel;
	}

	/**
	 * Clears every Model row; rows in ModelPhotos are left in place.
	 */
	public void DeleteModel() {
		db = helper.getWritableDatabase();
		db.execSQL("DELETE FROM Model");
	}

	/**
	 * The argument is compared with the modelID column even though it is named id. Photo rows for
	 * that modelID are not deleted.
	 */
	public void DeleteModelByModelId(int id) {
		db = helper.getWritableDatabase();
		db.execSQL("DELETE FROM Model where modelID  = '" + id + "'");
	}

	/**
	 * Maps a row's id to its modelID. It returns 0 both when no row matches and when the stored
	 * modelID is 0, so a caller cannot tell those cases apart. If several rows match, the last one
	 * wins.
	 */
	public int getModelIDBylId(int id) {
		db = helper.getReadableDatabase();
		String sql = "SELECT modelID  FROM Model where "
				+ "id  = '" + id + "'";

		Cursor rawQuery = db.rawQuery(sql, null);
		int ModelId = 0;
		while (rawQuery.moveToNext()) {

			ModelId = rawQuery.getInt(rawQuery
					.getColumnIndex("modelID"));
		}
		rawQuery.close();
		return ModelId;
	}

	/**
	 * Used by AddModel to decide between insert and update. The key is passed as a bound argument
	 * rather than concatenated into the SQL, and the result is null when no row has that modelID.
	 */
	public MyModel getModelByModelId(String modelId) {
		MyModel myModel = null;
		db = helper.getReadableDatabase();
		String sql = "SELECT *  FROM Model where modelID  = ?";

		Cursor rawQuery = db.rawQuery(sql, new String[] { String.valueOf(modelId) });

		while (rawQuery.moveToNext()) {

			String brand = rawQuery.getString(rawQuery
					.getColumnIndex("brand"));
			String modelSavePath = rawQuery.getString(rawQuery
					.getColumnIndex("modelsavepath"));
			Float height = rawQuery.getFloat(rawQuery
					.getColumnIndex("height"));
			int modelID = rawQuery.getInt(rawQuery
					.getColumnIndex("modelID"));
			float length = rawQuery.getFloat(rawQuery
					.getColumnIndex("length"));
			float price = rawQuery.getFloat(rawQuery
					.getColumnIndex("price"));
			int id = rawQuery.getInt(rawQuery
					.getColumnIndex("id"));
			String modelurl = rawQuery.getString(rawQuery
					.getColumnIndex("modeldownloadurl"));
			String savePath = rawQuery.getString(rawQuery
					.getColumnIndex("savepath"));
			String scale = rawQuery.getString(rawQuery
					.getColumnIndex("scale"));
			String thumb = rawQuery.getString(rawQuery
					.getColumnIndex("thumb"));
			float width = rawQuery.getFloat(rawQuery
					.getColumnIndex("width"));
			String goodsUrl = rawQuery.getString(rawQuery
					.getColumnIndex("goodsurl"));
			String name = rawQuery.getString(rawQuery
					.getColumnIndex("name"));
			String category = rawQuery.getString(rawQuery
					.getColumnIndex("category"));
			int categoryID = rawQuery.getInt(rawQuery
					.getColumnIndex("categoryID"));
			myModel = new MyModel();
			myModel.setId(id);
			myModel.setBrand(brand);
			myModel.setHeight(height);
			myModel.setLength(length);
			myModel.setModelSavepath(modelSavePath);
			myModel.setModelID(modelID);
			myModel.setPrice(price);
			myModel.setSavePath(savePath);
			myModel.setScale(scale);
			myModel.setThumb(thumb);
			myModel.setWidth(width);
			myModel.setName(name);
			myModel.setGoodsUrl(goodsUrl);
			myModel.setCategory(category);
			myModel.setCategoryID(categoryID);
			myModel.setModelDownloadUrl(modelurl);

		}
		rawQuery.close();
		return myModel;
	}

	/**
	 * Binds the category key as an argument and returns every matching model, or an empty list
	 * when none match.
	 */
	public ArrayList<MyModel> getModelByCategoryID(String categoryId) {
		ArrayList<MyModel> myModels = new ArrayList<MyModel>();
		db = helper.getReadableDatabase();
		String sql = "SELECT *  FROM Model where categoryID  = ?";
		Cursor rawQuery = db.rawQuery(sql, new String[] { String.valueOf(categoryId) });
		while (rawQuery.moveToNext()) {
			String brand = rawQuery.getString(rawQuery
					.getColumnIndex("brand"));
			String modelSavePath = rawQuery.getString(rawQuery
					.getColumnIndex("modelsavepath"));
			Float height = rawQuery.getFloat(rawQuery
					.getColumnIndex("height"));
			int modelID = rawQuery.getInt(rawQuery
					.getColumnIndex("modelID"));
			float length = rawQuery.getFloat(rawQuery
					.getColumnIndex("length"));
			float price = rawQuery.getFloat(rawQuery
					.getColumnIndex("price"));
			int id = rawQuery.getInt(rawQuery
					.getColumnIndex("id"));
			String modelurl = rawQuery.getString(rawQuery
					.getColumnIndex("modeldownloadurl"));
			String savePath = rawQuery.getString(rawQuery
					.getColumnIndex("savepath"));
			String scale = rawQuery.getString(rawQuery
					.getColumnIndex("scale"));
			String thumb = rawQuery.getString(rawQuery
					.getColumnIndex("thumb"));
			float width = rawQuery.getFloat(rawQuery
					.getColumnIndex("width"));
			String goodsUrl = rawQuery.getString(rawQuery
					.getColumnIndex("goodsurl"));
			String name = rawQuery.getString(rawQuery
					.getColumnIndex("name"));
			String category = rawQuery.getString(rawQuery
					.getColumnIndex("category"));
			int categoryID = rawQuery.getInt(rawQuery
					.getColumnIndex("categoryID"));
			MyModel myModel = new MyModel();
			myModel.setId(id);
			myModel.setBrand(brand);
			myModel.setHeight(height);
			myModel.setLength(length);
			myModel.setModelSavepath(modelSavePath);
			myModel.setModelID(modelID);
			myModel.setPrice(price);
			myModel.setSavePath(savePath);
			myModel.setScale(scale);
			myModel.setThumb(thumb);
			myModel.setWidth(width);
			myModel.setGoodsUrl(goodsUrl);
			myModel.setModelDownloadUrl(modelurl);
			myModel.setName(name);
			myModel.setCategory(category);
			myModel.setCategoryID(categoryID);
			myModels.add(myModel);
		}
		rawQuery.close();
		return myModels;
	}

	/**
	 * Changes only the price column of rows with the given modelID. If no row matches, nothing
	 * changes and no row is inserted.
	 */
	public void changeModelPrice(String modelID, float price) {

		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("price", price);
		String[] args = {modelID };
		db.update("Model", values,
				" modelID  = ? ", args);
	}
	
	/**
	 * Returns the stored scale text for the modelID, or null if no row exists. The local variable
	 * is named ModelId but holds the scale.
	 */
	public String geModelScaleByModelId(int modelID) {
		db = helper.getReadableDatabase();
		String sql = "SELECT scale  FROM Model where "
				+ "modelID  = '" + modelID + "'";

		Cursor rawQuery = db.rawQuery(sql, null);
		String ModelId = null;
		while (rawQuery.moveToNext()) {

			ModelId = rawQuery.getString(rawQuery
					.getColumnIndex("scale"));
		}
		rawQuery.close();
		return ModelId;
	}
}
