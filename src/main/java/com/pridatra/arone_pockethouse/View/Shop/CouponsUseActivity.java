/*
 * Lists the coupons for an order. It reads two optional serialized lists from the intent's "info"
 * bundle and builds one combined list, with the "coupons" entries first and the "uncoupons"
 * entries after them. It passes both the first list and the combined list to CouponsUserAdapter. A
 * placeholder text is shown when the combined list is empty. The back button and the back key both
 * go through onBackPressed, which removes the screen from ApplicationConst.activityList before
 * finishing.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import java.util.ArrayList;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.adapter.CouponsUserAdapter;
import com.pridatra.arone_pockethouse.entity.Coupon;

/*
 * 订单使用的优惠券：服务器推荐的(已选用)在前，不可用的在后
 * */
public class CouponsUseActivity extends Activity {
	private ImageButton coupons_use_back;
	private ListView coupons_use_list;
	private TextView coupons_use_none;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before setContentView, because window features cannot be requested once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons_use);
		ApplicationConst.getInstance().addActivity(this);
		coupons_use_back = (ImageButton) findViewById(R.id.coupons_use_back);
		coupons_use_list = (ListView) findViewById(R.id.coupons_use_list);
		coupons_use_none = (TextView) findViewById(R.id.coupons_use_none);

		// Either key may be absent from the bundle.
		Bundle info = getIntent().getBundleExtra("info");
		// This list starts empty so that the addAll below still has a list to read when "coupons"
		// is absent.
		ArrayList<Coupon> coupons = new ArrayList<Coupon>();
		ArrayList<Coupon> datas = new ArrayList<Coupon>();
		if (info != null && info.getSerializable("coupons") != null) {
			coupons = (ArrayList<Coupon>) info.getSerializable("coupons");
		}
		// Example: 2 coupons and 3 uncoupons give 5 rows, and rows 0 and 1 are the coupons. The
		// combined list holds the same Coupon objects, not copies.
		datas.addAll(coupons);
		if (info != null && info.getSerializable("uncoupons") != null) {
			datas.addAll((ArrayList<Coupon>) info.getSerializable("uncoupons"));
		}
		coupons_use_list.setAdapter(new CouponsUserAdapter(this, coupons, datas));
		coupons_use_none.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
		coupons_use_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		ApplicationConst.activityList.remove(this);
		finish();
	}
}
