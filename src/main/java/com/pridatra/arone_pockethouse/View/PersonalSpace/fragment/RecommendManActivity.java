/*
 * Shows a grid of recommended users, fetched a page at a time from the server, and lets the user
 * pick some of them to follow. GetData and AttentionUsers run their requests on worker threads and
 * report back through the handler. Message 0 means a page load finished, 1 means the follow
 * succeeded and 2 means it failed; each one updates the screen and closes the shared progress
 * dialog. The selection is a list of user IDs in isHaveSelected, which the adapter, the all-select
 * button and the follow request all read and change. The token is read from the local user
 * database in init, before any request.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.FixPlan;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendManActivity extends Activity implements OnClickListener {

	public static final String TAG="RecommendManActivity";
	private RelativeLayout btn_cancel;
	private TextView btn_attention;
	private LinearLayout btn_allselect;
	private TextView btn_changegroup;
	private TextView select_count;
	private GridView gridview;
	private GridViewAdapter adapter;
	private ProgressDialog dialog;
	private String token;
	private PlanFunctions planFunctions;  //网络访问
	private List<FixPlan> lists;   //gridview的数据
	/**
	 * Page loads never clear this list, so IDs picked on earlier pages stay selected and are sent
	 * with the follow request.
	 */
	private List<Integer> isHaveSelected;   //已选中的用户ID
	/**
	 * Stepped by the change-group button through 1, 2, 3 and back to 1.
	 */
	private int pageNum;
	private int pageSize;
	/**
	 * Read from the intent extra "type", defaulting to 0.
	 */
	private int type;  //为1时返回个人主页
	private DBUserManager usermanager;
	/**
	 * Written by ParseJson from the reply's page object.
	 */
	private boolean hasNextPage;  //是否有下一页
	private ImageView img_allselect;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.activity_attention_user);
		ApplicationConst.getInstance().addActivity(this);
		init();
	}
	
	//初始化控件
	private void init(){
		token=GetUserToken();
		// Decides where both the back action and a successful follow lead.
		type=getIntent().getIntExtra("type", 0);
		btn_cancel=(RelativeLayout)findViewById(R.id.attention_user_cancel);
		btn_attention=(TextView)findViewById(R.id.attention_user_select_count);
		btn_allselect=(LinearLayout)findViewById(R.id.attention_user_allselect_layout);
		btn_changegroup=(TextView)findViewById(R.id.attention_user_change_group);
		select_count=(TextView)findViewById(R.id.attention_user_select_count);
		isHaveSelected=new ArrayList<Integer>();
		img_allselect=(ImageView)findViewById(R.id.attention_user_allselect);
		imageLoader=ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(RecommendManActivity.this));
		options=new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showStubImage(R.drawable.clear)
				.cacheOnDisc(true)
				.build();
		pageNum=1;
		// Each request asks for 4 recommended items.
		pageSize=4;
		lists=new ArrayList<FixPlan>();
		// The adapter keeps this same list instance, so the handler's clear and addAll show in the
		// grid once it is notified.
		adapter=new GridViewAdapter(this,lists);
		
		gridview=(GridView)findViewById(R.id.attention_user_gridview);
		gridview.setAdapter(adapter);
		
		btn_changegroup.setOnClickListener(this);
		btn_allselect.setOnClickListener(this);
		btn_attention.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// Message 0 dismisses this, whether or not a page was parsed.
		dialog=ProgressDialog.show(this,"", "正在响应，请稍后...");
		GetData(pageNum,pageSize);
	}
	
	
	//获取推荐用户
	private void GetData(final int pagenum,final int pagesize){
		// A new PlanFunctions is built for every load.
		planFunctions=new PlanFunctions();
		new Thread(new Runnable(){
			int success;
			public void run() {
				// Runs on the worker thread so the request does not block the UI thread.
				JSONObject json=planFunctions.Plan_GetRecommendMan(pagenum, pagesize, token);
				Log.i(TAG,"pagenum="+pagenum);
				Log.i(TAG,"pagesize="+pagesize);
				Log.i(TAG, "json="+json);
				if(json!=null){
					try {
						// If the key is missing, success keeps its default of 0 and the reply
						// counts as a failure.
						success=json.getInt("success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(success==1){
						ParseJson(json,pagenum);
						// Returning here means ParseJson's message is the only one sent for this
						// request.
						return;
					}
				}
				// A message with no object closes the dialog and leaves the current grid as it
				// was.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	//解析json
	private void ParseJson(JSONObject json,int pagenum){
		try {
			List<FixPlan> newLists=new ArrayList<FixPlan>();
			// Expects data.page with hasNextPage and list, and each list entry to have id, thumb
			// and user{icon,id,name}; one missing key throws and drops the whole page.
			JSONObject ob = json.getJSONObject("data").getJSONObject("page");
			hasNextPage=ob.getBoolean("hasNextPage");
			JSONArray children = ob.getJSONArray("list");
			for(int i=0;i<children.length();i++){
				FixPlan fixplan=new FixPlan();
				fixplan.setDecorateID(children.getJSONObject(i).getInt("id"));
				fixplan.setThumb(children.getJSONObject(i).getString("thumb"));
				fixplan.setIcon(children.getJSONObject(i).getJSONObject("user").getString("icon"));
				fixplan.setUserID(children.getJSONObject(i).getJSONObject("user").getInt("id"));
				fixplan.setUserName(children.getJSONObject(i).getJSONObject("user").getString("name"));
				newLists.add(fixplan);
			}
			
			if(pagenum==1){
				// Either branch hands the parsed page to the handler as message 0.
				handler.obtainMessage(0, newLists).sendToTarget();
			}else{
				handler.obtainMessage(0, newLists).sendToTarget();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Still closes the dialog on a parse failure.
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Its cases run on the UI thread that created it, so the worker threads post here instead of
	 * touching views themselves.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			    case 0:     //获取数据成功
			    	if(msg.obj!=null){
			    		// Replaces the grid instead of adding to it: going from page 2 to page 3
			    		// shows only page 3's items.
			    		lists.clear();
			    		lists.addAll((List<FixPlan>) msg.obj);
			    	}
			    	adapter.notifyDataSetChanged();
			    	dialog.dismiss();
			    	break;
			    case 1:     //关注成功
			    	Toast.makeText(RecommendManActivity.this, "关注成功", 0).show();
			    	dialog.dismiss();
			        // With type 1 the home page opens after a follow; otherwise this screen
			        // closes.
			        if(type==1){
			        	Intent i=new Intent();
						i.setClass(RecommendManActivity.this, PersonalHomePageActivity.class);
						startActivity(i);
			        }else{
			        	finish();
			        }
			    	break;
			    case 2:     //关注失败
			    	dialog.dismiss();
			    	Toast.makeText(RecommendManActivity.this, "关注失败，请重新关注", 0).show();
			    	break;
			}
		}
	};
	
	
	/**
	 * Binds each recommended item to a grid cell and reads and toggles the shared isHaveSelected
	 * list.
	 */
	public class GridViewAdapter extends BaseAdapter{

		private List<FixPlan> planlists=new ArrayList<FixPlan>();
		private LayoutInflater inflater;
		private Context context;
		private ArrayList<Boolean> isFirstClick;
		public GridViewAdapter(Context context,List<FixPlan> planlists){
			this.context=context;
			// The list passed in replaces the field's initial empty list.
			this.planlists=planlists;
			inflater=LayoutInflater.from(context);
		}
		public int getCount() {
			return planlists.size();
		}
		public Object getItem(int position) {
			return planlists.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			RecommendManHolder holder;
			if(convertView==null){
				holder=new RecommendManHolder();
				// Cells are inflated once and reused; the holder is kept in the view's tag.
				convertView=inflater.inflate(R.layout.activity_attention_gridview_item, null);
				holder.MainImg=(ImageView)convertView.findViewById(R.id.plan_attentionman_mainimg);
				holder.icon=(ImageView)convertView.findViewById(R.id.plan_attentionman_icon);
				holder.name=(TextView)convertView.findViewById(R.id.plan_attentionman_name);
				holder.selectimg=(ImageView)convertView.findViewById(R.id.plan_attentionman_select);
				holder.layout=(LinearLayout)convertView.findViewById(R.id.gridview_item);
				convertView.setTag(holder);
			}
			else{
				holder=(RecommendManHolder) convertView.getTag();
			}
			
			// A final copy so the click listener below can reach this cell's views.
			final RecommendManHolder  holder1=holder;
			
			// 如果全部选中 则the selectAll 的图片变成选择后的 （没有的话 在下面 holder1.layout.setOnClickListener）
            isAllSelected();
			// Resets the tick first, because a reused cell still shows the previous item's state.
			holder.selectimg.setImageResource(R.drawable.attention_user_unselect);
			for(int i=0;i<isHaveSelected.size();i++){
				Log.i(TAG, "ishaveselected id="+isHaveSelected.get(i));
				Log.i(TAG, "userid="+planlists.get(position).getUserID());
				if(planlists.get(position).getUserID()==isHaveSelected.get(i)){
					holder.selectimg.setImageResource(R.drawable.attention_user_selected);
				}
			}
			
			imageLoader.displayImage(planlists.get(position).getIcon(), holder.icon,options);
			imageLoader.displayImage(planlists.get(position).getThumb(), holder.MainImg,options);
			holder.name.setText(planlists.get(position).getUserName());
			
			// The listener is set again on every bind, so it always refers to the position this
			// cell now shows.
			holder1.layout.setOnClickListener(new OnClickListener(){
				private int isSelect;
				public void onClick(View v) {
					isSelect=0;
					for(int i=0;i<isHaveSelected.size();i++){
						if(planlists.get(position).getUserID()==isHaveSelected.get(i)){
							isSelect++;
						}
					}
					// No match means the user was not selected: mark and add them. Otherwise clear
					// the mark and remove their ID.
					if(isSelect==0){
						holder1.selectimg.setImageResource(R.drawable.attention_user_selected);
						isHaveSelected.add(planlists.get(position).getUserID());
					}else{
						holder1.selectimg.setImageResource(R.drawable.attention_user_unselect);
						for(int i=0;i<isHaveSelected.size();i++){
							if(isHaveSelected.get(i)==planlists.get(position).getUserID()){
								isHaveSelected.remove(i);
							}
						}
					}
					// Refreshes the all-select icon and the follow count after every toggle.
					isAllSelected();
				}});
				
			return convertView;
		}
		
		//判断是否全被选中
				private void isAllSelected(){
					int a=0;
					for(int i=0;i<planlists.size();i++){
						for(int j=0;j<isHaveSelected.size();j++){
							if(planlists.get(i).getUserID()==isHaveSelected.get(j)){
								a++;
							}
						}
					}
					
					if(a==planlists.size()){
						img_allselect.setImageResource(R.drawable.attention_user_selected);
					}else{
						img_allselect.setImageResource(R.drawable.attention_user_unselect);
					}
					
					// The count covers every selected ID, including those picked on other pages.
					select_count.setText("关注（"+isHaveSelected.size()+"）");
				}
				
	}
	
	/**
	 * Cached child views of one cell; the all-select handler also reads it from each visible
	 * cell's tag.
	 */
	public class RecommendManHolder{
		public ImageView MainImg;
		private ImageView selectimg;
		private ImageView icon;
		private TextView name;
		private LinearLayout layout;
	}
	
	/**
	 * Sends the whole isHaveSelected list with the token; the result comes back as message 1 or 2.
	 */
	private void AttentionUsers(){
		planFunctions=new PlanFunctions();
		new Thread(new Runnable(){
			int success;
			public void run() {
				JSONObject json=planFunctions.Plan_AttentionUsers(token, isHaveSelected);
				Log.i(TAG, "attentionjson="+json);
				if(json!=null){
					try {
						success=json.getInt("success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// A JSON error leaves success at 0 and reports failure, as does a null reply.
					if(success==1){
						handler.sendEmptyMessage(1);
					}
					else{
						
						handler.sendEmptyMessage(2);
					}
				}else{
					// A null reply is reported as a failed follow.
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	
	/**
	 * Returns an empty string when no user is stored, and requests then go out with that.
	 */
	private String GetUserToken(){
		usermanager=new DBUserManager(this);
		User user=usermanager.getUser();
		if(user!=null){
			return user.getUserToken();
		}else{
			return "";
		}
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		    case R.id.attention_user_cancel:
		    	onBackPressed();
		    	break;
		    // btn_attention and select_count are the same view, so tapping the count sends the
		    // follow.
		    case R.id.attention_user_select_count:
		    	// With nothing selected, the button acts as back instead of sending an empty
		    	// request.
		    	if(isHaveSelected.size()==0){
		    		onBackPressed();
		    		return;
		    	}
		    	// Reuses the dialog created in init; the handler closes it.
		    	dialog.show();
		    	AttentionUsers();
		    	break;
		    case R.id.attention_user_allselect_layout:
		    	// Counts how many selected IDs match the items now shown, and takes the matched
		    	// IDs out of the selection.
		    	int b=0;
		    	for(int i=0;i<lists.size();i++){
					for(int j=0;j<isHaveSelected.size();j++){
						if(lists.get(i).getUserID()==isHaveSelected.get(j)){
							b++;
							isHaveSelected.remove(j);
						}
					}
				}
		    	// With 4 items all selected, b reaches 4 and the action deselects. Any lower count
		    	// selects every item shown.
		    	if(b==lists.size()){
		    		// Only cells on screen are redrawn here; cells bound later take their state
		    		// from getView.
		    		for(int i=0;i<gridview.getChildCount();i++){
		    			View v1=gridview.getChildAt(i);
		    			RecommendManHolder holder=(RecommendManHolder) v1.getTag();
		    			holder.selectimg.setImageResource(R.drawable.attention_user_unselect);
		    		}
		    		img_allselect.setImageResource(R.drawable.attention_user_unselect);
		    	}else{
		    		for(int i=0;i<gridview.getChildCount();i++){
		    			View v1=gridview.getChildAt(i);
		    			RecommendManHolder holder=(RecommendManHolder) v1.getTag();
		    			holder.selectimg.setImageResource(R.drawable.attention_user_selected);
		    		}
		    		img_allselect.setImageResource(R.drawable.attention_user_selected);
		    		// Adds every shown item's ID to the selection.
		    		for(int i=0;i<lists.size();i++){
		    			isHaveSelected.add(lists.get(i).getUserID());
					}
		    	}
		    	Log.d("TTTTTTTTT", ""+isHaveSelected);
		    	select_count.setText("关注（"+isHaveSelected.size()+"）");
		    	break;
		    case R.id.attention_user_change_group:
		    	dialog.show();
		    	// Wraps around: from page 3 the next request asks for page 1.
		    	if(pageNum==3){
		    		pageNum=1;
		    	}else{
		    		pageNum++;
		    	}
		    	GetData(pageNum,pageSize);
		    	break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(type==1){
			Intent i=new Intent();
			i.setClass(RecommendManActivity.this, PersonalHomePageActivity.class);
			startActivity(i);
		}else{
			finish();
		}
	}

}
