/*
 * Turns a collection of Block models into Baidu map marker options, then restyles or raises single
 * markers afterwards. setData rebuilds the option list that the inherited OverlayManager reads
 * through getOverlayOptions. Each marker carries its Block in its extra bundle under "model", so
 * setMarkerState can redraw that marker's icon for a new MarkerState. One z-index counter, shared
 * by setData and bringToFront, keeps newer or raised markers above older ones.
 */
package com.selnorio.client.ui.house.location;

import android.content.Context;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.selnorio.client.model.Block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BlockOverlayManager extends OverlayManager {
    
    /**
     * The same list instance is handed out by getOverlayOptions, so its contents change whenever
     * setData runs.
     */
    private List<OverlayOptions> mOverlayOptions = new ArrayList<OverlayOptions>();
    private MarkerImageFactory mMarkerImageFactory;
    /**
     * Passed to every makeBlockDrawable call; the constructor always overwrites this initial
     * value.
     */
    private int mMapType = 12;
    /**
     * Next z-index to hand out. It only grows and setData does not reset it, so markers from a
     * later setData call sit above those from earlier calls.
     */
    private int mMaxZIndex = 0;

    /**
     * 构造方法
     * @param context
     * @param mapType 地图类型
     * @param map
     */
    public BlockOverlayManager(Context context, int mapType, BaiduMap map) {
        super(map);
        mMapType = mapType;
        mMarkerImageFactory = new MarkerImageFactory(context);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        return mOverlayOptions;
    }

    public void setData(Collection<Block> list) {
        // Old options are dropped, so the list always mirrors only the latest collection; an empty
        // collection leaves it empty.
        mOverlayOptions.clear();        
        for (Block b : list) {
            Bundle extra = new Bundle();
            extra.putSerializable("model", b);            
            LatLng pos = new LatLng(b.getLat(), b.getLng());
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(mMarkerImageFactory.makeBlockDrawable(mMapType, MarkerState.NORMAL, b));
            OverlayOptions oo = new MarkerOptions().position(pos).icon(bitmap)
                    .extraInfo(extra).zIndex(mMaxZIndex++);
            mOverlayOptions.add(oo);
        }
    }

    /**
     * 设定板块marker的状态
     * @param marker
     * @param newState
     */
    public void setMarkerState(Marker marker, MarkerState newState) {
        // Reads back the Block stored by setData under the same "model" key, so this only works on
        // markers built from these options.
        Block b = (Block) marker.getExtraInfo().getSerializable("model");
        if (b != null) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(
                    mMarkerImageFactory.makeBlockDrawable(mMapType, newState, b));
            marker.setIcon(bitmap);
        }
    }

    /**
     * 将marker置于最前面
     * @param marker
     */
    public void bringToFront(Marker marker) {
        // Takes the next counter value, so after markers 0 to 2 the raised marker gets 3 and draws
        // above all of them.
        marker.setZIndex(mMaxZIndex++);
    }
}
