/*
 * Lists shipping addresses. The one whose getDefau() is 1 is drawn on a blue background with white
 * text and a visible default label; the others are drawn on white with black text. Row views are
 * cached in the nested holder class, which is stored in the view tag.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.entity.ShipAddress;

import java.util.List;

public class ManageAddressAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ShipAddress> shipaddress ;
	// 上下文
	private Context context = null;

	/**
	 * The list is kept by reference; count and items come straight from it.
	 */
	public ManageAddressAdapter(Context context,List<ShipAddress> shipaddress ) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.shipaddress = shipaddress;
		
	}

	@Override
	public int getCount() {
		// 返回地址数量
		return shipaddress.size();
	}

	@Override
	public Object getItem(int position) {
		return this.shipaddress.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView here is the nested holder class below, not the Android widget.
		ListView holder;
		if (convertView == null) {
			holder = new ListView();
			convertView = mInflater.inflate(R.layout.manageaddress_item, null);
			
			holder.default_bg = (RelativeLayout) convertView
					.findViewById(R.id.default_bg);
			holder.name = (TextView) convertView
					.findViewById(R.id.address_name);
			holder.phone = (TextView)convertView.findViewById(R.id.address_phone);
			holder.address=(TextView)convertView.findViewById(R.id.address);
			holder.defaulttv = (TextView) convertView
					.findViewById(R.id.address_default);
			convertView.setTag(holder);
		} else {
			holder = (ListView) convertView.getTag();
		}
		// Both branches set the background, texts, colours and default-label visibility, because a
		// recycled row may last have shown the other kind of address.
		if (shipaddress.get(position).getDefau() == 1) {
			holder.default_bg.setBackgroundResource(R.color.blue_design);
			holder.name.setText(shipaddress.get(position).getShipName());
			holder.name.setTextColor(Color.WHITE);
			holder.phone.setText(shipaddress.get(position).getShipPhone());
			holder.phone.setTextColor(Color.WHITE);
			// Spaces and tabs are stripped from the address, so "Main  Road\t5" becomes
			// "MainRoad5".
			holder.address.setText(shipaddress.get(position).getCaddress().
						replace(" ", "").replace("\t", ""));
			holder.address.setTextColor(Color.WHITE);
			holder.defaulttv.setTextColor(Color.WHITE);
			holder.defaulttv.setVisibility(View.VISIBLE);
		} else {
			holder.default_bg.setBackgroundResource(R.color.white);
			holder.name.setText(shipaddress.get(position).getShipName());
			holder.phone.setText(shipaddress.get(position).getShipPhone());
			// The same whitespace stripping as the default branch, so both kinds of row show the
			// address alike.
			holder.address.setText(shipaddress.get(position).getCaddress().
					replace(" ", "").replace("\t", ""));
			holder.name.setTextColor(Color.BLACK);
			holder.phone.setTextColor(Color.BLACK);
			holder.address.setTextColor(Color.BLACK);
			holder.defaulttv.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the five views of an address row, found once at inflation.
	 */
	public final class ListView {
		public RelativeLayout default_bg;
		public TextView name;
		public TextView phone;
		public TextView address;
		public TextView defaulttv;
	}

}
