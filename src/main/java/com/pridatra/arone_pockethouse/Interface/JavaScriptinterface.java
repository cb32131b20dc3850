/*
 * Handles add-to-cart requests for a MallFragment. addCart checks the stored login and the
 * network. Then isCollectionGoods asks the server, on a new thread, whether the goods is
 * collected. The worker stores that answer in a shared field and posts a message. The handler runs
 * on the thread that built this object and opens the cart popup, opens the cart screen or redraws
 * the fragment's icon.
 */
package com.pridatra.arone_pockethouse.Interface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.MallFragment;
import com.pridatra.arone_pockethouse.View.Shop.MyOrderCartActivity;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.NavigationFunctions;
import com.pridatra.arone_pockethouse.utils.SysUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  该类用于定义供JavaScript调用之后所做的业务逻辑  商城栏目
 *   
 */ 
public class JavaScriptinterface {
	/**
	 * Used for toasts, starting activities and the user database; the handler casts it to
	 * Activity, so it must be one.
	 */
	private Context mContext;
	/**
	 * Filled by IsUserToken from the database; addCart and the handler's case 16 read it, so
	 * IsUserToken must run first.
	 */
	private String userToken;
	private DBUserManager usermanager; 
	private NavigationFunctions navigationFunction;
	/**
	 * Written on the worker thread in isCollectionGoods before it posts a message, and read by the
	 * handler in case 18.
	 */
	private boolean isCollectionGoods;//商品是否被收藏
	private MallFragment mallFragment;
	
	private SysUtils sysutil;
	
	/**
	 * mallFragment is kept only for the icon redraw in case 18; c serves the toasts, the started
	 * activities and the login check.
	 */
	public  JavaScriptinterface( MallFragment mallFragment,Context c ){
		this.sysutil = new SysUtils( c );				
		this.navigationFunction = new NavigationFunctions();
		this.mContext = c;
		this.mallFragment = mallFragment;				
	}

	/**
	 * Needs both a stored user and a network. With no user it shows a toast and opens the login
	 * screen with enterid 2. With a user but no network it only shows a toast. IsUserToken may run
	 * twice here and reads the database on each call.
	 */
	public void addCart( int id ){
		//开始网络请求
		if( IsUserToken() && IsNetWork() ){		
			isCollectionGoods( userToken,id,1 );
		}
		else if( !IsUserToken() ){
			Toast.makeText( mContext, "您没有登录，请先登录", Toast.LENGTH_SHORT ).show();
			Intent intent = new Intent();
			intent.putExtra( "enterid", 2 );
			intent.setClass( mContext,loginActivity.class );
			mContext.startActivity( intent );
		}
		else if( !IsNetWork() ){
			Toast.makeText( mContext, R.string.network_isnot_available, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Takes no id and only writes a debug log.
	 */
	public void addCart(){
		Log.d( "TTTTTTTTTTTT"+"id", "ddd" );
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		private int goodId;
		private Intent intent;
		private boolean isCollectionGoodsTrue;//点击收藏时，当前商品被收藏了（true），还没收藏（false）
		
		// Handler() binds to the Looper of the thread that built this object, so the worker thread
		// in isCollectionGoods reaches the views through here. what 16 (the id, after a cart click)
		// opens the variant and quantity popup, which sends 9 once the goods is in the cart; what 9
		// opens the cart; what 18 sets the favorite icon.
		public void handleMessage(Message ms) {
			switch( ms.what ){				
				case 9:
					Toast.makeText( mContext, "商品已成功加入购物车", Toast.LENGTH_SHORT ).show();
					intent = new Intent();
					intent.setClass( mContext, MyOrderCartActivity.class );
					mContext.startActivity( intent );
					break;

				case 16:
					// ms.obj holds the id that the worker boxed as an Integer, so this cast
					// matches what isCollectionGoods sends.
					AddCartChooser.show( (Activity) mContext, userToken, (Integer) ms.obj, this );
					break;

				case 18:
					mallFragment.store.setBackgroundResource( isCollectionGoods ? R.drawable.shopping_chart_selected : R.drawable.shopping_chart_select ); 
					 break;
			}
		}
	};

	/**
	 * flag 1 posts 16 with the id, flag 0 posts 18, and any other flag posts nothing. A null
	 * reply, a success other than 1 or a JSONException also post nothing, and this class then
	 * shows nothing.
	 */
	public void isCollectionGoods( final String token , final int id,final int flag){

	     new Thread(new Runnable() {
	         @Override
	        public void run() {
	        	//数据校验
	        	JSONObject isGoods = navigationFunction.Navigation_isCollectionGoods(token, id);
	         	if( isGoods !=null ){
	         		try {
	         			if ( isGoods.getInt("success") == 1 ){
	         				JSONObject j = isGoods.getJSONObject("data");
	         				 
	         				isCollectionGoods = j.getBoolean("collect");	//获得服务器返回的数据是否被收藏	     				 
	     					Message message = new Message();
	     					//收藏商品
	         				if( flag == 1 ){	 		
	         					message.what = 16;
	         					message.obj = id;
	         					handler.sendMessage(message);
	         				}else if( flag==0 ){   //判断商品是否被收藏(针对商品添加收藏图片的变化),一般用于页面加载完成后
	         					handler.sendEmptyMessage(18);
	         				}
	         			 }
	  	         	} catch (JSONException e) {
	  	         		e.printStackTrace();
	  	         	}
	         	}
	         
	         }
	     }).start();
	}
	
	/**
	 * 用户是否登录的判断
	 */
	public boolean IsUserToken(){
		// Counts the user as logged in when getUser returns non-null, and as a side effect caches
		// that user's token in userToken.
		boolean isUserToken = false;
		usermanager = new DBUserManager( mContext );
		User user = new User();
		if( usermanager.getUser() == null ){
			isUserToken = false;//没有User
		}else{					
			userToken = usermanager.getUserToken();							
			isUserToken = true;//有User
		}
		return isUserToken;
	}
	
	//网络判断
	public boolean IsNetWork(){
		// Asks SysUtils on every call; nothing is cached.
		return sysutil.isNetWork();
	}
}
