/*
 * Shows a list of strings as selectable buttons, with one row highlighted by a border and colored
 * text. With flag 0 each string is shown as it is; any other flag parses it as JSON and shows its
 * "name" field. The selected row's text and position are published in the static text and
 * text_postition. Both are updated when the chosen row renders and when a row is clicked.
 * lastview_bg and lastview_text remember the highlighted views so a click can unhighlight them
 * first.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonChooseAdapter extends BaseAdapter {
	/**
	 * The selected row's text and position are static, so they can be read without the adapter
	 * instance.
	 */
	public static String text;
	public static int text_postition;
	private LayoutInflater inflater;
	private FinalBitmap fb;
	private ArrayList<String> list;
	private ViewHolder holder;
	private TextView diy_item_btn,lastview_text;
	private RelativeLayout diy_item_btn_bg,lastview_bg;
	private int flag;
	/** The row marked chosen: row 0 until a row is clicked. */
	private int chosen;
	private JSONObject json;
	

	public PersonChooseAdapter(Context context, ArrayList<String> list, int flag) {
		inflater = ((Activity) context).getLayoutInflater();
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(null);
		fb.clearCache();
		this.list = list;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is never reused, so no row carries
		// another row's highlight.
		holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.button_item, null);
		holder.textView = (TextView) convertView
				.findViewById(R.id.diy_item_btn);
		if (flag == 0) {
			holder.textView.setText(list.get(position));
		}else{
			try {
				// For example, {"name":"Sofa"} shows Sofa. A string that is not a JSON object with
				// a name field throws JSONException; its trace is printed and the row keeps the
				// layout's default text.
				json = new JSONObject(list.get(position));
				if (json != null) {
					holder.textView.setText(json.getString("name"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The chosen row is marked selected each time it is rendered, which sets text and
		// text_postition to it. Selected text uses 0x35D1D7 and unselected text uses 0xABABAB.
		if (position == chosen) {

			text_postition = position;

			diy_item_btn_bg = (RelativeLayout) convertView
					.findViewById(R.id.diy_item_btn_bg);

			holder.textView.setTextColor(Color.argb(0XFF, 0X35, 0XD1, 0XD7));
			diy_item_btn_bg.setVisibility(View.VISIBLE);
			diy_item_btn_bg.setBackgroundResource(R.drawable.item_border);

			// Remembering the views rendered here lets the next click clear their highlight.
			lastview_bg = diy_item_btn_bg;
			lastview_text = holder.textView;
			text = holder.textView.getText().toString();
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The null checks cover a click that comes before any chosen row has rendered.
				if (lastview_bg != null) {
					lastview_bg.setVisibility(View.INVISIBLE);
				}
				if (lastview_text != null) {
					lastview_text.setTextColor(Color.argb(0XFF, 0XAB, 0XAB,
							0XAB));
				}
				diy_item_btn = (TextView) v.findViewById(R.id.diy_item_btn);
				diy_item_btn_bg = (RelativeLayout) v
						.findViewById(R.id.diy_item_btn_bg);
				// The clicked row gets the same border and color that getView gives the chosen
				// row.
				diy_item_btn_bg.setVisibility(View.VISIBLE);
				diy_item_btn_bg.setBackgroundResource(R.drawable.item_border);
				diy_item_btn.setTextColor(Color.argb(0XFF, 0X35, 0XD1, 0XD7));
				text = diy_item_btn.getText().toString();

				text_postition = position;
				// Setting chosen keeps the highlight on this row when the list renders again.
				chosen = position;
				lastview_bg = diy_item_btn_bg;
				lastview_text = diy_item_btn;
			}
		});
		return convertView;
	}
}
