/*
 * Shows a shopping cart as a two-level expandable list. Each group row is a shop from shopList,
 * and each child row is a good found in goodList under that shop's "id" field. Selection, quantity
 * and edit-mode state live in static collections on MyOrderCartActivity, keyed by shop id. The
 * adapter reads those collections when it draws rows and writes them when buttons are tapped, then
 * calls back into the activity (refreshCart, changeNum, loadAEditor, DeleteCart, reloadCart,
 * Toast). Quantity changes and deletions go to the server on background threads. The context must
 * be a MyOrderCartActivity, because the listeners cast it to that type.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.View.Shop.MyOrderCartActivity;
import com.pridatra.arone_pockethouse.utils.ACache;
import com.pridatra.arone_pockethouse.utils.NavigationFunctions;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group positions index shopList. Child positions index the list held under the shop's id, and the
 * same child index is used in shop_good_isaling_list, goodsUrlList and the activity's choose_lists
 * and num_lists. Those lists must stay parallel and equal in length for each shop.
 */
public class ExpandableCartListViewAdapter extends BaseExpandableListAdapter {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Each shop object must carry an int "id" and a string "name". The id is the key into every
     * map below.
     */
    public ArrayList<org.json.JSONObject> shopList;
    /**
     * Keyed by shop id, not by group position. Each good needs "stock", "goThumb", "hasChildren",
     * "info", "goName", "price", "fid" and "id" for every branch below to work.
     */
    private HashMap<Integer, ArrayList<JSONObject>> goodList;
    /**
     * Parallel to goodList: true means the good is on sale, false means it is drawn as unavailable
     * and cannot be chosen or edited.
     */
    private HashMap<Integer, ArrayList<Boolean>> shop_good_isaling_list;
    /**
     * Holds the holder of the group row bound most recently; listeners re-read their data by
     * position instead of using it.
     */
    ViewChild groupHolder;
    private ViewHolder viewHolder;
    private String token;
    private Boolean isEditor;
    /**
     * Quantity computed by the latest plus or minus tap.
     */
    private Integer num;
    /**
     * Scratch shop id that nearly every method and click handler overwrites, so its value only
     * holds until the next bind or tap.
     */
    private int id;
    /**
     * Scratch results of getChild and getChildrenCount; on a JSON error they keep the previous
     * call's value.
     */
    private JSONObject json_child;
    private JSONObject json_good;
    private ArrayList<JSONObject> json_child_arr;
    /**
     * Indexed by group position. The text after the last "=" of each entry must parse as an int.
     */
    private ArrayList<String> shopsUrlList;
    /**
     * Keyed by shop id and parallel to the shop's goods; each url ends in "=" followed by the
     * goods id.
     */
    private HashMap<Integer, ArrayList<String>> goodsUrlList;
    private ACache mCache;
    private ImageLoader imageLoader;
    private DisplayImageOptions options2;
    private UserFunctions functions;
    private PlanFunctions planFunction;
    private ProgressDialog progressDialog;
    private AlertDialog.Builder builder;
    private int hasNoStocks;
    /**
     * Ids of the off-sale goods gathered by the latest tap on the remove-unavailable button.
     */
    private ArrayList<Integer> deleteGoodList;

    public ExpandableCartListViewAdapter(Context mContext,
                                         ArrayList<JSONObject> shopsList,
                                         HashMap<Integer, ArrayList<JSONObject>> goodsList,
                                         HashMap<Integer, ArrayList<Boolean>> isSaleList,
                                         HashMap<Integer, ArrayList<String>> goodsUrl,
                                         ArrayList<String> shopsUrlList,
                                         String token) {
        this.mInflater = LayoutInflater.from(mContext);
        this.context = mContext;
        this.shopList = shopsList;
        this.goodList = goodsList;
        this.token = token;
        this.shop_good_isaling_list = isSaleList;
        this.goodsUrlList = goodsUrl;
        this.shopsUrlList = shopsUrlList;
        this.mCache = ACache.get(mContext);
        // The loader is a process-wide singleton, so the default configuration built from this
        // context applies to every image it shows.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        // Shows R.drawable.clear while a thumbnail loads, and caches images in memory and on disk;
        // repeating cacheInMemory(true) changes nothing.
        options2 = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showStubImage(R.drawable.clear)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .build();
        functions = new UserFunctions();
        planFunction = new PlanFunctions();
        hasNoStocks = 0;
        deleteGoodList = new ArrayList<Integer>();

        // Dumps the four input collections at info level as the adapter is built.
        Log.i("aaaaaaaaaaaaaaaa","goodList:"+goodList);
        Log.i("aaaaaaaaaaaaaaaa","shopList:"+shopList);
        Log.i("aaaaaaaaaaaaaaaa","goodsUrlList:"+goodsUrlList);
        Log.i("aaaaaaaaaaaaaaaa","shopsUrlList:"+shopsUrlList);
    }

    /**
     * Caches the group row's views in the row's tag so a recycled row skips findViewById.
     * imageButton and shop_choose_btn are bound to the same R.id.shop_choose_btn view.
     */
    private final class ViewChild {
        ImageView imageView;
        ImageView imageView2;
        TextView textView;
        Button imageButton;
        RelativeLayout layout;
        Button button;
        private ListView cart_expand_child_listview;
        public ImageView shop_choose_view;
        public Button shop_choose_btn;
        public Button shop_to_web;
    }

    @Override
    public int getGroupCount() {
        // One group per shop.
        return shopList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Looks up the shop's goods by id. goodList must hold a list for every shop id, since the
        // size is read with no null check.
        try {
            id = shopList.get(i).getInt("id");
            json_child_arr = goodList.get(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_child_arr.size();
    }

    @Override
    public Object getGroup(int i) {
        return shopList.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // Resolves the shop id first, then the good by its index in that shop's list.
        try {
            id = shopList.get(i).getInt("id");
            json_child = goodList.get(id).get(i1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_child;
    }

    @Override
    public long getGroupId(int i) {
        // Group ids are plain positions, and child ids are the index within the group, so children
        // of different shops share ids.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int i, boolean b, View convertView, ViewGroup viewGroup) {
        // Inflates and caches views only for a new row; a recycled row reuses the holder stored in
        // its tag.
        if (convertView == null) {
            groupHolder = new ViewChild();
            convertView = mInflater.inflate(R.layout.expand_cart_shop_item, null);
            groupHolder.textView = (TextView) convertView.findViewById(R.id.shop_name);
            groupHolder.imageView = (ImageView) convertView.findViewById(R.id.shop_cart_top_bg);
            groupHolder.imageView2 = (ImageView) convertView.findViewById(R.id.shop_arrow_right);
            groupHolder.layout = (RelativeLayout) convertView.findViewById(R.id.shop_cart_expand_bg);
            groupHolder.imageButton = (Button) convertView.findViewById(R.id.shop_choose_btn);
            groupHolder.button = (Button) convertView.findViewById(R.id.shop_editor_btn);
            groupHolder.shop_choose_btn = (Button) convertView.findViewById(R.id.shop_choose_btn);
            groupHolder.shop_choose_view = (ImageView) convertView.findViewById(R.id.shop_choose_view);
            groupHolder.shop_to_web = (Button) convertView.findViewById(R.id.shop_to_web);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (ViewChild) convertView.getTag();
        }
        try {
            // The shop id drives the selection and edit-mode lookups below. shop_choose_lists must
            // hold every shop id, or unboxing the null Boolean throws.
            id = shopList.get(i).getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (MyOrderCartActivity.shop_choose_lists.get(id)) {
            groupHolder.shop_choose_view.setImageResource(R.drawable.mycollection_selected);
        } else {
            groupHolder.shop_choose_view.setImageResource(R.drawable.mycollection_unselect);
        }

        // A fresh listener is set on every bind, so a recycled row always acts on the position it
        // was bound to last.
        groupHolder.shop_choose_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Re-reads the id at tap time, since the shared field may hold another shop's
                    // id by then.
                    id = shopList.get(i).getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Flips the shop flag and copies the new value to every good of the shop. For
                // example, goods [true, false, true] under an unchosen shop all become true.
                // refreshCart then redraws the list.
                if (MyOrderCartActivity.shop_choose_lists.get(id)) {
                    MyOrderCartActivity.shop_choose_lists.put(id, false);
                    for (int j = 0; j < MyOrderCartActivity.choose_lists.get(id).size(); j++) {
                        MyOrderCartActivity.choose_lists.get(id).set(j, false);
                    }
                } else {
                    MyOrderCartActivity.shop_choose_lists.put(id, true);
                    for (int j = 0; j < MyOrderCartActivity.choose_lists.get(id).size(); j++) {
                        MyOrderCartActivity.choose_lists.get(id).set(j, true);
                    }
                }
                ((MyOrderCartActivity) context).refreshCart();
            }

        });

        try {
            groupHolder.textView.setText(shopList.get(i).getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the first group hides its top background; every other group shows it.
        if(i == 0){
            groupHolder.imageView.setVisibility(View.GONE);
        } else {
            groupHolder.imageView.setVisibility(View.VISIBLE);
        }
        // Three cases. Edit mode with isclick false hides the button. Edit mode after a click
        // shows "完成" (done). Any shop not in edit mode shows "编辑" (edit).
        if (null != MyOrderCartActivity.isEditor_list && MyOrderCartActivity.isEditor_list.containsKey(id) && MyOrderCartActivity.isEditor_list.get(id)) {
            if (!MyOrderCartActivity.isclick) {
                groupHolder.button.setVisibility(View.GONE);
            } else {
                groupHolder.button.setVisibility(View.VISIBLE);
                groupHolder.button.setText("完成");
            }
        } else {
            groupHolder.button.setVisibility(View.VISIBLE);
            groupHolder.button.setText("编辑");
        }

        groupHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the static isclick flag first, so later binds of shops in edit mode show
                // the done button instead of hiding it.
                MyOrderCartActivity.isclick = true;
                try {
                    id = shopList.get(i).getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only shops already present in isEditor_list toggle. loadAEditor receives the
                // opposite of the current state: true turns editing on, false turns it off.
                if (null != MyOrderCartActivity.isEditor_list && MyOrderCartActivity.isEditor_list.containsKey(id)) {
                    if (MyOrderCartActivity.isEditor_list.get(id)) {
                        ((MyOrderCartActivity) context).loadAEditor(id, false);
                    } else {
                        ((MyOrderCartActivity) context).loadAEditor(id, true);
                    }
                }
            }
        });

        groupHolder.shop_to_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The collection lookup is a network call, so it runs in doInBackground. The
                // activity is then started from that thread.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        try {
                            id = shopList.get(i).getInt("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("TTTTTTTTTTshop_url", shopsUrlList.get(i));
                        // The local id shadows the field. For a url ending in "mall?id=42", the
                        // substring after the last "=" is "42", which gives 42. If the url has no
                        // "=", lastIndexOf returns -1 and the whole string is parsed.
                        int id = Integer.parseInt(shopsUrlList.get(i).substring(shopsUrlList.get(i).lastIndexOf("=")+1,shopsUrlList.get(i).length()));
                        NavigationFunctions navigationFunction = new NavigationFunctions();
                        JSONObject obj = navigationFunction.Navigation_isCollectionMall(token,id);
                        // With a null response nothing opens. With a response, the shop page opens
                        // with flag "2" and the "collect" value under "iscol".
                        if(obj != null){
                            try {
                                String str = obj.getJSONObject("data").getString("collect");
                                Intent intent = new Intent(context,DIYInfWebViewActivity.class);
                                intent.putExtra("id",id);
                                intent.putExtra("flag","2");
                                intent.putExtra("iscol",str);
                                context.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                }.execute();

            }
        });
        return convertView;
    }

    /**
     * Binds one good row. It shows the stock hint, thumbnail and on-sale state, then either the
     * read-only layout or the editing layout. It attaches plus, minus and delete listeners only
     * while the shop is in edit mode, and always attaches the choose, link, image and
     * remove-unavailable listeners.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View convertView, ViewGroup viewGroup) {

        // Same recycling scheme as the group rows, with the holder kept in the row's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.expand_cart_listview_item, null);
            viewHolder.goods_img = (ImageView) convertView.findViewById(R.id.goods_img);
            viewHolder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
            viewHolder.goods_btn_toweb = (ImageButton) convertView.findViewById(R.id.goods_btn_toweb);
            viewHolder.goods_num_uneditoring = (TextView) convertView.findViewById(R.id.goods_num_uneditoring);
            viewHolder.goods_iseditoring = (RelativeLayout) convertView.findViewById(R.id.goods_iseditoring);
            viewHolder.goods_uneditoring = (RelativeLayout) convertView.findViewById(R.id.goods_uneditoring);
            viewHolder.goods_choose_btn = (ImageButton) convertView.findViewById(R.id.goods_choose_btn);
            viewHolder.goods_choose_view = (ImageView) convertView.findViewById(R.id.goods_choose_view);
            viewHolder.goods_delete = (Button) convertView.findViewById(R.id.goods_delete);
            viewHolder.goods_describe_uneditoring = (TextView) convertView.findViewById(R.id.goods_describe_uneditoring);
            viewHolder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
            viewHolder.goods_describe_iseditoring = (TextView) convertView.findViewById(R.id.goods_describe_iseditoring);
            viewHolder.goods_num_iseditoring = (TextView) convertView.findViewById(R.id.goods_num_iseditoring);
            viewHolder.goods_num_minus = (Button) convertView.findViewById(R.id.goods_num_minus);
            viewHolder.goods_num_plus = (Button) convertView.findViewById(R.id.goods_num_plus);
            viewHolder.goods_stocks_info = (TextView) convertView.findViewById(R.id.goods_stocks_info);
            viewHolder.goods_issaling_text = (TextView) convertView.findViewById(R.id.goods_issaling_text);
            viewHolder.goods_delete_no_stocks = (Button) convertView.findViewById(R.id.goods_delete_no_stocks);
            viewHolder.goodsChildName = (TextView) convertView.findViewById(R.id.goodsChildName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // A missing JSON field jumps to the catch below, so the rest of this block is skipped
            // and the row keeps whatever a recycled view last showed.
            id = shopList.get(groupPosition).getInt("id");

            // isEditor_list must hold this shop id, since isEditor is unboxed further down.
            isEditor = MyOrderCartActivity.isEditor_list.get(id);

            json_good = goodList.get(id).get(childPosition);



            //设置商品库存小于等于10件时的提示语
            Log.d("TTTTTTTTTTTTjson_good",""+json_good);
            // The low-stock hint appears at 10 or fewer: stock 10 shows it, stock 11 hides it.
            if (json_good.getInt("stock") <= 10) {
                viewHolder.goods_stocks_info.setVisibility(View.VISIBLE);
            } else {
                viewHolder.goods_stocks_info.setVisibility(View.GONE);
            }

            //图片==============================================缩略图
            imageLoader.displayImage(json_good.getString("goThumb").trim(), viewHolder.goods_img, options2);


            // On-sale goods get the choose control and the link button. For goods with a non-zero
            // "hasChildren", the combination name is shown after the "组合类别" label.
            if (shop_good_isaling_list.get(id).get(childPosition)) {
                viewHolder.goods_issaling_text.setVisibility(View.GONE);
                viewHolder.goods_choose_btn.setVisibility(View.VISIBLE);
                viewHolder.goods_choose_view.setVisibility(View.VISIBLE);
                viewHolder.goods_choose_btn.setClickable(true);
                viewHolder.goods_btn_toweb.setVisibility(View.VISIBLE);

                //在售商品并且是组合品时，多出一个组合类别
                if(json_good.getInt("hasChildren") != 0){
                    viewHolder.goodsChildName.setVisibility(View.VISIBLE);
                    viewHolder.goodsChildName.setText("组合类别: "+json_good.getString("goodsChildName"));
                }else{
                    viewHolder.goodsChildName.setVisibility(View.GONE);
                }
            } else {
                viewHolder.goods_issaling_text.setVisibility(View.VISIBLE);
                // Counts each off-sale row drawn; the check below puts it back to zero.
                hasNoStocks++;
                viewHolder.goods_choose_btn.setVisibility(View.INVISIBLE);
                viewHolder.goods_choose_btn.setClickable(false);
                viewHolder.goods_choose_view.setVisibility(View.INVISIBLE);
                viewHolder.goods_btn_toweb.setVisibility(View.GONE);
                viewHolder.goodsChildName.setVisibility(View.GONE);
            }

            // The "remove unavailable goods" button shows only on the group's last row, and only
            // while the shop has an off-sale good. Every other row resets the count to zero.
            if (childPosition == goodList.get(id).size() - 1 && shop_good_isaling_list.get(id).contains(false)) {
                // For example, with three goods the row at childPosition 2 shows the button if any
                // of the three flags is false.
                viewHolder.goods_delete_no_stocks.setVisibility(View.VISIBLE);
            } else {
                viewHolder.goods_delete_no_stocks.setVisibility(View.GONE);
                hasNoStocks = 0;
            }

            // The read-only layout covers every row of a shop not in edit mode, and any off-sale
            // row even in edit mode, so off-sale goods never get plus or minus controls.
            if (!isEditor || !shop_good_isaling_list.get(id).get(childPosition)) { // 不是编辑状态或已不能购买，显示商品数量
                viewHolder.goods_iseditoring.setVisibility(View.GONE);
                viewHolder.goods_delete.setVisibility(View.GONE);
                viewHolder.goods_uneditoring.setVisibility(View.VISIBLE);
                // This runs after the on-sale branch, so the read-only layout shows the link
                // button for every row it draws.
                viewHolder.goods_btn_toweb.setVisibility(View.VISIBLE);

                //描述==============================================
                viewHolder.goods_describe_uneditoring.setText(json_good.getString("info"));

                //商品名==============================================
                viewHolder.goods_name.setText(json_good.getString("goName"));

                // On-sale goods show "¥" and the price in orange. Off-sale goods show a grey
                // notice in its place. Each text size comes from a string resource that must parse
                // as a float.
                if (shop_good_isaling_list.get(id).get(childPosition)) {
                    //价格==============================================
                    viewHolder.goods_price.setText("¥" + json_good.getString("price"));
                    viewHolder.goods_price.setTextColor(Color.argb(255, 255, 148, 53));
                    viewHolder.goods_price.setTextSize(Float.parseFloat(context.getResources().getString(R.string.cart_text_size_1)));
                } else {
                    viewHolder.goods_price.setText("宝贝已不能购买，请联系卖家");
                    viewHolder.goods_price.setTextColor(Color.argb(255, 170, 170, 170));
                    viewHolder.goods_price.setTextSize(Float.parseFloat(context.getResources().getString(R.string.cart_text_size_2)));
                }


                //数量==============================================
                viewHolder.goods_num_uneditoring.setText("x" + MyOrderCartActivity.num_lists.get(id).get(childPosition) + "");


            } else { //编辑状态，有加减
                // Only an on-sale row reaches the editing layout, which swaps the count label for
                // the editable count and the delete button.
                if (shop_good_isaling_list.get(id).get(childPosition)) {
                    viewHolder.goods_iseditoring.setVisibility(View.VISIBLE);
                    viewHolder.goods_delete.setVisibility(View.VISIBLE);
                    viewHolder.goods_uneditoring.setVisibility(View.GONE);
                    viewHolder.goods_btn_toweb.setVisibility(View.GONE);

                    //描述==============================================
                    viewHolder.goods_describe_iseditoring.setText(json_good.getString("info"));

                    //数量==============================================
                    viewHolder.goods_num_iseditoring.setText(MyOrderCartActivity.num_lists.get(id).get(childPosition).toString());
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        // This sits outside the try, so the chosen or unchosen icon still updates when a JSON
        // field is missing. choose_lists must have an entry at this index.
        if (MyOrderCartActivity.choose_lists.get(id).get(childPosition)) {
            viewHolder.goods_choose_view.setImageResource(R.drawable.mycollection_selected);
        } else {
            viewHolder.goods_choose_view.setImageResource(R.drawable.mycollection_unselect);
        }
        // Plus, minus and delete are wired only in edit mode; outside it, their containers are
        // hidden by the read-only branch.
        if (isEditor) {
            viewHolder.goods_num_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        id = shopList.get(groupPosition).getInt("id");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    num = MyOrderCartActivity.num_lists.get(id).get(childPosition);
                    // The count floors at 1: 3 becomes 2, and 1 stays 1. The server update is
                    // still sent with 1.
                    num = num > 1 ? num - 1 : 1;
                    // The new count is stored before changeNum, so the activity recomputes from
                    // the updated list.
                    MyOrderCartActivity.num_lists.get(id).set(childPosition, num);
                    ((MyOrderCartActivity) context).changeNum();
                    // The local count and the total change first; the server update follows on a
                    // worker thread. That thread sends the count taken when this tap was handled.
                    new Thread(new Runnable() {
                        private int fid;
                        private JSONObject json;
                        // Filled from the good's "hasChildren" value and sent as the child id of
                        // the cart entry.
                        private int goodsChildID;
                        private final int shopId = id; // taken now: every render overwrites id
                        private final int count = num;

                        @Override
                        public void run() {
                            // Skips the update if the shop has left goodList before the thread
                            // runs.
                            if (goodList.containsKey(shopId)) {
                                try {
                                    // "fid" identifies the cart entry that UpdateCartNum changes.
                                    fid = goodList.get(shopId).get(childPosition).getInt("fid");
                                    goodsChildID = goodList.get(shopId).get(childPosition).getInt("hasChildren");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                json = functions.UpdateCartNum(token, fid, count, goodsChildID);
                            }
                        }
                    }).start();

                }

            });

            viewHolder.goods_num_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        id = shopList.get(groupPosition).getInt("id");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    num = MyOrderCartActivity.num_lists.get(id).get(childPosition);
                    // No upper bound here: 3 becomes 4 whatever the stock.
                    num = num + 1;
                    MyOrderCartActivity.num_lists.get(id).set(childPosition, num);
                    ((MyOrderCartActivity) context).changeNum();
                    new Thread(new Runnable() {
                        private int fid;
                        private JSONObject json;
                        private int goodsChildID;
                        private final int shopId = id; // taken now: every render overwrites id
                        private final int count = num;

                        @Override
                        public void run() {
                            // Also checks that the index still exists, in case the shop's list
                            // shrank before the thread ran.
                            if (goodList.containsKey(shopId) && goodList.get(shopId).size() > childPosition) {
                                try {
                                    fid = goodList.get(shopId).get(childPosition).getInt("fid");
                                    goodsChildID = goodList.get(shopId).get(childPosition).getInt("hasChildren");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                json = functions.UpdateCartNum(token, fid, count, goodsChildID);
                            }
                        }
                    }).start();
                }
            });

            viewHolder.goods_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first. Only "是" (yes) removes the good; "否" (no) just
                    // closes the dialog.
                    builder = new AlertDialog.Builder(context);
                    builder.setTitle("是否从购物车中移除该商品");
                    builder.setMessage("确定移除吗？");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        private HashMap<Integer, ArrayList<Integer>> deletGood_map;

                        @SuppressLint("UseSparseArrays")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The progress dialog is handed to DeleteCart together with the server
                            // response.
                            progressDialog = ProgressDialog.show(context, "提示", "正在从购物车中移除该商品");
                            progressDialog.show();
                            try {
                                id = shopList.get(groupPosition).getInt("id");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // The map sends shop id to cart entry fids. This holds a single entry:
                            // the tapped good.
                            deletGood_map = new HashMap<Integer, ArrayList<Integer>>();

                            new Thread(new Runnable() { /*---------该商品从购物车中删除---------*/
                                private JSONObject json;
                                private ArrayList<Integer> deletGood;
                                // The id is copied while still on the UI thread, before any other
                                // bind can overwrite the field.
                                private final int shopId = id;

                                @Override
                                public void run() {
                                    try {
                                        deletGood = new ArrayList<Integer>();
                                        // Deletes by the cart entry "fid". The remove-unavailable
                                        // path below sends goods "id" values instead.
                                        deletGood.add(goodList.get(shopId).get(childPosition).getInt("fid"));
                                        deletGood_map.put(shopId, deletGood);
                                        json = planFunction.Plan_DeleteWares(deletGood_map, token);

                                        ((MyOrderCartActivity) context).DeleteCart(childPosition, shopId, groupPosition, progressDialog, json);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();

                        }
                    });
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });

        }
        // Toggles one good, then sets the shop flag to true only when every good of the shop is
        // chosen. For example, with three goods and two chosen, choosing the third makes the count
        // 3, equal to the size, so the shop becomes chosen. Unchoosing one then gives 2, so it
        // becomes unchosen.
        viewHolder.goods_choose_btn.setOnClickListener(new View.OnClickListener() {
            private Iterator<Integer> iter;
            private Boolean ischoose;
            private int flag;

            @Override
            public void onClick(View v) {
                try {
                    id = shopList.get(groupPosition).getInt("id");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                if (MyOrderCartActivity.choose_lists.get(id).get(childPosition)) {
                    MyOrderCartActivity.choose_lists.get(id).set(childPosition, false);
                } else {
                    MyOrderCartActivity.choose_lists.get(id).set(childPosition, true);
                }
                // The counter restarts at zero on each tap.
                flag = 0;
                for (Boolean ischoose : MyOrderCartActivity.choose_lists.get(id)) {
                    if (ischoose) {
                        flag++;
                    }
                }
                if (flag == MyOrderCartActivity.choose_lists.get(id).size()) {
                    MyOrderCartActivity.shop_choose_lists.put(id, true);
                } else {
                    MyOrderCartActivity.shop_choose_lists.put(id, false);
                }
                ((MyOrderCartActivity) context).refreshCart();
            }
        });

        // Opens the goods page with flag "1" and the good's own "id" field.
        viewHolder.goods_btn_toweb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    id = shopList.get(groupPosition).getInt("id");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Intent intent = new Intent(context,
                        DIYInfWebViewActivity.class);
                // Stays 0 if the good lacks an "id".
                int id_good = 0;
                try {
                    id_good = goodList.get(id).get(childPosition).getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("id",id_good);
                intent.putExtra("flag","1");
                context.startActivity(intent);

            }
        });

        // Here the goods id comes from the url in goodsUrlList instead of the JSON. For a url
        // ending "=17", the page opens with id 17.
        viewHolder.goods_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    id = shopList.get(groupPosition).getInt("id");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Intent intent = new Intent(context,
                        DIYInfWebViewActivity.class);
                String url = goodsUrlList.get(id).get(childPosition);
                // The local id shadows the field for the rest of this handler.
                int id = Integer.parseInt(url.substring(url.lastIndexOf("=") + 1, url.length()));
                intent.putExtra("id",id);
                intent.putExtra("flag","1");
                context.startActivity(intent);

            }
        });


        // Gathers the "id" of every off-sale good of this shop and asks the server to delete them.
        // On success the cart is reloaded. Toast(1) fires before the request, Toast(2) after a
        // success and Toast(3) after a failure.
        viewHolder.goods_delete_no_stocks.setOnClickListener(new View.OnClickListener() {
            private JSONObject json;
            private PlanFunctions planFunctions;

            @Override
            public void onClick(View v) {
                try {
                    id = shopList.get(groupPosition).getInt("id");
                    // A new list is made on each tap.
                    deleteGoodList = new ArrayList<Integer>();
                    //最后一个子项的下面出现一个按钮，移除已不能购买的商品
                    for (int i = 0; i < shop_good_isaling_list.get(id).size(); i++) {
                        if (!shop_good_isaling_list.get(id).get(i)) {
                            // Index i matches the flag list to the good at the same position in
                            // goodList.
                            deleteGoodList.add(goodList.get(id).get(i).getInt("id"));
                        }
                    }

                    // deleteGoodList is rebuilt on each tap, so it holds only this shop's
                    // off-sale ids.
                    if (deleteGoodList != null && deleteGoodList.size() > 0) {
                        ((MyOrderCartActivity) context).Toast(1);
                        // The request runs off the UI thread. reloadCart and the Toast calls are
                        // made from this worker thread.
                        new Thread(new Runnable() {
                            // Kept in a final field so the thread uses the list built by this tap.
                            private final ArrayList<Integer> ids = deleteGoodList;

                            @Override
                            public void run() {
                                planFunctions = new PlanFunctions();
                                json = planFunctions.Plan_DeleteWares(ids, token);
                                try {
                                    // A success value of 1 is the only result treated as success;
                                    // any other value leads to Toast(3).
                                    if (json.getInt("success") == 1) {
                                        ((MyOrderCartActivity) context).reloadCart();
                                        ((MyOrderCartActivity) context).Toast(2);
                                    } else {
                                        ((MyOrderCartActivity) context).Toast(3);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }


                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }


}
