/*
 * Turns a list of House models into Baidu map marker options, with the same flow as the block
 * overlay but without a map type. setData rebuilds the option list returned by getOverlayOptions
 * and stores each House in its marker's extra bundle under "model". setMarkerState reads that
 * House back to redraw a marker's icon for a new state. bringToFront shares the z-index counter
 * that setData uses.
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
import com.selnorio.client.model.House;

import java.util.ArrayList;
import java.util.List;

public class HouseOverlayManager extends OverlayManager {
    
    /**
     * Returned as is by getOverlayOptions, so setData's changes show up in what the base class
     * reads.
     */
    private List<OverlayOptions> mOverlayOptions = new ArrayList<OverlayOptions>();
    private MarkerImageFactory mMarkerImageFactory;
    /**
     * Rising z-index counter shared by setData and bringToFront and never reset, so each later
     * marker stacks above earlier ones.
     */
    private int mMaxZIndex = 0;

    public HouseOverlayManager(Context context, BaiduMap map) {
        super(map);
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

    public void setData(List<House> list) {
        // Clears first, so only the latest list is kept; an empty list leaves no markers.
        mOverlayOptions.clear();        
        for (House h : list) {
            Bundle extra = new Bundle();
            extra.putSerializable("model", h);            
            LatLng pos = new LatLng(h.getLat(), h.getLng());
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(mMarkerImageFactory.makeHouseDrawableNormal(MarkerState.NORMAL, h));
            OverlayOptions oo = new MarkerOptions().position(pos).icon(bitmap)
                    .extraInfo(extra).zIndex(mMaxZIndex++);
            mOverlayOptions.add(oo);
        }
    }

    public void setMarkerState(Marker marker, MarkerState newState) {
        // Depends on the House that setData stored under "model" in this marker's extra bundle.
        House h = (House) marker.getExtraInfo().getSerializable("model");
        if (h != null) {
        	 BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(
        			 mMarkerImageFactory.makeHouseDrawableNormal(newState,h));
             marker.setIcon(bitmap);
        }
    }

    public void bringToFront(Marker marker) {
        // Moves the marker above every z-index handed out so far by this manager.
        marker.setZIndex(mMaxZIndex++);
    }
}
