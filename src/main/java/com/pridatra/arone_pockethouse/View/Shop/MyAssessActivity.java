/*
 * Lets the user write a review for one ordered good and attach up to nine photos; the good, order
 * id and screen type come in the launching intent. A picked or captured photo is decoded, then a
 * worker thread fetches a Qiniu upload token and uploads the file. On success the remote URL goes
 * into Bimp.photoPath, and the main-thread handler adds the bitmap to Bimp.tempSelectBitmap so the
 * grid shows it. Posting joins photoPath into a comma list and sends it with the text, rating type
 * and anonymous flag on another worker thread. The handler then returns the user to the order
 * detail or order list screen. The static Bimp lists are shared with other screens; imagePath and
 * bmp carry the current photo from onActivityResult to the upload thread and handler.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.OrderGood;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.Bimp;
import com.pridatra.arone_pockethouse.utils.SysUtils;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.pridatra.arone_pockethouse.widgets.SelectHeadWindow;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAssessActivity extends Activity implements OnClickListener,OnItemClickListener {
	public static final String TAG = "MyAssessActivity";
	private LinearLayout assess_LinearLayout;
	private TextView goodstitle;
	private TextView goodscontent;
	private TextView goodsprice;
	private ImageView goodsimage;
	private TextView showAssess;
	private EditText evaluateContent;
	private ImageButton takeCamera;//相机
	private GridView takePicture;
	private ImageButton isclick;//匿名评价
	private boolean isClick = false;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
	 * destroying an older instance never nulls a newer one.
	 */
	public static MyAssessActivity instance = null;
	
	private Context context;
	private AlertDialog dialog;
	
	private String QiNiutoken;//七牛token
	private SysUtils sysutil;
	private DBUserManager userManager;
	private String userToken;
	private UserFunctions userfunction;
	
	// 商品的四种分类：好评，中评，差评及匿名
	private ImageButton goodAssess;
	/**
	 * Only these three flags choose which drawable each rating button shows; the value sent to the
	 * server is commentType.
	 */
	private boolean isGood = true;
	private ImageButton positiveAssess;
	private boolean isPositive = false;
	private ImageButton badAssess;
	private boolean isBad = false;
	private RelativeLayout assessBack;
	/*选中图片的本地路径*/
	private String imagePath;
	private GridAdapter adapter;
	private SysUtils sysutils;
	private Bitmap bmp;
	
	private OrderGood good;		//传入的商品对象
	
	private int goodsID;
	private String goodsTitle;
	private String goodsContent;
	private double goodsPrice;
	private String goodsthumbUri;
	
	/**
	 * Sent with the comment and passed back to the order detail screen when uitype is 1.
	 */
	private String orderid;		//传入的订单id
	private int uitype;			//传入的是哪个界面：订单详情或退换货选中待评论的商品
	
	/**
	 * Written by the posting thread from the server's data.flag before message 1 is sent; when
	 * uitype is not 1, it picks order list tab 0 if true, else tab 4.
	 */
	private boolean flag;
	
	private File file = null;
	/**
	 * Trimmed review text, refreshed on the keyboard action and again when the post button is
	 * tapped.
	 */
	private String content = "";
	/**
	 * 0, 1 or 2 for the good, medium and bad buttons; stays 0 if no button is tapped.
	 */
	private int commentType = 0;
	private ImageLoader imageLoader;
	/**
	 * Comma-joined remote image URLs, rebuilt by getImageUri just before posting.
	 */
	private String img = "";//上传评论图片
	private String QiNiuImgPath;//上传评论图片url
	/**
	 * 1 when the review is anonymous, else 0; sent as is with the comment.
	 */
	private int anony = 0;
	private ProgressDialog loadingDialog = null;
	
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
	
	/**
	 * Target MediaStore row for the camera; kept across recreation so the camera result can still
	 * be located when the returned intent carries no URI.
	 */
	private Uri photoUri;
	private Uri uri = null;
	private String filename;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target saved in onSaveInstanceState, in case the activity was
		// recreated while the camera was open.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_assess);
		ApplicationConst.getInstance().addActivity(this);
		// a review starts with no photos (an earlier review's were posted with it)
		Bimp.tempSelectBitmap.clear();
		Bimp.photoPath.clear();
		imageLoader = ImageLoader.getInstance();
		userToken = this.GetUserToken();
		// The OrderGood extra must be present, since its fields are read right below without a
		// null check.
		orderid = getIntent().getStringExtra("orderid");
		good = (OrderGood)getIntent().getSerializableExtra("ordergood");	//获取订单商品，只有一个商品
		uitype = getIntent().getIntExtra("uitype", 0);
		sysutil = new SysUtils(this);
		goodsID = good.getFid();
		goodsTitle = good.getGoName();
		goodsContent = good.getInfo();
		goodsPrice = good.getPrice();
		goodsthumbUri = good.getGoThumb();
		
		Log.d("good-----",good.getInfo());
		Log.d("good-----", ""+good.getPrice());
		Log.d("good-----", ""+good.getGoodsUrl());
		
		context = this;
		instance = this;
		sysutils = new SysUtils(this);
		init();
	}
	/**
	 * Fills the header each time the screen becomes visible, showing the price with a yen sign in
	 * front.
	 */
	protected void onStart(){
		super.onStart();
		
		goodstitle.setText(goodsTitle);
		goodscontent.setText(goodsContent);
		goodsprice.setText("¥"+ goodsPrice+"起");
		imageLoader.displayImage(goodsthumbUri, goodsimage);
	}
	
	/**
	 * Must run after setContentView; looks up every view and registers this activity as the click
	 * listener for the buttons.
	 */
	private void init(){
		assess_LinearLayout = (LinearLayout)findViewById(R.id.assess_ly);
		goodstitle = (TextView)findViewById(R.id.assess_goods_title);
		goodscontent = (TextView)findViewById(R.id.assess_goods_content);
		goodsprice = (TextView)findViewById(R.id.assess_goods_price);
		goodsimage = (ImageView)findViewById(R.id.assess_good_image);
		showAssess = (TextView)findViewById(R.id.show_assess);
		takePicture = (GridView)findViewById(R.id.take_photo_view);
		takeCamera = (ImageButton)findViewById(R.id.take_camera);
		isclick = (ImageButton)findViewById(R.id.is_click);
		
		goodAssess = (ImageButton)findViewById(R.id.good_assess_bt);
		positiveAssess = (ImageButton)findViewById(R.id.positive_assess_bt);
		badAssess = (ImageButton)findViewById(R.id.bad_assess_bt);
		assessBack = (RelativeLayout)findViewById(R.id.assess_back);
		anonymousAssess = (LinearLayout)findViewById(R.id.anonymous_click);
		evaluateContent = (EditText)findViewById(R.id.assess_content_new);
		
		showAssess.setOnClickListener(this);
		takeCamera.setOnClickListener(this);
		anonymousAssess.setOnClickListener(this);
		assessBack.setOnClickListener(this);
		goodAssess.setOnClickListener(this);
		positiveAssess.setOnClickListener(this);
		badAssess.setOnClickListener(this);
		
		// The adapter reads the static Bimp.tempSelectBitmap directly, so any change to that list
		// needs a notifyDataSetChanged.
		adapter = new GridAdapter(this);
		adapter.notifyDataSetChanged();
		takePicture.setAdapter(adapter);
		
		// Returning true consumes the editor action after the trimmed text has been stored in
		// content.
		evaluateContent.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 content = evaluateContent.getText().toString().trim();
				 Log.d("!!!!-new", content);
				return true;
			}
		});
		
		takePicture.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid position n maps to photoPath entry n, because the handler adds a bitmap
				// only after its URL was appended; the preview screen gets that remote URL.
				String qiniuUrl = String.valueOf(Bimp.photoPath.get(position));
				file = new File(qiniuUrl);
				Intent intent = new Intent(MyAssessActivity.this,PicturePreviewActivity.class);
				intent.putExtra("url", qiniuUrl);	//传入七牛预览图片url
				intent.putExtra("position", position);		//点击第几张图片
				intent.putExtra("ActivityID","1");
				Log.d("uri", file.toString());
				startActivity(intent);
			}
		});
	}
	
	private boolean isSdcardExisting(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	@Override
	protected void onRestart() {
		// Refreshes the grid on return so it matches the shared Bimp lists as they stand now.
		adapter.notifyDataSetChanged();
		super.onRestart();
	};
	@Override
	protected void onResume() {
		adapter.notifyDataSetChanged();
		super.onResume();
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Each branch accepts a result only while fewer than nine photos are shown; with nine
		// already added, a new pick is dropped. No dialog or upload starts when the network is
		// down or the file can't be decoded.
		switch (requestCode){
		case IMAGE_REQUEST_CODE://相册
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
				Uri xiangce_uri = data.getData();//这是本机的图片路径
				// The gallery returns a content URI; getPath turns it into the file path that the
				// uploader reads.
				imagePath = getPath(xiangce_uri);
				Log.d("imagePath", String.valueOf(imagePath));
				bmp = Bimp.decodeBitmap(imagePath);
				if (!sysutil.isNetWork())
				{
					Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_LONG).show();
				}else if(bmp != null){
					// The dialog stays up until the handler receives message 0 (upload done) or 3
					// (token or upload failure).
					loadingDialog = this.pictureShowDialog(this, "正在载入...");  
					this.getQiNiuToken(bmp);	//这是要上传到服务图片的路劲
				}
			}
			break;
			
		case CAMERA_REQUEST_CODE://相机
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
				if (data != null && data.getData() != null) {
					// 在部分手机中data按理应该是空，但现实中returnData不为null但getData为null的情况，此时返回的intent不包含返回数据
					uri = data.getData();
				} else {
					// Falls back to the MediaStore row created before the camera was launched.
					uri = photoUri;
				}
				// imagePath is the shared field that uploadPhoto reads on its worker thread.
				imagePath = getPath(uri);
				bmp = Bimp.decodeBitmap(imagePath);
				if (!sysutil.isNetWork())
				{
					Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_LONG).show();
				}else if(bmp != null){
					loadingDialog = this.pictureShowDialog(this, "正在加入图片...");  
					this.getQiNiuToken(bmp);		//这是要上传到服务图片的路劲
				}
			}
			break;
			default:
		}
	}
	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column, or null when the
	 * query finds no row.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getApplicationContext().getContentResolver().query(uri,
				projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		String imgPath = null;
		// An empty cursor leaves imgPath null, which uploadPhoto treats as nothing to upload.
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			imgPath = cursor.getString(column_index);
		}
		cursor.close();
		return imgPath;
	}
	//拿到预览图中所有图片镜像
	public String getImageUri(ArrayList<String> images) {
		// Builds and stores the list in img; for instance ["a", null, "b"] gives "a,b", since null
		// entries are skipped and the trailing comma is cut off.
		img = "";
		for (int i = 0; i < images.size(); i++) {
			String image = images.get(i);
			if (image != null) {
				img += image+",";
			}
		}
		if (img != "") {
			img = img.substring(0, img.length() - 1);
		}
		return img;
	}
	/**
	 * Returns an empty string when no user is stored locally; that value is still sent when
	 * posting.
	 */
	private String GetUserToken(){
		userManager = new DBUserManager(this);
		User user = userManager.getUser();
		String token = "";		//user是本地存储用户信息
		if(user != null)
		{
			token = user.getUserToken();
		}
		return token;
	}
	//进度加载
	 public static ProgressDialog pictureShowDialog(Activity context, String strContent) {
        ProgressDialog dialog = null;
        if (context != null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(strContent);
            dialog.show();
        }

        return dialog;
    }
	
	
	//获取七牛token
	private void  getQiNiuToken(final Bitmap bitmap){
		// Network work runs off the main thread; each token failure, including a JSON error, sends
		// message 3 so the loading dialog is dismissed. On success the upload is started from this
		// same thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsondata;
				userfunction = new UserFunctions();
				jsondata = userfunction.GetQiNiuImageToken("tocpic");
				Log.i("QiNiu","获取七牛云token");
				if (jsondata != null && !jsondata.equals("")) {
					try {
						if (jsondata.getInt("success") == 1) {
							Log.i("QiNiu-1","获取成功");
							QiNiutoken = (jsondata.getJSONObject("data")).getString("uploadToken");
							if (QiNiutoken != null && QiNiutoken.length() > 0) {
								uploadPhoto(bitmap);
							} else {
								handler.sendEmptyMessage(3);
							}
						} else {
							QiNiutoken = null;
							Log.i("QiNiu-2","获取失败");
							handler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}
	
	/**
	 * 上传图片
	 * @param bitmap
	 */
	public void uploadPhoto(final Bitmap bitmap) {
		// Uploads the file at imagePath, not the bitmap. Nothing happens when the path is null or
		// empty, and then no message is sent.
		if (imagePath != null && imagePath != "") {
			new Thread(new Runnable() {//内部执行
				@Override
				public void run() {
					// The key holds the current time in milliseconds, so uploads made in different
					// milliseconds get different keys.
					String key = "upload_"+System.currentTimeMillis();
					UploadManager uploadManager = new UploadManager();
					uploadManager.put(imagePath,key,QiNiutoken,new UpCompletionHandler() {
						@Override
						public void complete(String imageurl, ResponseInfo info, JSONObject response) {
							Log.i("qiniu-imageurl", imageurl);
							Log.i("qiniu-000", info.toString());
							Log.i("qiniu-000", String.valueOf(response));
							
							// The URL must be appended before message 0, because the handler's
							// added bitmap takes the matching grid position.
							if (info.isOK()) {
								Bimp.photoPath.add("http://cdn.example/" + imageurl);
								handler.sendEmptyMessage(0);//通知接收图片
							} else {
								handler.sendEmptyMessage(3);
							}
						}
					}, new UploadOptions(null, null, false,new UpProgressHandler() {
								public void progress(String key, double percent) {
									Log.i("qiniu-000", key + ": " + percent);
								}
							}, null));
					}
			}).start();
		}
	}
	/**
	 * Posts on a worker thread using the content, img and anony fields as they stand at call time,
	 * then reports 1 for success and 2 for any failure, including a null or malformed reply.
	 */
	public void Evaluate(){
		
		Log.i(TAG,"commentType="+commentType);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject j;
				userfunction = new UserFunctions();
				// good.getId() and goodsID (the good's fid) are both sent, along with the order
				// id.
				j = userfunction.ShareAssess(userToken,content,good.getId(),goodsID,orderid,commentType,img,anony);
				Log.d("!!!!", content+"/"+goodsID+"/"+orderid+"/"+commentType+"/"+img+"/"+anony);
				Log.d("!!!!", String.valueOf(j));
				if (j != null) {
					try {
						if (j.getInt("success") == 1) {		//评论成功
							flag = j.optJSONObject("data") != null && j.getJSONObject("data").optBoolean("flag");
							handler.sendEmptyMessage(1);
						}else {
							handler.sendEmptyMessage(2);	//评论失败
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	
	/**
	 * A new popup is built on each request; itemsOnClick closes it before acting on the chosen
	 * item.
	 */
	SelectHeadWindow head_menuWindow;
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			head_menuWindow.dismiss();
			switch (v.getId()) {
			//拍照
			case R.id.btn_camera:
				if (isSdcardExisting()) {
					if (isSdcardExisting()) {
						// Creates an empty MediaStore entry titled with a timestamp and passes it
						// as EXTRA_OUTPUT, so the camera writes the full image there and
						// onActivityResult can read it back through photoUri.
						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
						filename = timeStampFormat.format(new Date());
						ContentValues values = new ContentValues(); 
						values.put(MediaStore.Images.Media.TITLE, filename);
						photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); 
						Log.d("photoUri", photoUri.toString());
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						startActivityForResult(intentFromCapture,CAMERA_REQUEST_CODE);
					} else {
						Toast.makeText(v.getContext(), "请插入SD卡",Toast.LENGTH_LONG).show();
					}
				}
				break;
				//选择相册
			case R.id.btn_gallery:
				// Lets the user pick one image from external storage; the result arrives under
				// IMAGE_REQUEST_CODE.
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intentFromGallery.setType("image/*"); // 设置文件类型
				startActivityForResult(intentFromGallery,IMAGE_REQUEST_CODE);
				break;
			case R.id.btn_cancel_next:
				head_menuWindow.dismiss();
				break;
			default:
			}
		}
	};
	
	/**
	 * Created on the main thread, so the worker threads use it to touch views. Message 0 means an
	 * image was uploaded, 1 that the comment was posted, 2 that it failed, and 3 that the
	 * token could not be obtained or the upload failed.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message ms) {
			switch(ms.what){
			case 0:
				// bmp still holds the bitmap decoded for this upload, because a new pick is
				// ignored only when nine photos are shown.
				loadingDialog.dismiss();
				Bimp.tempSelectBitmap.add(bmp);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				Toast.makeText(MyAssessActivity.this, "评论成功", Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				// uitype 1 returns to the detail page of this order; any other value opens the
				// order list on the tab chosen from flag.
				if(uitype == 1)	//点击订单日记跳转过来进入订单详情页面
				{
					intent.putExtra("orderid", orderid);
					intent.setClass(MyAssessActivity.this, OrderDetailActivity.class);
				}else		//点击订单列表的评论按钮跳转过来进入我的订单页面
				{
					if(flag)
					{
						intent.putExtra("ordertypeid", 0); //跳到全部部分
					}else {
						intent.putExtra("ordertypeid", 4); //跳到待评论部分
					}
					intent.setClass(MyAssessActivity.this, MyShopOrderActivity.class);
				}
				startActivity(intent);
				// Closes this screen so Back from the destination doesn't return to a review that
				// has already been posted.
				finish();	//评论完就回去
				break;
			case 2:
				Toast.makeText(MyAssessActivity.this, "评论失败，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			case 3:
				// Sent for token and upload failures; the photo is then neither added to the grid
				// nor to photoPath.
				loadingDialog.dismiss();
				Toast.makeText(MyAssessActivity.this, "加入图片失败", Toast.LENGTH_LONG).show();
				break;
			default:
			}
		}
	};
	
	private LinearLayout anonymousAssess;
	
	/**
	 * Shows one square cell per bitmap in Bimp.tempSelectBitmap; getCount equals that list's size.
	 */
	public class GridAdapter extends BaseAdapter {
		private boolean shape;
		private LayoutInflater inflater;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return (Bimp.tempSelectBitmap.size() == 9) ? 9: Bimp.tempSelectBitmap.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			// Reuses recycled cells through the ViewHolder tag and inflates a new one only when
			// none is given.
			if (convertView == null){
					convertView = inflater.inflate(R.layout.view_camera, arg2,false);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView.findViewById(R.id.tv_camera);
					convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(Bimp.tempSelectBitmap.size() != 0){
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			}
			
			/*重新计算item的宽高*/
			int mCol = 6;		//每一行之中显示的图片个数
			// Six square cells per row; on a 1080-pixel-wide screen, (1080 - 12) / 6 = 178 pixels
			// a side.
			int mImgWidth = (getResources().getDisplayMetrics().widthPixels - 12) / mCol;
			int mImgHeight = mImgWidth;
			
			LayoutParams param = new LayoutParams(mImgWidth,mImgHeight);
			holder.image.setLayoutParams(param);
			holder.image.setScaleType(ScaleType.CENTER_CROP);
			
			convertView.setLayoutParams(param);
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.assess_back:
			// Clears the shared lists so the photos of an unposted review don't appear on the next
			// screen that reads them.
			finish();
			// 清空图片缓存
			Bimp.tempSelectBitmap.clear();
			Bimp.photoPath.clear();
			break;
		// 商品的四种分类：好评，中评，差评及匿名
		case R.id.good_assess_bt:
			if (!isGood) {
				goodAssess.setBackgroundResource(R.drawable.good_asses);
				isGood = true;
			} else {
				goodAssess.setBackgroundResource(R.drawable.good_assesed);
				badAssess.setBackgroundResource(R.drawable.bad_assess);
				positiveAssess.setBackgroundResource(R.drawable.positive_assess);
				isBad = false;
				isGood = false;
				isPositive = false;
			}
			commentType = 0;
			break;
		case R.id.positive_assess_bt:
			if (!isPositive) {
				positiveAssess.setBackgroundResource(R.drawable.positive_assessed);
				goodAssess.setBackgroundResource(R.drawable.good_asses);
				badAssess.setBackgroundResource(R.drawable.bad_assess);
				isPositive = true;
				isGood = true;
				isBad = false;
			} else {
				positiveAssess.setBackgroundResource(R.drawable.positive_assess);
				isPositive = false;
			}
			commentType = 1;
			break;
		case R.id.bad_assess_bt:
			if (!isBad) {
				badAssess.setBackgroundResource(R.drawable.bad_assessed);
				positiveAssess.setBackgroundResource(R.drawable.positive_assess);
				goodAssess.setBackgroundResource(R.drawable.good_asses);
				isBad = true;
				isGood = true;
				isPositive = false;
			} else {
				badAssess.setBackgroundResource(R.drawable.bad_assess);
				isBad = false;
			}
			commentType = 2;
			break;
		case R.id.take_camera:
			head_menuWindow = new SelectHeadWindow(MyAssessActivity.this, itemsOnClick);
			// 显示窗口
			head_menuWindow.showAtLocation(assess_LinearLayout,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.anonymous_click:
			// Toggles anonymity, keeping the checkbox image, isClick and anony in step.
			if (!isClick) {
				isclick.setBackgroundResource(R.drawable.choose_yes);
				anony = 1;
				isClick = true;
			} else {
				isclick.setBackgroundResource(R.drawable.mycollection_unselect);
				anony = 0;
				isClick = false;
			}
			break;
		case R.id.show_assess:
			// Reads the text again here, so a post works even when the keyboard action never
			// fired.
			content = evaluateContent.getText().toString().trim();
			Log.d("!!!!", content);
			// An empty trimmed text blocks posting and sends nothing.
			if (content.length() == 0) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
			} else {
				getImageUri(Bimp.photoPath);
				// With no uploaded photo, the user is asked whether to add one: yes opens the
				// photo picker, no posts the text alone.
				if(img == ""){	//没有图片
					dialog = new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("是否加入图片")
							.setPositiveButton("是",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									head_menuWindow = new SelectHeadWindow(MyAssessActivity.this, itemsOnClick);
									// 显示窗口
									head_menuWindow.showAtLocation(assess_LinearLayout,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
								}
							})
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {
							Evaluate();
						}
					}).show();
				}else {
					Evaluate();
				}
			}
			Log.d("imgimgimgimg", img);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Leaves instance alone if a newer activity has already replaced it.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target across recreation; onCreate reads it back.
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
