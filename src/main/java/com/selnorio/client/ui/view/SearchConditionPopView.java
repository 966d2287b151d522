/*
 * Provides a popup with one or two ListViews for picking search conditions from a map of
 * first-level keys to lists of second-level values. In two-level mode, tapping a key fills the
 * second list with that key's values. Tapping a value records the key/value pair in checkDatas,
 * reports it through onSelect and then afterSelect, and closes the popup. In single-level mode the
 * first list shows only the map's first value list, and a tap is recorded under the map's first
 * key. A constructor builds the views, then setDatas must fill them before show.
 */
package com.selnorio.client.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selnorio.client.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 搜索条件列表
 */
public class SearchConditionPopView {

    /**
     * In single-level mode onSelect receives -1 as the second position and null as the second
     * selection.
     */
    public interface  OnCondtionSeclect{

        /**
         * 选中地地方
         * @param firstPosition 第1个列表选中索引
         * @param secondPostion 第2个列表选中索引
         * @param firstSelection 第1个列表选中名称
         * @param secondSelection 第2个列表选中名称/面积/租金
         */
        public void onSelect(int firstPosition, int secondPostion, String firstSelection, String secondSelection );


        /**
         * 选择完成后参数
         * @param checkDatas
         */
        public void  afterSelect(LinkedHashMap<String, String> checkDatas);
    }


    /**
     * Records chosen conditions in insertion order. Without multi-select it is cleared before each
     * pick, so it holds at most one entry. With multi-select it keeps one entry per first-level
     * key, and a later pick under the same key replaces the earlier value.
     */
    private LinkedHashMap<String, String> checkDatas = new LinkedHashMap<String, String>();
    private Context context;
    private ListView first_list;
    private ListView second_list;
    private View  black_alpha_view;
    private View archiveView;
    private View layout_condition;
    private MyPopView popWindow;
    private FirstGradeListAdapter firstAdatper;
    private SecondGradeListAdapter secondAdapter;
    /**
     * contentHeight becomes the height of the condition panel inside the full-screen popup.
     */
    private int width,height,contentHeight;
    private  OnCondtionSeclect onCondtionSeclect;

    /**
     * Positions of the most recent taps in each list, passed to onSelect.
     */
    private int firstPostion = 0;
    private int secondPostion = 0;
    /**
     * Read when an item is tapped, so setCanMultiSelect affects every later tap.
     */
    private boolean canMultiSelect=false;//条件可多选



    public boolean isCanMultiSelect() {
        return canMultiSelect;
    }

    public void setCanMultiSelect(boolean canMultiSelect) {
        this.canMultiSelect = canMultiSelect;
    }




    /**
     * 地方区域/商圈/位置
     * @param context
     * @param archiveView
     * @param width
     * @param height
     * @param contentHeight
     * @param onCondtionSeclect
     */
    public SearchConditionPopView(Context context,View archiveView,int width, int height,int contentHeight, OnCondtionSeclect onCondtionSeclect )
    {
        this.context=context;
        this.width=width;
        this.height=height;
        this.contentHeight=contentHeight;
        this.archiveView=archiveView;
        this.onCondtionSeclect=onCondtionSeclect;
        // Must run after the fields above are set, because it reads isSingleLevel and
        // contentHeight.
        initPopWindow();
    }

    /**
     * 地方区域/商圈/位置
     * @param context
     * @param archiveView
     * @param width
     * @param height
     * @param contentHeight
     * @param onCondtionSeclect
     * @param isSingleLevel   true 单层
     */
    public SearchConditionPopView(Context context,View archiveView,int width, int height,int contentHeight, OnCondtionSeclect onCondtionSeclect,boolean isSingleLevel )
    {
        this.context=context;
        this.width=width;
        this.height=height;
        this.contentHeight=contentHeight;
        this.archiveView=archiveView;
        this.onCondtionSeclect=onCondtionSeclect;
        this.isSingleLevel=isSingleLevel;
        initPopWindow();
    }



    /**
     * 地方区域/商圈/位置
     * @param context
     * @param archiveView
     * @param width
     * @param height
     * @param contentHeight
     * @param onCondtionSeclect
     * @param isSingleLevel   true 单层
     * @param canMultiSelect true 可以多选
     */
    public SearchConditionPopView(Context context,View archiveView,int width, int height,int contentHeight, OnCondtionSeclect onCondtionSeclect,boolean isSingleLevel,boolean canMultiSelect )
    {
        this.context=context;
        this.width=width;
        this.height=height;
        this.contentHeight=contentHeight;
        this.archiveView=archiveView;
        this.onCondtionSeclect=onCondtionSeclect;
        this.isSingleLevel=isSingleLevel;
        this.canMultiSelect=canMultiSelect;
        initPopWindow();
    }


    /**
     * Field initializers run before any constructor body, so the value a constructor assigns is
     * not overwritten even though this line appears below them.
     */
    private boolean  isSingleLevel=false;




    private void  initPopWindow(){
        popWindow= new MyPopView(context);
        contentView = LayoutInflater
                .from(context).inflate(R.layout.search_condition_pop, null);
        first_list=(ListView)contentView.findViewById(R.id.first_list);
        second_list=(ListView)contentView.findViewById(R.id.second_list);
        if(isSingleLevel)  //单层列表
             second_list.setVisibility(View.GONE);
        popWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setContentView(contentView);
        // The popup fills the parent and ignores outside touches, so taps on the dimmed area close
        // it through the listener on black_alpha_view.
        popWindow.setFocusable(true);
        popWindow.setTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(false);


        black_alpha_view=contentView.findViewById(R.id.black_alpha_view);
        layout_condition=contentView.findViewById(R.id.layout_condition);
        ViewGroup.LayoutParams layoutParams=layout_condition.getLayoutParams();
        // The inflated panel may have no layout params yet; either way its height ends up as
        // contentHeight.
        if(layoutParams==null){
            layoutParams=new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,contentHeight);
        }else
        {
            layoutParams.height=contentHeight;
        }
        layout_condition.setLayoutParams(layoutParams);



        first_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
                firstPostion=position;
                String s = firstAdatper.getItem(position);
                firstAdatper.setCurrentSelected(s);
                firstAdatper.notifyDataSetChanged();

                // The first list holds the first map entry's values, so the key stored is that
                // entry's key. With datas {"area": ["0-50", "50-100"]}, tapping position 1 stores
                // "area"→"50-100" and calls onSelect(1, -1, "50-100", null).
                if(isSingleLevel){
                    if(!canMultiSelect)
                        checkDatas.clear();
                    checkDatas.put( datas.keySet().iterator().next(), firstAdatper.getCurrentSelected());

                    onCondtionSeclect.onSelect(firstPostion, -1,firstAdatper.getCurrentSelected(), null);
                    onCondtionSeclect.afterSelect(checkDatas);
                    popWindow.dismiss();
                }else{
                    // Two-level mode: the tap only switches which values the second list shows;
                    // nothing is recorded until a second-level tap.
                    setSecondListData();
                }


            }
        });

        firstAdatper =new FirstGradeListAdapter(context);
        first_list.setAdapter(firstAdatper);

        second_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
                secondPostion=position;
                String s = secondAdapter.getItem(position);
                secondAdapter.setCurrentSelected(s);
                if(!canMultiSelect)
                    checkDatas.clear();   //清空上次保存的搜索条件
                // The key is the first-level entry currently selected, so each value is stored
                // under the key whose list it came from.
                checkDatas.put(firstAdatper.getCurrentSelected(), s);
                // In multi-select mode this can hold several keys, so several first-level rows can
                // appear selected at once.
                firstAdatper.setSelected(new ArrayList<String>(checkDatas.keySet()));  // 用于第1层列表背景选中

                firstAdatper.notifyDataSetChanged();
                secondAdapter.notifyDataSetChanged();

                // 选中后再关闭SearchConditionPopView
                onCondtionSeclect.onSelect(firstPostion,secondPostion,firstAdatper.getCurrentSelected(),secondAdapter.getCurrentSelected());
                onCondtionSeclect.afterSelect(checkDatas);

                popWindow.dismiss();
            }
        });

        secondAdapter=new SecondGradeListAdapter(context);

        second_list.setAdapter(secondAdapter);

        black_alpha_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                     popWindow.dismiss();  //关闭SearchConditionPopView
            }
        });



    }


    // 配置第2层列表参数
    private void   setSecondListData(){
        // Loads the second list for the current first-level key, or for the map's first entry when
        // no key is selected. It then preselects any value already recorded for that key.
        secondAdapter.clear();
        String s=firstAdatper.getCurrentSelected();
        List<String> seconds;
        if(!TextUtils.isEmpty(s)){
            seconds=datas.get(s);
        }
        else {
            // toArray()[0] throws if the map is empty.
            seconds=(List<String>) datas.values().toArray()[0];
        }
        // checkDatas.get returns null when nothing is recorded for the key, which leaves no
        // preselected value.
        secondAdapter.setCurrentSelected(checkDatas.get(firstAdatper.getCurrentSelected()));
        secondAdapter.addAll(seconds);
        secondAdapter.notifyDataSetChanged();
    }

    /**
     * 设置默认选中项
     * @param first 用于确定周边出现哪个树形列表  地方区域/商圈/位置
     * @param second 用于确定周边出现哪个树形列表  面积 租金
     */
    public void setDefaultSelect( String first, String second)
    {
        // Only sets the adapters' current selections; it neither records them in checkDatas nor
        // reloads or notifies the lists.
        firstAdatper.setCurrentSelected(first);
        secondAdapter.setCurrentSelected(second);
    }


    public void setDefaultSelect( int first, int second)
    {
        // Maps indices to names in the map's insertion order. With keys [A, B], first = 1 and
        // second = 0 select B and B's first value. It does nothing when no data is set, and
        // indices out of range throw.
        if(datas!=null&&datas.size()>0){
          List<String> firstKeys=new ArrayList<String>(datas.keySet());
          String key=  firstKeys.get(first);
          List<String> secondKeys=datas.get(key);
          setDefaultSelect(key,secondKeys.get(second));
        }
    }


    public LinkedHashMap<String, List<String>> getDatas() {
        // Returns the stored map itself, not a copy.
        return datas;
    }

    class  MyPopView  extends  PopupWindow{

        public MyPopView(Context context) {
            super(context);
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }
    }


    public void cleanCheckDatas() {
        // Clears the recorded choices without refreshing either list.
        this.checkDatas.clear();
    }

    private LinkedHashMap<String, List<String>> datas;  //左边关键字-右边集合
    private View contentView;

    public void setDatas(LinkedHashMap<String, List<String>> datas){
        this.datas=datas;
        // New data discards every previously recorded choice.
        checkDatas.clear();
        firstAdatper.clear();
        if(isSingleLevel){  //单层列表  （后面附加列表为默认值）
            // Only the map's first value list is shown; any further entries are ignored by the
            // list. The shown list must be non-empty, because get(0) follows.
            List<String> first= datas.values().iterator().next(); //第一列表显示值
            firstAdatper.addAll(first);
            firstAdatper.setCurrentSelected(first.get(0));
            firstAdatper.notifyDataSetChanged();
        }
        else {   //双层列表
            List<String> first=new ArrayList<String>(datas.keySet());
            firstAdatper.addAll(first);
            firstAdatper.setCurrentSelected(first.get(0));
            firstAdatper.notifyDataSetChanged();
            // Two-level mode shows the first key's values straight away, without a tap.
            setSecondListData();
        }

    }

    //显示列表
    public void  show(){
           // Opens directly below the anchor view with no offset.
           popWindow.showAsDropDown(archiveView, 0, 0);
    }

    public  void dismiss(){
        popWindow.dismiss();
    }


}
