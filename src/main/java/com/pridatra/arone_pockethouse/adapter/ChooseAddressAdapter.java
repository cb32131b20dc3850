/*
 * Shows shipping addresses as list rows. Each row has the name, the phone, the address with its
 * spaces removed, a default marker and a choice button. The public choose field, set from outside,
 * names the one row whose choice button is shown; every other row hides it. The default marker
 * follows the entry's default flag (getDefau() == 1) in every row, chosen or not.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.entity.ShipAddress;

import java.util.List;

public class ChooseAddressAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ShipAddress> shipaddress;
	/**
	 * Position of the chosen row. The initial -1 matches no position, so no choice button is
	 * visible at first. A new value only shows after the list redraws, for example after
	 * notifyDataSetChanged().
	 */
	public int choose=-1;

	private Context context;

	/**
	 * Row holder that caches the five child views, which are looked up once per inflated row. It
	 * is stored as the row's tag and read back when a row is recycled. Inside this class its name
	 * refers to this holder, not to android.widget.ListView.
	 */
	public final class ListView {
		public TextView name;
		public TextView phone;
		public TextView address;

		public TextView defaulttv;
		public ImageButton choosebtn;
	}

	public ChooseAddressAdapter(Context context, List<ShipAddress> shipaddress) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.shipaddress=shipaddress;
	}

	@Override
	public int getCount() {
		return shipaddress.size();
	}

	@Override
	public Object getItem(int position) {
		return shipaddress.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListView holder= null;
		if (convertView == null) {
			holder = new ListView();
			convertView = mInflater.inflate(R.layout.chooseaddress_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.chooseaddress_name);
			holder.phone = (TextView) convertView.findViewById(R.id.chooseaddress_phone);
			holder.address = (TextView) convertView.findViewById(R.id.chooseaddress_address);
			holder.defaulttv = (TextView) convertView.findViewById(R.id.chooseaddress_default);
			holder.choosebtn = (ImageButton) convertView.findViewById(R.id.choose_address);
			convertView.setTag(holder);
		}else {
			holder = (ListView) convertView.getTag();
		}
		
		holder.name.setText(shipaddress.get(position).getShipName());
		holder.phone.setText(shipaddress.get(position).getShipPhone());
		// Every space is removed, not only the leading and trailing ones, so "Room 5 Block B" is
		// shown as "Room5BlockB".
		holder.address.setText(shipaddress.get(position).getCaddress().replace(" ",""));
		// Both visibilities are set in every branch so a recycled row never keeps the previous
		// row's state. A chosen row that is also the default shows both the marker and the button.
		if(choose==position){
			holder.choosebtn.setVisibility(View.VISIBLE);
			holder.defaulttv.setVisibility(shipaddress.get(position).getDefau()==1 ? View.VISIBLE : View.GONE);
		}else{
			if(shipaddress.get(position).getDefau()==1){
				holder.defaulttv.setVisibility(View.VISIBLE);
				holder.choosebtn.setVisibility(View.GONE);
			}else{
				holder.defaulttv.setVisibility(View.GONE);
				holder.choosebtn.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
}
