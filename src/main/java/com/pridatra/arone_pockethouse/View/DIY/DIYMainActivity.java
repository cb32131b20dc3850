/*
 * Runs an AR room editor in one of two modes, chosen by whether the intent carries a "plan" JSON
 * string. Without it (DIY mode) the user photographs a room, places furniture models and publishes
 * them. With it (plan mode) a saved background, camera offset and model set are restored, and
 * floor, wallpaper and soft-furnishing overlays can be composed onto the background. Loaded models
 * are SDK geometries registered with a drag-and-rotate gesture handler and tracked in parallel
 * collections (geomtryList, map, ModelIdMap, ModelPhotosIdMap, furinfList, modelpathList), which
 * the load, remove and clear paths update side by side. Work on geometries is queued to the render
 * thread through mSurfaceView.queueEvent, while UI updates go through runOnUiThread or the static
 * handler, whose integer message codes pick the action. While Const.IS_FIRST is 0, a tutorial
 * inflates ViewStub overlays one step at a time as buttons are pressed, so those presses must come
 * in the order the code expects.
 */
package com.pridatra.arone_pockethouse.View.DIY;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.velrora.sdk.ARViewActivity;
import com.velrora.sdk.GestureHandlerAndroid;
import com.velrora.sdk.jni.ETRACKING_STATE;
import com.velrora.sdk.jni.GestureHandler;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKAndroid;
import com.velrora.sdk.jni.IVelroraSDKCallback;
import com.velrora.sdk.jni.ImageStruct;
import com.velrora.sdk.jni.Rotation;
import com.velrora.sdk.jni.StringVector;
import com.velrora.sdk.jni.TrackingValues;
import com.velrora.sdk.jni.TrackingValuesVector;
import com.velrora.sdk.jni.Vector2d;
import com.velrora.sdk.jni.Vector3d;
import com.velrora.tools.io.AssetsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.Interface.DownloadCallBack;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.adapter.FurnitureListViewAdapter;
import com.pridatra.arone_pockethouse.db.DBLayerManager;
import com.pridatra.arone_pockethouse.db.DBModelManager;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Model;
import com.pridatra.arone_pockethouse.entity.ModelPhotos;
import com.pridatra.arone_pockethouse.entity.MyModel;
import com.pridatra.arone_pockethouse.entity.UsedModel;
import com.pridatra.arone_pockethouse.utils.ImageUtils;
import com.pridatra.arone_pockethouse.utils.SPHelper;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.pridatra.arone_pockethouse.widgets.FurnitureInfPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 
 * 发布和普通版主界面
 *
 */
@SuppressLint("SimpleDateFormat")
public class DIYMainActivity extends ARViewActivity implements Camera.AutoFocusCallback{
	
	public int counter = 0;
	// ModelID
	public static int ModelID = 0;
	/**
	 * Holds the most recently created geometry; all three loadModel overloads write to it, so it
	 * only ever refers to the last load.
	 */
	private IGeometry g; // 模型资源
	/**
	 * Geometry touched last; onGeometryTouched compares it with the new touch so a second tap on
	 * the same model in plan mode hides the buttons instead of reopening them.
	 */
	private IGeometry lastGeometry;
	/**
	 * Animation names of the last touched geometry; both animation buttons play only the entry at
	 * index 0.
	 */
	private StringVector animations;
	/**
	 * Set to 1 when the furniture chooser is opened; onResume uses it to run tutorial step 6 once
	 * and then puts it back to 0.
	 */
	public static int showflag = 0;
	// 用于判断是否刚开始进入
	private int isfirstflag = 0;
	/**
	 * Tracks whether the info arrow is shown; onTouch reads it to decide between hiding the arrow
	 * during a drag and placing it again.
	 */
	private boolean isVisible;
	// 待加载模型的路径
	public static String ModelPath = null;
	private DBModelManager dbModelManager; // DB Model
	private DBLayerManager dbLayerManager; // DB Layer
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * Limits onAutoFocus to one extra focus request for the life of the activity, because nothing
	 * sets it back to false.
	 */
	private boolean isAutoFoucused = false;
	/**
	 * Starts at 1 and is post-incremented on every addObject call, so each geometry handed to the
	 * gesture handler by this activity gets its own id: 1, 2, 3 and so on.
	 */
	private int gestureID = 1;
	private Intent intent;
	private String url;
	/**
	 * Shared scratch reference to whichever UsedModel was looked up last, by loadContents,
	 * resetModel, the list button or the replace flow; code that runs later must not count on it
	 * still being the same model.
	 */
	private UsedModel model; // 表示加载的模型
	/**
	 * Key into list_models for the model being handled; loadContents sets it while iterating and
	 * resetModel sets it from map.
	 */
	private String codeNum;// 模型对应的key
	/**
	 * True only while an animation started by a button is playing; the play/pause buttons toggle
	 * it and onAnimationEnd clears it.
	 */
	private boolean isStartAnimation;
	private ModelPhotos modelPhotos;// 模型的多贴图
	// 监听
	private VelroraSDKCallbackHandler mSDKCallback;
	/**
	 * The device camera handle; the back button and onBackPressed treat null as "no capture in
	 * progress" and leave the screen, otherwise they go back to the capture state.
	 */
	private Camera c;
	private DisplayImageOptions options;
	
	private RelativeLayout inf_relativeLayout;
	private static ImageButton diy_furniture_inf;// 模型详情
	private ImageButton diy_furniture_changecolor;// 更新模型多贴图
	private ImageButton diy_furniture_changecolor_intro;// 更新模型多贴图
	private ImageButton diy_furniture_anim;// 播放动画
	private ImageButton diy_furniture_anim_intro;// 播放动画
	private ImageButton diy_furniture_reset;// 初始化所有模型
	private ImageButton diy_furniture_delete;// 删除模型
	
	/**
	 * Surface width and height in pixels from onSurfaceChanged; the info arrow position and the
	 * drag bounds in onTouch are computed from them, and both are 0 until the first surface
	 * change.
	 */
	private int width;
	private int height;
	private int spaceID;
	private int styleID;
	private int size;
	private int planId;
	/**
	 * Raw plan JSON string from the intent; onGeometryTouched and onTouch use "plan != null &&
	 * planfrom == 0" to show the list button instead of the delete button.
	 */
	private String plan;
	/**
	 * Folder name under Const.ROOT_DIR for the plan's layer images; changeimg reads the overlays
	 * from it and saveMyBitmap writes the composed bg.jpg into it.
	 */
	private String picurl;
	/**
	 * Value from the intent: 0 enables the replace-in-place flow and the reset button, any other
	 * value hides reset, floor and wallpaper and adds new models instead of replacing.
	 */
	private int planfrom;// 从哪里进入的标志
	/**
	 * Once the publish button sets this, onScreenshotImage also stores the screenshot path,
	 * background path and date in SharedPreferences.
	 */
	private boolean publish_requestScreenShot = false;
	SimpleDateFormat mySDFmt = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Records how the screen was left: 1 after going to the home page from DIY mode, 2 after
	 * opening the save screen; onResume lays out the buttons from it.
	 */
	private int intentFlag = 0;
	UMImage mUMImgBitmap;
	private RelativeLayout DIY_Bottom;
	private LinearLayout reTake_camera;
	private ImageButton diy_btn_camera;
	private ImageButton diy_back_btn;
	private ImageButton diy_publish;
	private LinearLayout diy_next_step;
	private ProgressDialog dialog;
	private DBUserManager dbManage;
	/**
	 * Path of the current background image: a new capture file in DIY mode, or the plan's saved
	 * background in plan mode; it is stored as the background path when publishing.
	 */
	private String imagepath;
	
	/**
	 * Saved models of the plan keyed by code; each value carries the scale, pose and texture id
	 * used to restore it and to reset it later.
	 */
	private HashMap<String, UsedModel> list_models;
	/**
	 * Null in DIY mode, the parsed plan in plan mode; most branches in this class test it to pick
	 * the mode, and a plan string that fails to parse leaves it null, so the activity falls back
	 * to DIY mode.
	 */
	private JSONObject json_plan = null;
	private ImageButton diy_furniture_list;
	private ImageButton div_intro2, div_intro7, div_intro8,div_intro9, div_intro10, div_intro11;
	private ImageView div_intro3, div_intro4, div_intro6;
	private SPHelper spHelper;
	/**
	 * Counts movement in the current touch: ACTION_DOWN sets it to 0 and each ACTION_MOVE adds 3
	 * while it is below 20, so it goes 3, 6, 9, 12 and stops at 21; a value above 9 (the fourth
	 * move) is treated as a drag rather than a tap.
	 */
	private int isMoved = 0;
	/**
	 * Cursor into modelPhotos_list for cycling textures; it is not reset when another geometry is
	 * selected, so cycling on a new model starts wherever the last one stopped.
	 */
	private int model_photos_index;
	/**
	 * Texture choices for the geometry touched or reloaded last; it decides whether the
	 * change-colour button is shown and is what that button cycles through.
	 */
	private ArrayList<ModelPhotos> modelPhotos_list;
	private UserFunctions userFunctions = new UserFunctions();
	private SharedPreferences isfirst_use;

	public FurnitureInfPopupWindow infwindow;
	/**
	 * mMidPoint is set to the surface centre in onSurfaceChanged; new models are placed at the 3D
	 * point under it.
	 */
	private Vector2d v2d, mMidPoint;
	private Vector3d v3d, translation;

	/**
	 * Last projected screen position of the selected model that was inside the drag bounds;
	 * onTouch compares the current position with it to decide whether to snap the model back.
	 */
	private float x1, y1;
	private String tvTranslationX, tvTranslationY, tvTranslationZ,
			tvRotationX, tvRotationY, tvRotationZ;

	/**
	 * Receives SDK events and sends every view change through runOnUiThread.
	 */
	final class VelroraSDKCallbackHandler extends IVelroraSDKCallback {

		/**
		 * Latest tracking state seen; a state that is neither FOUND nor LOST nor INITIALIZED
		 * leaves the previous value unchanged.
		 */
		private boolean isTracking;

		/**
		 * The GUI layer becomes visible only once the SDK reports it is ready; onDestroy hides it
		 * again.
		 */
		@Override
		public void onSDKReady() {
			// show GUI
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mGUIView.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onAnimationEnd(IGeometry geometry, String animationName) {
			// Acts only for animations started from a button, so an animation ending for any other
			// reason does not change the icon.
			if (isStartAnimation == true) {
				isStartAnimation = false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						diy_furniture_anim
								.setBackgroundResource(R.drawable.diy_furniture_anim);
						// Tutorial step 9: the step 7 and 8 buttons stop taking clicks, the intro
						// copies of the colour and animation buttons are removed, and the info
						// button is made clickable again so the user's next step is the info
						// button.
						if(Const.IS_FIRST == 0){
							div_intro7.setClickable(false);
							div_intro8.setClickable(false);
							ViewStub viewStub = (ViewStub) mGUIView.findViewById(R.id.div_intro9_stub);
							viewStub.inflate();					
							div_intro9 = (ImageButton) mGUIView.findViewById(R.id.div_intro4_btn);
							div_intro9.setImageBitmap(ImageUtils.setdraw(DIYMainActivity.this, R.drawable.div_9));				
							diy_furniture_changecolor_intro.setVisibility(View.GONE);
							diy_furniture_anim_intro.setVisibility(View.GONE);
							diy_furniture_inf.setClickable(true);							
						}
					}
				});

			}
		}

		@Override
		public void onNewCameraFrame(ImageStruct cameraFrame) {

		}

		/**
		 * Called when a requested camera frame has been written to disk; the file then becomes the
		 * static background of the scene.
		 */
		@Override
		public void onCameraImageSaved(final File filepath) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The length check skips an empty file, so a failed write leaves the current
					// background in place.
					if (filepath.length() > 0) {
						velroraSDK.setImage(filepath);
					}
				}
			});

		}

		/**
		 * Writes the screenshot as a JPEG at quality 100 into the ModelScreenshot folder on
		 * external storage, named "<userId>_<millis>.jpg" (user 42 at time 123 gives
		 * "42_123.jpg"), then records it in MediaStore so galleries list it.
		 */
		@Override
		public void onScreenshotImage(ImageStruct image) {
			Bitmap bitmap = image.getBitmap();
			long currentime = System.currentTimeMillis();
			File appDir = new File(Environment.getExternalStorageDirectory()
					.getAbsoluteFile(), "ModelScreenshot");
			// mkdir creates only this one folder, which is enough because its parent is the
			// external storage root.
			if (!appDir.exists()) {
				appDir.mkdir();
			}
			String fileName = dbManage.getUserId() + "_" + currentime + ".jpg";
			File file = new File(appDir, fileName);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

            try {
            	Date now = new Date(currentime);
            	
				// The path is built again from the same currentime and user id, so it names
				// exactly the file written above.
				url = Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + "/ModelScreenshot" + "/" + dbManage.getUserId() + "_"
						+ currentime + ".jpg";
				// 把照片的绝对路径，背景图片的地址以及创建时间存入sharepreferance
				if (publish_requestScreenShot) {
					spHelper.storeDiyImagePath(url);
					spHelper.storeDiyBgImagePath(imagepath);
					spHelper.storeDiyCreateTime(mySDFmt.format(now));
				}
				File updImagefile = new File(url);
				long sizeImage = 0;
				if (updImagefile != null)
		            sizeImage = updImagefile.length();
		        // The insert adds a MediaStore row for the file (title, name, MIME type, path and
		        // byte size), and notifyChange tells observers of the images URI that it changed.
		        Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		        ContentValues values = new ContentValues(5);
		        values.put(MediaStore.Images.Media.TITLE, "screenshot");
		        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		        values.put(MediaStore.Images.Media.DATA, url);
		        values.put(MediaStore.MediaColumns.SIZE, sizeImage);
		        getContentResolver().insert(STORAGE_URI, values);
		        getContentResolver().notifyChange(STORAGE_URI, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
			// The native image and the bitmap are freed only after the JPEG is written; the bitmap
			// must not be touched after recycle.
			image.release();// 释放缓存
			image.delete();// 删除缓存
			bitmap.recycle();// 释放bitmap文件

		}

		@Override
		public void onScreenshotSaved(File filepath) {
			// The "image saved" toast appears only in DIY mode.
			if(json_plan == null){
				myHandler.sendEmptyMessage(201);
			}

		}

		@Override
		public void onTrackingEvent(TrackingValuesVector trackingValues) {
			// Each entry updates isTracking in order, so when the vector holds several entries the
			// last one with a FOUND, LOST or INITIALIZED state decides the final value.
			for (int i = 0; i < trackingValues.size(); i++) {
				final TrackingValues tv = trackingValues.get(i);
				if (tv.getState() == ETRACKING_STATE.ETS_FOUND) {
					isTracking = true;
				} else if (tv.getState() == ETRACKING_STATE.ETS_LOST
						|| tv.getState() == ETRACKING_STATE.ETS_INITIALIZED) {
					isTracking = false;
				}
				if (isTracking) {
					runOnUiThread(new Runnable() { 
						@Override
						public void run() {							
								
						}
					});
				}
			}
		}
	
	}

	/**
	 * Static and holding the activity only through a WeakReference, so messages waiting in the
	 * queue do not keep a finished activity in memory.
	 */
	static final class handler extends Handler {
		private Toast toast;
		WeakReference<DIYMainActivity> mActivityReference;

		handler(DIYMainActivity activity) {
			mActivityReference = new WeakReference<DIYMainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final DIYMainActivity activity = mActivityReference.get();
			switch (msg.what) {
			// 205 shows a centred thank-you toast.
			case 205:
				toast = Toast.makeText(
						activity.getApplicationContext(),
						"谢谢支持", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			// 206 is posted by getinf once json_fur is filled; it opens the info popup at the
			// right of the main layout and makes the info button clickable again after its click
			// handler disabled it.
			case 206:
				// json_fur is static; an empty string means no model info was found, and then no
				// popup is shown.
				if(!json_fur.equals("")){
					activity.infwindow = new FurnitureInfPopupWindow(activity, activity.furnitureInfOnClick, json_fur, activity.planfrom);
					activity.infwindow.showAtLocation(
						activity.inf_relativeLayout, Gravity.RIGHT, 0, 0);	
					DIYMainActivity.diy_furniture_inf.setClickable(true);
				}			
				break;
			// 900 is posted by onResume when ModelPath is set; the progress dialog shown here is
			// dismissed by loadModel(String) after the model is added.
			case 900:
				activity.dialog = ProgressDialog.show(activity, "请稍候",
						"正在加载中...");

				activity.loadModel(DIYMainActivity.ModelPath);
				break;
			// 201 comes from onScreenshotSaved in DIY mode.
			case 201:
				Toast.makeText(activity, "image saved!", Toast.LENGTH_SHORT)
						.show();
				break;
			// 100 shows a centred toast that the model does not support changing its texture.
			case 100:
				toast = Toast.makeText(activity.getApplicationContext(),
						"该模型不支持更换贴图", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			// 101 shows a centred toast asking the user to create a model first.
			case 101:
				toast = Toast.makeText(activity.getApplicationContext(),
						"请先创建一个模型", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			// 102 is posted by saveMyBitmap after the composed background is written to
			// ROOT_DIR/picurl/bg.jpg; it shows that file as the background and closes the dialog
			// opened by the layer grid click.
			case 102:
				activity.velroraSDK.setImage(Const.ROOT_DIR + "/"
						+ activity.picurl + "/" + "bg.jpg");
				activity.velroraSDK.requestCameraImage(Const.ROOT_DIR + "/"
						+ activity.picurl + "/" + "bg.jpg");
				activity.dialog.dismiss();			
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Hands the callback object to the base class; it returns null until initData has created it.
	 */
	@Override
	protected IVelroraSDKCallback getVelroraSDKCallbackHandler() {
		return mSDKCallback;
	}

	/**
	 * Layout whose views initData looks up through mGUIView.
	 */
	@Override
	protected int getGUILayout() {

		return R.layout.activity_diy;
	}
	/**
	 * Pool of three threads that xUtils uses for thumbnail downloads, so at most three downloads
	 * run at once.
	 */
	private final Executor executor = new PriorityExecutor(3);
	/**
	 * Set by the list button to the key of the selected plan model; while it is non-null,
	 * loadModel(String) replaces or adds according to planfrom instead of taking the plain-add
	 * path.
	 */
	private String codeNum_reload = null;

	// 家具详情弹窗中的点击事件
	private final View.OnClickListener furnitureInfOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.furniture_inf_details:
				try {
					// The goods id is the text after the last '=' in goodsUrl, for example
					// "...?id=57" gives 57; bad JSON or a non-numeric tail throws, the empty catch
					// swallows it, and nothing is opened.
					String goodsUrl = new JSONObject(json_fur).getString("goodsUrl");
					int id = Integer.parseInt(goodsUrl.substring(goodsUrl.lastIndexOf("=") + 1, goodsUrl.length()));
					// Tutorial step 11: clears the step 10 image, shows the next overlay, makes
					// publish clickable and in front, and closes the popup.
					if(Const.IS_FIRST == 0){
						div_intro10.setImageBitmap(null);
						ViewStub viewStub = (ViewStub) mGUIView.findViewById(R.id.div_intro11_stub);
						viewStub.inflate();
						div_intro11 = (ImageButton) mGUIView.findViewById(R.id.div_intro6_btn);
						div_intro11.setImageBitmap(ImageUtils.setdraw(DIYMainActivity.this, R.drawable.div_11));
						diy_publish.setClickable(true);
						diy_publish.bringToFront();
						infwindow.dismiss();
					}
					Intent intent = new Intent(getApplicationContext(), DIYInfWebViewActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("flag", "1");
					startActivity(intent);
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content view is set, so this comes
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		// initData needs the views and SDK objects that super.onCreate sets up, and setListeners
		// needs the views that initData finds, so the order of these three calls matters.
		initData();
		setListeners();
		
	}
	
	@Override
	public void onSurfaceCreated() {
		super.onSurfaceCreated();
	}

	@Override
	public void onDrawFrame() {
		super.onDrawFrame();
	}
	/*****************基础数据*******************/
	private ImageView diy_left_guild_img;
	private ImageView diy_right_guild_img;
	private ImageView plan_center_guild;
	private TextView diy_left_guild_text;
	private TextView diy_right_guild_text;
	private TextView text_guild;
	private TextView text_hint;
	private int guildFlag = 0;
	public static String json_fur = "";
	public static String typeID = "";
	private ImageButton diy_furniture_floor;
	private ImageButton diy_furniture_wallpaper;
	private ImageButton diy_furniture_softOutfit;
	private LinearLayout diy_furniture_select_floor;
	private LinearLayout diy_furniture_select_wallpaper;
	private LinearLayout diy_furniture_select_softOutfit;
	private GridView diy_furniture_floor_listView;
	private GridView diy_furniture_wallpaper_listView;
	private GridView diy_furniture_softOutfit_listView;
	private ArrayList<String> wallpapers = new ArrayList<String>();
	private ArrayList<String> wallpaperbgs = new ArrayList<String>();
	private ArrayList<String> floors = new ArrayList<String>();
	private ArrayList<String> floorbgs = new ArrayList<String>();
	private ArrayList<String> softs = new ArrayList<String>();
	private ArrayList<String> softbgs = new ArrayList<String>();
	private ArrayList<String> wallGoodsIds = new ArrayList<String>();
	private ArrayList<String> floorGoodsIds = new ArrayList<String>();
	private ArrayList<String> softGoodsIds = new ArrayList<String>();
	private String[] goodsids = {"0","0","0"};
	
	private View other_background;
	
	private String wall = null;
	private String floor = null;
	private String soft = null;
	private LayerDrawable la;
	
	/**
	 * Registers the activity, reads the tutorial flag, creates the database helpers, handler,
	 * collections, callback and gesture handler, finds the views, reads the intent, and then sets
	 * up either the DIY capture guide or the plan-mode layer lists.
	 */
	private void initData(){
		// 添加activity父类activity队列进行统一管理 退出
		ApplicationConst.getInstance().addActivity(this);
		// With no stored value the flag reads as 0, which turns the tutorial on.
		isfirst_use = getSharedPreferences("Isfirst", 0);
		Const.IS_FIRST = isfirst_use.getInt("Isfirst", 0);
		
		dbManage = new DBUserManager(DIYMainActivity.this);		
		dbModelManager = new DBModelManager(DIYMainActivity.this);
		dbLayerManager = new DBLayerManager(DIYMainActivity.this);
		spHelper = new SPHelper(DIYMainActivity.this);
		// The handler must exist before the timed guide below posts to it, and before any SDK
		// callback sends messages.
		myHandler = new handler(DIYMainActivity.this);
		
		isStartAnimation = false;
		
		mMidPoint = new Vector2d();
		models = new ArrayList<Model>();
		geomtryList = new ArrayList<IGeometry>();
		furinfList = new ArrayList<String>();
		modelpathList = new ArrayList<String>();
		map = new HashMap<IGeometry, String>();
		ModelPhotosIdMap = new HashMap<IGeometry, Integer>();
		ModelIdMap = new HashMap<IGeometry, Integer>();
		model_photos_index = 0;
		// Created before any SDK callback can arrive, because getVelroraSDKCallbackHandler returns
		// this field.
		mSDKCallback = new VelroraSDKCallbackHandler();
		// 初始化用于控制触摸动作的手势对象 移动和旋转
		mGestureMask = 0;
        
		// Only drag and rotate are enabled in the mask, so touch gestures can move and turn models
		// but nothing else.
		mGestureMask |= GestureHandler.GESTURE_DRAG;// 移动
		mGestureMask |= GestureHandler.GESTURE_ROTATE;// 旋转
		// Uses velroraSDK, so it can only be built after super.onCreate; every geometry must be
		// added to it to be touchable.
		mGestureHandler = new GestureHandlerAndroid(velroraSDK,mGestureMask);
		/* ***********************基础控件*******************************/
		diy_back_btn = (ImageButton) mGUIView.findViewById(R.id.diy_btn_back);
		diy_btn_camera = (ImageButton) mGUIView.findViewById(R.id.diy_btn_camera);
		diy_furniture_changecolor_intro = (ImageButton) mGUIView.findViewById(R.id.diy_furniture_changecolor_intro);
		diy_furniture_anim_intro = (ImageButton) mGUIView.findViewById(R.id.diy_furniture_anim_intro);
		DIY_Bottom = (RelativeLayout) mGUIView.findViewById(R.id.DIY_Bottom);
		reTake_camera = (LinearLayout) mGUIView.findViewById(R.id.reTake_camera);
		diy_next_step = (LinearLayout) mGUIView.findViewById(R.id.diy_next_step);
		diy_publish = (ImageButton) mGUIView.findViewById(R.id.diy_publish);
		diy_furniture_list = (ImageButton) mGUIView.findViewById(R.id.diy_furniture_list);
		inf_relativeLayout = (RelativeLayout) mGUIView.findViewById(R.id.diy_main);
		// 模型信息
		diy_furniture_inf = (ImageButton) mGUIView.findViewById(R.id.diy_furniture_inf);
		// 切换颜色
		diy_furniture_changecolor = (ImageButton) mGUIView.findViewById(R.id.diy_furniture_changecolor);
		// 播放动画
		diy_furniture_anim = (ImageButton) mGUIView.findViewById(R.id.diy_furniture_anim);
		// 重置模型
		diy_furniture_reset = (ImageButton) mGUIView.findViewById(R.id.diy_furniture_reset);
		// 删除模型
		diy_furniture_delete = (ImageButton) mGUIView.findViewById(R.id.diy_furniture_delete);
		
		diy_furniture_floor = (ImageButton) mGUIView.findViewById(R.id.diy_furniture_floor);
		diy_furniture_wallpaper = (ImageButton) mGUIView.findViewById(R.id.diy_furniture_wallpaper);
		diy_furniture_softOutfit = (ImageButton) mGUIView.findViewById(R.id.diy_furniture_softOutfit);
		diy_furniture_select_floor = (LinearLayout) mGUIView.findViewById(R.id.diy_furniture_select_floor);
		diy_furniture_select_wallpaper = (LinearLayout) mGUIView.findViewById(R.id.diy_furniture_select_wallpaper);
		diy_furniture_select_softOutfit = (LinearLayout) mGUIView.findViewById(R.id.diy_furniture_select_softOutfit);
		diy_furniture_floor_listView = (GridView) mGUIView.findViewById(R.id.diy_furniture_floor_listView);
		diy_furniture_wallpaper_listView = (GridView) mGUIView.findViewById(R.id.diy_furniture_wallpaper_listView);
		diy_furniture_softOutfit_listView = (GridView) mGUIView.findViewById(R.id.diy_furniture_softOutfit_listView);
		other_background = mGUIView.findViewById(R.id.other_background);
		// other_background is a dim layer shown behind an open layer picker; tapping it closes
		// whichever picker is open.
		other_background.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View view) {
				if (diy_furniture_select_floor.getVisibility() == View.VISIBLE) {
					diy_furniture_select_floor.setVisibility(View.GONE);
					other_background.setVisibility(View.GONE);
				}
				if (diy_furniture_select_wallpaper.getVisibility() == View.VISIBLE) {
					diy_furniture_select_wallpaper.setVisibility(View.GONE);
					other_background.setVisibility(View.GONE);
				}		
				if (diy_furniture_select_softOutfit.getVisibility() == View.VISIBLE) {
					diy_furniture_select_softOutfit.setVisibility(View.GONE);
					other_background.setVisibility(View.GONE);
				}	
			}
		});
		
		text_guild = (TextView) mGUIView.findViewById(R.id.text_guild);
		text_hint = (TextView) mGUIView.findViewById(R.id.text_hint);
		plan_center_guild = (ImageView) mGUIView.findViewById(R.id.plan_center_guild);
		diy_left_guild_img  = (ImageView) mGUIView.findViewById(R.id.diy_left_guild_img);
		diy_right_guild_img  = (ImageView) mGUIView.findViewById(R.id.diy_right_guild_img);
		diy_left_guild_text = (TextView) mGUIView.findViewById(R.id.diy_left_guild_text);
		diy_right_guild_text = (TextView) mGUIView.findViewById(R.id.diy_right_guild_text);
		
		// 接收方案传递过来的数据
		intent = getIntent();
		// A "plan" extra switches to plan mode and hides the camera button; without it the camera
		// is taken and focused at once for DIY capture.
		if (intent != null) {
			final Bundle bundle = intent.getExtras();
			if (bundle != null){
				plan = bundle.getString("plan");// 接收json数据
				planId = bundle.getInt("planId");
				planfrom = bundle.getInt("planfrom");
				list_models = (HashMap<String, UsedModel>) bundle.getSerializable("list_model");
				
				spaceID = bundle.getInt("spaceID");
				styleID = bundle.getInt("styleID");
				size = bundle.getInt("size");
				// A string that fails to parse only prints the error and leaves json_plan null, so
				// the rest of setup runs in DIY mode.
				if (plan != null) {
					try {
						json_plan = new JSONObject(plan);
						diy_btn_camera.setVisibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// 调用ACamera开启相机
					c = IVelroraSDKAndroid.getCamera(this);
					// getCamera can return null, and then no focus is requested.
					if (c != null)
					{
						c.autoFocus(this);			
					}
				}
			}
			
			
		}
		// On large-screen devices the camera test below is skipped.
		boolean isTablet = isTablet(getApplicationContext());
		if(json_plan == null){
			if(!isTablet){
				try{
					// Opening and at once releasing the camera tests access; if it throws, a
					// dialog that cannot be cancelled sends the user to the home page and finishes
					// this activity.
					Camera.open().release();
				}catch (Exception e) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(DIYMainActivity.this);

					dialog.setMessage("该功能需要打开相机，请检查是否授予摄像头权限");
					dialog.setCancelable(false);
					dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();									
									Intent intent = new Intent();
									intent.setClass(DIYMainActivity.this, PersonalHomePageActivity.class);
									startActivity(intent);
									finish();
									if(ApplicationConst.activityList.contains(DIYMainActivity.this)){
										ApplicationConst.activityList.remove(DIYMainActivity.this);
									}							
								}
							});

					dialog.show();
				}
			}
			// DIY capture guide: the buttons are hidden behind a dim layer, and three timed
			// screens follow, the second at 5800 ms, the third 1000 ms later and the cleanup 1000
			// ms after that, about 7.8 s in total.
			diy_btn_camera.setVisibility(View.GONE);
			diy_back_btn.setVisibility(View.GONE);
			inf_relativeLayout.setBackgroundColor(Color.argb(127, 0, 0, 0));
			diy_left_guild_img.setBackgroundResource(R.drawable.diy_stand_guild);
			diy_right_guild_img.setBackgroundResource(R.drawable.diy_sitdown_guild);
			// guildFlag records which guide screen is showing; each delayed step goes on only if
			// the flag still has the value set by the step before it.
			guildFlag = 1;
			text_guild.setText("拍照时请站立，若椅坐或蹲下，则不能正常使用该功能。");
			myHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Clears the first guide screen's images, then shows the centre picture as
					// screen two.
					if(diy_left_guild_img.getBackground() != null && guildFlag == 1){
						diy_left_guild_img.setBackgroundResource(0);
						diy_left_guild_img.setVisibility(View.GONE);
						diy_right_guild_img.setBackgroundResource(0);
						diy_right_guild_img.setVisibility(View.GONE);
						
					}
					plan_center_guild.setBackgroundResource(R.drawable.diy_guild_1);
					guildFlag = 2;
					text_guild.setText("请如图中所示屏幕方向持手机拍照，建议手机离地面高度≥1.2m。");
					myHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(plan_center_guild.getBackground() != null && guildFlag == 2){
								plan_center_guild.setBackgroundResource(0);
								plan_center_guild.setVisibility(View.GONE);
								text_guild.setText("请将手机与地面成小于90°拍摄，若与地面成大于90°，则不能正常使用该功能。");
								diy_left_guild_img.setVisibility(View.VISIBLE);
								diy_right_guild_img.setVisibility(View.VISIBLE);
								diy_left_guild_img.setBackgroundResource(R.drawable.diy_left_guild);
								diy_right_guild_img.setBackgroundResource(R.drawable.diy_right_guild);
								guildFlag = 3;
								// Last step: removes every guide image and text, removes the dim
								// background, shows the camera and back buttons, and on first use
								// starts tutorial step 2.
								myHandler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										if(diy_left_guild_img.getBackground() != null && guildFlag == 3){
											plan_center_guild.setBackgroundResource(0);
											plan_center_guild.setVisibility(View.GONE);
											diy_left_guild_img.setBackgroundResource(0);
											diy_left_guild_img.setVisibility(View.GONE);
											diy_right_guild_img.setBackgroundResource(0);
											diy_right_guild_img.setVisibility(View.GONE);
											guildFlag = 0;
											text_guild.setText("");
											text_guild.setVisibility(View.GONE);
											inf_relativeLayout.setBackgroundResource(0);
											inf_relativeLayout.setClickable(false);
											diy_btn_camera.setVisibility(View.VISIBLE);
											diy_back_btn.setVisibility(View.VISIBLE);
											if(Const.IS_FIRST == 0){
												ViewStub viewStub = (ViewStub) mGUIView.findViewById(R.id.div_intro2_stub);
												viewStub.inflate();
												div_intro2 = (ImageButton) mGUIView.findViewById(R.id.div_intro1_btn);
												div_intro2.setImageBitmap(ImageUtils.setdraw(DIYMainActivity.this, R.drawable.div_2));
											}
										}
									}
								}, 1000);
							}
						}
					}, 1000);
				}
			}, 5800);
		}else{
			// Plan mode: the camera is started, a loading hint is shown over the dim layer, and
			// the three layer categories are read from the database by plan id.
			velroraSDK.startCamera();
			inf_relativeLayout.setBackgroundColor(Color.argb(127, 0, 0, 0));
			text_hint.setText("正在加载中...请稍等！");
			diy_left_guild_img.setBackgroundResource(R.drawable.plan_left_guild);
			diy_right_guild_img.setBackgroundResource(R.drawable.plan_right_guild);
			diy_back_btn.setVisibility(View.GONE);	
			diy_furniture_reset.setVisibility(View.GONE);
			diy_publish.setVisibility(View.GONE);
			diy_left_guild_text.setVisibility(View.VISIBLE);
			diy_right_guild_text.setVisibility(View.VISIBLE);
			text_guild.setText("注意：在口袋家居™中展示的商品颜色、尺寸等属性均以实物为准。");
			picurl = dbLayerManager.getpicurlByPlanid(planId);		
			// Category 2 is wallpaper, 1 is floor and 3 is soft furnishing; for each one the photo
			// list feeds the picker grid while the bg and goods-id lists are read at the same
			// position on click, so the three lists must stay in the same order.
			wallpapers = dbLayerManager.getLayerPhotoByPlanid((int)planId,2);
			wallpaperbgs = dbLayerManager.getLayerPhotobgByPlanid((int)planId,2);
			wallGoodsIds = dbLayerManager.getgoodsidByPlanid((int)planId, 2);
			floors = dbLayerManager.getLayerPhotoByPlanid((int)planId,1);
			floorbgs = dbLayerManager.getLayerPhotobgByPlanid((int)planId,1);
			floorGoodsIds = dbLayerManager.getgoodsidByPlanid((int)planId, 1);
			softs = dbLayerManager.getLayerPhotoByPlanid((int)planId,3);
			softbgs = dbLayerManager.getLayerPhotobgByPlanid((int)planId,3);
			softGoodsIds = dbLayerManager.getgoodsidByPlanid((int)planId, 3);
			// A category's button is shown only when the plan has at least one layer of that kind.
			if (wallpapers.size() != 0){
				diy_furniture_wallpaper.setVisibility(View.VISIBLE);
			}
			if(floors.size() != 0){
				diy_furniture_floor.setVisibility(View.VISIBLE);
			}
			if(softs.size() != 0){
				diy_furniture_softOutfit.setVisibility(View.VISIBLE);
			}

		}
		
		try {
			// Extracts the app's assets so that the AssetsManager.getAssetPath calls for
			// camera.xml, env_map.zip and the built-in textures can resolve them.
			AssetsManager.extractAllAssets(getApplicationContext(),true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Attaches click handlers to every button and grid used in both modes.
	 */
	private void setListeners(){
		// Back button: in DIY mode without a camera handle it leaves for the home page, in DIY
		// mode with one it goes back to the capture state, and in plan mode it finishes.
		diy_back_btn
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (json_plan == null) {
					Log.d("TTTTTTTT", "111111");
					// Leaving also finishes any open FurnitureChooseActivity and removes it from
					// the shared activity list.
					if (c == null) {

						Intent intent = new Intent();
						intent.setClass(DIYMainActivity.this,
								PersonalHomePageActivity.class);
						startActivity(intent);
						finish();
						if (ApplicationConst.activityList
								.contains(DIYMainActivity.this)) {
							ApplicationConst.activityList
									.remove(DIYMainActivity.this);
						}

						if (ApplicationConst.activityList != null) {
							for (int i = 0; i < ApplicationConst.activityList
									.size(); i++) {
								if (ApplicationConst.activityList.get(i) instanceof FurnitureChooseActivity) {
									ApplicationConst.activityList.get(i)
											.finish();
									if (ApplicationConst.activityList
											.contains(ApplicationConst.activityList
													.get(i))) {
										ApplicationConst.activityList
												.remove(ApplicationConst.activityList
														.get(i));
									}
								}
							}
						}
						// Set so that onResume, if this instance is shown again, restores the
						// capture-state buttons.
						intentFlag = 1;
					} else {
						diy_back_btn.setVisibility(View.VISIBLE);	
						DIY_Bottom.setVisibility(View.GONE);
						diy_btn_camera
								.setVisibility(View.VISIBLE);
						diy_publish
								.setVisibility(View.GONE);
						diy_furniture_changecolor
								.setVisibility(View.GONE);
						diy_furniture_list.setVisibility(View.GONE);
						if(diy_furniture_inf.getVisibility() == View.VISIBLE){
							diy_furniture_inf.setVisibility(View.GONE);
						}
						if(diy_furniture_delete.getVisibility() == View.VISIBLE){
							diy_furniture_delete.setVisibility(View.GONE);
						}
						if(diy_furniture_anim_intro.getVisibility() == View.VISIBLE){
							diy_furniture_anim_intro.setVisibility(View.GONE);
						}					
						if(diy_furniture_anim.getVisibility() == View.VISIBLE){
							diy_furniture_anim.setVisibility(View.GONE);
						}
						// Geometries are unloaded on the render thread, and the lists are cleared
						// in the same runnable so no other queued task sees a half-cleared state.
						if (!geomtryList.isEmpty()) {// 卸载已加载的模型
							mSurfaceView.queueEvent(new Runnable() {
								@Override
								public void run() {
									for (IGeometry g : geomtryList) {
										velroraSDK.unloadGeometry(g);
										g.delete();
									}
									mGestureHandler.removeObjects();
									geomtryList.clear();
								map.clear();
									selectGeometry = null;
								}
							});
						}
						// 调用ACamera开启相机
						velroraSDK.startCamera();
						// Takes the camera again and asks for focus before floor tracking is
						// turned back on for a new capture.
						c = IVelroraSDKAndroid.getCamera(DIYMainActivity.this);
						if (c != null)
						{
							c.autoFocus(DIYMainActivity.this);			
						}
						velroraSDK
								.setTrackingConfiguration("ORIENTATION_FLOOR");
					}
				} else {
					Log.d("TTTTTTTT", "222222");
					// When other activities are below this one, finishing returns to them; when
					// this is the only one, finishing also closes; otherwise the home page is
					// started first.
					if (ApplicationConst.getInstance().activityList.size() > 1) {
						finish();
					} else if (ApplicationConst.getInstance().activityList
							.size() == 1
							&& ApplicationConst.getInstance().activityList
									.get(0) instanceof DIYMainActivity) {
						finish();
					} else {
						Intent intent = new Intent();
						intent.setClass(DIYMainActivity.this,
								PersonalHomePageActivity.class);
						startActivity(intent);
						finish();
					}
					if (ApplicationConst.activityList
							.contains(DIYMainActivity.this)) {
						ApplicationConst.activityList
								.remove(DIYMainActivity.this);
					}

					if (ApplicationConst.activityList != null) {
						for (int i = 0; i < ApplicationConst.activityList
								.size(); i++) {
							if (ApplicationConst.activityList.get(i) instanceof FurnitureChooseActivity) {
								ApplicationConst.activityList.get(i)
										.finish();
								if (ApplicationConst.activityList
										.contains(ApplicationConst.activityList
												.get(i))) {
									ApplicationConst.activityList
											.remove(ApplicationConst.activityList
													.get(i));
								}
							}
						}
					}
				}
			}
		});
		// Camera button: focuses, then after 1200 ms requests a frame and switches to the confirm
		// bar with retake and next.
		diy_btn_camera
		.setOnClickListener(new android.view.View.OnClickListener() {// 拍照按钮

			@Override
			public void onClick(View v) {
				try {
					// Any exception from getting the camera is printed and the delayed capture
					// still runs.
					c = IVelroraSDKAndroid.getCamera(DIYMainActivity.this);
					
					if (c != null)
					{
						c.autoFocus(DIYMainActivity.this);			
					}
				} catch (Exception e) {					
					e.printStackTrace();
				}

				// The 1200 ms delay gives the autofocus started above time to run before the frame
				// is taken.
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {							
						// Capture path in the same folder as screenshots, "<userId>_<millis>.jpg";
						// onCameraImageSaved shows the file as the background once it is written.
						imagepath = Environment
								.getExternalStorageDirectory()
								.getAbsoluteFile()
								+ "/ModelScreenshot"
								+ "/"
								+ dbManage.getUserId()
								+ "_"
								+ System.currentTimeMillis() + ".jpg";
						velroraSDK.requestCameraImage(imagepath);
						diy_back_btn
								.setVisibility(View.INVISIBLE);
						DIY_Bottom.setVisibility(View.VISIBLE);
						diy_btn_camera
								.setVisibility(View.INVISIBLE);
						// Tutorial step 3; the stub check is needed because a ViewStub is gone
						// from the tree after its first inflate, so a second capture after a
						// retake finds null.
						if(Const.IS_FIRST == 0){
							div_intro2.setImageBitmap(null);
							ViewStub viewStub = (ViewStub) mGUIView.findViewById(R.id.div_intro3_stub);
							if(viewStub != null){
								viewStub.inflate();
								div_intro3 = (ImageView) mGUIView.findViewById(R.id.div_intro1_view);
								div_intro3.setImageBitmap(ImageUtils.setdraw(DIYMainActivity.this, R.drawable.div_3));
							}
							reTake_camera.setClickable(false);
						}
					}}, 1200);
					}
				});
		// Retake: unloads all models on the render thread, restarts the camera with floor tracking
		// and shows the capture buttons again.
		reTake_camera
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {		
				
				if (!geomtryList.isEmpty()) {// 卸载已加载的模型
					mSurfaceView.queueEvent(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < geomtryList
									.size(); i++) {
								velroraSDK
										.unloadGeometry(geomtryList
												.get(i));

								geomtryList.get(i)
										.delete();
							}
							mGestureHandler
									.removeObjects();
							geomtryList.clear();
						map.clear();
							selectGeometry = null;
						}
					});
				}
				// 调用ACamera开启相机
				velroraSDK.startCamera();
				c = IVelroraSDKAndroid.getCamera(DIYMainActivity.this);
				if (c != null)
				{
					c.autoFocus(DIYMainActivity.this);			
				}
				velroraSDK.setTrackingConfiguration("ORIENTATION_FLOOR");
				diy_back_btn.setVisibility(View.VISIBLE);			
				DIY_Bottom.setVisibility(View.GONE);
				diy_btn_camera.setVisibility(View.VISIBLE);
			}
		});
		// Next step: leaves the confirm bar and shows publish and the furniture list button.
		diy_next_step
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				diy_back_btn.setVisibility(View.VISIBLE);	
				DIY_Bottom.setVisibility(View.GONE);
				diy_publish.setVisibility(View.VISIBLE);
				diy_furniture_list
						.setVisibility(View.VISIBLE);
				// Tutorial step 4 turns off publish and back, so the only way on is the furniture
				// list.
				if(Const.IS_FIRST == 0){
					div_intro3.setImageBitmap(null);
					ViewStub viewStub = (ViewStub) mGUIView.findViewById(R.id.div_intro4_stub);
					viewStub.inflate();					
					div_intro4 = (ImageView) mGUIView.findViewById(R.id.div_intro1_view);
					div_intro4.setImageBitmap(ImageUtils.setdraw(DIYMainActivity.this, R.drawable.div_4));	
					diy_publish.setClickable(false);
					diy_back_btn.setClickable(false);
				}
			}});
		// Opens the furniture chooser; when the selected geometry is a plan model, its pose is
		// saved first so the chosen replacement appears in the same place.
		diy_furniture_list
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String typeId = null;
				// Only geometries that came from the plan have an entry in map, so models added
				// during the session never start the replace flow.
				if(map.containsKey(selectGeometry)){
					codeNum_reload = map.get(selectGeometry);
					model = list_models.get(codeNum_reload);									
					typeId =  String.valueOf(model.getCategoryID());
					reloadTranslationX = (selectGeometry.getTranslation()).getX();
					reloadTranslationY = (selectGeometry.getTranslation()).getY();
					reloadTranslationZ = (selectGeometry.getTranslation()).getZ();
					reloadRotationX = (selectGeometry.getRotation()).getEulerAngleRadians().getX();
					reloadRotationY = (selectGeometry.getRotation()).getEulerAngleRadians().getY();
					reloadRotationZ = (selectGeometry.getRotation()).getEulerAngleRadians().getZ();
				}
				Log.i("aaaaaaaa0", typeId+","+typeID);
				Intent intent2 = new Intent();
				// The selected model's category is passed only when planfrom is 0; otherwise the
				// static typeID is passed once and then cleared.
				if(typeId != null && planfrom == 0){
					intent2.putExtra("modeltype", typeId);
				}else if(!typeID.equals("")){
					intent2.putExtra("modeltype", typeID);
					typeID = "";
				}
				// Tells onResume that the chooser was opened, which drives tutorial step 6.
				showflag = 1;
				intent2.setClass(
						DIYMainActivity.this,
						FurnitureChooseActivity.class);
				// REORDER_TO_FRONT brings an existing chooser instance to the front instead of
				// starting a new one.
				intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent2);
			}
		});
		// Floor button: closes the other two pickers, toggles the floor picker, and lays its grid
		// out as one horizontal row.
		diy_furniture_floor
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {				
				if (diy_furniture_select_wallpaper.getVisibility() == View.VISIBLE) {
					diy_furniture_select_wallpaper.setVisibility(View.GONE);
					other_background.setVisibility(View.GONE);
				}			
				if (diy_furniture_select_softOutfit.getVisibility() == View.VISIBLE) {
					diy_furniture_select_softOutfit.setVisibility(View.GONE);
					other_background.setVisibility(View.GONE);
				}
				if (diy_furniture_select_floor.getVisibility() == View.GONE) {
					diy_furniture_select_floor.setVisibility(View.VISIBLE);
					other_background.setVisibility(View.VISIBLE);
				}else{
					diy_furniture_select_floor.setVisibility(View.GONE);
					other_background.setVisibility(View.GONE);
				}
				
				// The adapter's item count becomes the number of columns, so every item sits in a
				// single row.
				FurnitureListViewAdapter furnitureListViewAdapter = new FurnitureListViewAdapter(
						DIYMainActivity.this, floors, picurl);
				int columns = furnitureListViewAdapter.getCount();
				// 获取屏幕密度
				DisplayMetrics dm = new DisplayMetrics();  
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				int length = 130; 
				// Row width is count × (130 + 4) dp converted to pixels, each column 130 dp; for 5
				// items at density 2 that gives 5 × 134 × 2 = 1340 px and columns of 260 px.
				int w=(int) (columns*(length+4)*density);
				int w1=(int) (length*density);
				//初始化线性布局
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,LinearLayout.LayoutParams.MATCH_PARENT);
				diy_furniture_floor_listView.setLayoutParams(params);	//手动调整每一项的宽度以及共几项
				diy_furniture_floor_listView.setColumnWidth(w1);
				diy_furniture_floor_listView.setHorizontalSpacing(22);			
				diy_furniture_floor_listView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				diy_furniture_floor_listView.setNumColumns(columns);
				diy_furniture_floor_listView.setAdapter(furnitureListViewAdapter);
			}});
		
		// Wallpaper button, with the same toggle and single-row layout as the floor button.
		diy_furniture_wallpaper
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {				
				if (diy_furniture_select_floor.getVisibility() == View.VISIBLE) {
					diy_furniture_select_floor.setVisibility(View.GONE);
					other_background.setVisibility(View.GONE);
				}			
				if (diy_furniture_select_softOutfit.getVisibility() == View.VISIBLE) {
					diy_furniture_select_softOutfit.setVisibility(View.GONE);
					other_background.setVisibility(View.GONE);
				}
				if (diy_furniture_select_wallpaper.getVisibility() == View.GONE) {
					diy_furniture_select_wallpaper.setVisibility(View.VISIBLE);
					other_background.setVisibility(View.VISIBLE);
				}else{
					diy_furniture_select_wallpaper.setVisibility(View.GONE);
					other_background.setVisibility(View.GONE);
				}
			
				FurnitureListViewAdapter furnitureListViewAdapter = new FurnitureListViewAdapter(
						DIYMainActivity.this, wallpapers, picurl);
				int columns = furnitureListViewAdapter.getCount();
				// 获取屏幕密度
				DisplayMetrics dm = new DisplayMetrics();  
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				int length = 130; 
				int w=(int) (columns*(length+4)*density);
				int w1=(int) (length*density);
				//初始化线性布局
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,LinearLayout.LayoutParams.MATCH_PARENT);
				diy_furniture_wallpaper_listView.setLayoutParams(params);	//手动调整每一项的宽度以及共几项
				diy_furniture_wallpaper_listView.setColumnWidth(w1);
				diy_furniture_wallpaper_listView.setHorizontalSpacing(22);
				diy_furniture_wallpaper_listView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				diy_furniture_wallpaper_listView.setNumColumns(columns);
				diy_furniture_wallpaper_listView.setAdapter(furnitureListViewAdapter);
			}});	
	// Soft-furnishing button, with the same toggle and single-row layout as the floor button.
	diy_furniture_softOutfit
	.setOnClickListener(new android.view.View.OnClickListener() {

		@Override
		public void onClick(View view) {				
			if (diy_furniture_select_floor.getVisibility() == View.VISIBLE) {
				diy_furniture_select_floor.setVisibility(View.GONE);
				other_background.setVisibility(View.GONE);
			}			
			if (diy_furniture_select_wallpaper.getVisibility() == View.VISIBLE) {
				diy_furniture_select_wallpaper.setVisibility(View.GONE);
				other_background.setVisibility(View.GONE);
			}
			if (diy_furniture_select_softOutfit.getVisibility() == View.GONE) {
				diy_furniture_select_softOutfit.setVisibility(View.VISIBLE);
				other_background.setVisibility(View.VISIBLE);
			}else{
				diy_furniture_select_softOutfit.setVisibility(View.GONE);
				other_background.setVisibility(View.GONE);
			}
		
			FurnitureListViewAdapter furnitureListViewAdapter = new FurnitureListViewAdapter(
					DIYMainActivity.this, softs, picurl);
			int columns = furnitureListViewAdapter.getCount();
			// 获取屏幕密度
			DisplayMetrics dm = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.density;
			int length = 130; 
			int w=(int) (columns*(length+4)*density);
			int w1=(int) (length*density);
			//初始化线性布局
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,LinearLayout.LayoutParams.MATCH_PARENT);
			diy_furniture_softOutfit_listView.setLayoutParams(params);	//手动调整每一项的宽度以及共几项
			diy_furniture_softOutfit_listView.setColumnWidth(w1);
			diy_furniture_softOutfit_listView.setHorizontalSpacing(22);
			diy_furniture_softOutfit_listView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			diy_furniture_softOutfit_listView.setNumColumns(columns);
			diy_furniture_softOutfit_listView.setAdapter(furnitureListViewAdapter);
		}});	
	// Picking a wallpaper remembers its overlay file and recomposes the background together with
	// whatever floor and soft overlays are already chosen.
	diy_furniture_wallpaper_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
		@Override 
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) { 				
			// Called on the UI thread, runOnUiThread runs this at once, so the dialog exists
			// before changeimg calls show on it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// An already showing dialog is reused so repeated picks do not stack dialogs.
					if (dialog == null || !dialog.isShowing()) {
						dialog = ProgressDialog.show(DIYMainActivity.this,
								"请稍候...", "正在改变墙纸...", true);
					}
				}
			});
			wall = wallpaperbgs.get(position);
			if(Const.ROOT_DIR_BG + "/" + planId + "_" + "bg.jpg" != null){
				changeimg();
				// goodsids holds the chosen goods per category in the order wallpaper, floor,
				// soft, and is passed to the save screen on publish.
				goodsids[0] = wallGoodsIds.get(position);
			}			
		} 
	});
	// Floor pick: the same flow as wallpaper, stored at goodsids index 1.
	diy_furniture_floor_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
		@Override 
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) { 				
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (dialog == null || !dialog.isShowing()) {
						dialog = ProgressDialog.show(DIYMainActivity.this,
								"请稍候...", "正在改变地板...", true);
					}
				}
			});
			floor = floorbgs.get(position);
			if(Const.ROOT_DIR_BG + "/" + planId + "_" + "bg.jpg" != null){
				changeimg();
				goodsids[1] = floorGoodsIds.get(position);
			}			
		} 
	});
	// Soft-furnishing pick: the same flow as wallpaper, stored at goodsids index 2.
	diy_furniture_softOutfit_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
		@Override 
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) { 				
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (dialog == null || !dialog.isShowing()) {
						dialog = ProgressDialog.show(DIYMainActivity.this,
								"请稍候...", "正在改变软装...", true);
					}
				}
			});
			soft = softbgs.get(position);
			if(Const.ROOT_DIR_BG + "/" + planId  + "_" + "bg.jpg" != null){
				changeimg();
				goodsids[2] = softGoodsIds.get(position);
			}			
		} 
	});
		// Publish: needs at least one model, requests a screenshot, records each geometry's ids,
		// scale and pose, and sends them with the tracking pose to DIYSaveActivity.
		diy_publish
		.setOnClickListener(new android.view.View.OnClickListener() {			

			private float translationX;
			private float translationY;
			private float translationZ;
			private float rotationX;
			private float rotationY;
			private float rotationZ;
			private TrackingValues tv;

			@Override
			public void onClick(View v) {
				if(geomtryList.size() > 0){
					// Setting the flag before the request makes onScreenshotImage store the paths
					// that the save screen reads.
					publish_requestScreenShot = true;
					velroraSDK.requestScreenshot();
					// Cleared first so publishing again does not add the same models twice.
					models.clear();
					for (IGeometry geometry:  geomtryList) {
						Model m = new Model();
						m.setModelID(ModelIdMap.get(geometry));
						m.setCurrentModelPhotoID(ModelPhotosIdMap.get(geometry));
						m.setRotationX(String.valueOf(geometry.getRotation().getEulerAngleRadians().getX()));
						m.setRotationY(String.valueOf(geometry.getRotation().getEulerAngleRadians().getY()));
						m.setRotationZ(String.valueOf(geometry.getRotation().getEulerAngleRadians().getZ()));
						m.setScale(String.valueOf(geometry.getScale().getX()));
						m.setTranslationX(String.valueOf(geometry.getTranslation().getX()));
						m.setTranslationY(String.valueOf(geometry.getTranslation().getY()));
						m.setTranslationZ(String.valueOf(geometry.getTranslation().getZ()));					
						models.add(m);
					}
					// Coordinate system 1 is the one every other SDK call in this class uses; its
					// translation and Euler rotation in radians go into the bundle as strings.
					tv = velroraSDK.getTrackingValues(1);
					translationX = tv.getTranslation().getX();
					translationY = tv.getTranslation().getY();
					translationZ = tv.getTranslation().getZ();
					rotationX = tv.getRotation().getEulerAngleRadians().getX();
					rotationY = tv.getRotation().getEulerAngleRadians().getY();
					rotationZ = tv.getRotation().getEulerAngleRadians().getZ();	

					Intent intent2 = new Intent();
					intent2.setClass(DIYMainActivity.this,
							DIYSaveActivity.class);
					Bundle bundle2 = new Bundle();
					bundle2.putSerializable("models", models);
					bundle2.putInt("planid", planId);// 传递生活套餐id
					bundle2.putString("translationX",String.valueOf(translationX));
					bundle2.putString("translationY",String.valueOf(translationY));
					bundle2.putString("translationZ",String.valueOf(translationZ));
					bundle2.putString("rotationX",String.valueOf(rotationX));
					bundle2.putString("rotationY",String.valueOf(rotationY));
					bundle2.putString("rotationZ",String.valueOf(rotationZ));
					// DIY publishes are marked from 1 and original true; plan publishes carry
					// planfrom, style, space, size and the chosen goods ids.
					if(json_plan == null){
						bundle2.putInt("from", 1); //是DIY
						bundle2.putBoolean("original", true);
					}else{
						bundle2.putInt("from", planfrom);
						bundle2.putBoolean("original", false);
						bundle2.putInt("styleID", styleID);
						bundle2.putInt("spaceID", spaceID);
						bundle2.putInt("size", size);
						bundle2.putStringArray("goodsids", goodsids);
					}
					intent2.putExtras(bundle2);
					startActivity(intent2);
					intentFlag = 2;
				}else{
					Toast.makeText(DIYMainActivity.this, "请至少添加一个模型后再进行发布！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		/********************************** 详情 ************************************/
		// 详情按钮
		diy_furniture_inf
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled until message 206 turns it back on, so repeated taps do not start
				// several database reads.
				diy_furniture_inf.setClickable(false);
				// Tutorial step 10 runs only while its stub is still in the tree, that is once.
				if(Const.IS_FIRST == 0 && mGUIView.findViewById(R.id.div_intro10_stub) != null){
					div_intro9.setImageBitmap(null);
					ViewStub viewStub = (ViewStub) mGUIView.findViewById(R.id.div_intro10_stub);
					viewStub.inflate();					
					div_intro10 = (ImageButton) mGUIView.findViewById(R.id.div_intro5_btn);
					div_intro10.setImageBitmap(ImageUtils.setdraw(DIYMainActivity.this, R.drawable.div_10));	
				}
				getinf();								
			}
		});
		diy_furniture_delete
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected geometry is removed on the render thread and its buttons are hidden
				// at once.
				removeModel();				
			}
		});
		// 初始化所有模型
		diy_furniture_reset
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset puts each geometry back to its saved plan pose; resetModel skips
				// geometries that are not in map.
				for (IGeometry igeomtry : geomtryList) {
					resetModel(igeomtry);
				}				
			}
		});
		// 动画
		diy_furniture_anim
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is shown only when the touched geometry has animations, so index 0
				// exists then; a press while playing pauses and swaps the icon back.
				if (selectGeometry != null) {
					if (isStartAnimation == false) {// 未播放则开始播放动画
						selectGeometry.startAnimation(animations.get(0));
						diy_furniture_anim
								.setBackgroundResource(R.drawable.furniture_pause);
						isStartAnimation = true;
					} else {// 正在播放则暂停
						selectGeometry.pauseAnimation();
						isStartAnimation = false;
						diy_furniture_anim
								.setBackgroundResource(R.drawable.diy_furniture_anim);
					}
				} 
			}
		});
		/********************************** 更换模型颜色 ************************************/
		diy_furniture_changecolor
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The texture is changed on the render thread, where all geometry calls in this
				// class run.
				mSurfaceView.queueEvent(new Runnable() {							
					@Override
					public void run() {
						// Steps model_photos_index through modelPhotos_list; an entry already
						// applied to the geometry is skipped, and after the last entry it starts
						// again at 0. With ids [4, 7, 9], 4 applied and index 0: the first press
						// skips 4 and applies 7 (index 2), the next applies 9 (index 3), the next
						// wraps and applies 4 without advancing, and the next skips 4 and applies
						// 7.
						if (modelPhotos_list != null) {	
							if(model_photos_index < modelPhotos_list.size()) {
								// Entries saved as "defaultModel" use textures bundled in the
								// assets, the second asset for id 1 and the first for any other
								// id, and do not update ModelPhotosIdMap.
								if(modelPhotos_list.get(model_photos_index).getSaveName()!= null && modelPhotos_list.get(model_photos_index).getSaveName().equals("defaultModel")){
									if(modelPhotos_list.get(model_photos_index).getId() == 1){
										selectGeometry.setTexture(AssetsManager.getAssetPath(getApplicationContext(),"P509A/P509A_2.jpg"));
									}else{						
										String path = AssetsManager.getAssetPath(getApplicationContext(),"P509A/P509A.jpg");
										selectGeometry.setTexture(path);
									}
									model_photos_index++;
								}else{
									// Compares the entry with the texture id stored for this
									// geometry, so pressing never reapplies the texture already
									// shown.
									if(ModelPhotosIdMap.get(selectGeometry) == modelPhotos_list.get(model_photos_index).getId()){
										model_photos_index++;
									}
									if(model_photos_index < modelPhotos_list.size()){
										selectGeometry.setTexture(Const.ROOT_DIR_TEXTURE + "/"
												+ modelPhotos_list.get(model_photos_index).getSaveName() + ".jpg");
									}else{
										// Past the end the cursor goes back to 0; it is not
										// advanced here, so the next press checks entry 0 against
										// the stored id again.
										model_photos_index = 0;
										selectGeometry.setTexture(Const.ROOT_DIR_TEXTURE + "/"
												+ modelPhotos_list.get(model_photos_index).getSaveName() + ".jpg");
									}
									ModelPhotosIdMap.put(selectGeometry, modelPhotos_list.get(model_photos_index).getId());
									model_photos_index++;
								}
							} else {
								// Reached when the cursor is already past the end on entry, for
								// example after switching to a model with fewer textures; it
								// restarts at entry 0.
								model_photos_index = 0;
								if(modelPhotos_list.get(model_photos_index).getSaveName() != null && modelPhotos_list.get(model_photos_index).getSaveName().equals("defaultModel")){
									if(modelPhotos_list.get(model_photos_index).getId() == 1){
										selectGeometry.setTexture(AssetsManager.getAssetPath(getApplicationContext(),"P509A/P509A_2.jpg"));
									}else{						
										String path = AssetsManager.getAssetPath(getApplicationContext(),"P509A/P509A.jpg");
										selectGeometry.setTexture(path);
									}
								}else{
									selectGeometry.setTexture(Const.ROOT_DIR_TEXTURE + "/"
											+ modelPhotos_list.get(model_photos_index).getSaveName() + ".jpg");
									ModelPhotosIdMap.put(selectGeometry, modelPhotos_list.get(model_photos_index).getId());
								}
							}
						}
					}
				});
			}
		});
		// Tutorial copy of the change-colour button: it cycles textures the same way, picks the
		// bundled asset by id 10, then moves the tutorial on to step 8.
		diy_furniture_changecolor_intro
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSurfaceView.queueEvent(new Runnable() {							
					@Override
					public void run() {
						if (modelPhotos_list != null) {	
							if(model_photos_index < modelPhotos_list.size()) {
								if(!modelPhotos_list.get(model_photos_index).getSaveName().equals("defaultModel")){
									if(ModelPhotosIdMap.get(selectGeometry) == modelPhotos_list.get(model_photos_index).getId()){
										model_photos_index++;
									}
									if(model_photos_index < modelPhotos_list.size()){
										selectGeometry.setTexture(Const.ROOT_DIR_TEXTURE + "/"
												+ modelPhotos_list.get(model_photos_index).getSaveName() + ".jpg");
									}else{
										model_photos_index = 0;
										selectGeometry.setTexture(Const.ROOT_DIR_TEXTURE + "/"
												+ modelPhotos_list.get(model_photos_index).getSaveName() + ".jpg");
									}
									ModelPhotosIdMap.put(selectGeometry, modelPhotos_list.get(model_photos_index).getId());
									model_photos_index++;
								}else{
									if(modelPhotos_list.get(model_photos_index).getId() == 10){
										selectGeometry.setTexture(AssetsManager.getAssetPath(getApplicationContext(),"P509A/P509A_2.jpg"));
									}else{						
										String path = AssetsManager.getAssetPath(getApplicationContext(),"P509A/P509A.jpg");
										selectGeometry.setTexture(path);
									}
									model_photos_index++;
								}
							} else {
								model_photos_index = 0;
								if(!modelPhotos_list.get(model_photos_index).getSaveName().equals("defaultModel")){
									selectGeometry.setTexture(Const.ROOT_DIR_TEXTURE + "/"
											+ modelPhotos_list.get(model_photos_index).getSaveName() + ".jpg");
									ModelPhotosIdMap.put(selectGeometry, modelPhotos_list.get(model_photos_index).getId());
								}else{						
									if(modelPhotos_list.get(model_photos_index).getId() == 10){
										selectGeometry.setTexture(AssetsManager.getAssetPath(getApplicationContext(),"P509A/P509A_2.jpg"));
									}else{						
										String path = AssetsManager.getAssetPath(getApplicationContext(),"P509A/P509A.jpg");
										selectGeometry.setTexture(path);
									}
								}
							}
						}
					}
				});
				// Step 8 replaces the step 7 image, and the tutorial animation button is shown
				// next.
				div_intro7.setImageBitmap(null);
				ViewStub viewStub = (ViewStub) mGUIView.findViewById(R.id.div_intro8_stub);
				viewStub.inflate();					
				div_intro8 = (ImageButton) mGUIView.findViewById(R.id.div_intro3_btn);
				div_intro8.setImageBitmap(ImageUtils.setdraw(DIYMainActivity.this, R.drawable.div_8));	
				diy_furniture_anim_intro.setVisibility(View.VISIBLE);
			}
		});
		// 动画
		diy_furniture_anim_intro
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tutorial copy of the animation button; after toggling playback it clears step 8
				// and turns off the other buttons, so the tutorial goes on from onAnimationEnd.
				if (selectGeometry != null) {
					if (isStartAnimation == false) {// 未播放则开始播放动画
						selectGeometry.startAnimation(animations.get(0));
						Log.d("TTTTTTTanimations.get("+0+")", animations.get(0)+"");
						diy_furniture_anim
								.setBackgroundResource(R.drawable.furniture_pause);
						isStartAnimation = true;
					} else {// 正在播放则暂停
						selectGeometry.pauseAnimation();
						isStartAnimation = false;
						diy_furniture_anim
								.setBackgroundResource(R.drawable.diy_furniture_anim);
					}
				} 
				div_intro8.setImageBitmap(null);
				diy_back_btn.setClickable(false); 
				diy_furniture_inf.setClickable(false);
				diy_furniture_delete.setClickable(false);
				diy_furniture_list.setClickable(false);
				diy_publish.setClickable(false);
			}
		});
		
	}
	/**
	 * Loads the selected geometry's stored info on a background thread, serialises it into the
	 * static json_fur, and posts 206 so the popup is built on the UI thread.
	 */
	private void getinf() {
		if(selectGeometry != null){
			new Thread(new Runnable(){
				
				private MyModel model_info;
				private Integer modelId;
	
				@Override
				public void run() {
					// A geometry without a ModelIdMap entry gives null, and then no message is
					// posted.
					modelId = ModelIdMap.get(selectGeometry);
					Log.d("TTTTTTTmodelId", modelId+"");
					if(modelId != null){
						model_info = dbModelManager.getModelByModelId(modelId.toString());
						Log.d("TTTTTTTmodel_info", model_info+"");
						// fastjson writes the MyModel bean as a JSON string, which the popup and
						// the details click read.
						json_fur = JSON.toJSONString(model_info);
						Log.d("TTTTTTTjson_fur", json_fur);
						myHandler.sendEmptyMessage(206);
					}				
				}
	
			}).start();
		}		
	
	}
	/********************************** end 详情  ************************************/
	
	protected static void deleteDesModel() {
		// Deletes the files directly inside ROOT_DIR_DES, where model zips are read from;
		// listFiles returns null when the folder is missing, and then nothing is deleted.
		File deletedir = new File(Const.ROOT_DIR_DES);
		File[] deleteFile = deletedir.listFiles();
		if(deleteFile != null){
			for (File file : deleteFile) {
				file.delete();
			}
		}
		
	}
	/**
	 * Builds the plan background from the original image at ROOT_DIR_BG/<planId>_bg.jpg plus the
	 * chosen wallpaper, floor and soft overlays in that order, draws it into a bitmap and saves
	 * it; because it starts from the original each time, a new choice replaces the earlier one of
	 * its kind instead of stacking on it.
	 */
	public void changeimg() {		
		// The dialog is expected to be set already by the grid click handlers.
		dialog.show();
		FileInputStream wallStream = null;
		Bitmap wallBitmap = null;
		Bitmap floorBitmap = null;
		Bitmap softBitmap = null;
		// Layer count: the background plus one per chosen overlay, so choosing wallpaper and soft
		// gives i = 3 with layers [background, wallpaper, soft].
		int i = 1;
		try {
			if(wall != null){
				i ++;
				FileInputStream wallStream1 = new FileInputStream(Const.ROOT_DIR + "/"
						+ picurl + "/" + wall);
				wallBitmap = BitmapFactory.decodeStream(wallStream1);
				wallStream1.close();
			}
			if(floor != null){
				i ++;
				FileInputStream floorStream = new FileInputStream(Const.ROOT_DIR + "/"
						+ picurl + "/" + floor);
				floorBitmap = BitmapFactory.decodeStream(floorStream);
				floorStream.close();
			}
			if(soft != null){
				i ++;
				FileInputStream softStream = new FileInputStream(Const.ROOT_DIR + "/"
						+ picurl + "/" + soft);
				softBitmap = BitmapFactory.decodeStream(softStream);
				softStream.close();
			}
			// Opened after the overlays, so a missing overlay file throws first and this stream
			// stays null.
			wallStream = new FileInputStream(Const.ROOT_DIR_BG + "/" + planId + "_" + "bg.jpg");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bgBitmap = BitmapFactory.decodeStream(wallStream);	
		if (wallStream != null) {
			try {
				wallStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Each overlay takes the first free slot after the ones before it in wallpaper, floor,
		// soft order, so the array has no gaps.
		Drawable[] layers = new Drawable[i];  
		layers[0] = new BitmapDrawable(bgBitmap);
		if(wall != null){
			layers[1] = new BitmapDrawable(wallBitmap);
		}
		if(floor != null){
			if(wall != null){
				layers[2] = new BitmapDrawable(floorBitmap);
			}else{
				layers[1] = new BitmapDrawable(floorBitmap);
			}			
		}
		if(soft != null){
			if(wall != null && floor != null){
				layers[3] = new BitmapDrawable(softBitmap);
			}else if((wall != null && floor == null)||(wall == null && floor != null)){
				layers[2] = new BitmapDrawable(softBitmap);
			}else{
				layers[1] = new BitmapDrawable(softBitmap);
			}			
		}
		
		// Zero insets make every layer fill the same bounds, so the overlays line up exactly with
		// the background.
		la = new LayerDrawable(layers);  
		la.setLayerInset(0, 0, 0, 0, 0);
		la.setLayerInset(1, 0, 0, 0, 0);
		if(i == 3){
			la.setLayerInset(2, 0, 0, 0, 0); 
		}
		if(i == 4){
			la.setLayerInset(3, 0, 0, 0, 0); 
		}	
		
		// The composed bitmap is written on a background thread, and message 102 then shows it.
		Bitmap result = drawableToBitmap(la);
		saveMyBitmap(result);
	}
	
	/**
	 * Draws into a fixed 1000 × 750 bitmap, using ARGB_8888 unless the drawable reports itself
	 * opaque, in which case RGB_565 is used.
	 */
	private static Bitmap drawableToBitmap(Drawable drawable) {

		int width = 1000;
		int height = 750;
		Bitmap bitmap = Bitmap
				.createBitmap(
						width,
						height,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100 over ROOT_DIR/<picurl>/bg.jpg on a new thread,
	 * then posts 102, which loads that same file as the background.
	 */
	public void saveMyBitmap(final Bitmap mBitmap) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// The picurl folder and the file are created if missing; errors while creating
				// them are ignored and the write below is attempted anyway.
				File f = new File(Const.ROOT_DIR + "/"
						+ picurl);
				if (!f.exists()) {
					try {
						f.mkdir();				
					} catch (Exception e) {
					}
				}					
				File f1 = new File(Const.ROOT_DIR + "/"
						+ picurl +"/bg.jpg");				
				try {
					f1.createNewFile();
				} catch (IOException e) {
				}
				FileOutputStream fOut = null;
				try {
					fOut = new FileOutputStream(f1);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				try {
					fOut.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				myHandler.sendEmptyMessage(102);		
			}
		}).start();
		
	}
	/**
	 * Queued on the render thread; a geometry with a key in map gets back the scale-free pose
	 * saved in list_models, with its translation and rotation strings trimmed and parsed as
	 * floats.
	 */
	private void resetModel(final IGeometry geometry) {
		mSurfaceView.queueEvent(new Runnable() {

			@Override
			public void run() {
				codeNum = map.get(geometry);
				// No key means the model was added during the session, has no saved pose, and is
				// left where it is.
				if (codeNum == null) {
					return;
				}
				model = list_models.get(codeNum);								
				translation = new Vector3d(Float.valueOf(model.getTranslationX().trim()), Float.valueOf(model.getTranslationY().trim()), Float.valueOf(model.getTranslationZ().trim()));
				Log.d("TTTTTTTTTTTtranslation", translation+"");
				geometry.setTranslation(translation);
				geometry.setRotation(new Rotation(Float.valueOf(model.getRotationX().trim()), Float.valueOf(model.getRotationY().trim()), Float.valueOf(model.getRotationZ().trim())));
				Log.d("TTTTTTTTTTTRotation", "{"+Float.valueOf(model.getRotationX().trim())+","+Float.valueOf(model.getRotationY().trim())+","+Float.valueOf(model.getRotationZ().trim())+"}");
			}
		});
	}
	// ModelGUID--ModelID
	Map<IGeometry, Integer> ModelIdMap;
	// ModelGUID--ModelPhotosID
	Map<IGeometry, Integer> ModelPhotosIdMap;
	/**
	 * Geometry to list_models key; only geometries restored from the plan, or put in their place,
	 * have entries, so reset and in-place replacement work only on them.
	 */
	Map<IGeometry, String> map;
	/**
	 * Info JSON of models added in DIY mode; onGeometryTouched and removeModel reach it by the
	 * geometry's index in geomtryList.
	 */
	private ArrayList<String> furinfList;
	private ArrayList<String> modelpathList;
	/**
	 * The geometry that the buttons act on: set on touch and on load, and set to null when it is
	 * removed or all models are cleared.
	 */
	private IGeometry selectGeometry;
	private GestureHandlerAndroid mGestureHandler;
	private int mGestureMask;
	/**
	 * All geometries currently loaded; publish, reset and the clear paths iterate over it.
	 */
	private ArrayList<IGeometry> geomtryList; // 已加载模型容器
	/**
	 * Reused list of Model snapshots that publish rebuilds on each press before sending it to the
	 * save screen.
	 */
	ArrayList<Model> models; //发布参数
	/**
	 * Pose of the plan model being replaced, saved by the list button and applied by the
	 * four-argument loadModel.
	 */
	private float reloadTranslationX;
	private float reloadTranslationY;
	private float reloadTranslationZ;
	private float reloadRotationX;
	private float reloadRotationY;
	private float reloadRotationZ;
	/**
	 * Scratch values for the selected model's position in onTouch.
	 */
	private float x0;
	private float y0;
	private float z0;
	/**
	 * Created in initData and used for every delayed or cross-thread UI step in this class.
	 */
	private handler myHandler;


	/**
	 * Selects the touched geometry and shows or hides its action buttons; a tap (isMoved at most
	 * 9) may toggle them, while the end of a drag always shows them.
	 */
	@Override
	protected void onGeometryTouched(final IGeometry geometry) {

		if (geometry != null) {
			// In DIY mode, touching a different model loads its info JSON from furinfList at the
			// same index it has in geomtryList.
			if(json_plan == null){
				if(selectGeometry != geometry){
					for(int i =0;i<geomtryList.size();i++){
						if(geometry.equals(geomtryList.get(i))){
							json_fur = furinfList.get(i);		
						}
					}
				}		
			}
			
			selectGeometry = geometry;		
			if (isMoved <= 9) {
				animations = geometry.getAnimationNames();
				if (plan != null && planfrom == 0) {
					// In plan mode with planfrom 0, tapping the model whose buttons are already
					// showing (or the first touch) hides them; any other tap places them at the
					// model.
					if(diy_furniture_inf.getVisibility() == View.VISIBLE && (lastGeometry == null || lastGeometry.equals(geometry))){
						diy_furniture_inf.setVisibility(View.GONE);
						diy_furniture_list.setVisibility(View.GONE);
						diy_furniture_anim.setVisibility(View.GONE);
						diy_furniture_changecolor.setVisibility(View.GONE);
						isVisible = false;
					}else{
						v3d = selectGeometry.getTranslation();
						v2d = velroraSDK.getViewportCoordinatesFrom3DPosition(1,
								v3d);
						// The arrow sits at the model's screen x, and its y is y −
						// y²/(2.8·height), which moves it further up the lower the model is; with
						// height 1000 and y 700 that is 700 − 175 = 525.
						diy_furniture_inf.setX(v2d.getX());
						// 箭头位置
						diy_furniture_inf.setY(v2d.getY()
								- v2d.getY()
								/ ((float) (height * 2.8) / v2d.getY()));
						diy_furniture_inf.setVisibility(View.VISIBLE);
						diy_furniture_list.setVisibility(View.VISIBLE);
						isVisible = true;
						if (animations != null && animations.size() > 0) {
							diy_furniture_anim.setVisibility(View.VISIBLE);
						}
						// Fetched on every touch, so the change-colour button shows only for
						// models that have textures in the database.
						modelPhotos_list = dbModelManager.getModelPhotosByModelID(ModelIdMap.get(geometry));						
						if(modelPhotos_list != null && modelPhotos_list.size() > 0){
							diy_furniture_changecolor.setVisibility(View.VISIBLE);
						}
						else{
							diy_furniture_changecolor.setVisibility(View.GONE);
						}
					}
				} else if (diy_furniture_inf.getVisibility() != View.VISIBLE) {
					
					// Other modes show the arrow and the delete button when the arrow is hidden.
					v3d = selectGeometry.getTranslation();
					v2d = velroraSDK.getViewportCoordinatesFrom3DPosition(1,
							v3d);
					diy_furniture_inf.setX(v2d.getX());
					// 箭头位置
					diy_furniture_inf.setY(v2d.getY()
							- v2d.getY()
							/ ((float) (height * 2.8) / v2d.getY()));
					diy_furniture_inf.setVisibility(View.VISIBLE);
					isVisible = true;
					diy_furniture_delete.setVisibility(View.VISIBLE);
					if (animations != null && animations.size() > 0) {
						diy_furniture_anim.setVisibility(View.VISIBLE);
					}
					modelPhotos_list = dbModelManager.getModelPhotosByModelID(ModelIdMap.get(geometry));						
					if(modelPhotos_list != null && modelPhotos_list.size() > 0){
						diy_furniture_changecolor.setVisibility(View.VISIBLE);
					}
					else{
						diy_furniture_changecolor.setVisibility(View.GONE);
					}
					
				}else if(Const.IS_FIRST != 0){
					// With the tutorial done, a tap while the arrow is visible hides all of the
					// model's buttons.
					diy_furniture_inf.setVisibility(View.GONE);
					diy_furniture_anim.setVisibility(View.GONE);
					diy_furniture_delete.setVisibility(View.GONE);
					diy_furniture_changecolor.setVisibility(View.GONE);
					isVisible = false;
				}
			} else {
				// After a drag the buttons are placed at the model's new position and shown,
				// without toggling.
				animations = geometry.getAnimationNames();
				v3d = selectGeometry.getTranslation();
				v2d = velroraSDK
						.getViewportCoordinatesFrom3DPosition(1, v3d);
				diy_furniture_inf.setX(v2d.getX());
				// 箭头位置
				diy_furniture_inf.setY(v2d.getY()
						- v2d.getY()
						/ ((float) (height * 2.8) / v2d.getY()));
				diy_furniture_inf.setVisibility(View.VISIBLE);
				modelPhotos_list = dbModelManager.getModelPhotosByModelID(ModelIdMap.get(geometry));						
				if(modelPhotos_list != null && modelPhotos_list.size() > 0){
					diy_furniture_changecolor.setVisibility(View.VISIBLE);
				}
				else{
					diy_furniture_changecolor.setVisibility(View.GONE);
				}
				if (plan != null && planfrom == 0) {
					diy_furniture_list.setVisibility(View.VISIBLE);
					if (animations != null && animations.size() > 0) {
						diy_furniture_anim.setVisibility(View.VISIBLE);
					}
				} else {
					diy_furniture_delete.setVisibility(View.VISIBLE);
					if (animations != null && animations.size() > 0) {
						diy_furniture_anim.setVisibility(View.VISIBLE);
					}
				}
				isVisible = true;
			}
			// Remembered so the next tap can tell whether it hit the same model.
			lastGeometry = geometry;
			// Tutorial step 7 starts the first time the delete button is visible after a touch.
			if(diy_furniture_delete.getVisibility() == View.VISIBLE && Const.IS_FIRST == 0 && isfirstflag == 0){
				isfirstflag = 1;
				div_intro6.setImageBitmap(null);
				ViewStub viewStub = (ViewStub) mGUIView.findViewById(R.id.div_intro7_stub);
				viewStub.inflate();					
				div_intro7 = (ImageButton) mGUIView.findViewById(R.id.div_intro2_btn);
				div_intro7.setImageBitmap(ImageUtils.setdraw(DIYMainActivity.this, R.drawable.div_7));	
				diy_furniture_changecolor_intro.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// 仅在DIY模式下再对焦一次
		if (!isAutoFoucused && json_plan == null) {
			// Asks for one more focus only in DIY mode and only once; the flag is never set back.
			camera.autoFocus(this);
			isAutoFoucused = true;
		}
	}


	/**
	 * DIY mode sets camera parameters, floor tracking and the environment map; plan mode sets
	 * dummy tracking, restores the saved coordinate offset and background, and then loads every
	 * saved model and its thumbnail.
	 */
	@Override
	protected void loadContents() {
		if(json_plan == null){
			// Load required camera parameters depending on used tracking config
			String cFile = AssetsManager.getAssetPath(getApplicationContext(),"camera.xml");
			velroraSDK.setCameraParameters(cFile);
			velroraSDK.setTrackingConfiguration("ORIENTATION_FLOOR");
			// load required environment map depending on tracking config			
			String path = AssetsManager.getAssetPath(getApplicationContext(),"env_map.zip");
			if( path != null )
			{
				velroraSDK.loadEnvironmentMap(path);
			}
			if(dialog != null){
				dialog.dismiss();
			}
		}else{
			// With DUMMY tracking, placement depends on the offset set below rather than on live
			// tracking.
			velroraSDK.setTrackingConfiguration("DUMMY");
			String env_map_path = AssetsManager.getAssetPath(getApplicationContext(),"env_map.zip");
			if( env_map_path != null ) {
				velroraSDK.loadEnvironmentMap(env_map_path);
			}

			try {
				
				tvTranslationX = json_plan.getString("translationX");
				tvTranslationY = json_plan.getString("translationY");
				tvTranslationZ = json_plan.getString("translationZ");
				tvRotationX = json_plan.getString("rotationX");
				tvRotationY = json_plan.getString("rotationY");
				tvRotationZ = json_plan.getString("rotationZ");
				TrackingValues tv = new TrackingValues();
				// Translation and rotation are applied only when all three parts of each are
				// present and not blank; otherwise the defaults of a new TrackingValues stay.
				if(tvTranslationX != null && !tvTranslationX.trim().equals("") && tvTranslationY != null && !tvTranslationY.trim().equals("") && tvTranslationZ != null && !tvTranslationZ.trim().equals("") ){
					tv.setTranslation(new Vector3d(Float.valueOf(tvTranslationX).floatValue(),Float.valueOf(tvTranslationY).floatValue(),Float.valueOf(tvTranslationZ).floatValue()));
				}
				if(tvRotationX != null && !tvRotationX.trim().equals("") && tvRotationY != null && !tvRotationY.trim().equals("") && tvRotationZ != null && !tvRotationZ.trim().equals("") ){
					tv.setRotation(new Rotation(Float.valueOf(tvRotationX).floatValue(),Float.valueOf(tvRotationY).floatValue(),Float.valueOf(tvRotationZ).floatValue()));
				}
					
				// Offsets coordinate system 1 by the saved pose, so models loaded at their saved
				// coordinates appear where they were when published.
				velroraSDK.setCosOffset(1, tv);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						diy_publish.setVisibility(View.VISIBLE);
						if(planfrom == 0){
							diy_furniture_list.setVisibility(View.GONE);				
							diy_furniture_reset.setVisibility(View.VISIBLE);
						}else{
							diy_furniture_reset.setVisibility(View.GONE);
							diy_furniture_floor.setVisibility(View.GONE);
							diy_furniture_wallpaper.setVisibility(View.GONE);
							diy_furniture_list.setVisibility(View.VISIBLE);
						}
						Log.i("aaaaaaaaaaaaatttrr", planId+"");
						// The saved background is both shown and requested as the camera image,
						// and imagepath keeps it for the publish screenshot.
						velroraSDK.setImage(Const.ROOT_DIR_BG + "/" + planId + "_" + "bg.jpg");
						velroraSDK.requestCameraImage(Const.ROOT_DIR_BG + "/" + planId + "_" + "bg.jpg");
						imagepath = Const.ROOT_DIR_BG + "/" + planId
								+ "_" + "bg.jpg";
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(list_models != null){
				Iterator<Map.Entry<String, UsedModel>> iter = list_models.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, UsedModel> entry = iter.next();
					model = entry.getValue();
					codeNum = entry.getKey();
					// Each model is read from ROOT_DIR_DES/<modelID>_0.zip, for example modelID 12
					// gives "12_0.zip"; deleteDesModel later empties that folder.
					final String path = Const.ROOT_DIR_DES + "/" + model.getModelID() + "_" + 0 + ".zip";
					loadModel(path, model, codeNum);
					// Thumbnails and info are fetched on their own threads, so models can show
					// before their database entries are complete.
					loadModelThumb(model.getId(),model.getModelID(),model.getCategory(),model.getCategoryID());
				}
				// The loop only ends when hasNext is false, so this block always runs after it and
				// removes the loading overlay.
				if(!iter.hasNext()){
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(diy_left_guild_img.getBackground() != null){
								diy_left_guild_img.setBackgroundResource(0);
								diy_left_guild_img.setVisibility(View.GONE);
								diy_right_guild_img.setBackgroundResource(0);
								diy_right_guild_img.setVisibility(View.GONE);
								text_guild.setText("");
								text_hint.setText("");
								text_guild.setVisibility(View.GONE);
								text_hint.setVisibility(View.GONE);
								inf_relativeLayout.setBackgroundResource(0);
								diy_left_guild_text.setVisibility(View.GONE);
								diy_right_guild_text.setVisibility(View.GONE);
								diy_back_btn.setVisibility(View.VISIBLE);
								diy_furniture_reset.setVisibility(View.VISIBLE);
								diy_publish.setVisibility(View.VISIBLE);
								
							}							
						}
					});
				}
			}else{
				// A plan without models removes the overlay the same way and also makes the dim
				// layer stop taking clicks.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(diy_left_guild_img.getBackground() != null){
							diy_left_guild_img.setBackgroundResource(0);
							diy_left_guild_img.setVisibility(View.GONE);
							diy_right_guild_img.setBackgroundResource(0);
							diy_right_guild_img.setVisibility(View.GONE);
							text_guild.setText("");
							text_hint.setText("");
							text_guild.setVisibility(View.GONE);
							text_hint.setVisibility(View.GONE);
							inf_relativeLayout.setBackgroundResource(0);
							inf_relativeLayout.setClickable(false);
							diy_left_guild_text.setVisibility(View.GONE);
							diy_right_guild_text.setVisibility(View.GONE);
							diy_back_btn.setVisibility(View.VISIBLE);
							diy_furniture_reset.setVisibility(View.VISIBLE);
							diy_publish.setVisibility(View.VISIBLE);
							
						}
					}
				});
			}
		}
	}
	
	/**
	 * Makes sure a model has a database entry and a thumbnail: when either is missing, it asks the
	 * server for details, fills a MyModel from the first furniture entry, and downloads the
	 * thumbnail before storing the entry.
	 */
	private synchronized void loadModelThumb(final int id, final int modelID, final String category, final int categoryID){
		new Thread(new Runnable() {	
			private JSONObject json_model_data;
			private JSONObject json_model;
			private JSONObject json_model_fur_arr0;
			private MyModel myModel;
			private MyModel model = null;
			private JSONArray json_model_fur_arr;
			private String json_model_fur;
			private String json_model_name;
			private String modelThumb;
			private DownloadCallBack callback;
			private String path;
			private org.xutils.common.Callback.Cancelable cancelable;
			private File thumb_file;
			private RequestParams params;
			@Override
			public void run() {
				
				
				{
					try {																	
						myModel = new MyModel();
						model = null;
						model = dbModelManager.getModelById(id);
						Log.d("TTTTTTTTTT"+ modelID, !new File(Const.ROOT_DIR_THUMB + "/" + modelID + "_" + "thumb.jpg").exists()+"");
						// A missing database row or a missing thumbnail file both start a fetch;
						// with both present nothing is done.
						if(model == null || !new File(Const.ROOT_DIR_THUMB + "/" + modelID + "_" + "thumb.jpg").exists()){
							
							json_model = userFunctions.GetMoreModeltInfo(String.valueOf(modelID));
							Log.d("TTTTTTTTTTjson_model"+ modelID, json_model+"");
							// Only a response with success equal to 1 fills the fields; otherwise
							// myModel keeps a null thumb and nothing is saved.
							if(json_model != null && json_model.getInt("success") == 1)
							{
								json_model_data = json_model.getJSONObject("data");
								json_model_fur_arr = json_model_data.getJSONArray("furniture");
								
								if(json_model_fur_arr != null ){
									json_model_fur_arr0 = json_model_fur_arr.getJSONObject(0);
									json_model_fur = json_model_fur_arr0.getString("goodsUrl");
									json_model_name = json_model_fur_arr0.getString("name");
									myModel.setGoodsUrl(json_model_fur);
									myModel.setName(json_model_name);
									myModel.setCategory(category);
									myModel.setCategoryID(categoryID);
									myModel.setModelID(modelID);
									myModel.setPrice(Float.parseFloat(json_model_fur_arr0.getString("price")));										
									// The recorded save path is ROOT_DIR/<modelID>_0.zip, a
									// different folder from where loadContents reads the zip.
									path = Const.ROOT_DIR + "/" + modelID + "_" + 0 + ".zip";
									myModel.setModelSavepath(path);
									myModel.setId(json_model_fur_arr0.getInt("id"));
									myModel.setScale(json_model_fur_arr0.getString("scale"));
									myModel.setHeight(Float.parseFloat(json_model_fur_arr0.getString("height")));
									myModel.setWidth(Float.parseFloat(json_model_fur_arr0.getString("width")));
									myModel.setLength(Float.parseFloat(json_model_fur_arr0.getString("length")));
									myModel.setBrand(json_model_fur_arr0.getString("brand"));
									myModel.setThumb(json_model_fur_arr0.getString("thumb"));
									myModel.setGoodsUrl(json_model_fur_arr0.getString("goodsUrl"));		
								}
							}
							// Nothing is saved unless a thumb URL was filled in above.
							if (myModel.getThumb() != null) {
								
								modelThumb = myModel.getThumb();		
								
								// ROOT_DIR and ROOT_DIR_THUMB are created with mkdirs before the
								// thumbnail file.
								String thumb_path = Const.ROOT_DIR;
								thumb_file = new File(thumb_path);
								if(!thumb_file.exists()){
									thumb_file.mkdirs(); // create your folder here
								}
								thumb_path = Const.ROOT_DIR_THUMB;
								thumb_file = new File(thumb_path);
								if(!thumb_file.exists()){
									thumb_file.mkdirs(); // create your folder here
								}					
								thumb_path = Const.ROOT_DIR_THUMB + "/" + modelID + "_" + "thumb.jpg";
								thumb_file = new File(thumb_path);	
								// A new empty file is created and then downloaded into; when the
								// file already exists, only the database entry is added, pointing
								// at it.
								if (!thumb_file.exists()) {
									try {
										thumb_file.createNewFile();
									} catch (IOException e) {

										e.printStackTrace();
									}
									// Spaces in the URL are encoded as %20 before the request.
									modelThumb = modelThumb.replaceAll(" ", "%20");
									params = new RequestParams(modelThumb);
									params.setAutoResume(true);
									params.setSaveFilePath(thumb_path);
									// Auto-resume, a fixed save path and the shared three-thread
									// executor control how xUtils runs the download.
									params.setExecutor(executor);
									params.setCancelFast(true);
									callback = new DownloadCallBack() {		
										private int progress;
										private boolean retried;

										@Override
										public void onWaiting() {									
										}

										@Override
										public void onStarted() {
										}

										@Override
										public void onLoading(long total, long current,
												boolean isDownloading) {
											// Progress is 0 when the total is unknown (0), 100
											// when complete, and otherwise current/total × 100 cut
											// to an int, so 250 of 1000 bytes gives 25.
											if (total == current || total == 0) {
												if (total == 0) {
													progress = 0;
												} else if (total == current) {
													progress = 100;
												}
											} else {
												progress = (int) ((float) current / total * 100);
											}
											Log.d("TTTTTTTTModelthumbProgress", progress+"");
										}

										@Override
										public void onSuccess(File file) {										
											// The database entry is added only after the thumbnail
											// file is fully downloaded.
											myModel.setSavePath(file.getAbsolutePath());
											Log.d("TTTTTTTTTTmyModel", String.valueOf(myModel));
											dbModelManager.AddModel(myModel);
										}

										@Override
										public void onError(Throwable ex,
												boolean isOnCallback) {
											Log.d("TTTTTTTTTmodelThumbThrowable", ex + "");
											// One retry per download, using the same params and
											// callback; a second failure is only logged.
											if (!retried) {
												retried = true;
												cancelable = x.http().get(params, callback);
											}
										}

										@Override
										public void onCancelled(org.xutils.common.Callback.CancelledException cex) {									
										}

										@Override
										public void onFinished() {									
										}
									};
									cancelable = x.http().get(params, callback);
								} else {
									// The thumbnail was already on disk, so only the database
									// entry is added.
									myModel.setSavePath(thumb_file.getAbsolutePath());						
									dbModelManager.AddModel(myModel);
								}
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		
	}

	/**
	 * Removes the selected geometry from the scene and from every collection on the render thread,
	 * then hides its buttons and the info popup at once on the calling thread.
	 */
	public void removeModel() {
		mSurfaceView.queueEvent(new Runnable() {

			@Override
			public void run() {
				if (selectGeometry != null) {
					// The index-based lists are trimmed before geomtryList.remove, while the index
					// still matches; the size checks cover geometries that never had an info
					// entry.
					for (int i = 0; i < geomtryList.size(); i++) {
						if (geomtryList.get(i).equals(selectGeometry)) {
							if (i < furinfList.size())
								furinfList.remove(i);
							if (i < modelpathList.size())
								modelpathList.remove(i);
						}
					}
					// The gesture handler drops the object before the native geometry is deleted,
					// and selectGeometry is set to null so no button acts on the deleted object.
					velroraSDK.unloadGeometry(selectGeometry);
					mGestureHandler.removeObject(selectGeometry);
					geomtryList.remove(selectGeometry);
					ModelIdMap.remove(selectGeometry);
					ModelPhotosIdMap.remove(selectGeometry);					
					map.remove(selectGeometry);
					selectGeometry.delete();
					selectGeometry = null;
				}

			}
		});

		// Buttons are hidden before the queued removal has run.
		if (infwindow != null)
			infwindow.dismiss();
		if (diy_furniture_inf != null){			
			diy_furniture_inf.setVisibility(View.GONE);
			diy_furniture_delete.setVisibility(View.GONE);
		}			
		if (diy_furniture_changecolor != null)
			diy_furniture_changecolor.setVisibility(View.GONE);
		if (diy_furniture_changecolor_intro != null)
			diy_furniture_changecolor_intro.setVisibility(View.GONE);
		
		if (diy_furniture_anim != null){			
			diy_furniture_anim.setVisibility(View.GONE);
		}
		if (diy_furniture_anim_intro != null){			
			diy_furniture_anim_intro.setVisibility(View.GONE);
		}
	}	

	/**
	 * Restores a saved plan model: creates the geometry, applies its saved scale, translation,
	 * rotation and texture, and registers it in every collection under its code.
	 */
	void loadModel(final String path, final UsedModel model, final String codeNum) {
		if (path != null) {
			try {
				g = velroraSDK.createGeometry(path);
				if (g != null) {

					g.setScale(Float.parseFloat(model.getScale().trim()));
					// Each geometry gets the next gesture id, which keeps ids distinct.
					mGestureHandler.addObject(g, gestureID++);
					map.put(g,codeNum);
					ModelIdMap.put(g, model.getModelID());
					geomtryList.add(g);
					selectGeometry = g;
					translation = new Vector3d(Float.parseFloat(model.getTranslationX().trim()), Float.parseFloat(model.getTranslationY().trim()), Float.parseFloat(model.getTranslationZ().trim()));
					g.setTranslation(translation);
					selectGeometry = g;
					g.setRotation(new Rotation(Float.parseFloat(model.getRotationX().trim()), Float.parseFloat(model.getRotationY().trim()), Float.parseFloat(model.getRotationZ().trim())));
					// A texture id of 0 keeps the texture the model file comes with; any other id
					// loads ROOT_DIR_TEXTURE/<saveName>.jpg.
					if(model.getCurrentModelPhotoID() != 0){
						modelPhotos = dbModelManager.getModelPhotosByModelIDAndID(model.getModelID(),model.getCurrentModelPhotoID());
						g.setTexture(Const.ROOT_DIR_TEXTURE + "/" + modelPhotos.getSaveName() + ".jpg");
					}
					Log.d("TTTmodel.getCurrentModelPhotoID()", model.getCurrentModelPhotoID()+"");	
					// The saved texture id is stored even when it is 0, so texture cycling can
					// compare against it later.
					ModelPhotosIdMap.put(g, model.getCurrentModelPhotoID());
					modelpathList.add(path);
				}				
			} catch (Exception e) {
				e.printStackTrace(); 
			}
		}
	}
	/**
	 * Puts a newly chosen model in place of a plan model, with the pose saved by the list button
	 * and the texture id set to 0; it does nothing unless isReload is true.
	 */
	void loadModel(final String path, final UsedModel model, final String codeNum,final boolean isReload) {
		if (path != null && isReload) {
			try {
				g = velroraSDK.createGeometry(path);
				if (g != null) {
					g.setScale(Float.parseFloat(model.getScale().trim()));				
					mGestureHandler.addObject(g, gestureID++);
					map.put(g,codeNum);
					ModelIdMap.put(g, model.getModelID());
					// Stores 0 for the texture, so the first change-colour press applies the first
					// entry of the list.
					ModelPhotosIdMap.put(g, 0);
					geomtryList.add(g);
					selectGeometry = g;
					translation = new Vector3d(reloadTranslationX, reloadTranslationY, reloadTranslationZ);
					g.setTranslation(translation);
					g.setRotation(new Rotation(reloadRotationX, reloadRotationY, reloadRotationZ));
					modelpathList.add(path);
					// The new model's texture list replaces modelPhotos_list, and the
					// change-colour button's visibility is updated on the UI thread to match.
					modelPhotos_list = dbModelManager.getModelPhotosByModelID(model.getModelID());		
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(modelPhotos_list != null && modelPhotos_list.size() > 0){
								diy_furniture_changecolor.setVisibility(View.VISIBLE);
							}
							else{
								diy_furniture_changecolor.setVisibility(View.GONE);
							}
						}
					});
				}				
			} catch (Exception e) {
				e.printStackTrace(); 
			}
		}
	}
	
	/**
	 * Loads a model chosen in the chooser on the render thread: a plain add, an in-place
	 * replacement of a plan model (planfrom 0), or an add for other plans; then it waits two
	 * seconds, closes the progress dialog and empties the model zip folder.
	 */
	void loadModel(final String path) {

		mSurfaceView.queueEvent(new Runnable() {
			private String scale;

			@Override
			public void run() {
				try {
					// With no replacement pending, the model is added at the centre of the screen.
					if(codeNum_reload == null){
						if (path != null) {
							g = velroraSDK.createGeometry(path);
							if (g != null) {
								scale = dbModelManager.geModelScaleByModelId(ModelID);
								// A stored scale is multiplied by 0.105 × 6.198 = 0.65079, so "10"
								// gives about 6.508; a missing or blank scale uses 7.288848.
								if(scale != null && !scale.trim().equals("")){
									g.setScale((float)(Float.parseFloat(scale.trim())*0.105f * 6.198));
								}else{
									g.setScale(7.288848f);
								}
								
								mGestureHandler.addObject(g, gestureID++);
								ModelIdMap.put(g, ModelID);
								ModelPhotosIdMap.put(g, 0);
								geomtryList.add(g);
								// mMidPoint is the surface centre, so the model appears under the
								// middle of the screen.
								translation = velroraSDK.get3DPositionFromViewportCoordinates(1, mMidPoint);
								g.setTranslation(translation);
								// New models start rotated −π/2 about z.
								g.setRotation(new Rotation(0, 0, (float) -Math.PI / 2));
								ModelPath = null;
							}
							
							// The info JSON and path are added only when json_fur is not empty, so
							// furinfList can have fewer entries than geomtryList.
							if (!json_fur.equals("") && !json_fur.equals("")) {					
								furinfList.add(json_fur);
								modelpathList.add(path);						
							}
						}
					}else{
						// planfrom 0 replaces: the selected plan model is removed everywhere
						// except map, and the new model is loaded under the same code with the
						// saved pose.
						if(planfrom == 0){
							ModelIdMap.remove(selectGeometry);
							ModelPhotosIdMap.remove(selectGeometry);
							geomtryList.remove(selectGeometry);
							mGestureHandler.removeObject(selectGeometry);
							velroraSDK.unloadGeometry(selectGeometry);
							selectGeometry.delete();
							
							// The new ModelID is written into the shared UsedModel, so a later
							// reset or publish uses the replacement's id.
							model = list_models.get(codeNum_reload);	
							model.setModelID(ModelID);
							loadModel(path, model, codeNum_reload, true);
							ModelPath = null;
							
						}else{
							// Other plans add the chosen model at the centre with the fixed
							// default scale, and it becomes the selected geometry.
							if (path != null) {
								g = velroraSDK.createGeometry(path);
								if (g != null) {
									g.setScale(7.288848f);								
									selectGeometry = g;
									mGestureHandler.addObject(g, gestureID++);
									ModelIdMap.put(g, ModelID);
									ModelPhotosIdMap.put(g, 0);
									geomtryList.add(g);
									translation = velroraSDK.get3DPositionFromViewportCoordinates(1, mMidPoint);
									g.setTranslation(translation);
									g.setRotation(new Rotation(0, 0, (float) -Math.PI / 2));
									ModelPath = null;
								}
								
								if (!json_fur.equals("")) {					
									furinfList.add(json_fur);
									modelpathList.add(path);						
								}
							}
						}					
					}					
					
					// Pauses the render thread for two seconds before the dialog opened by message
					// 900 is closed.
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
					}
					dialog.dismiss();
					
					// Model zips are deleted 100 ms later on the UI thread, after createGeometry
					// has read them.
					myHandler.postDelayed(new Runnable() {							
						@Override
						public void run() {
							deleteDesModel();							
						}
					}, 100);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Passes touches to the gesture handler, tracks whether the touch is a drag, keeps the info
	 * arrow in step, and keeps the selected DIY model's screen position inside the edge margins.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {


		// Touches reach the gesture handler only when it holds at least one object.
		if(mGestureHandler.getAllObjects() != null && mGestureHandler.getAllObjects().size()>0){
			mGestureHandler.onTouch(v, event);
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			isMoved = 0;
		}
		// Runs only after a drag; if the arrow is flagged visible it is hidden, and otherwise it
		// is placed at the model and shown.
		if(selectGeometry != null && isMoved > 9){
			if (isVisible) {
				diy_furniture_inf.setVisibility(View.INVISIBLE);
			} else {
				v3d = selectGeometry.getTranslation();
				v2d = velroraSDK.getViewportCoordinatesFrom3DPosition(1,
						v3d);
				diy_furniture_inf.setX(v2d.getX());
				// 箭头位置
				diy_furniture_inf.setY(v2d.getY()
						- v2d.getY()
						/ ((float) (height * 2.8) / v2d.getY()));
				diy_furniture_inf.setVisibility(View.VISIBLE);
				isVisible = true;
				if (plan != null && planfrom == 0) {
					diy_furniture_list.setVisibility(View.VISIBLE);
					if (animations != null && animations.size() > 0) {
						diy_furniture_anim.setVisibility(View.VISIBLE);
					}
				} else {
					diy_furniture_delete.setVisibility(View.VISIBLE);
					if (animations != null && animations.size() > 0) {
						diy_furniture_anim.setVisibility(View.VISIBLE);
					}
					
				}				
			}
		}
		
		// See isMoved: each move adds 3 until the value passes 20.
		if(event.getAction() == MotionEvent.ACTION_MOVE && isMoved < 20){
			isMoved += 3;
			}
			
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE: 
			break;
		case MotionEvent.ACTION_CANCEL:
			
			break;
		case MotionEvent.ACTION_UP: 
			break;
				
		}	
		// 防止模型被拖出屏幕边界
		if(selectGeometry != null && json_plan == null){
		// Bounds apply only in DIY mode: 100 px from the left, right and bottom edges and one
		// sixth of the height from the top, so with height 1200 the allowed y range is 200 to
		// 1100.
		x0 = selectGeometry.getTranslation().getX();
		y0 = selectGeometry.getTranslation().getY();
		z0 = selectGeometry.getTranslation().getZ();
		Vector2d viewportPos = velroraSDK.getViewportCoordinatesFrom3DPosition (1, new Vector3d(x0, y0, z0));
		
		// When the last accepted position is past an edge and the model keeps moving outward, it
		// is moved back to the 3D point at the edge line; otherwise the new position is accepted.
		// Only the first edge that matches, in order left, top, bottom, right, is handled on each
		// event.
		if(x1 < 100){
			if((viewportPos.getX() - x1) <= 0 ){
				selectGeometry.setTranslation(velroraSDK.get3DPositionFromViewportCoordinates(1, new Vector2d(100, viewportPos.getY())));
			}else{
				x1 = viewportPos.getX();
				y1 = viewportPos.getY();
			}
			
		}else if(y1 < height*1/6){
			if((viewportPos.getY() - y1) <= 0 ){
				selectGeometry.setTranslation(velroraSDK.get3DPositionFromViewportCoordinates(1, new Vector2d(viewportPos.getX(), height*1/6)));
			}else{
				x1 = viewportPos.getX();
				y1 = viewportPos.getY();
			}			
		}else if(y1 > height - 100 ){
			if((viewportPos.getY() - y1) >= 0 ){
				selectGeometry.setTranslation(velroraSDK.get3DPositionFromViewportCoordinates(1, new Vector2d(viewportPos.getX(), height - 100)));
			}else{
				x1 = viewportPos.getX();
				y1 = viewportPos.getY();
			}	
		}else if(x1 > width - 100){
			if((viewportPos.getX() - x1) >= 0 ){
				selectGeometry.setTranslation(velroraSDK.get3DPositionFromViewportCoordinates(1, new Vector2d(width - 100, viewportPos.getY())));
			}else{
				x1 = viewportPos.getX();
				y1 = viewportPos.getY();
			}	
		}else{
			// Inside all bounds, the current position becomes the last accepted one.
			x1 = viewportPos.getX();
			y1 = viewportPos.getY();
		}
		}		
		 	
		// The base class also receives every touch.
		return super.onTouch(v, event);
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
		super.onSurfaceChanged(width, height);
		// Saves the surface centre for placing new models, and the size for the arrow and the drag
		// bounds.
		mMidPoint.setX(width / 2.0f);
		mMidPoint.setY(height / 2.0f);
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onResume() {
		// A model picked in the chooser is loaded through message 900 when the screen comes back.
		if (ModelPath != null)
			myHandler.sendEmptyMessage(900);
		// The button layout is restored according to how the screen was left, before the base
		// resume runs.
		switch (intentFlag) {
		case 1:
			diy_publish.setVisibility(View.INVISIBLE);
			diy_furniture_list
					.setVisibility(View.INVISIBLE);
			DIY_Bottom.setVisibility(View.GONE);
			diy_btn_camera.setVisibility(View.VISIBLE);
			diy_back_btn
					.setVisibility(View.VISIBLE);
			break;
		case 2:
			if(json_plan == null){
				diy_back_btn
						.setVisibility(View.VISIBLE);	
				DIY_Bottom.setVisibility(View.GONE);
				diy_btn_camera.setVisibility(View.INVISIBLE);
				diy_publish.setVisibility(View.VISIBLE);
				diy_furniture_list.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		
		super.onResume();
		MobclickAgent.onPageStart("DIYMainActivity"); 
		MobclickAgent.onResume(this);
		// Tutorial step 6 after returning from the chooser. Runs only when step 4 has been
		// inflated and step 6 has not.
		if(showflag == 1 && Const.IS_FIRST == 0 && div_intro4 != null && mGUIView.findViewById(R.id.div_intro6_stub) != null){
			// Tutorial step 6 replaces step 4, hides step 2, and turns off back, publish and the
			// list button so the user goes on by touching a model.
			div_intro4.setImageBitmap(null);
			div_intro2.setVisibility(View.GONE);
			ViewStub viewStub = (ViewStub) mGUIView.findViewById(R.id.div_intro6_stub);
			viewStub.inflate();					
			div_intro6 = (ImageView) mGUIView.findViewById(R.id.div_intro1_view);
			div_intro6.setImageBitmap(ImageUtils.setdraw(DIYMainActivity.this, R.drawable.div_6));
			diy_back_btn.setClickable(false);
			diy_publish.setClickable(false);
			diy_furniture_list.setClickable(false);
			showflag = 0;
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Ends the page and the session in the analytics library, matching the calls in onResume.
		MobclickAgent.onPageEnd("DIYMainActivity");
		MobclickAgent.onPause(this);		
	}
	@Override
	protected void onDestroy() {	
		// Stops the camera and frees the native callback before the base class is destroyed, then
		// hides the GUI and empties the model zip folder.
		velroraSDK.stopCamera();
		mSDKCallback.delete();
		mSDKCallback = null;
		mGUIView.setVisibility(View.GONE);
		deleteDesModel();
		if(div_intro11 != null){
			div_intro11.setImageResource(0);
		}
		super.onDestroy();

	}
	@Override
	public void onBackPressed() {
		// Back does nothing while the tutorial is running; otherwise it does what the back button
		// does, and the system default back is never called.
		if(Const.IS_FIRST != 0){
			if (ApplicationConst.activityList  != null ) {
				for (int i = 0; i < ApplicationConst.activityList .size(); i++) {
									
					if(ApplicationConst.activityList.get(i) instanceof FurnitureChooseActivity){
						ApplicationConst.activityList.get(i).finish();
						ApplicationConst.activityList.remove(ApplicationConst.activityList.get(i));
					}
				}
			}
			if (json_plan == null) {
				if (c == null) {

					Intent intent = new Intent();
					intent.setClass(DIYMainActivity.this,
							PersonalHomePageActivity.class);
					startActivity(intent);
					finish();
					if (ApplicationConst.activityList
							.contains(DIYMainActivity.this)) {
						ApplicationConst.activityList
								.remove(DIYMainActivity.this);
					}
					intentFlag = 1;
				} else {
					diy_back_btn.setVisibility(View.VISIBLE);	
					DIY_Bottom.setVisibility(View.GONE);
					diy_btn_camera
							.setVisibility(View.VISIBLE);
					diy_publish
							.setVisibility(View.GONE);
					diy_furniture_changecolor
							.setVisibility(View.GONE);
					diy_furniture_list.setVisibility(View.GONE);					
					if(diy_furniture_inf.getVisibility() == View.VISIBLE){
						diy_furniture_inf.setVisibility(View.GONE);
					}
					if(diy_furniture_delete.getVisibility() == View.VISIBLE){
						diy_furniture_delete.setVisibility(View.GONE);
					}
					if(diy_furniture_anim_intro.getVisibility() == View.VISIBLE){
						diy_furniture_anim_intro.setVisibility(View.GONE);
					}					
					if(diy_furniture_anim.getVisibility() == View.VISIBLE){
						diy_furniture_anim.setVisibility(View.GONE);
					}
					if (!geomtryList.isEmpty()) {// 卸载已加载的模型
						mSurfaceView.queueEvent(new Runnable() {
							@Override
							public void run() {
								for (IGeometry g : geomtryList) {
									velroraSDK.unloadGeometry(g);
									g.delete();
								}
								mGestureHandler.removeObjects();
								geomtryList.clear();
							map.clear();
								selectGeometry = null;
							}
						});
					}
					// 调用ACamera开启相机
					velroraSDK.startCamera();
					c = IVelroraSDKAndroid.getCamera(DIYMainActivity.this);
					if (c != null)
					{
						c.autoFocus(DIYMainActivity.this);			
					}
					velroraSDK
							.setTrackingConfiguration("ORIENTATION_FLOOR");
				}
			} else {
				if (ApplicationConst.getInstance().activityList.size() > 1) {
					finish();
				} else if (ApplicationConst.getInstance().activityList
						.size() == 1
						&& ApplicationConst.getInstance().activityList.get(0) instanceof DIYMainActivity) {
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(DIYMainActivity.this,
							PersonalHomePageActivity.class);
					startActivity(intent);
					finish();
				}
				if (ApplicationConst.activityList
						.contains(DIYMainActivity.this)) {
					ApplicationConst.activityList
							.remove(DIYMainActivity.this);
				}
			}	
		}
	}
	/**
	 * Compares the screen-size bits of screenLayout with LARGE, so large and extra-large screens
	 * count as tablets and small or normal ones do not.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

}
