/*
 * Lists locally stored models in a two-column pull-to-refresh grid and lets the user select and
 * delete them. GetData reads every model from DBModelManager on a worker thread, keeps those whose
 * save path exists as fastjson strings, and posts them to the handler, which refills model_list
 * and the adapter. The static flag picks the tap behaviour: 0 moves a single highlight
 * (adapter.clickTemp), while 1 and 2 toggle adapter.isclick and model_delete_list together. The
 * choose button sets 2 and select-all sets 1. The delete button passes the selection to delete(),
 * which removes files and database rows and then drops those strings from model_list.
 */
package com.pridatra.arone_pockethouse.View.Settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.adapter.ModelManageGridAdapter;
import com.pridatra.arone_pockethouse.db.DBModelManager;
import com.pridatra.arone_pockethouse.entity.MyModel;
import com.pridatra.arone_pockethouse.utils.MyToast;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 模型管理界面
 * */
public class ModelManageActivity extends Activity {
	// 返回按钮
	private ImageButton model_manage_back_btn;
	// 选择按钮
	private Button model_choose_btn;
	// 模型列表
	private ArrayList<String> model_list;
	// 刷新用的模型列表
	private ArrayList<String> model_refresh_list;
	// 删除列表
	public static ArrayList<String> model_delete_list;
	// 模型适配器
	private ModelManageGridAdapter model_adapter;
	// 删除按钮
	private Button model_manage_delete;
	// 全选按钮
	private Button model_manage_allchoose;
	// 选择时的底部删除一栏
	private RelativeLayout model_manage_bottom_bg;
	// 异步显示加载图片
	private ImageLoader imageLoader; // 加载图片对象
	private DBModelManager dbModelManager;
	private UserFunctions userFunctions;

	/**
	 * Scratch state for delete(): these are overwritten for each selected row, so after a run they
	 * hold only the last row's values.
	 */
	private File[] files;
	private JSONObject json;
	private int id;
	private File file;

	// flag=1时，控制全选状态改变
	// flag=2时，控制的是点击单个模型时删除按钮的状态改变
	public static int flag;
	// 适用pulltorefresh显示GridView
	private GridView plan_fix_gridview;
	/**
	 * Wraps the GridView that initData later extracts as plan_fix_gridview; the refresh listener
	 * and last-updated label live on this wrapper.
	 */
	private PullToRefreshGridView mPullGridView;
	// 描述刷新时间格式化
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Created on the main thread, so message 0 from GetData's worker updates the grid on the UI
	 * thread. Each load's rows travel in their message; model_list takes a copy of them through
	 * model_refresh_list, which only this thread touches.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// The staging list is empty here because it is cleared at the end of every message
				// and by delete(), so it holds exactly this load's rows.
				model_refresh_list.addAll((ArrayList<String>) msg.obj);
				model_list.clear();
				model_list.addAll(model_refresh_list);
				model_adapter.init(model_refresh_list);
				model_adapter.notifyDataSetChanged();

				// Emptying the staging list keeps the next load from appending to these rows.
				model_refresh_list.clear();
				
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView. super.onCreate runs only after initData has already started
		// the first GetData thread.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_model_manage);
		ApplicationConst.getInstance().addActivity(this);
		initData();
		setListeners();
		super.onCreate(savedInstanceState);
	}

	private void initData() {
		// flag is static and outlives earlier instances, so it is reset to browse mode before the
		// adapter is built with it.
		flag = 0;
		userFunctions = new UserFunctions();
		dbModelManager = new DBModelManager(this);

		imageLoader = ImageLoader.getInstance();
		// 创建默认的ImageLoader配置参数
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		// Initialize ImageLoader with configuration.
		imageLoader.init(configuration);

		mPullGridView = (PullToRefreshGridView) this
				.findViewById(R.id.model_grid);
		mPullGridView.doPullRefreshing(true, 0);
		mPullGridView.setPullLoadEnabled(false);
		mPullGridView.setScrollLoadEnabled(true);

		plan_fix_gridview = mPullGridView.getRefreshableView();
		plan_fix_gridview.setSelector(R.color.clear);
		plan_fix_gridview.setNumColumns(2);
		plan_fix_gridview.setHorizontalSpacing(30);
		plan_fix_gridview.setVerticalSpacing(30);

		// Universal Image Loader's PauseOnScrollListener with pauseOnScroll false and pauseOnFling
		// true: image loading pauses only during flings.
		plan_fix_gridview.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, false, true));

		model_manage_delete = (Button) findViewById(R.id.model_manage_delete);
		model_manage_back_btn = (ImageButton) findViewById(R.id.model_manage_back_btn);
		model_choose_btn = (Button) findViewById(R.id.model_choose_btn);
		model_manage_bottom_bg = (RelativeLayout) findViewById(R.id.model_manage_bottom_bg);
		model_manage_allchoose = (Button) findViewById(R.id.model_manage_allchoose);

		model_list = new ArrayList<String>();
		model_refresh_list = new ArrayList<String>();
		// Holds the JSON strings of selected rows, the same strings held in model_list, so removal
		// by equality finds them.
		model_delete_list = new ArrayList<String>();

		model_adapter = new ModelManageGridAdapter(this, model_list,
				imageLoader, flag);
		plan_fix_gridview.setAdapter(model_adapter);
		// The first load is asynchronous; the grid starts empty and fills when the handler gets
		// message 0.
		GetData();
	}

	private void setListeners() {
		model_manage_back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ModelManageActivity.this.finish();
			}
		});

		model_manage_allchoose.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// The button label is the state. For example, with 3 models "全选" marks
				// isclick[0..2] as 1, puts all 3 strings in model_delete_list and switches the
				// label to "全不选".
				if (model_manage_allchoose.getText().equals("全选")) {
					model_delete_list.clear();
					flag = 1;
					for (int i = 0; i < model_list.size(); i++) {
						model_adapter.isclick[i] = 1;
						model_delete_list.add(model_list.get(i));
					}

					model_manage_allchoose.setText("全不选");
					model_adapter.notifyDataSetChanged();
				} else {
					// Deselecting everything still sets flag to 1, so taps keep toggling selection
					// instead of returning to browse mode.
					model_delete_list.clear();
					flag = 1;
					for (int i = 0; i < model_list.size(); i++) {
						model_adapter.isclick[i] = 0;
					}

					model_manage_allchoose.setText("全选");
					model_adapter.notifyDataSetChanged();
				}

			}
		});

		model_choose_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// setVisibility(0) is View.VISIBLE and 8 is View.GONE. Both branches reset the
				// selection list and reload the grid. Entering selection also clears the browse
				// highlight by setting clickTemp to -1.
				if (model_choose_btn.getText().equals("选择")) {
					model_manage_bottom_bg.setVisibility(0);
					model_choose_btn.setText("取消");
					flag = 2;
					model_adapter.clickTemp = -1;
					model_manage_allchoose.setText("全选");
					GetData();
					model_delete_list.clear();
				} else {
					model_manage_bottom_bg.setVisibility(8);
					model_choose_btn.setText("选择");
					flag = 0;
					GetData();
					model_delete_list.clear();
				}

			}
		});
		// 上下滑动事件监听
		mPullGridView
				.setOnRefreshListener(new OnRefreshListener<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// GetDataTask only starts another GetData thread, so this
						// notifyDataSetChanged runs before the new rows arrive; the handler
						// redraws again when they do.
						new GetDataTask().execute();
						model_adapter.notifyDataSetChanged();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
					}
				});
		// 列表长按事件监听
		plan_fix_gridview
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {

						// Returning false reports the long press as not consumed.
						return false;
					}
				});
		// 列表点击事件监听
		plan_fix_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.i("aaaaaaaaa", flag + "   " + arg2);
				if ((flag == 2) || (flag == 1)) {
					// Toggles one cell. remove() drops the first equal string, so tapping a
					// selected row twice returns the lists to their earlier state.
					if (model_adapter.isclick[arg2] == 0) {
						model_adapter.isclick[arg2] = 1;
						model_delete_list.add(model_list.get(arg2));
						model_adapter.notifyDataSetChanged();
					} else {
						model_adapter.isclick[arg2] = 0;
						model_delete_list.remove(model_list.get(arg2));
						model_adapter.notifyDataSetChanged();
					}

					// Only the two ends update the label. With 3 rows, selecting all 3 shows
					// "全不选", and deselecting one leaves size 2 and the label unchanged.
					if ((model_delete_list.size() == 0)) {
						model_manage_allchoose.setText("全选");
					} else if (model_delete_list.size() == model_list.size()) {
						model_manage_allchoose.setText("全不选");
					}

				} else if (flag == 0) {
					// In browse mode clickTemp is the highlighted position, with -1 meaning none.
					// Tapping the highlighted cell clears it, and tapping another cell moves the
					// highlight there.
					if (model_adapter.clickTemp == -1) {
						model_adapter.clickTemp = arg2;
						model_adapter.notifyDataSetChanged();
					} else if (model_adapter.clickTemp == arg2) {
						model_adapter.clickTemp = -1;
						model_adapter.notifyDataSetChanged();
					} else {
						model_adapter.clickTemp = arg2;
						model_adapter.notifyDataSetChanged();
					}
				}
			}
		});

		// 删除按钮监听
		model_manage_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// No models gives a toast. A full selection asks first, and only the "确定" button,
				// set as the negative button, deletes, while "取消" just dismisses. Any other
				// selection size, including zero, calls delete() directly, and delete() does
				// nothing when zero rows are selected.
				if (model_list.size() == 0) {
					MyToast.showCustomToast(ModelManageActivity.this, "没有模型可以删除");
				} else if (model_delete_list.size() == model_list.size()) {
					new Builder(ModelManageActivity.this)
							.setTitle("提示")
							.setMessage("确认全部删除吗？")
							.setPositiveButton("取消", null)
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											delete();
										}

									}).show();
				} else if (model_delete_list != null) {
					delete();
				}
			}
		});

	}

	/**
	 * For each selected row, this removes files in ROOT_DIR whose names contain ".zip" and start
	 * with "<id>_0", files in ROOT_DIR_THUMB starting with "<id>_thumb", and then the database
	 * record. Model 12 thus keeps the files of model 112.
	 */
	public void delete() {
		if (model_delete_list != null) {
			for (int i = 0; i < model_delete_list.size(); i++) {
				if (model_list != null) {
					try {
						// Rows were written by fastjson in GetData and are parsed back with
						// org.json, so the "modelID" key depends on MyModel exposing that
						// property.
						json = new JSONObject(model_delete_list.get(i));
						id = json.getInt("modelID");
						Log.d("TTTTTTTid", id + "");
						file = new File(Const.ROOT_DIR);
						files = file.listFiles();
						if (files != null) {
							for (File e : files) {
								if (e.getName().contains(".zip")
										&& e.getName().startsWith(id + "_0")) {
									e.delete();
								}
							}
						}

						file = new File(Const.ROOT_DIR_THUMB);
						files = file.listFiles();
						if (files != null) {
							for (File e : files) {
								if (e.getName().startsWith(id + "_thumb")) {
									e.delete();
								}
							}
							// This switches the screen into selection-mode taps whenever the
							// thumbnail directory could be listed.
							flag = 2;
						}
						dbModelManager.DeleteModelByModelId(id);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The list and adapter update runs once, on the last selected row, after every
					// file and record has been processed.
					if (i == model_delete_list.size() - 1) {

						for (int j = 0; j < model_delete_list.size(); j++) {
							// Removal is by string equality; for example, if 2 of 5 rows were
							// selected, model_list keeps the other 3 in their order.
							model_list.remove(model_delete_list.get(j));
						}
						for (int k = 0; k < model_list.size(); k++) {
							model_adapter.init(model_list);
						}
						model_adapter.notifyDataSetChanged();
					}
				}
			}

			// Clearing both lists afterwards means a second press with nothing newly selected
			// deletes nothing.
			model_refresh_list.clear();
			model_delete_list.clear();
		}
	}

	// 查询本地模型信息
	private void GetData() {
		// Each call starts its own thread and posts its own message; when loads overlap, the
		// message handled last decides what the grid shows.
		new Thread(new Runnable() {
			private ArrayList<MyModel> mode_list;

			@Override
			public void run() {
				mode_list = dbModelManager.getModel();
				ArrayList<String> rows = new ArrayList<String>();
				for (MyModel model : mode_list) {
					File file = new File(model.getModelSavepath());
					// Database rows whose saved file is missing stay in the database but are
					// hidden from the grid, and so can never be selected for deletion here.
					if (file.exists()) {
						rows.add(JSON.toJSONString(model));
					}
				}

				// what=0 is the only case the handler acts on, and the row list travels as
				// msg.obj.
				handler.obtainMessage(0, rows).sendToTarget();

			}
		}).start();
	}

	// 更新时间戳
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullGridView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label; any other time is formatted as month-day hour:minute
		// by mDateFormat.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// GetData returns as soon as its thread starts. The one-second sleep keeps the refresh
			// indicator up, and onPostExecute then closes it on the UI thread whether or not the
			// rows have arrived.
			GetData();

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mPullGridView.onPullDownRefreshComplete();
			setLastUpdateTime();

			super.onPostExecute(result);
		}
	}
}
