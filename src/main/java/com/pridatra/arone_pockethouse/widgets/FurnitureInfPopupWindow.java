/*
 * Shows a panel with details of one furniture item that is passed in as a JSON string: thumbnail,
 * brand, price, and height × width × length. If the JSON price is 0, a background thread looks up
 * the model's details by modelID and writes any non-zero price into the local model table. It then
 * posts message 1 to a handler created on the constructing thread, and that handler rewrites the
 * price text. The price field is therefore shared between the worker thread and the handler, and
 * with a zero JSON price the panel shows 0 until that message arrives. Taps on the details area go
 * to the click listener supplied by the caller.
 */
package com.pridatra.arone_pockethouse.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.db.DBModelManager;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FurnitureInfPopupWindow extends PopupWindow {

    private View mMenuView;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ImageView furniture_inf_img;
    private TextView furniture_inf_name;
    private TextView furniture_inf_money;
    private TextView furniture_inf_size;
    private LinearLayout furniture_inf_details;

    private JSONObject json_furniture;
    private JSONObject json_model;
    private JSONObject json_model_data;
    private JSONArray json_model_fur_arr;
    private JSONObject json_model_fur_arr0;

    private UserFunctions userFunctions;
    private float price;
    private DBModelManager dbModelManager;
    private Handler handler;


    public FurnitureInfPopupWindow(Activity context,
                                   final View.OnClickListener infClick, final String json_fur, int planfrom)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).build();

        mMenuView = inflater.inflate(R.layout.diy_furniture_inf, null);

        userFunctions = new UserFunctions();
        dbModelManager = new DBModelManager(context);
        // 通过handler更新UI界面
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 1 is the only message handled. It formats the current price field,
                    // so for example 1299.5 becomes "1299.5元".
                    case 1:
                        furniture_inf_money.setText(new StringBuilder(String.valueOf(price)).append("元").toString());
                        break;
                }
                return false;
            }
        });
        furniture_inf_name = (TextView) mMenuView
                .findViewById(R.id.furniture_inf_name);
        furniture_inf_money = (TextView) mMenuView
                .findViewById(R.id.furniture_inf_money);
        furniture_inf_size = (TextView) mMenuView
                .findViewById(R.id.furniture_inf_size);
        furniture_inf_img = (ImageView) mMenuView
                .findViewById(R.id.furniture_inf_img);
        furniture_inf_details = (LinearLayout) mMenuView
                .findViewById(R.id.furniture_inf_details);
        furniture_inf_details.setOnClickListener(infClick);

        try {
            json_furniture = new JSONObject(json_fur);
            imageLoader.displayImage(json_furniture.getString("thumb"),
                    furniture_inf_img, options);
            furniture_inf_name.setText(json_furniture.getString("brand"));
            // A missing key anywhere in this block throws JSONException, which skips all the text
            // setup that follows it.
            price = Float.parseFloat(json_furniture.getString("price"));
            // 价格为0时，根据modelID查询价格并更新模型信息表的modelPrice字段
            if(price==0)
            {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            // The lookup runs on this worker thread. A response is used only when
                            // its success value equals 1, and the first entry of data.furniture
                            // supplies the price.
                            json_model = userFunctions.GetMoreModeltInfo(json_furniture.getString("modelID"));
                            Log.d("TTTTTTTTjson_furniture.getString('modelID')", String.valueOf(json_furniture.getString("modelID")));
                            Log.d("TTTTTTTTjson_model", json_model+"");
                            Log.d("TTTTTTTTjson_furniture",json_furniture+"");
                            if(json_model!=null&&json_model.getInt("success")==1)
                            {
                                json_model_data = json_model.getJSONObject("data");
                                json_model_fur_arr = json_model_data.getJSONArray("furniture");

                                if(json_model_fur_arr!=null)
                                {
                                    // An empty furniture array or a missing key raises
                                    // JSONException, which is caught below, and the price stays 0.
                                    json_model_fur_arr0= json_model_fur_arr.getJSONObject(0);
                                    price = Float.parseFloat(json_model_fur_arr0.getString("price"));
                                    Log.d("TTTTTTTTprice",price+"");
                                    // A fetched price of 0 is neither stored nor shown, so the
                                    // panel keeps displaying 0.
                                    if(price!=0)
                                    {
                                        dbModelManager.changeModelPrice(json_furniture.getString("modelID"),price);
                                        //调用handler更新UI界面
                                        handler.sendEmptyMessage(1);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            // This line runs right after the thread starts, so with a zero JSON price the panel
            // first shows "0.0元", and message 1 later replaces it.
            furniture_inf_money.setText(new StringBuilder(String.valueOf(price)).append("元").toString());

            // This produces text such as "200cm X80cm X60cm" for height 200, width 80 and length
            // 60, in that order.
            furniture_inf_size
                    .setText(new StringBuilder(String.valueOf(json_furniture
                            .getString("height"))).append("cm X")
                            .append(json_furniture.getString("width"))
                            .append("cm X").append(json_furniture.getString("length"))
                            .append("cm").toString());
        } catch (JSONException e) {

        }



        this.setContentView(mMenuView);
        // The width comes from a dimension resource, while the height fills the parent, so the
        // panel runs the full height of its parent.
        this.setWidth((int) context.getResources().getDimension(R.dimen.furinture_ing_width));
        this.setHeight(LayoutParams.MATCH_PARENT);
        // Because the popup is not focusable, it does not take input focus away from the activity
        // behind it.
        this.setFocusable(false);
        // When Const.IS_FIRST is 0, touches outside the popup are not reported to it; any other
        // value turns that reporting on.
        if (Const.IS_FIRST == 0) {
            this.setOutsideTouchable(false);
        } else {
            this.setOutsideTouchable(true);
        }
        this.setAnimationStyle(R.style.infpopwindow_anim_style);

    }
}
