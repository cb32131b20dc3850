/*
 * Shows the furniture goods of one plan and lets the user add or remove each item from the cart.
 * init reads planid from the intent, attaches FurnitureAdapter to the list and calls Getdata.
 * Getdata's worker thread calls Plan_GetFurnitureList, maps the "goods" array to Furniture objects
 * with fastjson and posts them to the main-thread handler. The handler swaps them into the list
 * the adapter shares, shows the count and sums the prices. Tapping a row stores type 3 and the
 * plan id on the application object, opens DIYInfWebViewActivity and closes this screen, while
 * onRestart reloads the list.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.View.Shop.MyOrderCartActivity;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Furniture;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.OrderFuctions;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanfurnitureActivity extends Activity implements View.OnClickListener{

	public static final String TAG = "PlanfurnitureActivity";
	private RelativeLayout btn_back;
	private TextView furniturelist_num;
	private TextView totalPrice, btn_GoCart;
	/**
	 * furniture_num is written by the loader thread just before it posts message 0 and is read by
	 * the handler; it equals the length of the last parsed goods array.
	 */
	private int furniture_num,planid;
	private ListView lv;
	private List<Furniture> list;
	private DBUserManager manager;
	private PlanFunctions planfunctions;
	private ApplicationConst applicationConst;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private FurnitureAdapter adapter;
	/**
	 * Running sum of getPrice over the shown rows, rebuilt from zero on each load.
	 */
	private float totalPriceNum;
	
	/**
	 * Created while the activity is constructed on the main thread, so this runs there; the loader
	 * thread posts 0 with the loaded rows, which take the list's place here.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				list.clear();
				list.addAll((List<Furniture>) msg.obj);
				adapter.notifyDataSetChanged();
				// The count was set on the worker thread before sendToTarget, so it matches the
				// rows carried by this message.
				furniturelist_num.setText(furniture_num+"");
				// recompute the total for the freshly loaded list
				totalPriceNum = 0;
				for (int i = 0; i < list.size(); i++) {
					// Example: prices 100 and 250 give totalPriceNum 350.0, shown as "350.0"
					// because a float is concatenated into the text.
					totalPriceNum += list.get(i).getPrice();
				}
				totalPrice.setText(totalPriceNum+"");
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plan_furnituremain);
		ApplicationConst.getInstance().addActivity(this);
		
		init();
	}

	private void init() {
		manager = new DBUserManager(this);
		// The cast only succeeds when the app's Application class is ApplicationConst; otherwise
		// it throws ClassCastException.
		applicationConst = (ApplicationConst)getApplicationContext();
		planfunctions = new PlanFunctions();
		// A missing extra gives planid 0, which is still sent to the server request.
		planid = getIntent().getIntExtra("planid", 0);
		
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disc, and R.drawable.clear is shown while a thumbnail
		// loads.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showStubImage(R.drawable.clear)
		.cacheOnDisc(true)
		.build();
		
		btn_GoCart = (TextView) findViewById(R.id.plan_furniture_gotoMyCart);
		btn_back = (RelativeLayout) findViewById(R.id.plan_furniturelist_back);
		furniturelist_num = (TextView) findViewById(R.id.plan_furniture_num);
		totalPrice = (TextView) findViewById(R.id.tv_total_price);
		lv = (ListView) findViewById(R.id.plan_furniture_lv);
		// The list must exist before the adapter is built, because the adapter keeps this same
		// object and the handler changes it in place.
		list = new ArrayList<Furniture>();
		
		btn_back.setOnClickListener(this);
		btn_GoCart.setOnClickListener(this);
		
		adapter = new FurnitureAdapter(list, this);
		lv.setAdapter(adapter);
		// Getdata returns at once, so the list stays empty until message 0 arrives.
		Getdata();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				i.setClass(PlanfurnitureActivity.this, DIYInfWebViewActivity.class);
				// position indexes the activity's list directly, which is the same object the
				// adapter draws from.
				i.putExtra("id", list.get(position).getId());
				i.putExtra("flag", "1");
				// The type 3 and the plan id go onto the shared application object rather than
				// into the intent.
				applicationConst.setTypewareurl(3);
				applicationConst.setWarelistid(planid);
				startActivity(i);
				// finish removes this screen, so pressing back from the detail page does not
				// return here.
				finish();
			}
		});
		
	}
	
	private void Getdata() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject furnitureobejct = planfunctions.Plan_GetFurnitureList(planid, 4, manager.getUserToken());
				Log.i(TAG, "planid="+planid);
				Log.i(TAG, "furnitureobejct="+furnitureobejct);
				// A null reply, or a success value other than 1, sends no message and leaves the
				// shown rows unchanged.
				if(furnitureobejct != null){
					try {
						if(furnitureobejct.getInt("success") == 1){
							JSONArray array = furnitureobejct.getJSONObject("data").getJSONArray("goods");
							// New rows, put in place of the old ones on the UI thread (message 0),
							// so a reload from onRestart replaces the rows while nothing draws them.
							List<Furniture> rows = new ArrayList<Furniture>();
							for (int i = 0; i < array.length(); i++) {
								// Each goods element is turned back into a string and mapped onto
								// Furniture by fastjson, matching keys to properties.
								Furniture f = JSON.parseObject(array.getJSONObject(i).toString(), Furniture.class);
								rows.add(f);
							}
							furniture_num = array.length();
							handler.obtainMessage(0, rows).sendToTarget();
						}
					} catch (JSONException e) {
						// A missing "data" or "goods" key ends here; no message is posted, so the
						// old rows and total stay on screen.
						e.printStackTrace();
					}
				}
			}
		}).start();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plan_furniturelist_back:
			finish();
			break;
		case R.id.plan_furniture_gotoMyCart:
			Intent i = new Intent();
			i.setClass(PlanfurnitureActivity.this, MyOrderCartActivity.class);
			// The cart opens on top of this screen without finishing it, so back returns here.
			startActivity(i);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Caches a row's child views in its tag, so recycled rows skip findViewById.
	 */
	public class FurnitureHolder{
		public ImageView img;
		public TextView name, info, price;
		public ImageView collect_img;
		public RelativeLayout collect_layout;
	}
	
	
	/**
	 * lists is the activity's own list, so the handler's changes show up here after
	 * notifyDataSetChanged.
	 */
	public class FurnitureAdapter extends BaseAdapter{
		private Context context;
		private List<Furniture> lists;
		private LayoutInflater inflater;
		private OrderFuctions orderFuctions;
		private String userToken;
		
		public FurnitureAdapter(List<Furniture> lists, Context context) {
			this.lists = lists;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			orderFuctions = new OrderFuctions();
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FurnitureHolder holder;
			// When no recycled view is offered, a row is inflated and its holder is stored in the
			// tag; otherwise the holder is read back from the tag.
			if(convertView == null){
				// With a null parent, the layout params of the row's XML root are not applied.
				convertView = inflater.inflate(R.layout.plan_furniture_item,null);
				holder = new FurnitureHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.plan_furniture_item_img);
				holder.name = (TextView) convertView.findViewById(R.id.plan_furniture_item_name);
				holder.info = (TextView) convertView.findViewById(R.id.plan_furniture_item_info);
				holder.price = (TextView) convertView.findViewById(R.id.plan_furniture_item_price);
				holder.collect_img = (ImageView) convertView.findViewById(R.id.plan_furniture_item_collect_img);
				holder.collect_layout = (RelativeLayout) convertView.findViewById(R.id.plan_furniture_item_collect_img_layout);
				convertView.setTag(holder);
			}else{
				holder = (FurnitureHolder) convertView.getTag();
			}
			
			imageLoader.displayImage(lists.get(position).getGoThumb(), holder.img, options);
			holder.name.setText(lists.get(position).getGoName());
			holder.info.setText(lists.get(position).getInfo());
			Log.i(TAG, "url="+lists.get(position).getGoodsUrl());
			// The item's collect flag chooses between the in-cart and out-of-cart icons.
			if(lists.get(position).isCollect()){
				holder.collect_img.setImageResource(R.drawable.plan_furniture_cart_in);
			}else{
				holder.collect_img.setImageResource(R.drawable.plan_furniture_cart_out);
			}
			// A final copy is needed so the anonymous listener can capture the holder.
			final FurnitureHolder holder1 = holder;
			// A new listener is set on every bind, so a recycled row's button acts on its current
			// position and not on an older one.
			holder.collect_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// GetUserToken returns "" after opening the login screen when no user is
					// stored, and the click is then dropped.
					userToken = GetUserToken();
					if("".equals(userToken)){
						return;
					}
					if(!(lists.get(position).isCollect())){
						CollectFurniture(position, holder1);
					}else{
						UnCollectFurniture(position, holder1);
					}
				}

				
			});
			
			holder.price.setText(lists.get(position).getPrice()+"");
			return convertView;
		}

		private void CollectFurniture(final int position,final FurnitureHolder holder) {
			// The Furniture object is captured before the task starts, so the result updates that
			// item even if the list is replaced meanwhile.
			final Furniture item = lists.get(position);
			AsyncTask<Void, Void, Boolean> collect = new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					JSONObject collectjson;
					// Uses the adapter's userToken field, set by the click just before this task
					// was started.
					collectjson = orderFuctions.JoinCart(userToken, item.getId());
					
					Log.i(TAG, "collectjson="+collectjson);
					try {
						// A null reply or a missing success key lands in the catch and gives
						// false.
						if(collectjson.getInt("success") == 1){
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// Only a successful reply flips the flag and redraws; on failure the icon
					// stays as it was.
					if(result){
						item.setCollect(true);
						notifyDataSetChanged();
					}
				}

				
			};
			collect.execute();
		}

		private void UnCollectFurniture(final int position, final FurnitureHolder holder) {
			final Furniture item = lists.get(position);
			AsyncTask<Void, Void, Boolean> uncollect = new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					JSONObject uncollectjson;
					// Same flow as CollectFurniture, but calls UnJoinCart and clears the flag on
					// success.
					uncollectjson = orderFuctions.UnJoinCart(userToken, item.getId());
					
					Log.i(TAG, "uncollectjson="+uncollectjson);
					try {
						if(uncollectjson.getInt("success") == 1){
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if(result){
						item.setCollect(false);
						notifyDataSetChanged();
					}
				}

				
			};
			uncollect.execute();
		}

		private String GetUserToken() {
			User user = new User();
			DBUserManager manager = new DBUserManager(context);
			user = manager.getUser();
			String token = "";
			// With no stored user, it shows a toast, opens loginActivity with enterid 2 and
			// returns the empty token.
			if(user == null){
				Toast.makeText(context, "对不起，你还没有登录，请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(context, loginActivity.class);
				intent.putExtra("enterid", 2);
				startActivity(intent);
			}else{
				token = user.getUserToken();
			}
			return token;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Each return from the stopped state starts a fresh load; the new rows and total arrive
		// later through message 0.
		if(adapter != null){
			Getdata();
			adapter.notifyDataSetChanged();
		}
	}

}
