/*
 * Settings screen that shows how much space several cache locations use, clears them on request,
 * switches push registration on or off, and opens other screens. onCreate reads the "isreceive"
 * flag from the "DeviceInfo" preferences into isTuisong and sets the switch to match. Each switch
 * change registers or unregisters with XGPushManager and writes the flag back through saveInfo.
 * The cache row calls reMoveCache and then GetCacheSize; both walk the same locations with the
 * same name filters, so the label shows what is left. GetCacheSize writes the shared dirSize field
 * that the label is formatted from.
 */
package com.pridatra.arone_pockethouse.View.Settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.HX.HXLoginActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.db.DBHXManager;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.DataCleanManager;
import com.pridatra.arone_pockethouse.widgets.WiperSwitch;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.Comparator;
import java.util.Random;

@SuppressLint("ShowToast")
public class SettingActivity extends Activity {

	private RelativeLayout about_us_bg;
	private RelativeLayout return_message;
	private RelativeLayout tuisong_choose;
	private RelativeLayout huancun_delete;
	private WiperSwitch toggle;
	private ImageButton setting_back_bt;
	private TextView huancun_num;
	private RelativeLayout model_manage_bg;
	private DBUserManager dbuser;
	private DBHXManager dbhxuser;
	private String uid, hx_uid;

	private long dirSize;// 文件大小
	/**
	 * Scratch array shared by reMoveCache and GetCacheSize; each directory listing overwrites it.
	 */
	private File[] files;
	private boolean isTuisong;// 是否接收推送信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		ApplicationConst.getInstance().addActivity(this);
		dbuser = new DBUserManager(this);
		dbhxuser = new DBHXManager(this);

		SharedPreferences deviceinfo = getSharedPreferences("DeviceInfo",
				Context.MODE_PRIVATE);
		// Defaults to true, so push counts as enabled until the user first turns the switch off.
		isTuisong = deviceinfo.getBoolean("isreceive", true);

		setting_back_bt = (ImageButton) findViewById(R.id.setting_back_btn);
		about_us_bg = (RelativeLayout) findViewById(R.id.about_us_bg);
		tuisong_choose = (RelativeLayout) findViewById(R.id.tuisong_choose_bg);
		huancun_delete = (RelativeLayout) findViewById(R.id.huancun_delete_bg);
		return_message = (RelativeLayout) findViewById(R.id.return_message_bg);
		huancun_num = (TextView) findViewById(R.id.huancun_num);

		model_manage_bg = (RelativeLayout) findViewById(R.id.model_manage_bg);

		setting_back_bt = (ImageButton) findViewById(R.id.setting_back_btn);
		about_us_bg = (RelativeLayout) findViewById(R.id.about_us_bg);
		tuisong_choose = (RelativeLayout) findViewById(R.id.tuisong_choose_bg);
		huancun_delete = (RelativeLayout) findViewById(R.id.huancun_delete_bg);
		return_message = (RelativeLayout) findViewById(R.id.return_message_bg);
		huancun_num = (TextView) findViewById(R.id.huancun_num);
		toggle = (WiperSwitch) findViewById(R.id.togglebutton);

		// GetCacheSize fills dirSize, and the label is only formatted after that.
		GetCacheSize();
		huancun_num.setText(DataCleanManager.getFormatSize(dirSize));

		Log.i("aaaaaaaa", isTuisong + "");
		if (isTuisong == true) {
			toggle.setChecked(true);
		} else {
			toggle.setChecked(false);
		}

		huancun_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion runs before the size is recomputed, so the label shows what remains.
				// The toast appears whatever the deletes returned.
				reMoveCache();
				GetCacheSize();
				huancun_num.setText(DataCleanManager.getFormatSize(dirSize));
				Toast.makeText(SettingActivity.this, "清除缓存成功",
						Toast.LENGTH_SHORT).show();
			}
		});

		toggle.setOnChangedListener(new WiperSwitch.OnChangedListener() {

			@SuppressLint("NewApi")
			@Override
			public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
				Log.i("aaaaaaaab", checkState + "");
				// Persisting the state means the next onCreate restores the switch position from
				// the "isreceive" preference.
				if (checkState) {
					toggle.setChecked(true);
					XGPushManager.registerPush(getApplicationContext());
					isTuisong = true;
					saveInfo(isTuisong);

				} else {
					toggle.setChecked(false);
					XGPushManager.unregisterPush(getApplicationContext());
					isTuisong = false;
					saveInfo(isTuisong);

				}
			}

		});

		setting_back_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		about_us_bg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(SettingActivity.this, AboutUsActivity.class);
				startActivity(i);
			}
		});

		return_message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// uid is chosen in this order: the app user id if a user is stored, else the HX
				// user id if an HX record exists, else a random string from getAccount.
				if (dbhxuser.getHXuser() != null) {
					hx_uid = dbhxuser.getHXuser().getHXUserId();
					if (dbuser.getUser() != null) {
						uid = Integer.toString(dbuser.getUser().getUserId());
					} else {
						uid = hx_uid;
					}
				} else {
					if (dbuser.getUser() == null) {
						uid = getAccount();
					} else {
						uid = Integer.toString(dbuser.getUser().getUserId());
					}
				}
				// The HX record is deleted only after its id has been read above, and before
				// HXLoginActivity receives uid as the "uid" extra.
				dbhxuser.DeleteHXUser();
				Intent intent = new Intent(SettingActivity.this,
						HXLoginActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		});

		model_manage_bg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, ModelManageActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * The four Const directories are removed whole. In ModelScreenshot only top-level entries
	 * whose name lacks "screenshot" go, and in ROOT_DIR only those containing "_0.zip". These
	 * filters must stay identical to GetCacheSize or the label will not match.
	 */
	protected void reMoveCache() {

		File file0 = new File(Const.ROOT_DIR_TEXTURE);
		if (file0.exists()) {
			deleteFile(file0);
		}

		File file1 = new File(Const.ROOT_DIR_THUMB);
		if (file1.exists()) {
			deleteFile(file1);
		}

		File file2 = new File(Const.ROOT_DIR_SHARETHUMB);
		if (file2.exists()) {
			deleteFile(file2);
		}

		File file3 = new File(Const.ROOT_DIR_BG);
		if (file3.exists()) {
			deleteFile(file3);
		}

		File file6 = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), "ModelScreenshot");
		// listFiles returns null when the directory is missing or cannot be listed, so the loop is
		// skipped then.
		files = file6.listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.getName().contains("screenshot")) {
					deleteFile(file);
				}

			}
		}

		File file7 = new File(Const.ROOT_DIR);
		files = file7.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().contains("_0.zip")) {
					deleteFile(file);
				}

			}
		}
	}

	/**
	 * Builds 10 characters. Each step flips a coin between a letter (65 or 97 plus 0 to 25) and a
	 * digit (0 to 9), and the result is lowercased, so "Ab3..." becomes "ab3...".
	 */
	public String getAccount() {

		String val = "";
		Random random = new Random();
		for (int i = 0; i < 10; i++) {
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
			if ("char".equalsIgnoreCase(charOrNum)) {
				int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
				val += (char) (choice + random.nextInt(26));
			} else if ("num".equalsIgnoreCase(charOrNum)) {
				val += String.valueOf(random.nextInt(10));
			}
		}
		return val.toLowerCase();
	}

	private void saveInfo(boolean info) {
		SharedPreferences deviceinfo = getSharedPreferences("DeviceInfo",
				Context.MODE_PRIVATE);
		Editor editor = deviceinfo.edit();
		editor.putBoolean("isreceive", info);
		// commit writes synchronously on the calling thread, here the UI thread.
		editor.commit();
	}

	/**
	 * Also reached from the back button. It always opens PersonalHomePageActivity with typeid 4,
	 * plays the slide animations and finishes this screen instead of returning through the default
	 * stack.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.setClass(SettingActivity.this, PersonalHomePageActivity.class);
		i.putExtra("typeid", 4);
		startActivity(i);
		overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
		finish();
	}

	private class FileLastModifSort implements Comparator<File> {
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Resets dirSize to 0 and then adds up the same locations reMoveCache clears. The four Const
	 * directories are summed recursively through getDirSize. In ModelScreenshot and ROOT_DIR only
	 * the matching top-level entries count, each measured with File.length without recursion.
	 */
	public void GetCacheSize() {
		dirSize = 0;

		// 纹理
		File file0 = new File(Const.ROOT_DIR_TEXTURE);
		if (file0.exists()) {
			dirSize += getDirSize(file0);
		}

		// 缩略图
		File file1 = new File(Const.ROOT_DIR_THUMB);
		if (file1.exists()) {
			dirSize += getDirSize(file1);
		}

		// 分享缩略图
		File file2 = new File(Const.ROOT_DIR_SHARETHUMB);
		if (file2.exists()) {
			dirSize += getDirSize(file2);
		}

		// 背景图
		File file3 = new File(Const.ROOT_DIR_BG);
		if (file3.exists()) {
			dirSize += getDirSize(file3);
		}

		File file6 = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), "ModelScreenshot");
		files = file6.listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.getName().contains("screenshot")) {
					dirSize += file.length();
				}

			}
		}

		File file7 = new File(Const.ROOT_DIR);
		files = file7.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().contains("_0.zip")) {
					dirSize += file.length();
				}
			}
		}
	}

	/**
	 * A file returns its length and a directory returns the sum of its children. For example,
	 * a.png of 100 bytes plus sub/b.png of 50 gives 150. A directory whose listing is null counts
	 * as 0.
	 */
	private long getDirSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getDirSize(child);
			}
		}
		return size;
	}

	private String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		if (sdDir != null) {
			return sdDir.toString();
		} else {
			return "";
		}
	}

	/**
	 * Removes children first, because File.delete fails on a non-empty directory, then removes the
	 * entry itself. Return values of delete are not checked.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

}
