package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.Interface.DownloadCallBack;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.DIY.DIYMainActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.Message.PlanMessageActivity;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.db.DBLayerManager;
import com.pridatra.arone_pockethouse.db.DBModelManager;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Layer;
import com.pridatra.arone_pockethouse.entity.ModelPhotos;
import com.pridatra.arone_pockethouse.entity.Plan;
import com.pridatra.arone_pockethouse.entity.RefreshPlan;
import com.pridatra.arone_pockethouse.entity.UsedModel;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.BaseFuctions;
import com.pridatra.arone_pockethouse.utils.DesUtil;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.pridatra.arone_pockethouse.utils.SAXXmlContentLayerHandler;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.pridatra.arone_pockethouse.utils.ZipUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One plan's detail screen. Opened with a Bundle holding "plan" (a Plan, often null) and "planid",
 * or with putExtra("planid") alone; the plan is (re)loaded by id with decorate/getDecorateInfo.
 * Shows the plan's image, texts, designer and counters; praises and collects it; opens its
 * comments, its furniture list and the share panel; and for "修改方案" puts its background, models
 * and layer package on disk, then opens it in the AR editor (DIYMainActivity).
 */
public class PlanSingleActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "PlanSingleActivity";
	private static final int LOADED = 0, LOAD_FAIL = 1, PRAISED = 2, COLLECTED = 3, NEXT_DOWNLOAD = 4, OPEN_DIY = 5, MODIFY_FAIL = 6;
	// What utils.ZipUtil reports at the end of an unzip.
	private static final int UNZIPPED = 10002, UNZIP_FAIL = 10003;
	private String shareurl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.pridatra.arone_pockethouse";

	private ImageView mainimg, icon, zan_img, collect_img;
	private TextView designername, designertime, title, info, zan_count, collect_count, comment_count;
	private View share_layout;
	private int planid;
	private Plan plan;
	private JSONObject decorate; // data.decorate of getDecorateInfo: the plan with name, info, pose, spaceID, styleID, size, sys
	private PlanFunctions planfunction;
	private DBUserManager usermanager;
	private DBLayerManager layermanager;
	private DBModelManager modelmanager;
	private BaseFuctions function;
	private ApplicationConst applicationConst;
	private ImageLoader imageLoader;
	private DisplayImageOptions options1, options2;
	private ProgressDialog progressdialog;
	// What "修改方案" still has to fetch ({url, save path}), the models to decrypt, their colours
	// (texture photos) to store, the plan's models for DIYMainActivity and the folder (under
	// ROOT_DIR) of its layer package.
	private List<String[]> downloads = new ArrayList<String[]>();
	private List<Integer> decrypts = new ArrayList<Integer>();
	private List<ModelPhotos> photos = new ArrayList<ModelPhotos>();
	private HashMap<String, UsedModel> list_model;
	private String picurl;
	private final Executor executor = new PriorityExecutor(3);
	UMSocialService mController = UMServiceFactory.getUMSocialService("myshare");

	/**
	 * Created on the main thread; the worker threads and download callbacks post here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADED:
				plan = (Plan) ((Object[]) msg.obj)[0];
				decorate = (JSONObject) ((Object[]) msg.obj)[1];
				ShowPlan();
				RefreshLists();
				break;
			case LOAD_FAIL:
				Toast.makeText(PlanSingleActivity.this, "获取方案信息失败，请检查您的网络连接", Toast.LENGTH_SHORT).show();
				break;
			case PRAISED:
				// As in the plan lists: the count moves by the old flag, then the flag flips.
				plan.setPraiseCount(plan.isPraise() ? plan.getPraiseCount() - 1 : plan.getPraiseCount() + 1);
				plan.setPraise(!plan.isPraise());
				ShowPlan();
				RefreshLists();
				break;
			case COLLECTED:
				plan.setCollectionCount(plan.isCollect() ? plan.getCollectionCount() - 1 : plan.getCollectionCount() + 1);
				plan.setCollect(!plan.isCollect());
				ShowPlan();
				break;
			case NEXT_DOWNLOAD:
				DownloadNext();
				break;
			case OPEN_DIY:
				OpenDIY();
				break;
			case UNZIPPED:
				if (ReadLayers()) {
					OpenDIY();
					break;
				}
				// a package that cannot be read fails as one that cannot be unzipped
			case UNZIP_FAIL:
			case MODIFY_FAIL:
				progressdialog.dismiss();
				Toast.makeText(PlanSingleActivity.this, "加载方案失败，请检查您的网络连接", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_plan_single);
		ApplicationConst.getInstance().addActivity(this);
		init();
		initSocialSDK();
		Bundle data = getIntent().getExtras();
		if (data != null) {
			plan = (Plan) data.getSerializable("plan");
			planid = data.getInt("planid", 0);
		}
		// RecommendAdapter passes the plan alone: show it at once, then reload it by its id.
		if (plan != null) {
			planid = plan.getId();
			ShowPlan();
		}
		GetData();
	}

	private void init() {
		planfunction = new PlanFunctions();
		usermanager = new DBUserManager(this);
		layermanager = new DBLayerManager(this);
		modelmanager = new DBModelManager(this);
		function = new BaseFuctions(this);
		applicationConst = (ApplicationConst) getApplicationContext();
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		options1 = new DisplayImageOptions.Builder().cacheInMemory(true).showStubImage(R.drawable.homepage_head_default).cacheOnDisc(true).build();
		options2 = new DisplayImageOptions.Builder().cacheInMemory(true).showStubImage(R.drawable.clear).cacheOnDisc(true).build();

		mainimg = (ImageView) findViewById(R.id.plan_single_mainimg);
		icon = (ImageView) findViewById(R.id.plan_single_icon);
		designername = (TextView) findViewById(R.id.plan_single_designername);
		designertime = (TextView) findViewById(R.id.plan_single_time);
		title = (TextView) findViewById(R.id.plan_single_name);
		info = (TextView) findViewById(R.id.plan_single_info);
		zan_img = (ImageView) findViewById(R.id.plan_single_zan);
		zan_count = (TextView) findViewById(R.id.plan_single_zan_count);
		collect_img = (ImageView) findViewById(R.id.plan_single_collect);
		collect_count = (TextView) findViewById(R.id.plan_single_collect_count);
		comment_count = (TextView) findViewById(R.id.plan_single_comment_count);
		share_layout = findViewById(R.id.plan_single_share_layout);
		int[] clickable = { R.id.plan_single_back, R.id.plan_single_share, R.id.plan_single_head, R.id.plan_single_zan_layout,
				R.id.plan_single_collect_layout, R.id.plan_single_comment_layout, R.id.plan_single_furniture, R.id.plan_single_modify,
				R.id.plan_single_share_qq, R.id.plan_single_share_weibo, R.id.plan_single_share_weixin };
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * Loads the plan by planid off the main thread; the reply's data.decorate is a Plan with the
	 * extra keys read from the JSON itself (name, info, pose, spaceID, styleID, size, sys).
	 */
	private void GetData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject json = planfunction.Plan_GetPlanInfo(planid, GetUserToken());
				Log.i(TAG, "planinfo=" + json);
				try {
					if (json != null && json.getInt("success") == 1) {
						JSONObject o = json.getJSONObject("data").getJSONObject("decorate");
						Plan p = JSON.parseObject(o.toString(), Plan.class);
						// Swapped in on the main thread, so a click never sees half a plan.
						handler.sendMessage(handler.obtainMessage(LOADED, new Object[] { p, o }));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(LOAD_FAIL);
			}
		}).start();
	}

	private void ShowPlan() {
		imageLoader.displayImage(plan.getThumb(), mainimg, options2);
		if (plan.getUser() != null) {
			imageLoader.displayImage(plan.getUser().getIcon(), icon, options1);
			designername.setText(plan.getUser().getName());
		}
		designertime.setText(plan.getCreateDate() == null ? "" : function.GetTime(plan.getCreateDate()));
		if (decorate != null) {
			title.setText(decorate.optString("name"));
			info.setText(decorate.optString("info"));
		}
		zan_img.setImageResource(plan.isPraise() ? R.drawable.plan_zaned : R.drawable.plan_zan);
		collect_img.setImageResource(plan.isCollect() ? R.drawable.plan_collected : R.drawable.plan_collect);
		zan_count.setText(Count(plan.getPraiseCount()));
		collect_count.setText(Count(plan.getCollectionCount()));
		comment_count.setText(Count(plan.getCommentCount()));
		SetShareContent();
	}

	// Counts of 10000 and up are shown in whole 万, as the plan lists do.
	private String Count(int n) {
		return n < 10000 ? n + "" : n / 10000 + "万";
	}

	/**
	 * Leaves one entry for this plan in ApplicationConst.planlists, which the plan lists copy onto
	 * their rows in onResume (praise state and count, comment count).
	 */
	private void RefreshLists() {
		for (int i = 0; i < applicationConst.planlists.size(); i++) {
			if (applicationConst.planlists.get(i).getPlanid() == planid) {
				applicationConst.planlists.remove(i);
				break;
			}
		}
		RefreshPlan refreshPlan = new RefreshPlan();
		refreshPlan.setPlanid(planid);
		refreshPlan.setPraised(plan.isPraise());
		refreshPlan.setParisecount(plan.getPraiseCount());
		refreshPlan.setCommentcount(plan.getCommentCount());
		applicationConst.planlists.add(refreshPlan);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.plan_single_back:
			finish();
			return;
		case R.id.plan_single_share:
			share_layout.setVisibility(share_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return;
		case R.id.plan_single_share_qq:
			mController.directShare(this, SHARE_MEDIA.QQ, mShareListener);
			return;
		case R.id.plan_single_share_weibo:
			mController.directShare(this, SHARE_MEDIA.SINA, mShareListener);
			return;
		case R.id.plan_single_share_weixin:
			mController.directShare(this, SHARE_MEDIA.WEIXIN, mShareListener);
			return;
		case R.id.plan_single_comment_layout:
			intent.setClass(this, PlanMessageActivity.class);
			intent.putExtra("usertoken", GetUserToken());
			intent.putExtra("planid", planid);
			intent.putExtra("messageid", 1);
			startActivity(intent);
			return;
		case R.id.plan_single_furniture:
			intent.setClass(this, PlanfurnitureActivity.class);
			intent.putExtra("planid", planid);
			startActivity(intent);
			return;
		default:
			break;
		}
		// The rest needs the plan itself.
		if (plan == null || decorate == null && v.getId() == R.id.plan_single_modify) {
			Toast.makeText(this, "方案信息正在加载，请稍候", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.plan_single_head:
			if (plan.getUser() != null) {
				intent.setClass(this, SingleUserHomeActivity.class);
				intent.putExtra("userid", plan.getUser().getId());
				startActivity(intent);
			}
			break;
		case R.id.plan_single_zan_layout:
			if (IsUserToken()) {
				Toggle(true);
			}
			break;
		case R.id.plan_single_collect_layout:
			if (IsUserToken()) {
				Toggle(false);
			}
			break;
		case R.id.plan_single_modify:
			progressdialog = new ProgressDialog(this);
			progressdialog.setTitle("请稍候");
			progressdialog.setMessage("正在加载方案...");
			progressdialog.setCancelable(false);
			progressdialog.show();
			PrepareModify();
			break;
		default:
			break;
		}
	}

	/**
	 * Praise (true) or collect (false) toggle (the server flips it); the screen follows only when
	 * success is 1.
	 */
	private void Toggle(final boolean praise) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String token = usermanager.getUserToken();
				JSONObject object = praise ? planfunction.Plan_userPraise(token, planid) : planfunction.Plan_userCollection(token, planid);
				Log.i(TAG, (praise ? "点赞" : "收藏") + "object=" + object);
				try {
					if (object != null && object.getInt("success") == 1) {
						handler.sendEmptyMessage(praise ? PRAISED : COLLECTED);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Off the main thread: asks for the plan's models, background and layer package
	 * (decorate/getSysDecorateModels for a system plan, getDiyDecorateModels for a DIY one) and
	 * lists what is not on disk yet: ROOT_DIR_BG/<planid>_bg.jpg, each model's package
	 * ROOT_DIR/<modelID>_0.zip (decrypted later into ROOT_DIR_DES) and its colours (the modelPhotos
	 * of furniture/getModeltInfo, saved as the furniture list saves them:
	 * ROOT_DIR_TEXTURE/<modelID>texture_<id>.jpg), and the layer package.
	 */
	private void PrepareModify() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String id = String.valueOf(planid);
				JSONObject json = decorate.optBoolean("sys") ? planfunction.Plan_GetSysDecorateModels(id, "4")
						: planfunction.Plan_GetDIYDecorateModels(id, "4");
				Log.i(TAG, "models=" + json);
				try {
					if (json == null || json.getInt("success") != 1) {
						handler.sendEmptyMessage(MODIFY_FAIL);
						return;
					}
					JSONObject data = json.getJSONObject("data");
					downloads.clear();
					decrypts.clear();
					photos.clear();
					list_model = new HashMap<String, UsedModel>();
					String bg = Const.ROOT_DIR_BG + "/" + planid + "_" + "bg.jpg";
					if (!new File(bg).exists()) {
						downloads.add(new String[] { data.getString("background"), bg });
					}
					JSONArray models = data.getJSONArray("models");
					for (int i = 0; i < models.length(); i++) {
						UsedModel model = JSON.parseObject(models.getJSONObject(i).toString(), UsedModel.class);
						list_model.put(String.valueOf(i), model);
						File zip = new File(Const.ROOT_DIR + "/" + model.getModelID() + "_" + 0 + ".zip");
						if (!new File(Const.ROOT_DIR_DES + "/" + model.getModelID() + "_" + 0 + ".zip").exists()) {
							if (zip.length() == 0) {
								downloads.add(new String[] { model.getModelURL(), zip.getPath() });
							}
							decrypts.add(model.getModelID());
						}
						JSONArray modelPhotos = planfunction.Plan_GetModeltInfo(String.valueOf(model.getModelID()), "4").getJSONObject("data")
								.getJSONArray("furniture").getJSONObject(0).getJSONArray("modelPhotos");
						for (int j = 0; j < modelPhotos.length(); j++) {
							ModelPhotos photo = new ModelPhotos();
							photo.setId(modelPhotos.getJSONObject(j).getInt("id"));
							photo.setModelID(model.getModelID());
							photo.setSaveName(model.getModelID() + "texture" + "_" + photo.getId());
							photo.setUrl(modelPhotos.getJSONObject(j).getString("url"));
							photos.add(photo);
							File texture = new File(Const.ROOT_DIR_TEXTURE + "/" + photo.getSaveName() + ".jpg");
							if (texture.length() == 0) {
								downloads.add(new String[] { photo.getUrl(), texture.getPath() });
							}
						}
					}
					picurl = "plan_" + planid;
					String pkg = data.optString("packageUrl");
					if (pkg.length() > 0 && layermanager.getpicurlByPlanid(planid) == null) {
						downloads.add(new String[] { pkg, Const.ROOT_DIR + "/" + picurl + ".zip" });
					}
					handler.sendEmptyMessage(NEXT_DOWNLOAD);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MODIFY_FAIL);
				}
			}
		}).start();
	}

	/**
	 * Downloads the listed files one after another (xUtils, as the furniture list does); when none
	 * is left, unpacks them off the main thread.
	 */
	private void DownloadNext() {
		if (downloads.isEmpty()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Unpack();
				}
			}).start();
			return;
		}
		String[] d = downloads.remove(0);
		RequestParams params = new RequestParams(d[0].replaceAll(" ", "%20"));
		params.setAutoResume(true);
		params.setSaveFilePath(d[1]);
		params.setExecutor(executor);
		params.setCancelFast(true);
		x.http().get(params, new DownloadCallBack() {

			@Override
			public void onSuccess(File file) {
				handler.sendEmptyMessage(NEXT_DOWNLOAD);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.i(TAG, "download failed: " + ex);
				handler.sendEmptyMessage(MODIFY_FAIL);
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				progressdialog.setMessage("下载中... " + (total == 0 ? 0 : (int) (current * 100 / total)) + " %");
			}

			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {}
			public void onFinished() {}
			public void onWaiting() {}
			public void onStarted() {}
		});
	}

	/**
	 * Stores the models' colours (ModelPhotos rows), decrypts the new model packages into
	 * ROOT_DIR_DES with the key from file/getDecryptKey (utils.DesUtil), and has utils.ZipUtil unzip
	 * the layer package into ROOT_DIR/<picurl>; it reports to the handler (UNZIPPED, UNZIP_FAIL).
	 * Without a package the editor opens at once.
	 */
	private void Unpack() {
		try {
			for (ModelPhotos photo : photos) {
				modelmanager.AddModelPhotos(photo);
			}
			if (!decrypts.isEmpty()) {
				JSONObject json = new UserFunctions().GetDecryptKey();
				String key = json.getJSONObject("data").getString("key");
				new File(Const.ROOT_DIR_DES).mkdirs();
				for (int modelID : decrypts) {
					DesUtil.decrypt(Const.ROOT_DIR + "/" + modelID + "_" + 0 + ".zip", Const.ROOT_DIR_DES + "/" + modelID + "_" + 0 + ".zip", key);
				}
			}
			File pkg = new File(Const.ROOT_DIR + "/" + picurl + ".zip");
			if (pkg.exists()) {
				File dir = new File(Const.ROOT_DIR + "/" + picurl);
				dir.mkdirs();
				ZipUtil.unZipFileWithProgress(pkg, dir.getPath(), handler, true);
			} else {
				handler.sendEmptyMessage(OPEN_DIY);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MODIFY_FAIL);
		}
	}

	/** Stores the layers of the unzipped package's XML file in the Layer table for DIYMainActivity. */
	private boolean ReadLayers() {
		try {
			for (File f : new File(Const.ROOT_DIR + "/" + picurl).listFiles()) {
				if (f.getName().endsWith(".xml")) {
					SAXXmlContentLayerHandler layerHandler = new SAXXmlContentLayerHandler(this, planid, picurl, plan.getCreateDate());
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					factory.newSAXParser().parse(f, layerHandler);
					for (Layer layer : layerHandler.getLayers()) {
						layermanager.AddLayer(layer);
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Opens the plan in the AR editor with the extras DIYMainActivity reads: the plan JSON (pose),
	 * its id, planfrom (0 system plan, 1 DIY plan), the models, and spaceID / styleID / size.
	 */
	private void OpenDIY() {
		progressdialog.dismiss();
		Intent intent = new Intent();
		intent.setClass(this, DIYMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("plan", decorate.toString());
		bundle.putInt("planId", planid);
		bundle.putInt("planfrom", decorate.optBoolean("sys") ? 0 : 1);
		bundle.putSerializable("list_model", list_model);
		bundle.putInt("spaceID", decorate.optInt("spaceID"));
		bundle.putInt("styleID", decorate.optInt("styleID"));
		bundle.putInt("size", decorate.optInt("size"));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void initSocialSDK() {
		new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
		new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET").addToSocialSDK();
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	/**
	 * The plan's name and the app's link, with the app logo, for QQ, WeChat and Weibo.
	 */
	private void SetShareContent() {
		String sharecontent = "我在'口袋家居'发现了一个好方案：" + (decorate == null ? "" : decorate.optString("name"));
		mController.setShareContent(sharecontent);
		UMImage localImage = new UMImage(this, R.drawable.share_logo);
		// WeChat and QQ take the link apart from the text; for Weibo it follows the text.
		BaseShareContent[] contents = { new WeiXinShareContent(), new QQShareContent(), new SinaShareContent() };
		for (BaseShareContent content : contents) {
			content.setShareContent(content instanceof SinaShareContent ? sharecontent + shareurl : sharecontent);
			if (!(content instanceof SinaShareContent)) {
				content.setTargetUrl(shareurl);
			}
			content.setShareMedia(localImage);
			mController.setShareMedia(content);
		}
	}

	SnsPostListener mShareListener = new SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			share_layout.setVisibility(View.GONE);
			if (stCode == 200) {
				Toast.makeText(PlanSingleActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PlanSingleActivity.this, "分享失败 : error code : " + stCode, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(resultCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Returns true only when a local user exists; otherwise asks to log in (enterid 2).
	private boolean IsUserToken() {
		User user = usermanager.getUser();
		if (user == null) {
			Toast.makeText(this, "对不起，你还没有登录，请先登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(this, loginActivity.class);
			intent.putExtra("enterid", 2);
			startActivity(intent);
			return false;
		}
		return true;
	}

	// An empty string when nobody is logged in.
	private String GetUserToken() {
		User user = usermanager.getUser();
		return user == null ? "" : user.getUserToken();
	}

	/**
	 * Reloads when coming back (from the comments, a login, the editor), so counters and flags are
	 * current.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		GetData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationConst.activityList.remove(this);
	}
}
