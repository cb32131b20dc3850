/*
 * Drives a two-level expandable list. Groups come from a list of maps read under the key "parend".
 * Each group's children come from a parallel list of lists read under the key "child". Group rows
 * take their text color and one of two icons from the static FurnitureChooseActivity.pos array,
 * indexed by group position. That array must therefore hold an entry for every group and be
 * updated before the list redraws. Child rows show only their text. One ViewChild class serves as
 * the holder for both row kinds; child rows leave the two image fields unset.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.DIY.FurnitureChooseActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * 可折叠列表的控制器
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {


    private boolean isFirst=true;
    private String choose_text;
    //记住item的text内容，和是否为蓝色的状态
    SparseArray<String> choose_text_array =new SparseArray<>();
    SparseBooleanArray isChoose_text_array =new SparseBooleanArray();
    //父布局数据
   public ArrayList<Map<String, String>> group;
    //数据
    public ArrayList<ArrayList<Map<String, String>>> listViewChild;
    //布局填充器
    LayoutInflater mInflater;

    private boolean isdiy;

    //布局上下文
    Context context;
    //定义一个声明，需要额外的布局
    ViewChild mViewChild;
    /**
     * Holder kept as each row's tag so its views are looked up only once per inflated row. Child
     * rows fill only textView; group rows fill textView and both image views.
     */
    static class ViewChild {

        ListView listView;
        TextView textView;
        ImageView imageView;
        ImageView imageView2;
    }



    /**
     *
     * @param context   上下文
     * @param parentData 父布局数据
     * @param childData 子布局数据
     */
    public ExpandableListViewAdapter(Context context , ArrayList<Map<String, String>> parentData, ArrayList<ArrayList<Map<String, String>>> childData,boolean isdiy){

        //给上下文赋值
        mInflater= LayoutInflater.from(context);
        this.context=context;

        //父布局数据
        this.group=parentData;

        //子布局数据
        this.listViewChild=childData ;

        this.isdiy=isdiy;
    }


    //返回  子布局数据
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the group first and then the child, so both indices must be in range. It returns
        // null when the child's map has no "child" key.
        return listViewChild.get(groupPosition).get(childPosition).get("child");
    }

    //返回  子布局数据中子项item的Id
    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }


    //返回子view
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // mViewChild is an instance field that both getChildView and getGroupView overwrite, so it
        // only refers to the current row's holder while that call is running.
        mViewChild=null;
        if(convertView==null)
        {

            mViewChild=new ViewChild();
            convertView= mInflater.inflate(R.layout.expand_list_child_item,null);
            mViewChild.textView=(TextView)convertView.findViewById(R.id.diy_expand_child_item_text);
            convertView.setTag(mViewChild);
        }
        else
        {
            mViewChild=(ViewChild)convertView.getTag();
        }

         // Concatenating with "" turns a missing child value into the text "null" instead of
         // throwing.
         mViewChild.textView.setText(getChild(groupPosition,childPosition)+"");

        return convertView;
    }



    //返回子布局数据的总数
    @Override
    public int getChildrenCount(int groupPosition) {
        // listViewChild must hold one inner list per group; otherwise get throws
        // IndexOutOfBoundsException for that group.
        return listViewChild.get(groupPosition).size();
    }



    //返回父布局对应Postion的数据
    @Override
    public Object getGroup(int groupPosition) {

        // Group maps must store their text under "parend". Any other key yields null here, and the
        // toString() call in getGroupView then throws NullPointerException.
        return group.get(groupPosition).get("parend");
    }



    //返回父布局数据的总数
    @Override
    public int getGroupCount() {

        return group.size();
    }



    //返回父布局item项的Id
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }



    //返回父view
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        mViewChild=null;
        //判断view是否为空
        if(convertView==null){

            mViewChild=new ViewChild();
            //得到view对象
            convertView= mInflater.inflate(R.layout.expand_list_group_item,null);
            mViewChild.textView=(TextView)convertView.findViewById(R.id.diy_expand_group_item_text);

            mViewChild.imageView=(ImageView)convertView.findViewById(R.id.diy_expand_group_item_isChoosed);
            mViewChild.imageView2=(ImageView)convertView.findViewById(R.id.diy_fur_choose_bg);

            convertView.setTag(mViewChild);
        }
        else
        {
            mViewChild=(ViewChild)convertView.getTag();
        }
        //设置text样式

        //按FurnitureChooseActivity.pos中的状态设置文字颜色和两个图标的显示

       if (FurnitureChooseActivity.pos[groupPosition]==1)
       {
           // A pos value of 1 gives highlighted text with the background image. A value of 2 gives
           // highlighted text with the check icon. Any other value, including 0, gives gray text
           // with both icons hidden. Each case sets all three properties so a recycled group row
           // is fully restyled.
           mViewChild.textView.setTextColor(Color.argb(255,53,209,215));
           mViewChild.imageView.setVisibility(View.INVISIBLE);
           mViewChild.imageView2.setVisibility(View.VISIBLE);
       }
       else  if (FurnitureChooseActivity.pos[groupPosition]==2)
       {
           mViewChild.textView.setTextColor(Color.argb(255,53,209,215));
           mViewChild.imageView.setVisibility(View.VISIBLE);
           mViewChild.imageView2.setVisibility(View.INVISIBLE);
       }
       else
       {
           mViewChild.textView.setTextColor(Color.argb(255,171,171,171));
           mViewChild.imageView.setVisibility(View.INVISIBLE);
           mViewChild.imageView2.setVisibility(View.INVISIBLE);
       }


        //给父布局数据赋值
        mViewChild.textView.setText(getGroup(groupPosition).toString());

        return convertView;
    }




    //ID是否稳定
    @Override
    public boolean hasStableIds() {
        // Reports stable IDs even though IDs are plain positions, so an ID only stays valid while
        // the group and child lists keep their order.
        return true;
    }



    //子布局item是否可选
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Every child can be selected, so child-click handling applies to all child rows.
        return true;
    }





}
