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

import net.tsz.afinal.FinalBitmap;

/**
 * Single-choice list of express options. Exactly one row is highlighted, and its text is kept in
 * express_choose.
 */
public class ExpressChooseAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private FinalBitmap fb;
	private String[] list;
	private ViewHolder holder;
	/**
	 * The row highlighted last, so that a click can un-highlight it before highlighting the new
	 * one.
	 */
	private RelativeLayout lastview_bg;
	private TextView lastview_text;
	private RelativeLayout diy_item_btn_bg;
	private TextView diy_item_btn;
	private int position;
    /**
     * Static, so the latest choice can be read without a reference to this adapter. It is set when
     * the highlighted row is drawn and again on every click.
     */
    public static String express_choose;

	/**
	 * position is the index of the row that starts out highlighted; a click makes the clicked row
	 * that row.
	 */
	public ExpressChooseAdapter(Context context, String[] expressList,int position) {
		inflater = ((Activity) context).getLayoutInflater();
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(null);
		fb.clearCache();
		this.list = expressList;
		this.position=position;
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored. A new row is inflated on every call, so each view and its
		// listener belong to one position.
		holder = new ViewHolder();
		View view = inflater.inflate(R.layout.button_item, null);
		holder.textView = (TextView) view.findViewById(R.id.diy_item_btn);
		holder.textView.setText(list[position]);
		// Each time the highlighted row (preset or chosen) is drawn, it is highlighted again and
		// express_choose is set to its text.
		if(position==this.position){
			 diy_item_btn_bg=((RelativeLayout) view.findViewById(R.id.diy_item_btn_bg));
			holder.textView.setTextColor(Color.argb(255, 0, 0, 0));
			diy_item_btn_bg.setVisibility(View.VISIBLE);
			diy_item_btn_bg.setBackgroundResource(R.drawable.item_border);
			lastview_bg=diy_item_btn_bg;
			lastview_text=holder.textView;
			express_choose=holder.textView.getText().toString();
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both are null until a row has been highlighted.
				if(lastview_bg!=null){
					lastview_bg.setVisibility(View.INVISIBLE);
				}
				if(lastview_text!=null){
					// Deselected text goes back to gray.
					lastview_text.setTextColor(Color.argb(255, 171,171, 171));
				}
				diy_item_btn = (TextView) v.findViewById(R.id.diy_item_btn);
				diy_item_btn_bg=((RelativeLayout) v.findViewById(R.id.diy_item_btn_bg));
				diy_item_btn_bg.setVisibility(View.VISIBLE);
				diy_item_btn_bg.setBackgroundResource(R.drawable.item_border);
				diy_item_btn.setTextColor(Color.argb(255, 0, 0, 0));
				express_choose=diy_item_btn.getText().toString();
				ExpressChooseAdapter.this.position=position;
				lastview_bg=diy_item_btn_bg;
				lastview_text=diy_item_btn;
			}
		});
		return view;
	}
}
