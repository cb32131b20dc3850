/*
 * Shows the signed-in user's profile from the local user store and lets the user change sex,
 * birthday and avatar, or open other screens for the nickname, phone, password, third-party
 * accounts and invitations. setData fills the labels from DBUserManager on every resume. Each
 * server update runs on a worker thread and reports back through the main-thread handler with
 * codes 0 to 4, passing results in shared fields. A new avatar moves from the camera or gallery to
 * the system crop screen, then to a round preview, a token request, a file upload and an icon
 * update. After the update, the local record and both image caches hold the new picture.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.modify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.FileHandler;
import com.pridatra.arone_pockethouse.utils.ImageFileCache;
import com.pridatra.arone_pockethouse.utils.ImageMemoryCache;
import com.pridatra.arone_pockethouse.utils.JSONParser;
import com.pridatra.arone_pockethouse.utils.SysUtils;
import com.pridatra.arone_pockethouse.utils.ToRoundBitmap;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.pridatra.arone_pockethouse.widgets.NumberPickerDialog;
import com.pridatra.arone_pockethouse.widgets.SelectHeadWindow;
import com.pridatra.arone_pockethouse.widgets.SelectSexPopupWindow;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class PersonalInfoActivity extends Activity{

	/**
	 * Local user store: the source for every label, the token for every server call, and the
	 * target of each confirmed change.
	 */
	private DBUserManager Usermanager;
	private JSONParser parser;
	private LinearLayout personalinfo_bg;
	private ImageButton info_back_btn;
	private RelativeLayout nickname_bg, sex_bg, birthdate_bg, tel_bg,
						   third_party_account_bg, change_password_bg,
						   invite_bg,head_bg;
	/**
	 * Filled from the device clock only when the stored birthday is empty; setData's date dialog
	 * starts from them.
	 */
	private int year, month, day; 
	/**
	 * Set by a worker thread just before message 0, so the handler knows which label to show (0
	 * female, 1 male).
	 */
	private int sexNum;
	private TextView info_birthdate,mNickName,mSex,mTel;
	private ImageView mImageHeader;
	private ImageView Bind_qq, Bind_weixin, Bind_weibo;
	private ImageButton exit_count;
	private User user;
	private Time time;
	private Intent intent;
	private String[] thirdtype;
	private String oldphone;
	/**
	 * Server error text for messages 1 and 4; null makes the handler show the generic network
	 * message instead.
	 */
	private String errormes;
	private Handler handler;
	/**
	 * photo_data is the square crop the picker returns and is what gets uploaded; newphoto is its
	 * rounded copy for the preview; nowphoto is the rounded avatar loaded by setData and shown by
	 * message 3.
	 */
	private Bitmap newphoto, photo_data, nowphoto;
	private FinalBitmap fb;
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;
	/**
	 * Stays 0 until setData finds a local user; handleUpdatePhoto skips the upload while it is 0.
	 */
	private int UserId;
	private SysUtils sysutils;
	
	//七牛
	private Uri QiNiuImageuri;
	private String QiNiuImgPath;
	/**
	 * Written by getQiNiuToken's worker thread and read by handleUpdatePhoto; set to null when the
	 * server refuses a token.
	 */
	private String QiNiutoken;
	private UserFunctions userfunction;
	public static final String TAG = "PersonalInfoActivity";
	
	/**
	 * Parses the birthday label when the date row is tapped; single-digit parts such as "1990-3-5"
	 * still parse, because numeric fields separated by dashes accept one or two digits.
	 */
	private DateFormat fmt=new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);			
		setContentView(R.layout.activity_personalinfo);
		ApplicationConst.getInstance().addActivity(this);
		Usermanager = new DBUserManager(PersonalInfoActivity.this);
		memoryCache = new ImageMemoryCache(this);
		fileCache = new ImageFileCache();
		userfunction = new UserFunctions();
		sysutils = new SysUtils(this);
		// Clears FinalBitmap's cache each time the screen is created; the avatar itself comes from
		// the caches used in getBitmap.
		fb = FinalBitmap.create(this);
		fb.clearCache();
		// Views must be looked up before setOnclickListener attaches listeners to them.
		initdata();
		setOnclickListener();
		Log.i(TAG, "id===" + Usermanager.getUserId()+"");
		
		// Created on the main thread, so handleMessage runs on the UI thread. Worker threads pass
		// results through fields (sexNum, errormes, nowphoto) before sending codes 0 to 4.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0://json修改性别成功
					Toast.makeText(PersonalInfoActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
					// The handler only reads sexNum, so the worker must set it before sending code
					// 0; any value other than 0 or 1 leaves the label unchanged.
					switch (sexNum) {
					case 0:
						mSex.setText("女");
						break;
					case 1:
						mSex.setText("男");
						break;
					default:
						break;
					}
					break;
				case 4://修改生日失败
					// The label is reloaded from the local record, then the failure is shown as in case 1.
					setData();
				case 1://json修改性别失败
					if(errormes!=null){
						Toast.makeText(PersonalInfoActivity.this, errormes, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(PersonalInfoActivity.this, "修改失败，请检查您的网络连接",Toast.LENGTH_SHORT).show();
					}
					break;
				case 2://修改生日成功
					Toast.makeText(PersonalInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					break;
				case 3://显示头像
					// nowphoto is already rounded by the worker, so the UI thread only sets it.
					mImageHeader.setImageBitmap(nowphoto);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
		
		
	}

	/**
	 * 控件初始化
	 */
	private void initdata(){

		personalinfo_bg = (LinearLayout)findViewById(R.id.personalinfo_bg);
		nickname_bg = (RelativeLayout)findViewById(R.id.nickname_bg);
		sex_bg = (RelativeLayout)findViewById(R.id.sex_bg);
		birthdate_bg = (RelativeLayout)findViewById(R.id.birthdate_bg);
		tel_bg = (RelativeLayout)findViewById(R.id.tel_bg);
		third_party_account_bg = (RelativeLayout)findViewById(R.id.third_party_account_bg);
		change_password_bg = (RelativeLayout)findViewById(R.id.change_password_bg);
		invite_bg = (RelativeLayout)findViewById(R.id.invite_bg);
		head_bg = (RelativeLayout)findViewById(R.id.head_bg);
		info_birthdate = (TextView) findViewById(R.id.info_birthdate);
		mImageHeader = (ImageView)findViewById(R.id.info_head_pic);
		info_back_btn = (ImageButton)findViewById(R.id.info_back_btn);
		personalinfo_bg = (LinearLayout)findViewById(R.id.personalinfo_bg);
		nickname_bg = (RelativeLayout)findViewById(R.id.nickname_bg);
		sex_bg = (RelativeLayout)findViewById(R.id.sex_bg);
		birthdate_bg = (RelativeLayout)findViewById(R.id.birthdate_bg);
		tel_bg = (RelativeLayout)findViewById(R.id.tel_bg);
		third_party_account_bg = (RelativeLayout)findViewById(R.id.third_party_account_bg);
		change_password_bg = (RelativeLayout)findViewById(R.id.change_password_bg);
		invite_bg = (RelativeLayout)findViewById(R.id.invite_bg);
		head_bg = (RelativeLayout)findViewById(R.id.head_bg);
		info_birthdate = (TextView)findViewById(R.id.info_birthdate);
		mImageHeader = (ImageView)findViewById(R.id.info_head_pic);
		mNickName = (TextView)findViewById(R.id.info_nickname);
		mSex = (TextView)findViewById(R.id.info_sex);
		mTel = (TextView)findViewById(R.id.info_tel);
		Bind_qq = (ImageView)findViewById(R.id.third_bind_qq);
		Bind_weibo = (ImageView)findViewById(R.id.third_bind_weibo);
		Bind_weixin = (ImageView)findViewById(R.id.third_bind_weixin);
		exit_count = (ImageButton)findViewById(R.id.exit_count);
		parser = new JSONParser();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so changes made in the child screens this activity opens show up
		// when the user returns.
		setData();	
		super.onResume();
	}

	/**
	 * Rebuilds every label from the stored user and rebuilds the date dialog, starting a
	 * background load for the avatar when a URL is stored; a missing user leaves most labels as
	 * they were.
	 */
	private void setData() {
		//获取本地数据库
		user = Usermanager.getUser();
		//获取Userid
		
		if (user!=null) {
			UserId = user.getUserId();
			Log.d("UserId----", UserId+"");
		}
		
		//头像： 如果imageurl不为空，加载网络图片
		if(user!=null && user.getUserImageUrl()!=null && !user.getUserImageUrl().equals("")){
			Log.i(TAG, user.getUserImageUrl());
			// The avatar may have to be downloaded, so it is fetched off the UI thread and handed
			// back through nowphoto and message 3; a null bitmap sends nothing.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Bitmap map = getBitmap(user.getUserImageUrl());
					if(map!=null){
						nowphoto  = ToRoundBitmap.toRoundBitmap(map);
						handler.sendEmptyMessage(3);
					}
				}
			}).start();
		}else{
			// Without a stored URL only the background is set to the default head image; an image
			// set earlier stays in place.
			mImageHeader.setBackgroundResource(R.drawable.homepage_head_default);
		}
		
		
		//昵称: 如果为空，则显示手机号
		if(user!=null && user.getUserName()!=null && !user.getUserName().equals("")){
			mNickName.setText(user.getUserName());
		}else if(user!=null){
			mNickName.setText(user.getUserPhoneNumber());
		}
		
		//性别： 返回0为女，返回1为男
		if(user!=null && user.getUserSex()!=null && !user.getUserSex().equals("")){
			if(user.getUserSex().equals("0")){
				mSex.setText("女");
			}else if (user.getUserSex().equals("1")) {
				mSex.setText("男");
			}else {
				mSex.setText("未填写");
			}
		}
		
		//第三方绑定的样式显示
		if (user!=null && user.getUserThirdType()!=null && !user.getUserThirdType().equals("")) {
			// The stored value is a comma-separated list of codes, for example "1,3" lights the QQ
			// and Weibo icons; unknown codes are ignored, and no icon is reset to its unbound look
			// here.
			thirdtype = user.getUserThirdType().split(",");
			Log.i(TAG, "三方登录方式有"+(thirdtype.length-1)+"种");
			for(int i = 0;i<thirdtype.length;i++){
				String thirdType = thirdtype[i];
				if(thirdType.equalsIgnoreCase("1")){
					Log.i(TAG, "qq登录");
					Bind_qq.setImageResource(R.drawable.qq_bind);
				}else if (thirdType.equalsIgnoreCase("2")) {
					Bind_weixin.setImageResource(R.drawable.weixin_bind);
					Log.i(TAG, "微信登录");
				}else if (thirdType.equalsIgnoreCase("3")) {
					Log.i(TAG, "微博登录");
					Bind_weibo.setImageResource(R.drawable.weibo_bind);
				}
			}
		}
		
		//生日：去掉时间部分 00:00:00
		if(user!=null && user.getUserBirthday()!=null && !user.getUserBirthday().equals("")){
			Log.d("TTTTTTTTTT", user.getUserBirthday());
			// Cuts the text before the time and trims the space, for example "1990-03-05 00:00:00"
			// becomes "1990-03-05".
			if (user.getUserBirthday().contains("00:00:00")) {
				info_birthdate.setText(user.getUserBirthday().substring(0, user.getUserBirthday().indexOf("00:00:00")).trim());
			}else {
				info_birthdate.setText(user.getUserBirthday());
			}
		}else{
			time = new Time("GMT+8"); 
			time.setToNow();   
			year = time.year;   
			// android.text.format.Time counts months from 0, so March gives time.month 2 and the
			// label shows 3.
			month = time.month+1;   
			day = time.monthDay;  	
			info_birthdate.setText(year+"-"+month+"-"+day);
		}
		
		//手机号码
		if(user !=null && user.getUserPhoneNumber()!=null && !user.getUserPhoneNumber().equals("")){
			oldphone = user.getUserPhoneNumber();
			mTel.setText(user.getUserPhoneNumber());
		}else{
			oldphone = "";
			mTel.setText("未绑定手机号码");
		}
		
		//日期选择器
		numberPickerDialog = new NumberPickerDialog(this,new NumberPickerDialog.OnNumberSetListener() {
			
			private String birthdate;

			@Override
			public void onNumberSet(int year, int month, int day) {
				// The label is changed at once, before the server answers; on failure message 4
				// reloads it through setData.
				info_birthdate.setText(year + "-" + month + "-" + day);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				// Calendar.MONTH is zero-based while the picker's month is one-based, so March (3)
				// is set as 2.
				cal.set(Calendar.MONTH, month-1);
				cal.set(Calendar.DAY_OF_MONTH, day);
				Date date = cal.getTime();
				// The server gets a zero-padded date, for example 1990, 3, 5 becomes "1990-03-05",
				// while the local store below keeps the unpadded "1990-3-5".
				birthdate = df.format(date);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							JSONObject json = userfunction.UpdateUserInfo_Birthday(Usermanager.getUserToken(), birthdate);
							Log.i(TAG, birthdate);
							Log.d(TAG, "datejson" + json);
							if(json.get("success").toString().equals("1")){
								// The local birthday is written only when the server reports
								// success "1". On failure message 4 restores the label and
								// reports it.
								Usermanager.updateBirthDate(year+"-"+month+"-"+day);
								handler.sendEmptyMessage(2);
							}else{
								errormes = json.get("errormes").toString();
								handler.sendEmptyMessage(4);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A thrown call, including a reply with no success or errormes key,
							// clears errormes so the handler shows the generic network message.
							errormes = null;
							handler.sendEmptyMessage(4);
						}
					}
				}).start();
			}
		}, year, 1970, 2020, month, 1, 12,day, 1, R.string.number_picker_dialog_title);
	}

	/**
	 * Wires every row; each one except back and log-out first checks the network and shows a toast
	 * instead of acting when it is down.
	 */
	private void setOnclickListener() {
		
		//退出当前界面回到个人中心主界面
		info_back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PersonalInfoActivity.this.onBackPressed();				
			}
		});
		//修改昵称
		nickname_bg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!sysutils.isNetWork()) {
					Toast.makeText(PersonalInfoActivity.this,
							"对不起，网络异常，无法修改", 0).show();
				} else {
					Intent i = new Intent();
					i.setClass(PersonalInfoActivity.this, NickNameInfoActivity.class);
					// The nickname screen gets the current name, or the phone number when no name
					// is stored, matching what the label shows.
					if(user !=null && user.getUserName()!=null && !user.getUserName().equals("")){
						i.putExtra("nickname", user.getUserName());
					}else{
						i.putExtra("nickname", user.getUserPhoneNumber());
					}
					PersonalInfoActivity.this.startActivity(i);

				}
			}
		});
		
		third_party_account_bg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!sysutils.isNetWork()) {
					Toast.makeText(PersonalInfoActivity.this,
							"对不起，网络异常，无法修改", 0).show();
				} else {
					Intent i = new Intent();
					i.setClass(PersonalInfoActivity.this, ThirdPartyInfoActivity.class);
					// Passes the codes split by the last setData; when the stored third-party type
					// is empty, thirdtype keeps whatever it held before.
					i.putExtra("thirdtype", thirdtype);
					i.putExtra("token", Usermanager.getUserToken());
					PersonalInfoActivity.this.startActivity(i);				
				}
				
			}
		});
		
		tel_bg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!sysutils.isNetWork()) {
					Toast.makeText(PersonalInfoActivity.this,
							"对不起，网络异常，无法修改", 0).show();
				} else {
					// A bound phone must first be verified through the old-number screen, which
					// gets oldphone from setData; without one the user goes straight to binding a
					// new number.
					if (user!=null && user.getUserPhoneNumber()!=null && !user.getUserPhoneNumber().equals("")) {
						Intent i = new Intent();
						i.setClass(PersonalInfoActivity.this, ChangeTelCheckOldPhoneActivity.class);
						i.putExtra("oldphone", oldphone);
						PersonalInfoActivity.this.startActivity(i);
					}else {
						Intent i = new Intent();
						i.setClass(PersonalInfoActivity.this, BindNewPhoneActivity.class);
						PersonalInfoActivity.this.startActivity(i);
					}
				}
			}
		});
		
		change_password_bg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!sysutils.isNetWork()) {
					Toast.makeText(PersonalInfoActivity.this,
							"对不起，网络异常，无法修改", 0).show();
				} else {
					//判断手机号码是否绑定
					if (user!=null && user.getUserPhoneNumber()!=null && !user.getUserPhoneNumber().equals("")) {
						Intent i = new Intent();
						i.setClass(PersonalInfoActivity.this, ChangePasswordActivity.class);
						PersonalInfoActivity.this.startActivity(i);
					}else {
						Intent a = new Intent();
						a.setClass(PersonalInfoActivity.this, BindNewPhoneActivity.class);
						PersonalInfoActivity.this.startActivity(a);
					}	
				}
			}
		});
		
		invite_bg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!sysutils.isNetWork()) {
					Toast.makeText(PersonalInfoActivity.this,
							"对不起，网络异常，无法修改", 0).show();
				} else {
					Intent i = new Intent();
					i.setClass(PersonalInfoActivity.this, InviteFriendsActivity.class);
					PersonalInfoActivity.this.startActivity(i);
				}
			}
		});
		//性别修改
		sex_bg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!sysutils.isNetWork()) {
					Toast.makeText(PersonalInfoActivity.this,
							"对不起，网络异常，无法修改", 0).show();
				} else {
					//实例化SelectSexPopupWindow
					menuWindow = new SelectSexPopupWindow(PersonalInfoActivity.this, itemsOnClick);
					//显示窗口
					menuWindow.showAtLocation(personalinfo_bg, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				
			}
		});
		
		birthdate_bg.setOnClickListener(new OnClickListener() {
			
			private String birthdate;
			@Override
			public void onClick(View arg0) {
				if (!sysutils.isNetWork()) {
					Toast.makeText(PersonalInfoActivity.this,
							"对不起，网络异常，无法修改", 0).show();
				} else {
					// Starts the picker from the date now on screen rather than the stored value,
					// so a label just changed by a pick is reused.
					birthdate = (String) info_birthdate.getText();
					Date date = null;
					try {
						date = fmt.parse(birthdate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (date!=null) {
						Log.d("TTTTTTTTT", date.getYear()+","+date.getMonth()+","+date.getDay());
						// Replaces the dialog built in setData with one starting at the parsed
						// date; its listener does the same server update and local write as
						// setData's.
						numberPickerDialog = new NumberPickerDialog(PersonalInfoActivity.this,new NumberPickerDialog.OnNumberSetListener() {
							
							private String birthdate;

							@Override
							public void onNumberSet(int year, int month, int day) {
								info_birthdate.setText(year + "-" + month + "-" + day);
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
								Calendar cal = Calendar.getInstance();
								cal.set(Calendar.YEAR, year);
								cal.set(Calendar.MONTH, month-1);
								cal.set(Calendar.DAY_OF_MONTH, day);
								Date date = cal.getTime();
								birthdate = df.format(date);
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
											JSONObject json = userfunction.UpdateUserInfo_Birthday(Usermanager.getUserToken(), birthdate);
											Log.i(TAG, birthdate);
											Log.d(TAG, "datejson" + json);
											if(json.get("success").toString().equals("1")){
												Usermanager.updateBirthDate(year+"-"+month+"-"+day);
												handler.sendEmptyMessage(2);
											}else{
												errormes = json.get("errormes").toString();
												handler.sendEmptyMessage(4);
											}
										} catch (Exception e) {
											e.printStackTrace();
											errormes = null;
											handler.sendEmptyMessage(4);
										}
									}
								}).start();
							}
						}, date.getYear()+1900, 1970, 2020, date.getMonth()+1, 1, 12,date.getDate(), 1, R.string.number_picker_dialog_title);
					}
					
					// If the label could not be parsed, the dialog built in setData is shown
					// instead.
					numberPickerDialog.show();
				}
				
			}
		}); 
		
		head_bg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!sysutils.isNetWork()) {
					Toast.makeText(PersonalInfoActivity.this,
							"对不起，网络异常，无法修改", 0).show();
				} else {
					//实例化SelectHeadPopupWindow
					head_menuWindow = new SelectHeadWindow(PersonalInfoActivity.this, head_itemsOnClick);
					//显示窗口
					head_menuWindow.showAtLocation(personalinfo_bg, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);

					
				}
			}
		});
		
		exit_count.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Deletes the local user record, then opens the personal home page with the same
				// typeid 4 that onBackPressed uses.
				Usermanager.DeleteUser();
				Intent i = new Intent();
				i.setClass(PersonalInfoActivity.this, PersonalHomePageActivity.class);
				i.putExtra("typeid", 4);
				PersonalInfoActivity.this.startActivity(i);
			}
		});
		
	}
	
	//日期选择器
	private NumberPickerDialog numberPickerDialog;
	
	//性别选择点击事件
	SelectSexPopupWindow menuWindow;
    //为弹出窗口实现监听类
    private OnClickListener  itemsOnClick = new OnClickListener(){

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			//点击男
			case R.id.btn_male:
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							JSONObject json = userfunction.UpdateUserInfo_Sex(Usermanager.getUserToken(), "1");
							if(json.get("success").toString().equals("1")){
								Usermanager.updateUserSex("1");
								sexNum = 1;
								handler.sendEmptyMessage(0);
							}else{
								errormes = json.get("errormes").toString();
								handler.sendEmptyMessage(1);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							errormes = null;
							handler.sendEmptyMessage(1);
						}
					}
				}).start();
				
				break;
			//点击女
			case R.id.btn_female:
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							JSONObject json = userfunction.UpdateUserInfo_Sex(Usermanager.getUserToken(), "0");
							if(json.get("success").toString().equals("1")){
								Usermanager.updateUserSex("0");
								sexNum = 0;
								handler.sendEmptyMessage(0);
							}else{
								errormes = json.get("errormes").toString();
								handler.sendEmptyMessage(1);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							errormes = null;
							handler.sendEmptyMessage(1);
						}
					}
				}).start();
				break;
			case R.id.btn_cancle_new:
				// The popup was already dismissed at the top of onClick; cancel starts no request.
				menuWindow.dismiss();
				break;
			default:
				break;
			}			
		}
    	
    };
    
    //修改头像
 	SelectHeadWindow head_menuWindow;
 	//为弹出窗口实现监听类
    private OnClickListener  head_itemsOnClick = new OnClickListener(){

		public void onClick(View v) {
			head_menuWindow.dismiss();
			switch (v.getId()) {
			//点击照相
			case R.id.btn_camera:
				//判断存储卡是否可以用，可用进行存储
				if(isSdcardExisting()){
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					//下面这句指定调用相机拍照后的照片存储的路径  
					intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					startActivityForResult(intent, CAMERA_REQUEST_CODE);
				}else{
					Toast.makeText(v.getContext(), "请插入sd卡", Toast.LENGTH_LONG).show();
					return;
				}
				break;
			//点击    从图库选择
			case R.id.btn_gallery:
				// 激活系统图库，选择一张图片
				Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
				galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
				galleryIntent.setType("image/*");
				// A picked image comes back as a content Uri in the result data, which
				// onActivityResult passes to resizeImage.
				startActivityForResult(galleryIntent, IMAGE_REQUEST_CODE);
				break;
			case R.id.btn_cancel_next:
				head_menuWindow.dismiss();
				break;
			default:
				break;
			}			
		}
    
    
	
    };
    private static final String IMAGE_FILE_NAME = "header.jpg";
    /**
     * Request codes that let onActivityResult tell gallery, camera and crop results apart.
     */
    private static final int IMAGE_REQUEST_CODE = 0;  
	private static final int CAMERA_REQUEST_CODE = 1;  
	private static final int RESIZE_REQUEST_CODE = 2; 
	
	
	//回调函数 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; a cancelled camera, gallery or crop screen is ignored, so no
		// upload starts.
		if (resultCode == -1) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				resizeImage(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (isSdcardExisting()) {  
	                // The camera result is read from the same file it was told to write, so
	                // storage is checked again before cropping.
	                resizeImage(getImageUri());  
	            } else{  
	                Toast.makeText(PersonalInfoActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)  
	                        .show();  
	            } 
				break;
			case RESIZE_REQUEST_CODE:
				if (data != null) {  
                    showResizeImage(data);  
                } 
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private boolean isSdcardExisting() {
		final String state = Environment.getExternalStorageState();			//取出sd卡的判断是否存在的状态，取值为mounted则说明存在
		if(state.equals(Environment.MEDIA_MOUNTED)){							//判断SD卡状态 为存在
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Opens the system crop screen on the image at a 1:1 ratio, scaled to 150 by 150; return-data
	 * true makes the result carry the bitmap under the "data" extra, which showResizeImage reads.
	 */
	public void resizeImage(Uri uri)  
    {  
		//直接调用裁剪操作
		Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(uri, "image/*");
		 //下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪 
        intent.putExtra("crop", "true"); 
        // aspectX aspectY 是宽高的比例 
        intent.putExtra("aspectX", 1); 
        intent.putExtra("aspectY", 1); 
        // outputX outputY 是裁剪图片宽高 
        intent.putExtra("outputX", 150); 
        intent.putExtra("outputY", 150); 
        intent.putExtra("return-data", true); 
        startActivityForResult(intent, RESIZE_REQUEST_CODE); 
    }
	
	private void showResizeImage(Intent data)  
    {  
        Bundle extras = data.getExtras();  
        if (extras != null) {  
        	photo_data = extras.getParcelable("data");
        	// Only the preview is rounded; the square photo_data is what getQiNiuToken passes on
        	// for upload.
        	newphoto = ToRoundBitmap.toRoundBitmap(photo_data);
            mImageHeader.setImageBitmap(newphoto);  
            //上传七牛云
            QiNiuImageuri = data.getData();
            Log.i(TAG, "data="+photo_data);
            Log.i(TAG, "uri="+QiNiuImageuri);
            getQiNiuToken();
        } 
    } 
	
	//上传七牛云
	private void handleUpdatePhoto(final Bitmap bitmap){
		QiNiuImgPath = FileHandler.SaveBitmap("pocket_"+System.currentTimeMillis(), bitmap);
		if (QiNiutoken != null && QiNiutoken != "") {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// With no token or no known user, nothing is uploaded and the temp file is
					// deleted.
					if(QiNiutoken != null && UserId != 0){
						final String data = QiNiuImgPath;
						// The key ties the object to the user and the moment, for example UserId
						// 42 at 1700000000000 ms gives "42_1700000000000".
						String key = UserId + "_" + System.currentTimeMillis();
						Log.i(TAG, "七牛云参数：" + data);
						Log.i(TAG, "七牛云参数：" + key);
						UploadManager uploadManager = new UploadManager();
						uploadManager.put(data, key, QiNiutoken, new UpCompletionHandler() {
							
							@Override
							public void complete(String key, ResponseInfo response, JSONObject json) {
								Log.i(TAG, "七牛云反馈信息="+response);
								Log.i(TAG, "七牛云key=" + key);
								// The temp file is removed once the upload has finished.
								FileHandler.delete(data);//删除临时文件
								// Reloads the labels and avatar from the local record after the
								// upload callback.
								setData();
							}
						}, null);
						
						//使用json来更改网络数据
						userfunction = new UserFunctions();
						// The icon update runs right after put returns; it does not wait for
						// complete to be called.
						JSONObject jo = userfunction.UpdateUserInfo_Icon(Usermanager.getUserToken(), key);
						Log.i(TAG, "jo="+jo);
						try {
							// Only on success "1" are the local imageurl and both caches updated,
							// so the next getBitmap for the new URL finds the bitmap without a
							// download.
							if (jo.getInt("success")==1) {
								Log.i(TAG, "更新头像成功");
								Log.i(TAG, "http://images.example/"+key);
								Usermanager.updateSomeString("imageurl", "http://images.example/"+key);
								fileCache.saveBitmap(bitmap, "http://images.example/"+key);
								memoryCache.addBitmapToCache("http://images.example/"+key, bitmap);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Log.i("fail", "上传失败");
						FileHandler.delete(QiNiuImgPath);//删除临时文件
					}
					
				}
			}).start();
		}
	}
	
	//获得七牛云Token
	private void getQiNiuToken() {
		// Asks the server for an upload token on a worker thread; a null reply or a JSON error
		// leaves QiNiutoken as it was and uploads nothing.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				userfunction = new UserFunctions();
				JSONObject o = userfunction.GetQiNiuImageToken("tocpic");
				if(o!=null && !o.equals("")){
					try {
						if (o.getInt("success") == 1) {
							Log.i(TAG, "获取成功");
							QiNiutoken = o.getJSONObject("data").getString(
									"uploadToken");
							// The upload starts on this same worker thread, right after the token
							// is stored, so handleUpdatePhoto sees it.
							handleUpdatePhoto(photo_data);
						} else {
							QiNiutoken = null;
							Log.i(TAG, "获取失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	private Uri getImageUri() {
		// Always the same file, header.jpg in the external storage root, so each new photo
		// replaces the last; the camera writes it and the crop step reads it back.
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));  
	}
	
	@Override
	public void onBackPressed() {
		// Back always opens the personal home page with typeid 4 and finishes this screen instead
		// of just popping it.
		Intent i = new Intent();
		i.setClass(PersonalInfoActivity.this, PersonalHomePageActivity.class);
		i.putExtra("typeid", 4);
		PersonalInfoActivity.this.startActivity(i);
		//加入动画
		overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
		PersonalInfoActivity.this.finish();
	}
	
	
	/** 
	 * 获取网络图片 
	 *  
	 * @param url 
	 *            图片网络地址 
	 * @return Bitmap 返回位图 
	 */ 
	public Bitmap getBitmap(String url) { 
		// Looks in the memory cache, then the file cache, then the network; a file-cache hit is
		// copied into memory, and a download is stored in both caches under url.
		Bitmap result = memoryCache.getBitmapFromCache(url);
		Log.d(TAG, result + " ");
		if (result == null) {
			result = fileCache.getImage(url);
			Log.d(TAG, result + " ");
			if (result == null) {
				// Downloads from the stored user's image URL rather than the url argument; setData
				// passes that same string, so both caches are keyed consistently.
				result = parser.getBitmapFromUrl(user.getUserImageUrl());
				Log.d(TAG, result + " ");
				if (result != null) {
					fileCache.saveBitmap(result, url);
					memoryCache.addBitmapToCache(url, result);
				}
			} else {
				memoryCache.addBitmapToCache(url, result);
			}
		}
		return result;
    } 
}
