/*
 * Shows one house on a Baidu map, lets the user search nearby points of interest by category, and
 * hands off navigation to an installed app. The House arrives as an intent extra, and its
 * coordinates anchor both the house marker and every nearby search. Each resume creates a
 * PoiSearch whose listener fills the POI overlay, and each pause destroys it, so searches run only
 * between those calls. Clicking a POI marker moves a shared pop-up view onto it, and a map status
 * listener hides that view while the map moves and restores it afterwards.
 */
package com.selnorio.client.ui.house.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.rick.core.activity.BaseBaiduMapActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.lbs.MyLocation;
import cn.rick.core.util.map.baidu.BaiduMapUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.House;
import com.selnorio.client.ui.house.NavigationAppLauncher;

import java.util.List;

public class HouseLocationMapActivity extends BaseBaiduMapActivity {

    // 房屋位置的经纬度
    private LatLng curPoint;
    /**
     * Copies of the house coordinates, set once in preparedCreate.
     */
    private double curLat;
    private double curLng;
    
    private RadioGroup poiLayout;
    private MapView mapView;  
    private MyLocation myLocation;
    /**
     * Draws search results; its marker icon is swapped by changeMarker before each search.
     */
    private PoiOverlayManager mypoiOverlay;    
    private HousePositionOverlayManager curHousePositionoverlay;
    
    private PoiSearch mSearch = null;// 检索模块，也可去掉地图模块独立使用        
    /**
     * Radius passed to every nearby search around the house.
     */
    private int nearRadius = 2000;// 设定搜索范围
    
    private FyApplication mApplication;    
    
    // Layout
    private TextView pop_txt_name;
    private TextView pop_txt_des;
    private View popView;
    private House mHouse;
    /**
     * A message with what equal to 1 shows the pop-up and any other value hides it; the marker
     * click listener only ever sends 1.
     */
    private Handler hidePopviewHander = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                popView.setVisibility(View.VISIBLE);
            } else {
                popView.setVisibility(View.GONE);
            }
        };
    };
    //Intents
    public static final String INTENT_HOUSE = "house";
    
    @Override
    public MapView getMapView() {
        return mapView;
    }

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_house_detail_map);
        mApplication = (FyApplication) getApplication();
        myLocation = new MyLocation(this);
        
        // The extra must hold a House, since its coordinates are read straight away and reused by
        // every search and by the house marker.
        mHouse = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
        curLat = mHouse.getLat();
        curLng = mHouse.getLng();
        curPoint =  new LatLng(curLat, curLng);
    }

    @Override
    protected void initView() {   
        
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_nav).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Location lookup can block, so it runs in a background task that shows the
                // locating message while it works.
                new StartNavigationAppTask(HouseLocationMapActivity.this, R.string.text_locationing).execute();
            }
        });
        
        poiLayout = (RadioGroup) findViewById(R.id.poiLayout);
        poiLayout
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each category button maps to a marker code and a search keyword. Any
                        // other id, including the -1 sent when onResume calls clearCheck, falls
                        // through to default and starts no search.
                        switch (checkedId) {
                        case R.id.btnPoiBus:
                            toSearchPoi(1, "公交");
                            break;
                        case R.id.btnPoiMetro:
                            toSearchPoi(2, "地铁");
                            break;
                        case R.id.btnPoiSchool:
                            toSearchPoi(3, "学校");
                            break;
                        case R.id.btnPoiHospital:
                            toSearchPoi(5, "医院");
                            break;
                        case R.id.btnPoiBank:
                            toSearchPoi(6, "银行");
                            break;
                        case R.id.btnPoiShopping:
                            toSearchPoi(7, "购物");
                            break;
                        default:
                            break;
                        }
                    }
                });        

        mapView = (MapView) findViewById(R.id.mapview);
        // Both listeners are set before any overlay is drawn, so every later marker click and
        // camera move reaches them.
        mapView.getMap().setOnMarkerClickListener(mMarkerClickListener);        
        mapView.getMap().setOnMapStatusChangeListener(mMapStatusChangeListener);
        BaiduMapUtils.removeZoomControls(mapView);
        
        curHousePositionoverlay = new HousePositionOverlayManager(this, mapView.getMap());
        mypoiOverlay = new PoiOverlayManager(this, mapView.getMap());
        
        //init popview
        popView = super.getLayoutInflater().inflate(R.layout.overlay_pop, null);
        pop_txt_name = (TextView) popView.findViewById(R.id.pop_txt_name);
        pop_txt_des = (TextView) popView.findViewById(R.id.pop_txt_des);
        MapViewLayoutParams.Builder lpbuilder = new MapViewLayoutParams.Builder();
        lpbuilder.width(MapViewLayoutParams.WRAP_CONTENT);
        lpbuilder.height(MapViewLayoutParams.WRAP_CONTENT);
        lpbuilder.layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode);
        lpbuilder.point(new Point(0, 0));
        lpbuilder.align(16, 4);
        mapView.addView(popView, lpbuilder.build());        
        popView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });           
    }

    @Override
    protected void initData() {
    }
       
    /**
     * Swaps the POI icon first, zooms to level 15, then asks for up to 10 POIs matching the
     * keyword within nearRadius of the house. Results arrive later in the listener set by
     * initMKSearch, and mSearch exists only between onResume and onPause.
     */
    private void toSearchPoi(int marker, String poiStr) {
        changeMarker(marker);
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
        PoiNearbySearchOption options = new PoiNearbySearchOption();
        options.location(curPoint);
        options.keyword(poiStr);
        options.radius(nearRadius);
        options.pageCapacity(10);
        mSearch.searchNearby(options);                    
    }
    
    /**
     * Builds a fresh PoiSearch and its result listener; onResume calls it and onPause destroys the
     * instance.
     */
    private void initMKSearch() {
        mSearch = PoiSearch.newInstance();
        mSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                //获取POI检索结果
                if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(HouseLocationMapActivity.this,"抱歉，未找到结果", Toast.LENGTH_LONG).show();
                } else {
                    // With POIs: replace the overlay's data, draw it, hide any open pop-up, then
                    // pan to the first POI that has a location, skipping those without one.
                    if (result.getAllPoi().size() > 0) {
                        mypoiOverlay.setData(result.getAllPoi());
                        mypoiOverlay.addToMap();
                        popView.setVisibility(View.GONE);
                        for (PoiInfo p : result.getAllPoi()) {
                            if (p.location != null) {                                
                                mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(p.location));
                                break;
                            }
                        }
                    } else if (result.getSuggestCityList().size() > 0) {
                        // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
                        StringBuilder sb = new StringBuilder();
                        // Only reached when no POI came back but the search suggests other cities
                        // that do have matches.
                        sb.append("在");
                        for (CityInfo ci : result.getSuggestCityList()) {
                            sb.append(ci.city);
                            sb.append(',');
                        }
                        // Drops the trailing comma: cities A and B build 在A,B, which becomes 在A,B
                        // and then 在A,B找到结果.
                        sb.deleteCharAt(sb.length() - 1);
                        sb.append("找到结果");
                        Toast.makeText(HouseLocationMapActivity.this,sb.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
                // 获取Place详情页检索结果
                if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(HouseLocationMapActivity.this, "抱歉，未找到结果",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(HouseLocationMapActivity.this, "成功，查看详情页面", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    //设置房屋位置
    private void mapSetHousePosition(){
        // setLocation replaces any earlier house marker option before addToMap. The camera then
        // centres on the house at zoom 15, the same level toSearchPoi uses.
        curHousePositionoverlay.setLocation(curPoint);
        curHousePositionoverlay.addToMap();
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(curPoint, 15.0f));
    }   
    
  //设置marker
    private void changeMarker(int markerType) {
        // Codes outside 1 to 7 leave the current drawable unchanged.
        if (markerType == 1) {
            mypoiOverlay.setMarkerDrawable(R.drawable.ico_poi_transit);
        } else if (markerType == 2) {
            mypoiOverlay.setMarkerDrawable(R.drawable.ico_poi_metro);
        } else if (markerType == 3) {
            mypoiOverlay.setMarkerDrawable(R.drawable.ico_poi_school);
        } else if (markerType == 4) {
            mypoiOverlay.setMarkerDrawable(R.drawable.ico_poi_house);
        } else if (markerType == 5) {
            mypoiOverlay.setMarkerDrawable(R.drawable.ico_poi_hospital);
        } else if (markerType == 6) {
            mypoiOverlay.setMarkerDrawable(R.drawable.ico_poi_bank);
        }else if (markerType == 7) {
            mypoiOverlay.setMarkerDrawable(R.drawable.ico_poi_shopping);
        }        
    }
       
    /**
     * Only markers whose extra bundle has type "poi" are handled. The map pans to the marker, the
     * pop-up is re-anchored to its position, shown through the handler, and filled with the
     * bundle's name and address. The house marker has no extra bundle, so it and any other marker
     * return false and stay unhandled.
     */
    private BaiduMap.OnMarkerClickListener mMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            boolean handled = false;
            Bundle bundle = marker.getExtraInfo();
            if (bundle != null && "poi".equals(bundle.getString("type"))) {
                handled = true;
                LatLng point = marker.getPosition();
                mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
                MapViewLayoutParams.Builder lpbuilder = new MapViewLayoutParams.Builder();                
                lpbuilder.width(MapViewLayoutParams.WRAP_CONTENT);
                lpbuilder.height(MapViewLayoutParams.WRAP_CONTENT);
                lpbuilder.align(16, 4);
                lpbuilder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
                lpbuilder.position(marker.getPosition());
                mapView.updateViewLayout(popView, lpbuilder.build());
                hidePopviewHander.sendEmptyMessage(1);
                pop_txt_name.setText(bundle.getString("name"));
                pop_txt_des.setText(bundle.getString("address"));       
                popView.setEnabled(false);
            } else {
                popView.setEnabled(true);
            }
            return handled;
        }
    };

    private BaiduMap.OnMapStatusChangeListener mMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        // Remembers, from one move start to its finish, whether the pop-up was showing when the
        // map began to move.
        boolean isPopViewVisible = false;
        @Override
        public void onMapStatusChange(MapStatus arg0) {

        }
        @Override
        public void onMapStatusChangeFinish(MapStatus arg0) {
            if (isPopViewVisible) {
                popView.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onMapStatusChangeStart(MapStatus arg0) {
            if (popView.isShown()) {
                isPopViewVisible = true;
                // INVISIBLE hides the pop-up while keeping its layout. onMapStatusChangeFinish
                // shows it again only when this branch ran.
                popView.setVisibility(View.INVISIBLE);
            } else {
                isPopViewVisible = false;
            }
        }
    };
    
    @Override
    protected void onResume() {
        super.onResume();
        // A new PoiSearch is created on every resume and destroyed on every pause.
        initMKSearch();
        // Unchecking lets a later tap on the same category fire the change listener again. The
        // house marker is then placed and the camera recentred on each resume.
        poiLayout.clearCheck();
        mapSetHousePosition();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the PoiSearch created in onResume, so no search object outlives the visible
        // activity.
        mSearch.destroy();
    }

    /**
     * Fetches the device location off the main thread, then starts navigation from it to the
     * house.
     */
    public class StartNavigationAppTask extends CommonAsyncTask<Location> {

        public StartNavigationAppTask(Context context, int resid) {
            super(context, resid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Location onDoInBackgroup() {
            Location l = myLocation.getLocation(2);
            return l;
        }

        @Override
        public void onAfterDoInBackgroup(final Location result) {
            
            // The result is stored on the application even when it is null, before the null check
            // below.
            mApplication.setLocation(result);
            
            if (result != null) {
                final String city = mApplication.getCityName();
                // Looks for navigation apps that can route from the device location to the house,
                // passing the city and the house address along.
                final List<NavigationAppLauncher.App> apps = NavigationAppLauncher
                        .findNavigationApps(mApplication, result.getLatitude(), result.getLongitude(),
                                mHouse.getLat(), mHouse.getLng(), city, mHouse.getAddress());
                CorePreferences.DEBUG("Navigation apps found: " + apps.size());
                // No app shows a message, one app is launched directly, and several open a chooser
                // listing their names in the same order as apps.
                if (apps.size() == 0) {
                    Toast.makeText(HouseLocationMapActivity.this, R.string.no_navigation_app, Toast.LENGTH_SHORT).show();
                } else if (apps.size() == 1) {
                    startActivity(apps.get(0).getIntent());
                } else {
                    final String[] items = new String[apps.size()];
                    for (int i = 0; i < apps.size(); i++) {
                        items[i] = apps.get(i).getName();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(HouseLocationMapActivity.this);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int pos) {
                            // Guards the index before it is used to pick from apps.
                            if (pos >= 0 && pos < apps.size()) {
                                startActivity(apps.get(pos).getIntent());
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } else {
                Toast.makeText(HouseLocationMapActivity.this, R.string.text_location_error, Toast.LENGTH_SHORT).show();
            }
        }
        
    }
}
