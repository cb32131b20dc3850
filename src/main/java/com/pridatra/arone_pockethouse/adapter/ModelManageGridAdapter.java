/*
 * Shows a grid of models, each given as a JSON string. getView parses the string to choose a
 * thumbnail path and to set brand and name labels. It highlights the position set through
 * setSeclection. It shows a choose marker according to the static mode in ModelManageActivity.flag
 * and the per-position isclick array. init must run before any getView, because getView indexes
 * isclick. Each cell's info button opens DIYInfWebViewActivity with an id parsed from the model's
 * goodsUrl.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrora.tools.io.AssetsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.View.Settings.ModelManageActivity;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelManageGridAdapter extends BaseAdapter {
	/**
	 * -1 matches no position, so no cell is highlighted until setSeclection is called.
	 */
	public int clickTemp = -1;
	private ViewHolder holder;
	private LayoutInflater inflater;
	private ArrayList<String> model_list;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * One entry per model: 0 means not chosen, any other value means chosen. It is public so
	 * callers can toggle entries. Its length comes from init and must cover every position getView
	 * is asked for.
	 */
	public int[] isclick;
	private int flag;
	private Context context;
	private JSONObject json;
	private JSONObject json1;
	private String url;
	private String imageurl;
	private RelativeLayout bg;
	private FinalBitmap fb;

	public ModelManageGridAdapter(Context context,
			ArrayList<String> model_list, ImageLoader imageLoader, int flag) {
		inflater = LayoutInflater.from(context);
		this.model_list = model_list;
		this.imageLoader = imageLoader;
		this.flag = flag;
		this.context = context;

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.clear).cacheOnDisc(true)
				.cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		return model_list.size();
	}

	@Override
	public Object getItem(int position) {
		return model_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only stores the position; the highlight appears on the next getView for each cell.
	 */
	public void setSeclection(int position) {
		clickTemp = position;
	}

	/**
	 * Starts with every entry at 0; Java arrays are already zero-filled, so the loop restates
	 * that. An empty list gives a zero-length array.
	 */
	public void init(ArrayList<String> model_list) {
		isclick = new int[model_list.size()];
		for (int i = 0; i < model_list.size(); i++) {
			isclick[i] = 0;
		}

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.model_gridview_item, null);

			holder.imageView = (ImageView) view
					.findViewById(R.id.model_gridview_iv);
			holder.notifychoose = (ImageView) view
					.findViewById(R.id.model_manage_choose);
			holder.picView_bg = (RelativeLayout) view
					.findViewById(R.id.model_bg);
			holder.nametv = (TextView) view.findViewById(R.id.model_nametv);
			holder.textView2 = (TextView) view.findViewById(R.id.model_tv);
			holder.inf_btn = (ImageView) view.findViewById(R.id.model_infbtn);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Only the cell equal to clickTemp shows the highlight background; every other cell hides
		// it, which also clears recycled cells.
		if (clickTemp == position) {
			holder.picView_bg.setVisibility(View.VISIBLE);
		} else {
			holder.picView_bg.setVisibility(View.GONE);
		}
		// 点击状态按钮
		if ((ModelManageActivity.flag == 0) || ModelManageActivity.flag == 2) {
			// In mode 0, unchosen cells hide the marker; in mode 2 they show the choose_no image.
			// Mode 1 always shows the marker, with choose_no for unchosen and model_manage_choose
			// for chosen. Chosen cells show model_manage_choose in modes 0, 1 and 2. Any other
			// mode leaves the marker as it was.
			if (isclick[position] == 0) {
				if (ModelManageActivity.flag == 0) {
					holder.notifychoose.setVisibility(View.GONE);
				} else {
					holder.notifychoose.setVisibility(View.VISIBLE);
					holder.notifychoose.setBackgroundResource(R.drawable.choose_no);
				}
			} else {
				holder.notifychoose.setVisibility(View.VISIBLE);
				holder.notifychoose
						.setBackgroundResource(R.drawable.model_manage_choose);
			}
		} else if (ModelManageActivity.flag == 1) {
			if (isclick[position] == 0) {
				holder.notifychoose.setVisibility(View.VISIBLE);
				holder.notifychoose.setBackgroundResource(R.drawable.choose_no);
			} else {
				holder.notifychoose.setVisibility(View.VISIBLE);
				holder.notifychoose
						.setBackgroundResource(R.drawable.model_manage_choose);
			}
		}

		// 获取到普通模型的图片路径，到达网络模型的信息
		try {
			// A missing key or bad JSON throws JSONException, which skips the rest of this block
			// and only prints the stack trace.
			json = new JSONObject(model_list.get(position));
			Log.i("aaaaaaaaa", "" + json);
			if (json != null) {
				// This modelID and id pair takes its thumbnail from the bundled asset
				// P509A/P509A.png, resolved through AssetsManager.
				if (json.getInt("modelID") == 254 && json.getInt("id") == 0) {
					imageurl = AssetsManager.getAssetPath(context,
							"P509A/P509A.png");
				} else {
					// savePath wins when present; name is used as the path only when savePath is
					// absent.
					if (json.has("name") && !json.has("savePath")) {
						imageurl = json.getString("name");
					} else if (json.has("savePath")) {
						imageurl = json.getString("savePath");
					}
				}
				holder.nametv.setText(json.getString("brand"));
				holder.textView2.setText(json.getString("name"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		holder.inf_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The string is parsed again at tap time from this cell's position, because
					// the shared json field holds whichever item was bound last.
					json1 = new JSONObject(model_list.get(position));
					if (json != null) {
						url = json1.getString("goodsUrl");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				Intent intent = new Intent(context, DIYInfWebViewActivity.class);
				// The id is the text after the last '=', so "...?id=42" gives 42. Without any '=',
				// lastIndexOf returns -1 and the whole URL is parsed. A non-numeric tail throws
				// NumberFormatException.
				intent.putExtra(
						"id",
						Integer.parseInt(url.substring(
								url.lastIndexOf("=") + 1, url.length())));
				intent.putExtra("flag", "1");
				intent.putExtra("url", url);
				context.startActivity(intent);
			}
		});
		Log.d("TTTTTTimageurl", "" + imageurl);
		if (imageurl != null) {
			imageLoader.displayImage("file://" + imageurl, holder.imageView,
					options);
		}
		return view;
	}
}
