/*
 * Reads and writes layer records in the Layer table of the shared main database, grouped by a
 * numeric plan id stored as text. AddLayer treats plan id plus thumbnail url as a row's identity
 * and calls getBackgroundUrlByThumbUrlandPlanid to choose between insert and update. The other
 * methods delete all rows of a plan, or read one column for a plan, a plan and type, or the whole
 * table. Every method fetches the database into the db field first, so calls need no set order.
 */
package com.pridatra.arone_pockethouse.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridatra.arone_pockethouse.entity.Layer;

import java.util.ArrayList;

public class DBLayerManager {

    private DBHelper helper; // 数据库帮助类的实例
    private SQLiteDatabase db; // 数据库的实例

    /**
     * @param context 上下文
     */
    public DBLayerManager(Context context) {
        helper = DBHelper.getInstance(context);
    }


    public void AddLayer(Layer layer) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBHelper.KEY_LAYER_PLANID, layer.getLayerplanid());
        values.put(DBHelper.KEY_LAYER_TYPE, layer.getType());
        values.put(DBHelper.KEY_LAYER_BACKGROUND, layer.getBackgroundUrl());
        values.put(DBHelper.KEY_LAYER_THUMB, layer.getThumbUrl());
        values.put(DBHelper.KEY_LAYER_GOODSURL, layer.getGoodsUrl());
        values.put(DBHelper.KEY_LAYER_PICURL, layer.getPicUrl());
        values.put(DBHelper.KEY_LAYER_DATE, layer.getDate());
        values.put(DBHelper.KEY_LAYER_GOODSID, layer.getGoodsID());
        
        // 同一方案下缩略图相同的记录已存在时更新，否则插入
        if(getBackgroundUrlByThumbUrlandPlanid(layer.getThumbUrl(),layer.getLayerplanid())==null){
        	// The check tests the returned backgroundUrl. A matching row whose backgroundUrl is
        	// null also leads here, and a second row with the same pair is added.
        	db.insert(DBHelper.TABLE_LAYER, null, values);
        }
        else{
        // This matches both plan id and thumbnail url, so every row with that pair is overwritten
        // with these values. The plan id is compared in string form; for example, 12 becomes "12",
        // matching the TEXT column.
        db.update(DBHelper.TABLE_LAYER, values, " " + DBHelper.KEY_LAYER_PLANID
        		+ " =? and "
        		+DBHelper.KEY_LAYER_THUMB
        		+ "=? ",
				new String[] {
						layer.getLayerplanid() + "",
						layer.getThumbUrl() });	
        }
        
    }
    
    public void deleteLayerByPlanid(int planid) {
        db = helper.getWritableDatabase();
        // The number is quoted so it compares against the TEXT planid column as a string; 12
        // matches the stored "12".
        db.execSQL("delete from Layer where layerplanid  = '" + planid + "'");
    }

    public String getdateByPlanid(int planid) {

        db = helper.getReadableDatabase();
        String sql = "SELECT date  FROM "
                + DBHelper.TABLE_LAYER + " where " + DBHelper.KEY_LAYER_PLANID
                + "  = " + "'" + planid + "'";// 查询数据
        Cursor cursor = db.rawQuery(sql, null);
        String date = null;
        // If several rows share the plan id, the date of the last row read wins. Null means no row
        // matched or the stored date was null.
        while (cursor.moveToNext()) {
        	date = cursor.getString(cursor
					.getColumnIndex(DBHelper.KEY_LAYER_DATE));

        }
        cursor.close();
        return date;

    }
    
    public String getpicurlByPlanid(int planid) {

        db = helper.getReadableDatabase();
        String sql = "SELECT picUrl  FROM "
                + DBHelper.TABLE_LAYER + " where " + DBHelper.KEY_LAYER_PLANID
                + "  = " + "'" + planid + "'";// 查询数据
        Cursor cursor = db.rawQuery(sql, null);
        String picurl = null;
        // The same last-row-wins rule as getdateByPlanid applies here.
        while (cursor.moveToNext()) {
        	picurl = cursor.getString(cursor
					.getColumnIndex(DBHelper.KEY_LAYER_PICURL));

        }
        cursor.close();
        return picurl;
    }

    public String getBackgroundUrlByThumbUrlandPlanid(String thumbUrl, int planid) {

    	db = helper.getReadableDatabase();
    	String sql = "SELECT backgroundUrl  FROM "
    			+ DBHelper.TABLE_LAYER + " where " + DBHelper.KEY_LAYER_THUMB
    			+ "  = ? and " + DBHelper.KEY_LAYER_PLANID
    			+ "  = ?";// 查询数据
    	// Both values are bound as strings. A null thumbUrl becomes the text "null" through
    	// String.valueOf and matches only rows that hold that text.
    	Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(thumbUrl), String.valueOf(planid) });
    	String BackgroundUrl = null;
    	while (cursor.moveToNext()) {
    		BackgroundUrl = cursor.getString(cursor
    				.getColumnIndex(DBHelper.KEY_LAYER_BACKGROUND));
    		
    	}
    	cursor.close();
    	return BackgroundUrl;
    }

    /**
     * type is quoted too, so it matches a type stored as the text of that number. The list keeps
     * the cursor's row order and may hold nulls.
     */
    public ArrayList<String>  getLayerPhotoByPlanid(int planid,int type) {
        db = helper.getReadableDatabase();
		String sql = "SELECT "+ DBHelper.KEY_LAYER_THUMB+" FROM "
				+ DBHelper.TABLE_LAYER + " where " + DBHelper.KEY_LAYER_PLANID
				+ " = " + "'" + planid + "'"+" and type="+"'"+type+"'";// 查询数据

		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<String> layerphotos = new ArrayList<String>();

		while (cursor.moveToNext()) {
			String layerphoto = cursor.getString(cursor
					.getColumnIndex( DBHelper.KEY_LAYER_THUMB));
			layerphotos.add(layerphoto);

		}
		cursor.close();
		return layerphotos;
    }
    
    public ArrayList<String>  getLayerPhotobgByPlanid(int planid,int type) {
        db = helper.getReadableDatabase();
		String sql = "SELECT "+ DBHelper.KEY_LAYER_BACKGROUND+" FROM "
				+ DBHelper.TABLE_LAYER + " where " + DBHelper.KEY_LAYER_PLANID
				+ " = " + "'" + planid + "'"+" and type="+"'"+type+"'";// 查询数据

		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<String> layerphotobgs = new ArrayList<String>();

		while (cursor.moveToNext()) {
			String layerphotobg = cursor.getString(cursor
					.getColumnIndex( DBHelper.KEY_LAYER_BACKGROUND));
			layerphotobgs.add(layerphotobg);

		}
		cursor.close();
		return layerphotobgs;
    }
    
    public ArrayList<String>  getgoodsidByPlanid(int planid,int type) {
    	db = helper.getReadableDatabase();
    	String sql = "SELECT "+ DBHelper.KEY_LAYER_GOODSID+" FROM "
    			+ DBHelper.TABLE_LAYER + " where " + DBHelper.KEY_LAYER_PLANID
    			+ " = " + "'" + planid + "'"+" and type="+"'"+type+"'";// 查询数据
    	
    	Cursor cursor = db.rawQuery(sql, null);
    	ArrayList<String> goodsids = new ArrayList<String>();
    	
    	while (cursor.moveToNext()) {
    		String goodsid = cursor.getString(cursor
    				.getColumnIndex( DBHelper.KEY_LAYER_GOODSID));
    		goodsids.add(goodsid);
    		
    	}
    	cursor.close();
    	return goodsids;
    }
    
    /**
     * This reads picUrl from every row of every plan, duplicates and nulls included. An empty
     * table gives an empty list, not null.
     */
    public ArrayList<String>  getAllpicurls() {

        db = helper.getReadableDatabase();
        String sql = "SELECT "
                + DBHelper.KEY_LAYER_PICURL + "  FROM " + DBHelper.TABLE_LAYER;// 查询数据
        Cursor cursor = db.rawQuery(sql, null);

        ArrayList<String> picurls = new ArrayList<String>();

        while (cursor.moveToNext()) {
        	String picurl = cursor.getString(cursor
					.getColumnIndex( DBHelper.KEY_LAYER_PICURL));
			picurls.add(picurl);
            
        }
        cursor.close();
        return picurls;
    }
    
    
}
