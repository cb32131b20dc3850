/*
 * Binds a grid of furniture rows, each a JSON string, and turns a tap on a row's button into a
 * chain that gets a model ready for the DIY screen. getView shows each row's thumbnail, name and
 * brand, and marks the row at clickTemp. A tap shows a progress dialog guarded by an 80 s
 * watchdog. It then either fetches furniture info on a background thread or, depending on
 * FurnitureChooseActivity.getPosition and modeltype, decrypts a zip already on disk. The fetch
 * thread fills shared fields (modelId, modelUrl, modelThumb, modelPhotos_list, myModel,
 * modelsExist) and posts message 4. The handler then downloads texture photos one at a time, then
 * the thumbnail (message 3), then the encrypted model zip (message 1), and decrypts it with a key
 * fetched from the server.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.Interface.DownloadCallBack;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.View.DIY.DIYMainActivity;
import com.pridatra.arone_pockethouse.View.DIY.FurnitureChooseActivity;
import com.pridatra.arone_pockethouse.db.DBModelManager;
import com.pridatra.arone_pockethouse.entity.ModelPhotos;
import com.pridatra.arone_pockethouse.entity.MyModel;
import com.pridatra.arone_pockethouse.utils.DesUtil;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * All per-tap state lives in fields of this one instance, so each tap's chain reads whatever
 * values the latest tap wrote.
 */
public class FurnitureGridAdapter extends BaseAdapter{
	 FurnitureGridAdapter adapter;
	/**
	 * Position whose background view is shown as selected. The start value -1 matches no row, so
	 * no row is marked.
	 */
	public int clickTemp = -1;
	/**
	 * Holder of the view bound last. getView reassigns it on every call, so the click listeners
	 * rely on the captured position rather than on this field.
	 */
	private ViewHolder holder;
	private LayoutInflater inflater; //得到一个LayoutInfalter对象用来导入布局
	private ArrayList<String> furnitures_list;
	private Context context;
	private UserFunctions userFunctions;
	/**
	 * Row JSON parsed last, by getView or by a click. The click path copies it into rowJson before
	 * handing it to a thread.
	 */
	private JSONObject json_ob;
	/**
	 * On the fetch path this is the row id sent to GetFurnitureInfo. On the local path it is set
	 * to the row's modelID, and message 2 uses it to name the zip.
	 */
	private int id;
	private JSONObject json_fur;
	private String modelUrl;
	/**
	 * Model id from the last furniture info; it names the zip, the thumbnail and the texture
	 * files. It stays 0 until a fetch sets it, and the watchdog treats 0 as nothing to clean up.
	 */
	private int modelId;
	/**
	 * Decryption key, fetched from GetDecryptKey again before every decrypt.
	 */
	private String key;
	private String modelThumb;
	private ProgressDialog progressdialog;
	private String token;
	private String thumb;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String brand;
	private String name;
	private MyModel myModel;
	private DBModelManager dbModelManager;
	/**
	 * True when the database already held a usable record for the row. Case 1 then decrypts the
	 * existing zip without calling AddModel.
	 */
	private boolean modelsExist;
	private String goodsUrl;
	private String modeltype;
	/**
	 * Texture photos of the current model. modelPhotos_index is the next photo that message 4
	 * handles; onClick resets it to 0 and each finished photo moves it on by one.
	 */
	private ArrayList<ModelPhotos> modelPhotos_list;
	private int modelPhotos_index;

	/** 改写executor */
	private final Executor executor = new PriorityExecutor(
			3);

	/**
	 * Keeps a reference to the caller's list, so getCount and getView read it as it is at that
	 * moment. modeltype decides which getPosition value sends a tap down the local decrypt branch
	 * in onClick.
	 */
	public FurnitureGridAdapter(Context  context,ArrayList<String> furnitures_list,String token,String modeltype) {
		inflater = LayoutInflater.from(context);
		this.token = token;
		this.context = context;
		userFunctions = new UserFunctions();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		this.furnitures_list = furnitures_list;    
		dbModelManager = new DBModelManager(context);
		this.modeltype=modeltype;
		//初始化options属性
		   options = new DisplayImageOptions.Builder() 
		   //加载期间显示的图片
		   .showStubImage(R.drawable.clear) 
		   //下载的图片缓存在SD卡中
		   .cacheOnDisc(true) 
		   //下载的图片缓存在内存中
		   .cacheInMemory(true) 
		   .build();
	}
	/**
	 * Queues message 1 before showing the dialog. When called on the handler's thread, the message
	 * runs only after this method returns, so case 1 already finds the new dialog in
	 * progressdialog.
	 */
	public void sendMessage(){
		handler.sendEmptyMessage(1);
        progressdialog = ProgressDialog.show(context, "请稍候", "加入设计中...");
        Log.d("REHER", "this is test");
	}
	@Override
	public int getCount() {
		// An empty list gives 0, and the grid shows no cells.
		return furnitures_list.size();
	}

	@Override
	public Object getItem(int position) {
		return furnitures_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they follow the row's place in the list, not the furniture
		// itself.
		return position;
	}
	/**
	 * Selects a position for highlighting; getView shows picView_bg only on the row whose position
	 * equals clickTemp.
	 */
	public void setSeclection(int position) {  
        clickTemp = position;  
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated and its children looked up once. A recycled view brings its
		// holder along in its tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.furniture_gridview_item,null); //加载布局
			holder.button =(TextView) convertView.findViewById(R.id.furniture_gridview_btn);
			holder.imageView = (ImageView) convertView.findViewById(R.id.furniture_gridview_iv);
		    holder.picView_bg = (RelativeLayout) convertView  
	                .findViewById(R.id.furniture_gridview_bg);  
			holder.textView2 = (TextView) convertView.findViewById(R.id.furniture_gridview_tv);
			holder.nametv = (TextView) convertView.findViewById(R.id.furniture_gridview_nametv);
			holder.inf_btn = (ImageView) convertView.findViewById(R.id.furniture_gridview_infbtn);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position=position;
		// Cleared for every row, so a row with no thumb, or whose JSON fails to parse, does not
		// reuse the previous row's URL.
		thumb = null;
		try {
			json_ob = new JSONObject(furnitures_list.get(position));
			// Only rows whose raw string contains "thumb" set the texts. If thumb, brand or name
			// is missing, getString throws, and the catch blanks both texts.
			if(furnitures_list.get(position).contains("thumb")){
			thumb=json_ob.getString("thumb");
			brand=json_ob.getString("brand");
			name=json_ob.getString("name");
			holder.textView2.setText(name);
			holder.nametv.setText(brand);
			}
		} catch (Exception e) {
			e.printStackTrace();
			thumb = null;
			holder.textView2.setText("");
			holder.nametv.setText("");
		}
		if (clickTemp == position) {  
			holder.picView_bg.setVisibility(View.VISIBLE);  
        } else {  
        	holder.picView_bg.setVisibility(View.GONE); 
        }  
		if(thumb!=null){
			if(!imageLoader.isInited()){

				imageLoader = ImageLoader.getInstance();
			}
				imageLoader.displayImage(thumb, holder.imageView,options);

		} else {
			// Cancels any load still bound to this recycled ImageView and clears it, so an old
			// row's image does not show here.
			imageLoader.cancelDisplayTask(holder.imageView);
			holder.imageView.setImageDrawable(null);
		}
		// Add-to-design tap. It always shows a non-cancelable dialog first, because the download
		// callbacks retry only while that dialog shows, and the zip download writes its progress
		// into its title.
		holder.button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
				public void onClick(View v) {
				modelPhotos_index=0;
				progressdialog = new ProgressDialog(context);
				progressdialog.setTitle("请稍候");
				progressdialog.setMessage("加入设计中...");
				progressdialog.setCancelable(false);
				progressdialog.show();
				// The watchdog holds this dialog rather than the field, so an older watchdog never
				// dismisses a dialog that a later tap put into progressdialog.
				final ProgressDialog watchedDialog = progressdialog;
				
				// After 80 000 ms, a dialog still showing means the chain failed: it is closed,
				// the zip for modelId is deleted and a toast is shown. The delete matters because
				// case 1 reuses any non-empty zip and would otherwise decrypt a partial download
				// on the next tap.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						if (watchedDialog!=null){
							if(watchedDialog.isShowing()){
								watchedDialog.dismiss();
								if (modelId != 0) {
									String savePath = Const.ROOT_DIR + "/" + modelId + "_"
											+ 0 + ".zip";
									File file = new File(savePath);
									if (file.exists()) {
										file.delete();
									}
								}
								Toast.makeText(context, "加入设计失败...请检查您的网络连接", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}, 80000);
				// Re-parses the row here, since json_ob and name may hold another row's values
				// from later getView calls.
				try {
					 json_ob = new JSONObject(furnitures_list.get(position));
					if(json_ob!=null){
						name = json_ob.getString("name");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Final copies for the thread, which runs after this listener returns, while the
				// fields can still change.
				final JSONObject rowJson = json_ob;
				final String rowName = name;
				// The fetch path runs unless getPosition is 4 with no modeltype, or 3 with one.
				// For example, modeltype null with getPosition 2 fetches, while modeltype set with
				// getPosition 3 takes the local branch.
				if((modeltype==null&&FurnitureChooseActivity.getPosition!=4) || (modeltype!=null && FurnitureChooseActivity.getPosition!=3)){
					if (modeltype != null) {

						DIYMainActivity.typeID = modeltype;
					}
						// Network and database work runs off the handler's thread. Results reach
						// the handler only through fields and message 4.
						new Thread(new Runnable() {

							String goodUrl;
							MyModel model=null;
							private JSONObject json;
							private JSONObject data;
							private JSONArray arr;
							private int categoryID;
							private String category;
							private String scale;
							private String height;
							private String length;
							private String width;
							private int fur_id;
							private JSONArray modelPhotos_arr;
							private ModelPhotos modelPhotos;
							private JSONObject modelPhotos_obj;
							private Message msg;

							@Override
							public void run() {
								try {
								// A fresh MyModel for each tap. The download callbacks fill in its
								// save paths later.
								myModel = new MyModel();
								if(rowJson!=null){
								id = rowJson.getInt("id");
								if(rowJson.has("goodsUrl")){
								goodUrl = rowJson.getString("goodsUrl");
								myModel.setGoodsUrl(goodUrl);
								}
								model = dbModelManager
										.getModelById(id);

								// A database record counts as usable only when its save path is
								// set, that file exists and its scale is non-empty. Only then are
								// just the URL, ids, thumb and photos refreshed from the server,
								// and the record is not added again.
								if(model !=null && model.getModelSavepath() != null && new File(model.getModelSavepath()).exists() &&model.getScale()!=null&&!model.getScale().equals("")){
									modelsExist = true;
										json = userFunctions.GetFurnitureInfo(token, id+"");
										Log.d("TTTTTTTjsosns",""+json);
									if(json!=null){
										data = json.getJSONObject("data");
										arr = data.getJSONArray("furniture");
										// An empty furniture array leaves json_fur null and sends
										// no message, so the dialog stays open until the watchdog
										// closes it.
										if (arr.length()>0) {
											json_fur = arr.getJSONObject(0);
										} else {
											json_fur = null;
										}
										if(json_fur!=null){
											modelUrl = json_fur.getString("modelDownloadUrl");
											modelId = json_fur.getInt("modelID");
							     			modelThumb = json_fur.getString("thumb");
											DIYMainActivity.json_fur = json_fur.toString();
											// Hands the furniture JSON and model id to the DIY
											// screen through its static fields.
											DIYMainActivity.ModelID = modelId;

											//			ModelPhotos数据存储
											 modelPhotos_arr = json_fur.getJSONArray("modelPhotos");
											if(modelPhotos_arr!=null){
												modelPhotos_list = new ArrayList<ModelPhotos>();
												for(int i = 0;i<modelPhotos_arr.length();i++){
													modelPhotos = new ModelPhotos();
													 modelPhotos_obj = modelPhotos_arr.getJSONObject(i);
													modelPhotos.setId(modelPhotos_obj.getInt("id"));
													modelPhotos.setModelID(modelId);
													modelPhotos.setSaveName(modelId+"texture"+"_"+modelPhotos_obj.getInt("id"));
													modelPhotos.setUrl(modelPhotos_obj.getString("url"));
													modelPhotos_list.add(modelPhotos);
												}
											}
											msg = new Message();
											msg.what = 4;
											msg.arg1 = modelPhotos_index;
											// Starts the texture chain. Case 4 reads
											// modelPhotos_index, which onClick reset to 0.
											handler.sendEmptyMessage(4);
										}
									}
								}else{
									// A record whose file is gone is deleted, so the model is
									// fetched and stored again below.
									if(model != null && model.getModelSavepath() != null && !new File(model.getModelSavepath()).exists()){
										dbModelManager.DeleteModelByModelId(model.getModelID());
									}
									modelsExist = false;
									json = userFunctions.GetFurnitureInfo(token, ""+id+"");
									Log.d("TTTTTTTjson",""+json);
									if(json!=null){
										// Only success == 1 with a non-empty array goes on. Any
										// other answer sends no message and leaves the dialog to
										// the watchdog.
										if(json.getInt("success") == 1){

											data = json.getJSONObject("data");
											arr = data.getJSONArray("furniture");
											if (arr.length()>0) {
												json_fur = arr.getJSONObject(0);
											categoryID = json_fur.getInt("categoryID");
											myModel.setCategoryID(categoryID);
											category = json_fur.getString("category");
											myModel.setCategory(category);
												modelUrl = json_fur.getString("modelDownloadUrl");
												myModel.setModelDownloadUrl(modelUrl);
											modelId = json_fur.getInt("modelID");
											myModel.setModelID(modelId);
									 fur_id = json_fur.getInt("id");
										myModel.setId(fur_id);
												 scale = json_fur.getString("scale");
											myModel.setScale(scale);
												 height = json_fur.getString("height");
												// Dimensions arrive as strings and are trimmed
												// before parsing, so " 120.5 " becomes 120.5f. A bad
												// number throws NumberFormatException, which is
												// caught below.
												myModel.setHeight(Float.parseFloat(height.trim()));
												 width = json_fur.getString("width");
												myModel.setWidth(Float.parseFloat(width.trim()));
												 length = json_fur.getString("length");
												myModel.setLength(Float.parseFloat(length.trim()));
											brand = json_fur.getString("brand");
											myModel.setBrand(brand);
												modelThumb = json_fur.getString("thumb");
											myModel.setThumb(modelThumb);
												// The name comes from the tapped row, not from the
												// furniture info.
												myModel.setName(rowName);
											DIYMainActivity.json_fur = json_fur.toString();
											DIYMainActivity.ModelID = modelId;

//			ModelPhotos数据存储
										 modelPhotos_arr = json_fur.getJSONArray("modelPhotos");
											if(modelPhotos_arr!=null){
												modelPhotos_list = new ArrayList<ModelPhotos>();
												for(int i = 0;i<modelPhotos_arr.length();i++){
													modelPhotos = new ModelPhotos();
													 modelPhotos_obj = modelPhotos_arr.getJSONObject(i);
													modelPhotos.setId(modelPhotos_obj.getInt("id"));
													modelPhotos.setModelID(modelId);
													modelPhotos.setSaveName(modelId+"texture"+"_"+modelPhotos_obj.getInt("id"));
													modelPhotos.setUrl(modelPhotos_obj.getString("url"));
													modelPhotos_list.add(modelPhotos);
												}
											}
											 msg = new Message();
											msg.what = 4;
											msg.arg1 = modelPhotos_index;
											handler.sendEmptyMessage(4);
										}
									}
								}
								}
								}
							} catch (JSONException e) {
								// A missing key ends the thread here with no message sent, and the
								// watchdog later closes the dialog.
								e.printStackTrace();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							}
						}).start();

				} else {
					// Local path: the row JSON itself carries modelID, thumb and id, and message 2
					// decrypts ROOT_DIR/<modelID>_0.zip without any download.
					try {
						Log.d("TTTTTTTTTTTTjson_ob",""+String.valueOf(json_ob));
						id = json_ob.getInt("modelID");
         				modelThumb = json_ob.getString("thumb");
						DIYMainActivity.json_fur = json_ob.toString();
						DIYMainActivity.ModelID = id;
                        int idd= json_ob.getInt("id");
						Log.i("aaaaaaaaa",""+id);
						// For modelID 254 with id 0, nothing is decrypted. ModelPath points at a
						// zip under the row's modelSavepath, the dialog is closed and the DIY
						// screen opens at once.
						if(id==254&&idd==0){
							DIYMainActivity.ModelPath = json_ob.getString("modelSavepath")+"/P509A.zip";
							progressdialog.dismiss();
							Intent intent_DIY=new Intent();
							intent_DIY.setClass(context, DIYMainActivity.class);
						   // Brings an already running DIYMainActivity to the front rather than
						   // stacking a new one.
						   intent_DIY.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							context.startActivity(intent_DIY);
					}else{
					try {
						handler.sendEmptyMessage(2);
					}catch (Exception e){
						e.printStackTrace();
					}
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				}
			});
		holder.inf_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A row without goodsUrl returns in the catch, and nothing opens.
					json_ob = new JSONObject(furnitures_list.get(position));
					goodsUrl = json_ob.getString("goodsUrl");
				} catch (JSONException e1) {
					e1.printStackTrace();
					return;
				}

				Intent intent = new Intent(context,DIYInfWebViewActivity.class);
				// The text after the last '=' of goodsUrl is the id: a URL ending in "=105" gives
				// 105. With no '=', lastIndexOf gives -1 and the whole string is parsed.
				int id = Integer.parseInt(goodsUrl.substring(goodsUrl.lastIndexOf("=")+1, goodsUrl.length()));
				intent.putExtra("id", id);
				intent.putExtra("flag", "1");
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	 public static interface Callback {  
	        void click(View v);  
	    }  
	/**
	 * Runs on the Looper of the thread that builds the adapter. Message 4 downloads texture photos
	 * one by one, 3 the thumbnail, and 1 the model zip plus its decrypt. Message 2 decrypts an
	 * existing zip by id, and 0 cancels the running download, then falls through into 1.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		// Request, callback and cancel handle of the current download. An error retry sends the
		// same params and callback again.
		private org.xutils.common.Callback.Cancelable cancelable;
		private RequestParams params;
		private DownloadCallBack callback;
		private File thumb_file;
		private String thumb_path;
		private Message message;
		@Override
		public boolean handleMessage(final Message msg) {
			switch (msg.what) {
				case 0:
					// No break follows, so after cancelling, case 0 goes on and runs case 1's
					// model step.
					cancelable.cancel();
				case 1:
					final String des_path = Const.ROOT_DIR_DES;
					thumb_file = new File(des_path);
					if(!thumb_file.exists()){
						thumb_file.mkdirs();
					}
					final String path_zip = Const.ROOT_DIR;
					thumb_file = new File(path_zip);
					if(!thumb_file.exists()){
						thumb_file.mkdirs();
					}
					// Encrypted zip path: modelId 37 gives ROOT_DIR/37_0.zip. The decrypted copy
					// uses the same name under ROOT_DIR_DES.
					final String path = Const.ROOT_DIR+"/"+modelId+"_"+0+".zip";
					File file = new File(path);
					// A non-empty zip is reused: only the key is fetched and the file decrypted.
					// The model goes into the database only if modelsExist is false.
					if(file.exists() && file.length() > 0){
						new Thread(new Runnable() {
							private JSONObject data;
							@Override
							public void run() {
								final JSONObject json = userFunctions.GetDecryptKey();
								try {
									if(json.getInt("success") == 1){
										data = json.getJSONObject("data");
										key = data.getString("key");
										DesUtil.decrypt(path, Const.ROOT_DIR_DES+"/"+modelId+"_"+0+".zip", key, context,progressdialog);
										if(!modelsExist){
											if(myModel!=null){
												dbModelManager.AddModel(myModel);
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}else{
						try {

							// The empty zip file is created before the download starts. Case 1
							// takes the file as complete only once it is non-empty.
							file.createNewFile();
						} catch (IOException e) {

							e.printStackTrace();
						}
						Log.i("aaqq","modelUrl="+modelUrl);
						// Downloads straight into the zip path that was just created, using the
						// shared executor. cancelFast lets a cancel stop the request early.
						params = new RequestParams(modelUrl);
						params.setAutoResume(true);//断点下载
						params.setSaveFilePath(path);
						params.setExecutor(executor);
						params.setCancelFast(true);
						callback = new DownloadCallBack() {
							private int progress;
							@Override
							public void onCancelled(org.xutils.common.Callback.CancelledException cancelException) {
							}

							@Override
							public void onError(Throwable throwable, boolean onCallback) {
								// A failed download is asked for again only while the
								// dialog shows. The watchdog in onClick dismisses it after
								// 80 s, which ends the retries.
								if (progressdialog.isShowing()) {
									cancelable = x.http().get(params, callback);
								}
							}

							@Override
							public void onFinished() {

							}

							@Override
							public void onSuccess(File arg0) {
								// Records the zip path on myModel before AddModel stores it, so on
								// a later tap the record passes the usable check in the fetch
								// thread.
								myModel.setModelSavepath(arg0.getAbsolutePath());
								new Thread(new Runnable() {
									private JSONObject data;
									@Override
									public void run() {
										final JSONObject json = userFunctions.GetDecryptKey();
										try {
											if(json.getInt("success") == 1){
												data = json.getJSONObject("data");
												key = data.getString("key");
												Log.d("TTTTTTTmyModel",""+String.valueOf(myModel));
												// The model is stored only after the key request
												// succeeds, and before decryption starts.
												dbModelManager.AddModel(myModel);
												DesUtil.decrypt(path, Const.ROOT_DIR_DES+"/"+modelId+"_"+0+".zip", key, context,progressdialog);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading) {

								// Percentage of bytes received: 512 of 2048 gives 25. A total of 0
								// shows 0, and a finished transfer shows 100.
								if (current != total && total != 0) {
									progress = (int) (((float)current / total) * 100);
								} else if (total == 0) {
									progress = 0;
								} else if (current == total) {
									progress = 100;
								}
								// Only the zip download shows its progress in the dialog title;
								// photo and thumbnail downloads just log theirs.
								progressdialog.setTitle("下载中... " + progress + " %");
								Log.d("TTTTTTTTModelProgress",progress+"");
							}

							@Override
							public void onStarted() {

							}

							@Override
							public void onWaiting() {
							}

						};
						cancelable = x.http().get(params, callback);
					}
					break;
				// Uses the id field, which the local path in onClick set to the row's modelID.
				case 2:
					 new Thread(new Runnable() {
							private JSONObject data;
							@Override
							public void run() {
								final JSONObject json = userFunctions.GetDecryptKey();
								try {
									if(json.getInt("success") == 1){
										data = json.getJSONObject("data");
										key = data.getString("key");
										DesUtil.decrypt(Const.ROOT_DIR+"/"+id+"_"+0+".zip", Const.ROOT_DIR_DES+"/"+id+"_"+0+".zip", key, context,progressdialog);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					break;
				case 3:
					//缩略图
					thumb_path = Const.ROOT_DIR_THUMB;
					thumb_file = new File(thumb_path);
					if(!thumb_file.exists()){
						thumb_file.mkdirs();
					}
					// Thumbnail path: modelId 37 gives ROOT_DIR_THUMB/37_thumb.jpg. If that file
					// already exists, the download is skipped and message 1 is sent straight away.
					thumb_path = Const.ROOT_DIR_THUMB+"/"+modelId+"_"+"thumb.jpg";
					thumb_file = new File(thumb_path);
					File file_thumb = thumb_file.getParentFile();
					File files[] = file_thumb.listFiles();
					if(!thumb_file.exists()){
						try {

							thumb_file.createNewFile();
						} catch (IOException e) {

							e.printStackTrace();
						}
						// Spaces in the URL are encoded as %20 before the request.
						modelThumb = modelThumb.replaceAll(" ", "%20");
						params = new RequestParams(modelThumb);
						params.setAutoResume(true);//断点下载
						params.setSaveFilePath(thumb_path);
						params.setExecutor(executor);
						params.setCancelFast(true);
						callback = new DownloadCallBack() {
							private int progress;
							@Override
							public void onCancelled(org.xutils.common.Callback.CancelledException cancelException) {
							}

							@Override
							public void onError(Throwable throwable, boolean onCallback) {
								if (progressdialog.isShowing()) {
									cancelable = x.http().get(params, callback);
								}
							}

							@Override
							public void onFinished() {

							}

							@Override
							public void onSuccess(File arg0) {
								// Stores the thumbnail path on myModel, then message 1 fetches the
								// model zip.
								myModel.setSavePath(arg0.getAbsolutePath());
								handler.sendEmptyMessage(1);
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading) {

								if (current != total && total != 0) {
									progress = (int) (((float)current / total) * 100);
								} else if (total == 0) {
									progress = 0;
								} else if (current == total) {
									progress = 100;
								}
								Log.d("TTTTTTTTModelthumbProgress",progress+"");
							}

							@Override
							public void onStarted() {

							}

							@Override
							public void onWaiting() {
							}

						};
						cancelable = x.http().get(params, callback);
					}else{
						handler.sendEmptyMessage(1);
					}
					break;
				case 4:
					// A null or empty photo list skips straight to the thumbnail step, message 3.
					if(modelPhotos_list!=null&&modelPhotos_list.size()>0){
						String thumb_path1 = Const.ROOT_DIR;
						thumb_file = new File(thumb_path1);
						if(!thumb_file.exists()){
							thumb_file.mkdirs();
						}

						thumb_path = Const.ROOT_DIR_TEXTURE;
								thumb_file = new File(thumb_path);
								if(!thumb_file.exists()){
									thumb_file.mkdirs();
								}
								// The file name is the saveName built in the fetch thread: model
								// 37 with photo 5 gives 37texture_5.jpg.
								thumb_path = Const.ROOT_DIR_TEXTURE+"/"+modelPhotos_list.get(modelPhotos_index).getSaveName()+".jpg";
								thumb_file = new File(thumb_path);
								if(!thumb_file.exists()){
									try {

										thumb_file.createNewFile();
									} catch (IOException e) {

										e.printStackTrace();
									}
									modelThumb =modelPhotos_list.get(modelPhotos_index).getUrl();
									modelThumb = modelThumb.replaceAll(" ", "%20");
									params = new RequestParams(modelThumb);
									params.setAutoResume(true);//断点下载
									params.setSaveFilePath(thumb_path);
									params.setExecutor(executor);
									params.setCancelFast(true);
									callback = new DownloadCallBack() {
										private int progress;
										@Override
										public void onCancelled(org.xutils.common.Callback.CancelledException cancelException) {
										}

										@Override
										public void onError(Throwable throwable, boolean onCallback) {
											if (progressdialog.isShowing()) {
												cancelable = x.http().get(params, callback);
											}
										}

										@Override
										public void onFinished() {

										}

										@Override
										public void onSuccess(File arg0) {
											// A photo's record is stored once its file is on disk.
											// The index then moves on, and either the next message
											// 4 takes the next photo or message 3 follows the last
											// one.
											dbModelManager.AddModelPhotos(modelPhotos_list.get(modelPhotos_index));

											modelPhotos_index ++;
											if( modelPhotos_index<modelPhotos_list.size()){
												 message = new Message();
												message.what= 4;
												message.arg1 = modelPhotos_index;
												handler.sendEmptyMessage(4);
											}else{
												handler.sendEmptyMessage(3);
											}

											}

										@Override
										public void onLoading(long total, long current, boolean isUploading) {

											if (current != total && total != 0) {
												progress = (int) (((float)current / total) * 100);
											} else if (total == 0) {
												progress = 0;
											} else if (current == total) {
												progress = 100;
											}
											Log.d("TTTTTTTTModelPhotosProgress",progress+"");
										}

										@Override
										public void onStarted() {

										}

										@Override
										public void onWaiting() {
										}

									};
									cancelable = x.http().get(params, callback);
								}else{
									// A file already present counts as done: its record is stored
									// and the chain moves on without a download.
									dbModelManager.AddModelPhotos(modelPhotos_list.get(modelPhotos_index));
									modelPhotos_index ++;
									if( modelPhotos_index<modelPhotos_list.size()){
										Log.d("TTTTT",""+modelPhotos_index+"");
										message = new Message();
										message.what= 4;
										message.arg1 = modelPhotos_index;
										handler.sendEmptyMessage(4);
									}else{
										handler.sendEmptyMessage(3);
									}
								}
							}else{
						handler.sendEmptyMessage(3);
					}
		// Case 4 has no break of its own and ends here.
		default:
			break;
	}
	// Returning true marks the message as handled, so the Handler does not pass it on to its own
	// handleMessage.
	return true;
}
});

}
