/*
 * Final step of the DIY design flow: it shows the rendered preview and lets the user set who may
 * edit the design, its style, its space and a 140-character comment with @-mentions of followed
 * users, then uploads images and posts the design. initData reads the scene from the launching
 * Intent into one Diy object, and the later steps keep filling that object in. A single Handler,
 * created on the main thread, ties the worker threads together through message codes. Publishing
 * is a fixed chain: fetch an upload token, upload the background image (flag 0, message 5), upload
 * the preview thumbnail (flag 1, message 0), then post the Diy as JSON and open
 * DIYPublishActivity. When Const.IS_FIRST is 0, guide overlays disable most controls, and the
 * mention popup's buttons step to the next overlay.
 */
package com.pridatra.arone_pockethouse.View.DIY;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.adapter.NotifyChooseAdapter;
import com.pridatra.arone_pockethouse.adapter.PersonChooseAdapter;
import com.pridatra.arone_pockethouse.db.DBLayerManager;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Diy;
import com.pridatra.arone_pockethouse.entity.Model;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.entity.ZanUser;
import com.pridatra.arone_pockethouse.utils.ImageUtils;
import com.pridatra.arone_pockethouse.utils.SPHelper;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.widgets.SelectBgPopupWindow;
import com.pridatra.arone_pockethouse.widgets.SelectDiyPopupWindow;
import com.pridatra.arone_pockethouse.widgets.SelectNotifyPopupWindow;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DIYSaveActivity extends Activity{
	
    private Button diy_publish_btn;  //发布按钮
    private RelativeLayout diy_LinearLayout;
    
	//预览界面控件
	private RelativeLayout diy_save_top;    
	private ImageButton diy_save_btn_back;
	private ImageButton diy_save_btn_back_bg;
	private ImageView diy_save_imageview_bg;  //预览图
	private ImageButton diy_save_display;
	private ImageButton diy_save_display_down;
	private ImageButton diy_save_display_up;   //预览界面下移至底部
	private Animation animation;
    private RelativeLayout diy_save_bottom_pop; //弹出框
    private Button modify_person_btn; 
    private TextView modify_person;   //谁能编辑DIY
    private Button diy_style_btn;     
    private TextView diy_style;       //风格控件
    private ImageButton modify_style_choose;  
    private ImageButton modify_space_choose;  
    private Button diy_space_btn;
    private TextView diy_space;		//空间控件
    private EditText diy_commend_text;   //评论框
    private EditText diy_area_num;		//面积控件
    private TextView choose_yes_text;   //同步到我的DIY
    private TextView choose_yes_textnum;  // 剩余输入字数
    private ImageButton choose_yes_icon;
    private TextView choose_yes_username;  //发布用户名
    private ViewStub div_intro12;  //引导层12
    private ViewStub div_intro14;    //引导层14
    private ImageView div_intro12_view;  //引导层显示图片12
    private ImageView div_intro14_view;   //引导层显示图片14

    /**
     * 自定义弹出框
     */
    private SelectDiyPopupWindow diyWindow;
    public static SelectBgPopupWindow bgWindow;
    
    /**
     * 自定义提醒谁看
     */
    private SelectNotifyPopupWindow diynotifyWindow;
    
    /**
     * Options of the edit-permission picker. The chosen position plus one becomes the Diy's
     * editable value, so the first option gives 1, matching the default set in initData.
     */
    private final ArrayList<String> list = new ArrayList<String>(){
		private static final long serialVersionUID = -8774067360084287756L;
		{		
			add("所有人");
	        add("我关注的人");
	        add("谁都不能修改");
		}
    };
    /**
     * Static, so the sync toggle keeps its state across instances of this screen; choose_yes_icon
     * flips it on each tap.
     */
    public static boolean choose_isYes = true;
    private List<ZanUser> userlists;  //用来存放加载更多得到的数据
    private List<ZanUser> alluserlists;  //存放整个关注的人的列表数据
    /**
     * Holds the list array of the latest followed-users page; it is written by getNotify's worker
     * thread.
     */
    private JSONArray json_list;
    /**
     * Set from the server's page info; a pull-up loads another page only while this is true.
     */
    private boolean hasNextPage;
    /**
     * Re-entry guard for popup-opening clicks; each handler sets it and clears it again within the
     * same call.
     */
    private boolean isClick = false;
    private int pageNum = 1;   // 页码
    /**
     * Set to 1 while a pull-to-refresh load is in flight, which steers showWindow to its refresh
     * branch; that branch sets it back to 0.
     */
    public int  isrefresh = 0;   //判断是否刷新界面
    public static int i = 0;     //记录弹出提醒列表的次数
    public static int j = 0;
    public static int k = 0;
    private Handler handler;
    /**
     * Selects which list the shared picker shows and which field its confirm button writes: 0 is
     * editor permission, 1 is style, 2 is space.
     */
    private int flag;
    private ProgressDialog dialog;
    private String picurl;     //方案的url
    private String token;      //用户的token
    private DBUserManager dbUserManager;
    private DBLayerManager dbLayerManager;
    private UserFunctions userfunction;
    private FinalBitmap fb;
    /**
     * Three goods ids from the Intent when the design is not original; "0" marks an empty slot.
     */
    private String[] goodsids = new String[3];
    private int styleID;     //风格ID
    private int spaceID;     //空间ID
    private User user;
    private int UserId;
    private int lastplanid;     //上一个方案的ID
    private String translationX;
    private String translationY;
    private String translationZ;
	private String rotationX;
	private String rotationY;
	private String rotationZ;
	private int size;
	private ArrayList<Model> models;
    private Diy diy;
    private boolean original;
    private String diyImagePath;
    private SPHelper spHelper;
    private String QiNiutoken;
    private int from;
    private BaseAdapter adapter;
    private NotifyChooseAdapter notifyadapter;
    /**
     * For each followed user, the number of characters a mention adds to the comment; this is
     * handed to the mention popup.
     */
    private ArrayList <Integer> length;
    private int diy_commend_tex_length;
    private Bundle bundle;
    private Intent intent;
    /**
     * Set to 1 when any goods id is nonzero; getQiNiuToken then uploads the stored plan's bg.jpg
     * instead of the saved DIY background.
     */
    private int ischange = 0;
    private TranslateAnimation translateAnimation;
    private ArrayList <Integer> layer = new ArrayList<Integer>();
    private Button notify_watch;
    /**
     * User ids chosen for mention, appended in the same order as names in nowreminds; the comment
     * watcher removes entries from both lists at the same index.
     */
    private ArrayList < Integer> ids = new ArrayList<Integer>();
    /**
     * Names currently mentioned in the comment, kept index-aligned with ids.
     */
    private ArrayList < String > nowreminds = new ArrayList<String>();
	private ArrayList<String> reminds = new ArrayList<String>();   //要提醒看的人传给服务器
	private ArrayList <String> list_space;
	private ArrayList <String> list_style;
	private ArrayList <String> list_brand;
	public static final String TAG = "DIYSaveActivity";
	
	
	/**
	 * Handler codes for followed-user pages, kept apart from the 0 to 6 codes used by the publish
	 * chain and the pickers.
	 */
	public static final int USER_GET_SUCCESS = 100;
	public static final int USER_GET_ALL_SUCCESS = 101;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before content is set, so this call comes ahead of
    	// setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_save);
        // initData must run after setContentView because it looks up views with findViewById.
        initData();
        
        setListeners();
        // Guide mode shows the first overlay and disables most inputs; the mention button stays
        // active and advances the guide.
        if (Const.IS_FIRST == 0) 
    	{
    		div_intro12.inflate();
    		div_intro12_view = ((ImageView) findViewById(R.id.div_intro1_view));
    		div_intro12_view.setImageBitmap(ImageUtils.setdraw(this,R.drawable.div_12));
    		div_intro12.setVisibility(View.VISIBLE);
    		diy_save_display_down.setClickable(false);
			modify_person_btn.setClickable(false);
			diy_area_num.setEnabled(false);
			diy_space_btn.setClickable(false);
			diy_commend_text.setEnabled(false);
			choose_yes_icon.setClickable(false);
			diy_save_btn_back_bg.setClickable(false);
			diy_publish_btn.setClickable(false);
    	}
        
       // Space, its picker and the area field are hidden on every path, after initData has already
       // set their text and visibility.
       diy_space.setVisibility(View.GONE);
       diy_space_btn.setVisibility(View.GONE);
       modify_space_choose.setVisibility(View.GONE);
       diy_area_num.setVisibility(View.GONE);


        
    }
    
	/**
	 * Reads the scene passed by the previous screen into a new Diy, then creates helpers, the
	 * Handler and the view bindings. The Handler must exist before any listener or worker thread
	 * posts to it.
	 */
	private void initData() {
		ApplicationConst.getInstance().addActivity(this);
		intent = getIntent();
		if (intent != null) 
		{
			bundle = intent.getExtras();
			if (bundle != null) 
			{
				lastplanid = bundle.getInt("planid");
				models = (ArrayList<Model>) bundle.getSerializable("models");
				rotationX = bundle.getString("rotationX");
				rotationY = bundle.getString("rotationY");
				rotationZ = bundle.getString("rotationZ");
				translationX = bundle.getString("translationX");
				translationY = bundle.getString("translationY");
				translationZ = bundle.getString("translationZ");
				from = bundle.getInt("from");
				original = bundle.getBoolean("original");
				// When original is false, the Intent also supplies space, style, size and goods
				// ids.
				if (original == false) 
				{
					spaceID = bundle.getInt("spaceID");
					styleID = bundle.getInt("styleID");
					size = bundle.getInt("size");
					goodsids = bundle.getStringArray("goodsids");
				}
			}
		}
		diy = new Diy();
		if (models != null) 
		{
			diy.setModels(models);
		}
		diy.setTranslationX(translationX);
		diy.setTranslationY(translationY);
		diy.setTranslationZ(translationZ);
		diy.setRotationX(rotationX);
		diy.setRotationY(rotationY);
		diy.setRotationZ(rotationZ);
		diy.setEditable(1);
		
		// 判断是否在原型的基础上进行的编辑
		diy.setOriginal(original);
		diy.setPid(lastplanid);
		diy.setScale("");
		diy.setRemind(reminds);
		diy.setName("");
		diy.setFrom(from);
		if (original == false) 
		{
			diy.setStyleID(styleID);
			diy.setSpaceID(spaceID);
			diy.setSize(size);
			// Each nonzero goods id goes into layer. For example, {"0","15","0"} gives layer [15]
			// and ischange 1, so publishing will upload the stored plan background.
			for (int i = 0; i < 3; i++) 
			{
				if (!goodsids[i].equals("0")) 
				{
					layer.add(Integer.parseInt(goodsids[i]));
					ischange = 1;
				}
			}
			diy.setLayer(layer);
		} 
		else 
		{
			diy.setStyleID(2);    //原型基础上编辑时默认设置成地中海风格，空间为餐厅
			diy.setSpaceID(2);
		}
		Log.i("DIYSaveActivity","lastplanid="+lastplanid);
		dbUserManager = new DBUserManager(DIYSaveActivity.this);
		dbLayerManager = new DBLayerManager(DIYSaveActivity.this);
		token = dbUserManager.getUserToken();
		userfunction = new UserFunctions();
		length = new ArrayList<Integer>();
		// All main-thread steps of the flow run here: 0 posts the design, 1 and 2 open the style
		// and space pickers, 3 dismisses the progress dialog, 5 uploads the thumbnail, 6 asks the
		// user to log in, and the two USER_GET codes show followed users.
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Posting does network I/O, so it runs off the main thread. It first copies
					// the saved creation time, the comment and the area field into diy.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							diy.setCreateDate(spHelper.getDiyCreateTime());
							if (diy_commend_text.getText() != null) 
							{
								diy.setInfo(diy_commend_text.getText().toString());
							}
							// Drops repeated ids, keeping first occurrences: [7, 9, 7] becomes [7,
							// 9], and reminds then holds "7" and "9" as strings.
							if (ids != null) 
							{
								for (int i = 0; i < ids.size(); i++) 
								{
									for (int j = ids.size() - 1; j > i; j--) 
									{
										if (ids.get(i).equals(ids.get(j))) 
										{
											ids.remove(j);
										}
									}
								}	
								reminds.clear();
								for (int i = 0; i < ids.size(); i++) 
								{
									reminds.add(ids.get(i) + "");
								}
							}
							if (reminds != null) 
							{	
								diy.setRemind(reminds);
							}
							// An empty area field keeps the size from the Intent; any other text
							// is parsed as an int.
							if (diy_area_num.getText().toString().length() != 0) 
							{
								int area = Integer.parseInt(diy_area_num.getText().toString());
								diy.setSize(area);
							}
							// The name is the user's nickname, an underscore, then the current
							// epoch milliseconds.
							diy.setName(dbUserManager.getUserNickName() + "_" + System.currentTimeMillis());
							Log.i("DIYSaveActivity", diy.getPid()+"");
							JSONObject json = userfunction.postDiyDecorate(JSON.toJSONString(diy), token);
							Log.i("DIYSaveActivity", "json="+JSON.toJSONString(diy));
							Log.i("DIYSaveActivity", json+"");
							try {
								// Only success == 1 advances. Any other result leaves the progress
								// dialog up until the 50-second timeout sends message 3.
								if (json != null && json.getInt("success") == 1) 
								{
									Intent intent = new Intent();
									intent.setClass(DIYSaveActivity.this, DIYPublishActivity.class);
									startActivity(intent);
									dialog.dismiss();
									i = 0;
									j = 0;
									k = 0;
									/**
									 * 发布成功，结束搭配主页面,家具选择页面
									 */
									DIYSaveActivity.this.finish();
									// Besides this screen, closes every FurnitureChooseActivity
									// and DIYMainActivity left in the shared activity list. The
									// walk goes backwards so removals do not shift entries not yet
									// visited.
									if (ApplicationConst.activityList != null) 
									{
										if (ApplicationConst.activityList.contains(DIYSaveActivity.this)) 
										{
											ApplicationConst.activityList.remove(DIYSaveActivity.this);
										}
										for (int i = ApplicationConst.activityList.size() - 1; i >= 0; i --) 
										{
											if (ApplicationConst.activityList.get(i) instanceof FurnitureChooseActivity) 
											{
												ApplicationConst.activityList.get(i).finish();
												ApplicationConst.activityList.remove(ApplicationConst.activityList.get(i));
											}
											else if (ApplicationConst.activityList.get(i) instanceof DIYMainActivity) 
											{
												ApplicationConst.activityList.get(i).finish();
												ApplicationConst.activityList.remove(ApplicationConst.activityList.get(i));
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start();
					break;
				case 1:
					// Style picker: flag 1 tells the confirm handler to read list_style. The dim
					// background window opens first so the picker sits above it. The style button,
					// disabled on click, is re-enabled here.
					if (isClick == false) 
					{
						isClick = true;
						flag = 1;
						adapter = new PersonChooseAdapter(DIYSaveActivity.this, list_style, flag);
						DIYSaveActivity.bgWindow.showAtLocation(diy_LinearLayout, Gravity.BOTTOM, 0, 0);
						isClick = false;
						diyWindow = new SelectDiyPopupWindow(DIYSaveActivity.this, diyListOnClick, adapter);
						diyWindow.showAtLocation(diy_LinearLayout, Gravity.BOTTOM, 0, 0);
						diy_style_btn.setClickable(true);
					}
					break;
				// Same as the style picker but for spaces, using flag 2 and list_space.
				case 2:
					if (isClick == false) 
					{
						isClick = true;
						flag = 2;
						adapter = new PersonChooseAdapter(DIYSaveActivity.this, list_space, flag);
						DIYSaveActivity.bgWindow.showAtLocation(diy_LinearLayout, Gravity.BOTTOM, 0, 0);
						diyWindow = new SelectDiyPopupWindow(DIYSaveActivity.this, diyListOnClick, adapter);
						diyWindow.showAtLocation(diy_LinearLayout, Gravity.BOTTOM, 0, 0);
						isClick = false;
						diy_space_btn.setClickable(true);
					}
					break;
				case 3:
					dialog.dismiss();
					break;
				// The background upload has finished; this uploads the preview image with flag 1,
				// whose completion sends message 0.
				case 5:
					handleUpdatePhoto(spHelper.getDiyImagePath(), 1);  //上传预览图，完成后发布方案
					break;
				// Sent when no user id is known at upload time. Confirming opens the login screen
				// with the diysave extra; either choice closes the progress dialog.
				case 6:
					AlertDialog.Builder builder = new AlertDialog.Builder(DIYSaveActivity.this);
					builder.setMessage("您还没有登陆，确定进入登陆界面吗?");
					builder.setCancelable(false);
					builder.setTitle("提示");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (DIYSaveActivity.this.dialog != null) 
									{
										DIYSaveActivity.this.dialog.dismiss();
									}
									Intent i = new Intent();
									i.putExtra("diysave", true);
									i.setClass(DIYSaveActivity.this, loginActivity.class);
									startActivity(i);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									DIYSaveActivity.this.dialog.dismiss();
								}
							});
					builder.create().show();
					break;
					// Page 1 replaces the whole user list. userlists is only a staging buffer:
					// getNotify fills it, and it is cleared once copied.
					case USER_GET_SUCCESS:
						alluserlists.clear();
						alluserlists.addAll(userlists);
						showWindow();
						userlists.clear();
						break;
					// Later pages append to the users already shown.
					case USER_GET_ALL_SUCCESS:			 
						 alluserlists.addAll(userlists);
						 showWindow();
						 userlists.clear();
						 break;
				default:
					break;
				}
				// Returning false lets the Handler's own handleMessage also run, and that does
				// nothing for a plain Handler.
				return false;
			}
		});
		// The cache is cleared before the preview is displayed from diyImagePath, so no cached
		// bitmap for that path is shown.
		fb = FinalBitmap.create(DIYSaveActivity.this);
		fb.configLoadingImage(null);
		fb.clearCache();
		spHelper = new SPHelper(DIYSaveActivity.this);
		user = dbUserManager.getUser();
		if (user != null) 
		{
			UserId = user.getUserId();
		}
		userlists = new ArrayList<ZanUser>();
		alluserlists = new ArrayList<ZanUser>();
		diyImagePath = spHelper.getDiyImagePath();
		diy_LinearLayout = (RelativeLayout) findViewById(R.id.diy);
		diy_save_top = (RelativeLayout) findViewById(R.id.diy_save_top);
		diy_save_btn_back = (ImageButton) findViewById(R.id.diy_save_btn_back);
		diy_save_btn_back_bg = (ImageButton) findViewById(R.id.diy_save_btn_back_bg);
		diy_save_imageview_bg = (ImageView) findViewById(R.id.diy_save_imageview_bg);
		diy_save_display_up = (ImageButton) findViewById(R.id.diy_save_display_up);
		diy_save_display_down = (ImageButton) findViewById(R.id.diy_save_display_down);
		diy_save_bottom_pop = (RelativeLayout) findViewById(R.id.diy_save_bottom_pop);
		modify_person_btn = (Button) findViewById(R.id.modify_person_btn);
		modify_person = (TextView) findViewById(R.id.modify_person);
		diy_style_btn = (Button) findViewById(R.id.diy_style_btn);
		diy_style = (TextView) findViewById(R.id.diy_style);
		modify_style_choose = (ImageButton) findViewById(R.id.modify_style_choose);
		modify_space_choose = (ImageButton) findViewById(R.id.modify_space_choose);
		diy_space_btn = (Button) findViewById(R.id.diy_space_btn);
		diy_space = (TextView) findViewById(R.id.diy_space);
		diy_commend_text = (EditText) findViewById(R.id.diy_commend_text);
		diy_area_num = (EditText) findViewById(R.id.diy_area_num);
		diy_publish_btn = (Button) findViewById(R.id.diy_publish_btn);
		notify_watch = (Button) findViewById(R.id.notify_watch);
		// bgWindow is static and recreated for each instance. setListeners attaches its dismiss
		// listener, so it must be built here first.
		bgWindow = new SelectBgPopupWindow(DIYSaveActivity.this);
		choose_yes_icon = (ImageButton) findViewById(R.id.choose_yes_icon);
		choose_yes_text = (TextView) findViewById(R.id.choose_yes_text);
		choose_yes_username = (TextView) findViewById(R.id.choose_yes_username);
		choose_yes_textnum = (TextView) findViewById(R.id.choose_yes_textnum);
		div_intro12 = (ViewStub) findViewById(R.id.div_intro12);
		div_intro14 = (ViewStub) findViewById(R.id.div_intro14);
		// Style and space lists are fetched only when editing an original; otherwise the labels
		// come from the ids passed in the Intent.
		getStyleAndSpace();
		if (dbUserManager.getUserNickName() != null) 
		{
			choose_yes_username.setText(dbUserManager.getUserNickName());
		}
		// Three layouts. An original from source 1 hides style. A non-original from source 1 shows
		// the fixed space and a read-only area and hides both pickers. Every other case shows
		// fixed style, fixed space and a read-only area, with the pickers hidden.
		if (original == true && from == 1) 
		{
			diy_style.setVisibility(View.GONE);
			diy_style_btn.setVisibility(View.GONE);
			modify_style_choose.setVisibility(View.GONE);
		}
		else if(original == false && from == 1)
		{
			setspace();
			// The area shows the size from the Intent in the accent color and cannot be focused.
			diy_area_num.setText(size + "");
			diy_area_num.setTextColor(0xFF35D1D7);
			diy_area_num.setFocusable(false);
			diy_area_num.setClickable(false);
			diy_style.setVisibility(View.GONE);
			diy_style_btn.setVisibility(View.GONE);
			diy_space_btn.setVisibility(View.GONE);
			modify_style_choose.setVisibility(View.GONE);
			modify_space_choose.setVisibility(View.GONE);
		}else {
			setstyle();
			setspace();
			diy_area_num.setText(size + "");
			diy_area_num.setTextColor(0xFF35D1D7);
			diy_area_num.setFocusable(false);
			diy_area_num.setClickable(false);
			diy_style_btn.setVisibility(View.GONE);
			diy_space_btn.setVisibility(View.GONE);
			modify_style_choose.setVisibility(View.GONE);
			modify_space_choose.setVisibility(View.GONE);
		}
		diy_save_top.setBackgroundColor(0xFFFFFFFF);
		notify_watch.setText("@  提醒谁看");
		fb.display(diy_save_imageview_bg, diyImagePath);
		diy_commend_text.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// 评论中已删除的 @用户 不再提醒
				String text = diy_commend_text.getText().toString();
				// Marks index i for removal when "@name" no longer appears in the text, plus any
				// index whose ids entry matches ids.get(i) by ==. Removal then runs from the last
				// index down, so earlier indexes keep their place in both nowreminds and ids. For
				// example, names [a, b] with ids [1, 2] and "@a" deleted removes index 0 from both
				// lists.
				int delete[] = new int [nowreminds.size()];
				for (int i = 0; i < nowreminds.size(); i++) 
				{
					delete[i] = 0;
				}
				for (int i = 0; i < nowreminds.size(); i++) 
				{
					if (!text.contains("@" + nowreminds.get(i))) 
					{
						for (int j = 0; j < ids.size(); j++) 
						{
							if (ids.get(ids.size() - j - 1) == ids.get(i)) 
							{
								delete[i] = 1;
								delete[ids.size() - j - 1] = 1;
							}
						}
					}
				}
				int temp = nowreminds.size();
				for (int i = temp-1; i >=0; i--) 
				{
					if (delete[i] == 1) 
					{
						nowreminds.remove(i);
						ids.remove(i);
					}
				}
			}
		});
		// The screen starts with the details panel open and the up arrow hidden.
		diy_save_display_up.setVisibility(View.INVISIBLE);
		diy_save_bottom_pop.setVisibility(View.VISIBLE);
		diy_save_display_down.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Runs only for originals. On a worker thread it stores each space and style element as its
	 * JSON text; the picker's confirm later parses the chosen text for "id". A failed request
	 * shows a toast and re-enables that picker's button.
	 */
	private void getStyleAndSpace() {
		if (original) {
			new Thread(new Runnable() {
				private JSONArray json_space;
				private JSONArray json_style;
				private JSONObject json;
				private JSONObject json_data;

				@Override
				public void run() {
					list_space = new ArrayList<String>();
					json = userfunction.GetALLSpace(token);
					Log.i("aaaaaaaaa", json + "");
					try {
						if (json != null && json.getInt("success") == 1) 
						{
							json_data = (JSONObject) json.get("data");
							json_space = (JSONArray) json_data.get("space");
							for (int i = 0; i < json_space.length(); i++) 
							{
								list_space.add(json_space.get(i).toString());
								Log.i("aaaaaaaaa", json_space.getJSONObject(i).getInt("id") + json_space.getJSONObject(i).getString("name"));
							}
						}
						else
						{
							// A Toast needs a Looper, and this is a worker thread, so it is shown
							// on the main thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(DIYSaveActivity.this, "请检查您的网络！", Toast.LENGTH_SHORT).show();
									diy_space_btn.setClickable(true);
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The style request follows the space request on the same thread, whatever the
					// space result was.
					list_style = new ArrayList<String>();
					json = userfunction.GetALLStyle(token);
					Log.i("aaaaaaaaa", json + "");
					try {
						if (json != null && json.getInt("success") == 1) 
						{
							json_data = (JSONObject) json.get("data");
							json_style = (JSONArray) json_data.get("space");
							for (int i = 0; i < json_style.length(); i++) 
							{
								list_style.add(json_style.get(i).toString());
								Log.i("aaaaaaaaastyle", json_style.getJSONObject(i).getInt("id") + json_style.getJSONObject(i).getString("name"));
							}
						}
						else
						{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(DIYSaveActivity.this, "请检查您的网络！", Toast.LENGTH_SHORT).show();
									diy_style_btn.setClickable(true);
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}).start();
		}
	}
	/**
	 * Must run after initData, which binds every view and creates bgWindow and the Handler used
	 * here.
	 */
	private void setListeners() {
		diy_commend_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the characters remaining out of 140; for example, 25 typed shows 115. The
				// mention popup uses the same 140 limit.
				choose_yes_textnum.setText(String.valueOf(140 - diy_commend_text
						.getText().length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		diy_save_btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		diy_save_btn_back_bg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Closing the dim background also closes the picker above it, so tapping outside dismisses
		// both.
		bgWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (diyWindow != null && diyWindow.isShowing()) {
					diyWindow.dismiss();
				}
			}
		});
		diy_save_display_up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isClick == false) 
				{
					isClick = true;
					// Slides the panel from height pixels below back into place while the up arrow
					// moves up by height. After the same 500 ms the final visibility is set, since
					// the animation alone does not move the views.
					float height = Float.parseFloat(getApplicationContext().getResources().getString( R.string.display_up_height));
					isClick = false;
					TranslateAnimation translateAnimation3 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,Float.parseFloat(getApplicationContext().getResources().getString(R.string.display_up_height)),Animation.ABSOLUTE,0);
					translateAnimation3.setDuration(500);
					translateAnimation = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,-height);
					translateAnimation.setDuration(500);
					diy_save_display_up.startAnimation(translateAnimation);
					diy_save_bottom_pop.startAnimation(translateAnimation3);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							diy_save_display_up.setVisibility(View.INVISIBLE);
							diy_save_bottom_pop.setVisibility(View.VISIBLE);
							diy_save_display_down.setVisibility(View.VISIBLE);
						}
					},500);
				}
			}
		});
		diy_save_display_down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isClick == false) 
				{
					isClick = true;
					// Reverse of the up button: the panel and down arrow slide down by height,
					// then are hidden and the up arrow is shown.
					float height = Float.parseFloat(getApplicationContext().getResources().getString( R.string.display_up_height));
					isClick = false;
					TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,Float.parseFloat(getApplicationContext().getResources().getString(R.string.display_up_height)));
					translateAnimation2.setDuration(500);
					TranslateAnimation translateAnimation4 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,height);
					translateAnimation4.setDuration(500);
					diy_save_display_down.startAnimation(translateAnimation4);
					diy_save_bottom_pop.startAnimation(translateAnimation2);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							diy_save_bottom_pop.setVisibility(View.INVISIBLE);
							diy_save_display_down.setVisibility(View.INVISIBLE);
							diy_save_display_up.setVisibility(View.VISIBLE);
						}
					},500);
				}
			}
		});
		// Editor-permission picker, using flag 0 over the three fixed options in list.
		modify_person_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isClick == false) 
				{
					isClick = true;
					flag = 0;
					adapter = new PersonChooseAdapter(
							DIYSaveActivity.this, list, flag);
					isClick = false;
					bgWindow.showAtLocation(diy_LinearLayout, Gravity.BOTTOM, 0, 0);
					diyWindow = new SelectDiyPopupWindow(
							DIYSaveActivity.this, diyListOnClick, adapter);
					diyWindow.showAtLocation(diy_LinearLayout, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		diy_style_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				diy_style_btn.setClickable(false);
				handler.sendEmptyMessage(1);
			}
		});
		notify_watch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guide mode shows one fixed sample user instead of fetching followed users, then
				// hides the first overlay.
				if(Const.IS_FIRST == 0)
		    	{
					
					notify_watch.setClickable(false);
					ZanUser user = new ZanUser();
					user.setFocus(false);
					user.setIcon("http://images.example/avatar/0");
					user.setId(104);
					user.setName("演示账号_小助手");
					alluserlists.add(user);
					div_intro12.setVisibility(View.GONE);
		        	div_intro12_view.setImageBitmap(null);
		        	div_intro12.setBackgroundResource(0);
		        	showWindow();
				}
				else 
				{
					// Without a token the server call cannot run, so only a toast is shown and the
					// button stays clickable.
					if (token == null) 
					{
						Toast.makeText(DIYSaveActivity.this, "您还没有登录！", Toast.LENGTH_SHORT).show();
						return;
					}
					// The button stays disabled until the list arrives; showWindow or
					// enableNotifyWatch turns it back on.
					notify_watch.setClickable(false);
					getNotify(1);   // 点击提醒谁看的时候获取用户列表数据，返回showWindow()显示用户列表
				}
			}
		});
		diy_space_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				diy_space_btn.setClickable(false);
				handler.sendEmptyMessage(2);
			}
		});

		choose_yes_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (choose_isYes) {
					choose_yes_icon.setBackgroundResource(R.drawable.choose_no);
					choose_yes_text.setTextColor(Color.argb(0xFF, 0xAB, 0xAB,
							0xAB));
					choose_isYes = false;
				} else {
					choose_yes_icon.setBackgroundResource(R.drawable.choose_yes);
					choose_yes_text.setTextColor(Color.argb(0xFF, 0x35, 0xD1,
							0xD7));
					choose_isYes = true;
				}

			}
		});
		diy_publish_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A style or space id of 0 means nothing was chosen; the dialog names what is
				// missing.
				if (diy.getStyleID() == 0 && diy.getSpaceID() == 0) 
				{
					showDialog("请选择风格和空间类型后再发布！");
				}
				else if(diy.getStyleID() == 0 && diy.getSpaceID() != 0)
				{
					showDialog("请选择风格类型后再发布！");
				}
				else if(diy.getStyleID() != 0 && diy.getSpaceID() == 0)
				{
					showDialog("请选择空间类型后再发布！");
				}
				else 
				{
					// The progress dialog is closed by message 3 after 50 seconds in any case, and
					// earlier by a failed upload, the login prompt or a successful post.
					runOnUiThread(new Runnable() {
						public void run() {
							dialog = ProgressDialog.show(DIYSaveActivity.this, "发布中", "正在发布,请稍后...");
						}
					});
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							handler.sendEmptyMessage(3);
						}
					}, 50000);
					// Starts the publish chain: token, background upload, thumbnail upload, post.
					getQiNiuToken();
				}
			}
		});
	}
	
	/**
	 * Validation alert. On confirm, if the details panel is hidden, it slides back in so style and
	 * space can be chosen.
	 */
	protected void showDialog(String str) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(DIYSaveActivity.this);
		dialog.setMessage(str);
		dialog.setTitle("提示");
		dialog.setPositiveButton("确认",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (diy_save_bottom_pop.getVisibility() == View.INVISIBLE) {
							animation = (AnimationUtils.loadAnimation(
									DIYSaveActivity.this, R.anim.show_anim));
							translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -600.0F);
							float height = Float
									.parseFloat(getApplicationContext()
											.getResources().getString(
													R.string.display_up_height));
							translateAnimation = new TranslateAnimation(
									Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
									0, Animation.ABSOLUTE, 0,
									Animation.ABSOLUTE, -height);
							translateAnimation.setDuration(500);
							diy_save_display_up.startAnimation(translateAnimation);
							diy_save_bottom_pop.startAnimation(animation);
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									diy_save_display_up.setVisibility(View.INVISIBLE);
									diy_save_bottom_pop.setVisibility(View.VISIBLE);
									diy_save_display_down.setVisibility(View.VISIBLE);
								}
							}, 500);
						}
					}
				});
		dialog.create().show();
	} 

	/**
	 * Pull down reloads from page 1. Pull up fetches the next page only while hasNextPage is true,
	 * and tells the list whether more pages exist.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> notifyOnRefresh = new PullToRefreshBase.OnRefreshListener<ListView>() {


		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 下拉刷新，从第一页重新加载
			pageNum = 1;
			isrefresh = 1;
			new GetDataTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (hasNextPage) 
			{
				pageNum++;
				isrefresh = 1;
				new GetMoreDataTask().execute();
			}
			SelectNotifyPopupWindow.listview.setHasMoreData(hasNextPage);

		}
		

	};
	/**
	 * One click handler serves both the picker and the mention popup, told apart by view id. The
	 * picker's confirm reads PersonChooseAdapter's static selection together with flag.
	 */
	private OnClickListener diyListOnClick = new OnClickListener() {
    	
    	private JSONObject json;
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.diy_pop_layout_top_cancel:
				diyWindow.dismiss();
				bgWindow.dismiss();
				break;
			case R.id.diy_pop_layout_top_confirm:
				switch (flag) 
				{
				case 0:
					modify_person.setText(PersonChooseAdapter.text);
					// Position 0, 1 or 2 stores editable 1, 2 or 3.
					diy.setEditable(PersonChooseAdapter.text_postition + 1);
					break;
				case 1:
					diy_style.setText(PersonChooseAdapter.text);
					try {
						
						// The selected position indexes the same list the adapter showed, and that
						// entry's stored JSON text yields the id.
						json = new JSONObject(list_style.get(PersonChooseAdapter.text_postition));
						if (json != null) 
						{
							diy.setStyleID(json.getInt("id"));
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					diy_space.setText(PersonChooseAdapter.text);
					try {
						json = new JSONObject(list_space.get(PersonChooseAdapter.text_postition));
						if (json != null) 
						{
							diy.setSpaceID(json.getInt("id"));
							Log.d("TTTTTTTTTTTT", "spaceID:"+json.getInt("id"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				diyWindow.dismiss();
				bgWindow.dismiss();
				break;
			case R.id.diy_notify_pop_layout_top_cancel:
				diynotifyWindow.dismiss();
				// In guide mode, closing or confirming the mention popup shows the last overlay
				// and enables publishing.
				if (Const.IS_FIRST == 0) {
					div_intro14.inflate();
					div_intro14_view = ((ImageView) findViewById(R.id.div_intro3_view));
					div_intro14_view.setImageBitmap(ImageUtils.setdraw(DIYSaveActivity.this,R.drawable.div_14));
					div_intro14.setVisibility(View.VISIBLE);
					notify_watch.setClickable(false);
					diy_publish_btn.setClickable(true);
				}
				break;
			case R.id.diy_notify_pop_layout_top_confirm:
				// Builds " @name" for each selected name; two names give " @a @b". That is the 2
				// extra characters per name that showWindow counts.
				String text = "";
				for (int i = 0; i < NotifyChooseAdapter.list_name.size() ; i++) 
				{
					text = text + " @" + NotifyChooseAdapter.list_name.get(i) ;
				}
				SpannableString ss = new SpannableString(text);
				ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), Spannable. SPAN_EXCLUSIVE_INCLUSIVE);
				diy_commend_text.append(ss);
				diynotifyWindow.dismiss();
				nowreminds.addAll(NotifyChooseAdapter.list_name);
				// isClick is indexed like alluserlists, so each flagged position adds that user's
				// id, in list order.
				for (int i = 0; i < alluserlists.size(); i++) 
				{
					if (NotifyChooseAdapter.isClick[i] == true) 
					{
						ids.add(alluserlists.get(i).getId());
					}
				}
				if (Const.IS_FIRST == 0) 
				{
					div_intro14.inflate();
					div_intro14_view = ((ImageView) findViewById(R.id.div_intro3_view));
					div_intro14_view.setImageBitmap(ImageUtils.setdraw(DIYSaveActivity.this,R.drawable.div_14));
					div_intro14.setVisibility(View.VISIBLE);
					notify_watch.setClickable(false);
					diy_publish_btn.setClickable(true);
				}
				break;
			}
		}
	
    };
    
	/**
	 * Labels the pull list with the current time.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		SelectNotifyPopupWindow.listview.setLastUpdatedLabel(text);
	}
	 
	private String formatDateTime(long time) {
		// A time of 0 yields an empty label; otherwise the label is month-day hour:minute.
		if (0 == time) 
		{
			return "";
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		return mDateFormat.format(new Date(time));
	}
    
    
    /**
     * getNotify starts its own thread and returns at once, so the 2-second sleep is the only pause
     * before the list is marked refreshed.
     */
    public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getNotify(1);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			SelectNotifyPopupWindow.listview.onPullDownRefreshComplete();
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads pageNum, which the pull-up listener has already advanced.
	 */
	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getNotify(pageNum);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			SelectNotifyPopupWindow.listview.onPullUpRefreshComplete();
			setLastUpdateTime();
			super.onPostExecute(result);
		}

		

	}
	
	@Override
	public void onBackPressed() {
		if (Const.IS_FIRST == 0) 
		{
			/**
			 * 引导操作时不能使用返回键
			 */
			return;
		}
		// An open picker or dim background is closed instead of leaving the screen.
		if (diyWindow != null && diyWindow.isShowing()
				|| bgWindow != null && bgWindow.isShowing()) 
		{
			diyWindow.dismiss();
			bgWindow.dismiss();
		} 
		else 
		{
			// The static i is reset so a later visit builds the mention popup again.
			i = 0;
			j = 0;
			k = 0;
			finish();
			if (ApplicationConst.activityList.contains(this)) 
			{
				ApplicationConst.activityList.remove(this);
			}
			super.onBackPressed();
		}
	}
	 /**
	  * Upload key prefix: the current local time as yyyyMMddHHmmss.
	  */
	 private String gettime()
	 {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// get current time
		String str = formatter.format(curDate);
		return str;
	 }
	 /**
	  * Uploads imagePath with Qiniu's UploadManager. Flag 0 stores the returned key as the Diy
	  * background and sends 5; flag 1 stores it as the thumbnail and sends 0; a failed upload
	  * sends 3. Without a user id, message 6 asks the user to log in.
	  */
	 private void handleUpdatePhoto(final String imagePath, final int flag) {
			if (QiNiutoken != null && QiNiutoken != "") 
			{
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						if (QiNiutoken != null && UserId != 0 ) 
						{
							String data = imagePath;
							String time = gettime();
							// The key is time, plan id and file name. For example, plan 12 and
							// ".../bg.jpg" give the 14-digit time followed by "_12_bg.jpg".
							String key = time + "_" + lastplanid + "_" + imagePath.substring(imagePath.lastIndexOf("/")+1,imagePath.length());
							Log.i("DIYSaveActivity","key："+key);
							Log.i("DIYSaveActivity","七牛云参数："+data);
							Log.i("DIYSaveActivity","七牛云参数："+key);
							UploadManager uploadManager = new UploadManager();
							uploadManager.put(data, key, QiNiutoken,new UpCompletionHandler() {

									@Override
									public void complete(String key,ResponseInfo info, JSONObject response) {
										
										Log.i("DIYSaveActivity","七牛云反馈信息="+info);
										Log.i("DIYSaveActivity","七牛云key="+key);
										if (!info.isOK()) 
										{
											handler.sendEmptyMessage(3);
											return;
										}
										if (flag == 1) 
										{
											diy.setThumb(key);
											handler.sendEmptyMessage(0);
										}
										else if(flag == 0)
										{
											diy.setBackground(key);
											handler.sendEmptyMessage(5);
										}
									}
								}, null);
						}
						else
						{
							Log.i("fail","上传失败");
							handler.sendEmptyMessage(6);
						}
					}
				}).start();	
			}
		}
	 /**
	  * Fetches the upload token on a worker thread, then starts the background upload. A missing
	  * response or a success value other than 1 stops the chain, leaving the progress dialog to
	  * message 3.
	  */
	 private void getQiNiuToken() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					userfunction = new UserFunctions();
					JSONObject json = userfunction.GetQiNiuImageToken("tocdesign");   //获取七牛云上传token
					if (json != null && !json.equals("")) 
					{
						try {
							int success = json.getInt("success");
							if (success == 1) 
							{
								Log.i("DIYSaveActivity","上传成功");
								Log.i("DIYSaveActivity", "获取成功");
								QiNiutoken = json.getJSONObject("data").getString("uploadToken");
								// When goods were swapped in, the background comes from the stored
								// plan folder under Const.ROOT_DIR; otherwise it comes from the
								// path saved in SPHelper.
								if (ischange == 1) 
								{
									picurl = dbLayerManager.getpicurlByPlanid(lastplanid);
									Log.i("aaaaaaaaaaaaattt",picurl + "     " +  lastplanid);
									String url = Const.ROOT_DIR+ "/" + picurl + "/bg.jpg";
									handleUpdatePhoto(url,0);
								}
								else
								{
									handleUpdatePhoto(spHelper.getDiyBgImagePath(),0);
								}
							} 
							else 
							{
								QiNiutoken = null;
								Log.i("DIYSaveActivity", "获取失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}
			}).start();
		}
	/**
	 * Fetches one page of followed users on a worker thread into userlists, records hasNextPage
	 * and reports back by message: page 1 replaces the shown list, other pages append. A failed
	 * request or JSON error re-enables the mention button.
	 */
	private void getNotify(final int page) {
		new Thread(new Runnable() {

			/**
			 * 获取用户关注的用户列表
			 */
			
			private JSONObject json_page;
			private JSONObject json_data;
			private JSONObject json;
			@Override
			public void run() {
				json = userfunction.User_GetFocus(token,5,page); 
				Log.i("DIYSaveActivity", json+"");
				try {
					if (json != null && json.getInt("success") == 1) 
					{
						json_data = (JSONObject) json.get("data");   
						if (json_data != null) 
						{
							json_page = (JSONObject) json_data.get("page");
						}
						if (json_page != null && json_page.get("list") != null) 
						{
							json_list = (JSONArray) json_page.get("list");
						}
						if (json_page != null) 
						{
							hasNextPage = json_page.getBoolean("hasNextPage");
						}
						for (int i = 0; i < json_list.length(); i++) 
						{
							ZanUser user = JSON.parseObject(json_list.getJSONObject(i).toString(),ZanUser.class);
							userlists.add(user);
						}
						//首页替换整个列表，其余页追加到列表
						if (page == 1) 
						{
							handler.sendEmptyMessage(USER_GET_SUCCESS);
						} 
						else 
						{
							handler.sendEmptyMessage(USER_GET_ALL_SUCCESS);
						}
					}
					else
					{
						enableNotifyWatch();
					}
				} catch (JSONException e) {
					enableNotifyWatch();

				}
			}
		}).start();
	}
	
	private void enableNotifyWatch() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notify_watch.setClickable(true);
			}
		});
	}

	/**
	 * Opens the mention popup over alluserlists with 140 minus the current comment length as the
	 * budget. The first call (i == 0) builds the adapter and the window. Later calls reuse the
	 * window, updating its budget unless a pull refresh is in progress.
	 */
	private void showWindow() {
		length.clear();
		for (int j = 0; j < alluserlists.size(); j++) 
		{
			// Each mention adds " @" plus the name, so a 4-character name costs 6.
			length.add(alluserlists.get(j).getName().length() + 2);
		}
		Log.i("aaaaaaaaaa", "11111111");
		if (diy_commend_text != null && diy_commend_text.getText() != null) {
			diy_commend_tex_length = diy_commend_text.getText().length();
		}
		else
		{
			diy_commend_tex_length = 0;
		}
		if (i == 0) 
		{
			notifyadapter = new NotifyChooseAdapter(this, alluserlists);
			diynotifyWindow = new SelectNotifyPopupWindow(
					DIYSaveActivity.this, diyListOnClick, notifyOnRefresh,
					notifyadapter,140 - diy_commend_tex_length,length);
			diynotifyWindow.showAtLocation(diy_LinearLayout, Gravity.BOTTOM, 0, 0);
			diynotifyWindow.setFocusable(true);
			i++;
			notify_watch.setClickable(true);
		}
		else if(i != 0 && isrefresh == 0)
		{
			diynotifyWindow.change(140 - diy_commend_tex_length);      //根据编辑框内文字的变化来更新剩余可输入的字数
            diynotifyWindow.showAtLocation(diy_LinearLayout, Gravity.BOTTOM, 0, 0);
            diynotifyWindow.setFocusable(true);
            notify_watch.setClickable(true);
		}
		else
		{
			notifyadapter = new NotifyChooseAdapter(this, alluserlists);
			isrefresh = 0;
			diynotifyWindow.showAtLocation(diy_LinearLayout, Gravity.BOTTOM, 0, 0);
			diynotifyWindow.setFocusable(true);
            notify_watch.setClickable(true);
		}
	}
	
	/**
	 * Maps styleID 2 to 7 to its label; any other id leaves the text unchanged.
	 */
	public void setstyle() {
		switch (styleID) {
		case 2:
			diy_style.setText("地中海风格");
			break;
		case 3:
			diy_style.setText("简欧风格");
			break;
		case 4:
			diy_style.setText("田园风格");
			break;
		case 5:
			diy_style.setText("现代简约风格");
			break;
		case 6:
			diy_style.setText("美式风格");
			break;
		case 7:
			diy_style.setText("新中式风格");
			break;
		}
	}

	/**
	 * Maps spaceID 2 to 6 to its label; any other id leaves the text unchanged.
	 */
	public void setspace() {
		switch (spaceID) {
		case 2:
			diy_space.setText("餐厅");
			break;
		case 3:
			diy_space.setText("卧室");
			break;
		case 4:
			diy_space.setText("客厅");
			break;
		case 5:
			diy_space.setText("书房");
			break;
		case 6:
			diy_space.setText("儿童房");
			break;
		}
	}
    @Override
    protected void onDestroy() {
    	// Drops the last guide image so its bitmap can be released.
    	if (div_intro14_view != null) 
    	{
    		div_intro14_view.setImageResource(0);
    	}
        System.gc();
        super.onDestroy();
    }
	@Override
	public void onPause() {
		super.onPause();
		// Analytics page end and session pause, paired with the calls in onResume.
		MobclickAgent.onPageEnd("DIYSaveActivity"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Token and user are re-read on every resume, so a login started by message 6 takes effect
		// when the user comes back.
		token = dbUserManager.getUserToken();
		user = dbUserManager.getUser();
		if (user != null) 
		{
			UserId = user.getUserId();
		}
		super.onResume();
        MobclickAgent.onPageStart("DIYSaveActivity"); 
        MobclickAgent.onResume(this);          //统计时长
		
	}
}
