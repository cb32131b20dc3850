/*
 * Runs the after-sale request screen for one ordered good. It reads the good and an order type
 * from the launching Intent and shows the good's total price as the default refund amount. It then
 * collects a reason, a description and, for order types 4, 5, 6 and 8, up to three photos. Each
 * picked photo is decoded, one worker thread fetches an upload token, and a second thread uploads
 * the file; the upload callback stores the remote path in Bimp.picturepath, and the handler then
 * stores the bitmap in Bimp.listbitmap, so the two static lists grow in step. Submitting validates
 * the form in getData and sends one of two server calls on a worker thread, whose result message
 * decides where the user goes next.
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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.Const.Const;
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

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back button and the submit button registered in init.
 */
public class CustomerServiceActivity extends Activity  implements OnClickListener{
	
	public static final String TAG = "CustomerServiceActivity";
	/**
	 * Holds the most recently created screen, set in onCreate.
	 */
	public static CustomerServiceActivity instance = null;
	/**
	 * The two request codes tell gallery results from camera results in onActivityResult.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * These view references are static, so each new instance overwrites the ones bound by the
	 * previous instance in init.
	 */
	private static TextView serviceType, submitRequest, reasonForBack;
	private static EditText infoOfService, moneyAmount;
	private static LinearLayout service_LinearLayout;
	private static LinearLayout downReason;
	private static GirdViewAdapter adapter;
	private static RelativeLayout service_back;
	private static GridView takepicture;
	private Uri uri;
	private AlertDialog dialog, dialogNew;
	private SysUtils sysutil;
	private TextView title, hide_price;
	private DBUserManager  userManager ;
	/**
	 * imagePath is the file of the last picked image and is read later by the upload thread; m is
	 * the reason, info the description, and imgs the comma-joined uploaded paths sent with a
	 * return request.
	 */
	private String imagePath, m, info, orderId, token, imgs;
	private int orderType ;
	/**
	 * Set by checkNum; a value of -0.0 marks an amount that was rejected.
	 */
	private Double amount;
	private Context context;                 
	private String orderid;
	private OrderGood good;
	private UserFunctions userfunction;
	/**
	 * Written by the token thread and read by the upload thread it starts.
	 */
	private String QiNiutoken;
	/**
	 * The last decoded picture; handler case 0 adds this field, so it must still hold the uploaded
	 * image when the success message arrives.
	 */
	private Bitmap bmp;//图片对象
	private ProgressDialog loadingDialog = null;// 加载层
	/**
	 * A MediaStore row created before the camera is launched, used when the camera result carries
	 * no Uri of its own.
	 */
	private Uri photoUri;
	/**
	 * Computed in onCreate before init, which shows it, and checkNum uses it as the upper limit of
	 * the refund.
	 */
	private double totalprice;
	SelectHeadWindow menuWindow; // 自定义的弹出框类
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_customer_service);
		// a request starts with no photos (an earlier request's were sent with it)
		Bimp.listbitmap.clear();
		Bimp.picturepath.clear();
		// The good must be present, because getFid and getPrice are called on it below.
		good = (OrderGood)getIntent().getSerializableExtra("ordergood");
		instance = this;
		context = this;
		sysutil = new SysUtils(this);
		// Defaults to -1 when the extra is absent; init and getData choose labels, the photo grid
		// and the server call from this value.
		orderType = getIntent().getIntExtra("ordertype", -1);
		orderid = getIntent().getStringExtra("orderid");
		 Log.d("orderType", new StringBuilder(String.valueOf(orderType)).toString());
		orderId = String.valueOf(good.getFid());
		if (orderId == null) {
			Toast.makeText(this, "获取订单失败", Toast.LENGTH_LONG).show();
		}
		// Comes from the locally stored user and is an empty string when no user is stored.
		token = GetUserToken();
		ApplicationConst.getInstance().addActivity(this); // 添加到Activity堆栈
		 // For example, a price of 10 and a quantity of 3 give 30.0, which becomes both the
		 // default amount and the refund cap.
		 totalprice = (double )(good.getPrice()*good.getMount());
		init();
	}
	/**
	 * Binds the views and pre-fills both amount fields with the total. Only the photo order types
	 * create the adapter; for type 2 and other types the adapter stays null.
	 */
	private void init() {
		title = (TextView) findViewById(R.id.customer_title);
		hide_price = (TextView)findViewById(R.id.customer_hide_price);
		infoOfService = (EditText) findViewById(R.id.info_of_service);
		serviceType = (TextView) findViewById(R.id.service_type);
		moneyAmount = (EditText) findViewById(R.id.money_amount);
		downReason = (LinearLayout) findViewById(R.id.down_reason);
		reasonForBack = (TextView) findViewById(R.id.return_money_reason);
		service_LinearLayout = (LinearLayout) findViewById(R.id.service_ly);
		service_back = (RelativeLayout) findViewById(R.id.service_back);
		submitRequest = (TextView) findViewById(R.id.submit_request);
		submitRequest.setOnClickListener(this);
		service_back.setOnClickListener(this);
		moneyAmount.setText(new StringBuilder(String.valueOf(totalprice)).toString());
		hide_price.setText(new StringBuilder(String.valueOf(totalprice)).toString());
		downReason.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog();
			}

		});
		if (orderType == 4 || orderType==8||orderType==6||orderType==6||orderType==5) {
			serviceType.setText("退款并退货");
			title.setText("申请退款退货");
			takepicture = (GridView) findViewById(R.id.server_take_photo);
			adapter = new GirdViewAdapter(this);
			adapter.notifyDataSetChanged();
			takepicture.setAdapter(adapter);
			takepicture.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// While offline, both previewing a photo and adding one are refused.
					if (!sysutil.isNetWork()) {
						Toast.makeText(CustomerServiceActivity.this, R.string.network_isnot_available, Toast.LENGTH_LONG).show();
					} else {
						// Positions below the photo count are existing photos and open a preview
						// with the path at the same index; the position equal to the count is the
						// add tile.
						if (position < Bimp.listbitmap.size()) {
							String url = String.valueOf(Bimp.picturepath.get(position));
							Intent intent = new Intent();
							intent.setClass(CustomerServiceActivity.this,
									PicturePreviewActivity.class);
							intent.putExtra("position", position);
							intent.putExtra("url", url);
							intent.putExtra("ActivityID", "2");
						
							startActivity(intent);
						} else {
							// The grid never shows more than three cells, so only slots 0 to 2 can
							// open the picker.
							if (position < 3) {
								menuWindow = new SelectHeadWindow(CustomerServiceActivity.this,itemsOnClick);
								menuWindow.showAtLocation(service_LinearLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);			

							}
						}

					}
				}

			});
		} else if (orderType == 2) {
			serviceType.setText("仅退款");
			title.setText("申请退款");
		}
	}
	/**
	 * The camera branch needs mounted external storage, because it creates the output row in the
	 * external image collection.
	 */
	private boolean isSdcardExisting() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			// The popup is dismissed first, so every button closes it before acting.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_gallery:
				Intent picture = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				picture.setType("image/*");
				startActivityForResult(picture, IMAGE_REQUEST_CODE);
				break;
			case R.id.btn_camera:
				if (isSdcardExisting()) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Using the current time in milliseconds as the title gives each capture its
					// own MediaStore entry.
					String photoName = String.valueOf(System.currentTimeMillis());
					ContentValues photo = new ContentValues();
					photo.put(MediaStore.Images.Media.TITLE, photoName);
					photoUri = getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
					// With EXTRA_OUTPUT set, the camera writes the full image to photoUri and may
					// return no data Uri, which is why onActivityResult falls back to photoUri.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startActivityForResult(intent,
							CAMERA_REQUEST_CODE);
				} else {
					Toast.makeText(v.getContext(), "请检查是否有SD卡",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btn_cancel_next:
				menuWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Ignores results once three photos are held or when the picker was cancelled. A decodable
	 * image shows a progress dialog and starts the token fetch; handler case 0 or 3 closes that
	 * dialog later.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			if (Bimp.listbitmap.size() < 3) {
				if(resultCode == Activity.RESULT_OK)
				{
					Uri uri = data.getData();   
					
					imagePath = getPath(uri);
					bmp = Bimp.decodeBitmap(imagePath);
					Log.d("imagePath", String.valueOf(imagePath));//打印图片路径
					if( bmp != null)
					{
						loadingDialog = pictureShowDialog(CustomerServiceActivity.this, "正在加入图片...");
						getQiNiuToken(bmp);
					}
				}
				
			}
			break;			
		case CAMERA_REQUEST_CODE:
			if (Bimp.listbitmap.size() < 3) {
				if(resultCode == Activity.RESULT_OK)
				{
					// The Uri returned in the result is preferred; otherwise the row created
					// before launching the camera is used.
					if (data != null && data.getData() != null) {
						uri = data.getData();
					}else if(photoUri != null){
						uri = photoUri;
					}						
					imagePath = getPath(uri);
					bmp = Bimp.decodeBitmap(imagePath);
					if( bmp != null )
					{
						loadingDialog = pictureShowDialog(CustomerServiceActivity.this, "正在加入图片...");
						getQiNiuToken(bmp);
					}
				}
			}
			break;
		}
	}
	/**
	 * Looks up the DATA column for the Uri and returns the first row's value. It returns null when
	 * the resolver gives no cursor or no rows, and the finally block closes the cursor on every
	 * path, including the early return.
	 */
	public String getPath(Uri uri){
		String[] proj={MediaStore.Images.Media.DATA};
		Cursor cursor=this.getApplicationContext().getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			//获得用户选择的图片的索引值
			int column_index=cursor.getColumnIndex(proj[0]);
			
			//最后根据索引值获取图片路径
			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	}
	
	
	/**
	 * loading加载条
	 * @param context
	 * @param strContent
	 * @return
	 */
	public static ProgressDialog pictureShowDialog(Activity context, String strContent){
		
		// For a null activity no dialog is created or shown, and null is returned.
		ProgressDialog pictureDialog = null;
		if(context != null){
			pictureDialog = new ProgressDialog(context);
			pictureDialog.setMessage(strContent);
			pictureDialog.show();
		}
		return pictureDialog;
	}
	
	   //获取图片的地址
	public String getImageUri(ArrayList<String> list ){
		
		// Joins the non-null entries with commas and stores the result in imgs as well as
		// returning it; for example ["a", null, "b"] gives "a,b", and an empty list gives "".
		imgs = "";
		
		for(int i = 0 ; i < list.size() ; i++  )
		{
			String path = list.get(i);
			if( path != null )
			{
				imgs += path + ",";
			}
		}
		if(imgs != "")
			imgs = imgs.substring(0, imgs.length() -1);//去掉最后一个','
		
		return imgs;
	}
	/**
	 * Also creates userManager as a side effect of reading the stored user.
	 */
	private String GetUserToken()
	{
		String uToken;
		userManager  = new DBUserManager(this);
		User  u = new User ();
		u = userManager.getUser();
		if(u != null)
			uToken = u.getUserToken();
		else
			uToken = "";
		return uToken;
	}// end GetUserToken
	
	/**
	 * Accepts only plain digits or digits.digits, with no sign, leading dot or exponent, and at
	 * most the total price. With a total of 30.0, "12.5" gives 12.5 and "30" gives 30.0, while
	 * "31", ".5" and "-3" give -0.0. Because getData compares with ==, an input of "0" is rejected
	 * too, since 0.0 == -0.0 holds for doubles.
	 */
	private Double checkNum(String isString) {
		Pattern pattern1 = Pattern.compile("^\\d+$");// 正整数
		Pattern pattern2 = Pattern.compile("^\\d+\\.\\d+$");// 正小数
		Matcher isNum1 = pattern1.matcher(isString);
		Matcher isNum2 = pattern2.matcher(isString);
		if (isNum1.matches() || isNum2.matches()) {
			if(Double.parseDouble(isString)<=totalprice)
			return Double.parseDouble(isString);
			else 
			return -0.000;
		} else {
			return -0.000;
		}
	}
	/*
	 * 数据的获取和验证
	 */

	private void getData() {
		m = reasonForBack.getText().toString().trim();
		info = infoOfService.getText().toString().trim();

		if (moneyAmount.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "输入的金额不能为空",
					Toast.LENGTH_LONG).show();
		} else {
			// The amount is updated only when the field is non-empty; otherwise it keeps its
			// earlier value.
			amount = checkNum(moneyAmount.getText().toString().trim());
			if (info.length() == 0) {
				Toast.makeText(this, "请输入退款说明",
						Toast.LENGTH_LONG).show();
			} else if (amount == -0.000) {
				Toast.makeText(this, "金额必须大于0且小于商品总价",
						Toast.LENGTH_LONG).show();

			} else {
				// Types 4, 5, 6 and 8 send the picture list. Type 2 sends the refund without
				// pictures.
				if (orderType == 4||orderType==8||orderType==6||orderType==5) {
					getImageUri(Bimp.picturepath );
					// With no uploaded photo the user is asked first: "yes" reopens the picker,
					// and "no" submits with an empty image list.
					if (imgs == "") {
						dialogNew = new AlertDialog.Builder(context)
								.setTitle("提示")
								.setMessage("是否加入图片")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialogInterface,
													int i) {
												menuWindow = new SelectHeadWindow(CustomerServiceActivity.this,itemsOnClick);
												menuWindow.showAtLocation(service_LinearLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
											}
										})
								.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialogInterface,
													int i) {
												submitFunction();
											}
										}).show();
					} else {
						submitFunction();
					}
				} else if (orderType == 2) {
					submitFunctionNew();
				}
			}
		}
		Log.d("user_token", new StringBuilder(String.valueOf(amount)).append("/").append(m).append("/").append(info)
				.append("/").append(imgs).toString());
		Log.d("Reson_OF",
				new StringBuilder(String.valueOf(m)).append("/")
						.append(info).toString());
	}

	/**
	 * 获取图片上传到七牛token
	 */
	private void getQiNiuToken(final Bitmap bitmap)
	{
		// Runs the network call for an upload token off the main thread. A non-empty token goes on
		// to uploadPhoto. Every failure path posts message 3, which only closes the progress
		// dialog.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				userfunction = new UserFunctions();
				JSONObject json = userfunction.GetQiNiuImageToken("tocpic");
				Log.i("QiNiu","获取七牛云token");
				if(json != null && !json.equals(""))
				{
					try {
						if(json.getInt("success") ==1)
						{
							Log.i("QiNiu-1","获取成功");
							
							QiNiutoken = json.getJSONObject("data").getString("uploadToken");
							if(QiNiutoken!=null&&QiNiutoken.length()>0)
								uploadPhoto(bitmap);
							else
								handler.sendEmptyMessage(3);
						}
						else
						{
							QiNiutoken = null;
							Log.i("QiNiu-2","获取失败");
							handler.sendEmptyMessage(3);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
				}
				else
				{
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}
	
	
	/**
	 * 上传图片去七牛
	 */
	public void uploadPhoto(Bitmap bitmap) {
		
		// No upload starts without a path.
		if(imagePath!=null && imagePath != "")
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// do upload
					String key = "upload_new_" + System.currentTimeMillis();//名称
					final UploadManager uploadManager = new UploadManager();
					// Uploads the file at imagePath, not the bitmap.
					uploadManager.put(imagePath, key, QiNiutoken,new UpCompletionHandler() {
			            @Override
			            public void complete(String imageurl,
			                                 ResponseInfo responseInfo, JSONObject responseJson) {
			                Log.i("qiniu-imageurl", imageurl);
			                Log.i("qiniu-000", responseInfo.toString());
			                // A failed response or a missing response body posts 3; only a success
			                // records the returned key, prefixed with the image host, and then
			                // posts 0.
			                if (!responseInfo.isOK() || responseJson == null) {
			                    handler.sendEmptyMessage(3);
			                    return;
			                }
			                Log.i("qiniu-000", responseJson.toString());
			                Bimp.picturepath.add("http://images.example/"+imageurl);
			                handler.sendEmptyMessage(0);
			            }
			        }, new UploadOptions(null, null, false, new UpProgressHandler(){
			            @Override
			            public void progress(String key, double percent) {
			                Log.i("qiniu-000", key + ": " + percent);
			            }
			        }, null));
				}
			}).start();	
		}
	}
	/**
	 * Sends the return-with-goods request, including imgs. A success flag of 1 posts message 1,
	 * and any other flag or a null reply posts message 2. A reply without a readable success field
	 * posts no message.
	 */
	private void submitFunction() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				userfunction = new UserFunctions();
				JSONObject json = userfunction.ReturnGoodsMoney(token, orderId, m, info, amount, imgs);
				Log.d("CustomerServiceActivity", new StringBuilder(String.valueOf(orderId)).append("/").append(m).append("/").append(amount).append("/")
						.append(imgs).append("/").append(info).toString());
				if (json != null) {
					Log.d("CustomerServiceActivity", json.toString());
					try {
						if (json.getInt("success") == 1) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Same flow as submitFunction for the refund-only request, which carries no images.
	 */
	private void submitFunctionNew() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				userfunction = new UserFunctions();
				JSONObject json = userfunction.ReturnMoneyOnly(token, orderId, m, info, amount);
				Log.d("CustomerServiceActivity", new StringBuilder(String.valueOf(orderId)).append("/").append(m).append("/").append(amount).append("/")
						.append(info).toString());
				if (json != null) {
					Log.d("CustomerServiceActivity", json.toString());
					try {
						if (json.getInt("success") == 1) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Lists Const.return_good_items and writes the chosen entry into the reason field, which
	 * getData later reads as m.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请选择退货原因");
		builder.setItems(Const.return_good_items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						reasonForBack.setText(Const.return_good_items[which]);
					}
				});
		builder.create().show();
	}
	/**
	 * Reads Bimp's static lists directly, so notifyDataSetChanged must be called whenever they
	 * change.
	 */
	public class GirdViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public int getCount() {
			// One add tile follows the photos, and the count is capped at three: 0 photos give 1
			// cell, 2 give 3, and 3 give 3.
			if (Bimp.listbitmap.size() != 3) {
				return (Bimp.listbitmap.size() + 1);
			}
			return 3;
		}

		public GirdViewAdapter(Context context) {
			inflater =  LayoutInflater.from(context);
		}
		public Object getItem(int position) {
			
			return null;
		}

		public long getItemId(int position) {
			
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.view_camera, parent,false);
				holder = new ViewHolder();
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.tv_camera);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cell right after the last photo shows the add-picture drawable; the cells before
			// it show the stored bitmaps in order.
			if (position == Bimp.listbitmap.size()) {

				holder.imageview.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.picture_three));
				if (position == 3) {
					holder.imageview.setVisibility(View.GONE);
				}
			} else {

				holder.imageview.setImageBitmap(Bimp.listbitmap.get(position));
			}
			// Cells are square, a sixth of the screen width after 12 px are subtracted; with
			// integer division, 1080 px gives 1068 / 6 = 178 px.
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int width = (screenWidth - 12) / 6;

			int height = width;

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					width, height);
			convertView.setLayoutParams(params);
			holder.imageview.setLayoutParams(params);
			holder.imageview.setScaleType(ScaleType.CENTER_CROP);
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageview;
		}
	}
	//消息处理函数
	
		private Handler handler = new Handler() {
			// Created with the activity on the main thread, so worker results are handled where
			// views and dialogs may be touched. Code 0 means an upload succeeded, 1 a submission
			// succeeded, 2 a submission failed, and 3 an upload or token step failed.
			public void handleMessage(Message msg)
			{
				switch (msg.what) 
				{
					case 0://图片加载成功
						loadingDialog.dismiss();
						// Adding the bitmap only after its path was stored keeps both lists at the
						// same index for the preview lookup.
						Bimp.listbitmap.add(bmp);
						adapter.notifyDataSetChanged();				
						break;
					case 1:
						Toast.makeText(getApplicationContext(), "退款成功，请耐心等待",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.setClass(CustomerServiceActivity.this, MyShopOrderActivity.class);
						// Success and failure both open the order list with ordertypeid 6 and
						// close this screen.
						intent.putExtra("ordertypeid", 6);
						startActivity(intent);
						finish();
						break;
					case 2:
						Toast.makeText(getApplicationContext(), "退款失败，请重新操作",
								Toast.LENGTH_LONG).show();
						intent = new Intent();
						intent.setClass(CustomerServiceActivity.this, MyShopOrderActivity.class);
						intent.putExtra("ordertypeid", 6);
						startActivity(intent);
						finish();
						break;
					case 3:
						// The picked image is dropped; only the progress dialog is closed.
						loadingDialog.dismiss();
						break;
					default:
						break;
				}
		
		}
	};
	/**
	 * Refreshes the grid when the user returns to the screen, for example from the preview. The
	 * order-type check limits this to type 4, so it never runs for type 2, where the adapter is
	 * null.
	 */
	protected void onRestart() {
		if (orderType == 4){
		adapter.notifyDataSetChanged();
	}
		super.onRestart();
		
	}
	protected void onResume() {
			if (orderType == 4)
			adapter.notifyDataSetChanged();
			super.onResume();
		}
	protected void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * Submission needs a network connection and then goes through getData's validation; the back
	 * button closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_back:
			Intent i=new Intent();
			i.putExtra("orderid", orderid);
			i.setClass(this, OrderDetailActivity.class);
			finish();
			break;
		case R.id.submit_request:
			if (!sysutil.isNetWork()) {
				Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_LONG).show();
			} else {	
				getData();
			}
			break;
		}
	}
}
