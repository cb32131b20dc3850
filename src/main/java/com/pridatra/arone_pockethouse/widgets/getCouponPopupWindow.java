/*
 * Builds a full-width popup that lists a shop's coupons and lets the user claim one by tapping it.
 * The constructor inflates the coupon_dialog layout, binds a CouponListAdapter over the given
 * list, and wires the close icon to dismiss the popup. Tapping a coupon whose using state is not 1
 * starts a worker thread that claims it with the token. On success, that thread fetches the
 * coupons for shopId again. The result is applied on the passed Activity's UI thread, which
 * rebuilds the list and refreshes the adapter.
 */
package com.pridatra.arone_pockethouse.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.adapter.CouponListAdapter;
import com.pridatra.arone_pockethouse.entity.CouponChild;
import com.pridatra.arone_pockethouse.utils.NavigationFunctions;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getCouponPopupWindow extends PopupWindow {
	  private View mMenuView;
	    
	  private ImageLoader imageLoader;
	  private ImageView coupon_cancel;
	  public static  ListView coupon_List;
	  private CouponListAdapter adapter;
	  public static Button cate_button;
	  public static TextView cate_cancle;
	  public static int num = 1;
	  public static String category="";// 品类名字
	  public static int categoryid=0;
	
	@SuppressWarnings("deprecation")
	public getCouponPopupWindow(Activity context,List<CouponChild> childlist,String token,int shopId) {
	    super(context);
	    LayoutInflater inflater = (LayoutInflater) context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mMenuView = inflater.inflate(R.layout.coupon_dialog, null);
		//获取imageLoader
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		//初始化控件
		 coupon_cancel = (ImageView) mMenuView.findViewById(R.id.coupon_cancel);
		 coupon_List = (ListView) mMenuView.findViewById(R.id.coupon_List);
		 adapter = new CouponListAdapter(context, childlist);
		 coupon_List.setAdapter(adapter);
													

		coupon_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The type and id are copied into locals now, so the worker thread claims this row
				// even if the list is rebuilt before it runs.
				int couponType = childlist.get(position).getCouponType();
				int couponId = childlist.get(position).getCouponID();
				if(childlist.get(position).getUsingState()!=1){
				// The claim and the reload run on a worker thread; the list and the toasts change
				// on the UI thread once the reload is back.
				new Thread(new Runnable() {
				public void run() {
				NavigationFunctions navFunction = new NavigationFunctions();
				JSONObject json = navFunction.receiveShopCoupons(token,couponType,couponId);
				   // This stays 0 when the response is null or has no "success" field, so only a
				   // reply of exactly 1 triggers the reload.
				   int successcode=0;
				   if(json!=null){
				 
				try {
					successcode = json.getInt("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				   }
				if(successcode==1){
				// The reload also runs on the worker thread, and only the finished JSONObject is
				// handed to the UI thread.
				final JSONObject json1 = navFunction.getShopCoupons(token, shopId);
				context.runOnUiThread(new Runnable() {
				public void run() {
				if(json1!=null){
				JSONArray jsonArray;
				try {
					// The list passed in is emptied and refilled in place from data.shopCoupons. A
					// JSONException after the clear leaves it empty or partly filled, and no toast
					// is shown.
					childlist.clear();
					jsonArray = json1.getJSONObject("data").getJSONArray("shopCoupons");
					for(int i=0;i<jsonArray.length();i++){
						// Each array element is turned back into a JSON string and mapped onto
						// CouponChild by fastjson.
						CouponChild child=JSON.parseObject(jsonArray.get(i).toString(),CouponChild.class);
				    	childlist.add(child);
				    }
					Toast.makeText(context, "领取优惠券成功", Toast.LENGTH_SHORT).show();
					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				}else{
					Toast.makeText(context, "领取优惠券失败", Toast.LENGTH_SHORT).show();

				}
				}
				});
				}
				}
				}).start();
				}
				
			}

			

		});
		 //取消按钮
		coupon_cancel.setOnClickListener(new View.OnClickListener() {
			    @Override
				public void onClick(View v) {
		            //销毁弹出框
		           dismiss();
            	}
        	});
		//设置弹出窗体的View
	    this.setContentView(mMenuView);
	    //设置弹出窗体的宽  
	    this.setWidth(LayoutParams.MATCH_PARENT);
	    //设置弹出窗体的高  
	    this.setHeight(LayoutParams.WRAP_CONTENT);
	    //设置弹出窗体可点击  
	    this.setFocusable(true);
	    //设置弹出窗体外部不可点击及动画效果 
	    this.setOutsideTouchable(false);
	    this.setAnimationStyle(R.style.mypopwindow_anim_style);
	    //实例化一个ColorDrawable  
	    ColorDrawable dw = new ColorDrawable(0xfff5f5f5);  
	    //设置弹出窗体的背景  
	    this.setBackgroundDrawable(dw);
		

		
	}
}
