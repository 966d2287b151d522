/*
 * Shared static values: one Context slot, int tags for house sign types, string keys naming where
 * a house list came from, a default phone string, dictionary keys and edit-menu labels.
 */
package com.selnorio.client.constant;

import android.content.Context;

public class AppArrays {


    /**
     * Public, static and mutable: one assignment sets the Context that every reader sees, and it
     * is null until something assigns it.
     */
    public static Context context;




    public static final int TYPE_SIGN_OPEN = 1; //开盘
    public static final int TYPE_SIGN_REDUCE = 2; //降价
    public static final int TYPE_SIGN_LOOK = 3; //实地
    public static final int TYPE_SIGN_DISCOUNT = 4; //特价


    public static final String HOUSE_FROM_TYPE_NONE = "";
    public static final String HOUSE_FROM_TYPE_RECOMMEND = "recommend";//推荐
    public static final String HOUSE_FROM_TYPE_OPEN = "open";//开盘
    public static final String HOUSE_FROM_TYPE_REDUCE = "reduce";//降价
    public static final String HOUSE_FROM_TYPE_FAV = "fav";// 收藏
    public static final String HOUSE_FROM_TYPE_HOT = "hot";// 热销

    public static String default_tel = "400-0000-000";

    public static final String DICT_BANK = "bank_list";//银行列表
    public static final String DICT_REGION = "house_region";//区域
    public static final String DICT_HOME_TYPE = "home_type";//房型


    /**
     * A single entry, so index 0 is the only menu position.
     */
    public static String[] editMenu = new String[]{
            "删除"};

}
