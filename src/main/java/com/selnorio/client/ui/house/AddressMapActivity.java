/*
 * Shows one house on a Baidu map: a marker overlay at its coordinates, zoom level 15, and an info
 * window with its name and address. Tapping the info window runs StartNavigationAppTask, which
 * gets the device location in the background and passes start and destination to
 * NavigationAppLauncher. With no matching app a toast appears, a single app is launched directly,
 * and with several the user picks from a dialog. mHouse is set in initData and read both by the
 * map setup and by the task.
 */
package com.selnorio.client.ui.house;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.rick.core.activity.BaseBaiduMapActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.lbs.MyLocation;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.House;
import com.selnorio.client.ui.house.location.HousePositionOverlayManager;

import java.util.List;

/**
 * 地址查看地图页面
 * 
 */
public class AddressMapActivity extends BaseBaiduMapActivity {

	public static final String INTENT_HOUSE = "house";

	private MapView mapView;
	private View popView;
	private MyLocation myLocation;
	private HousePositionOverlayManager overlayManager;

	private double curLat;
	private double curLng;
	private LatLng curPoint;
	private House mHouse;

	/**
	 * Tapping any marker recenters the map on it; returning true marks the click as handled.
	 */
	private BaiduMap.OnMarkerClickListener mMarkerClickListener = new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			LatLng point = marker.getPosition();
			mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
			return true;
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_address_map);
		myLocation = new MyLocation(this);
	}

	@Override
	protected void initView() {
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.getMap().setOnMarkerClickListener(mMarkerClickListener);
		overlayManager = new HousePositionOverlayManager(this, mapView.getMap());
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Hides the map's built-in zoom buttons by finding the ZoomControls among the MapView's
		// direct children; they stay in the layout as INVISIBLE rather than being removed.
		int count = mapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}

		}
	};

	@Override
	protected void initData() {
		// The Intent must carry a House under INTENT_HOUSE; it is read without a null check and
		// used again later when navigation starts.
		mHouse = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
		curLat = mHouse.getLat();
		curLng = mHouse.getLng();
		curPoint = new LatLng(curLat, curLng);
		mapSetHousePosition();
	}

	private void mapSetHousePosition() {
		overlayManager.setLocation(curPoint);
		overlayManager.addToMap();
		mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(curPoint, 15));

		View infoView = LayoutInflater.from(this).inflate(R.layout.pop_location_info, null);

		TextView tv_name = (TextView) infoView.findViewById(R.id.tv_name);
		TextView tv_address = (TextView) infoView.findViewById(R.id.tv_address);
		tv_name.setText(mHouse.getName());
		tv_address.setText(mHouse.getAddress());
		InfoWindow infoWindow = new InfoWindow(infoView, curPoint, -54);
		mapView.getMap().showInfoWindow(infoWindow);
		infoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new StartNavigationAppTask(AddressMapActivity.this, R.string.text_locationing).execute();
			}
		});
	}

	@Override
	public MapView getMapView() {
		// Returns the view assigned in initView, so it is null before initView has run.
		return mapView;
	}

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
			// Runs off the main thread; the result may be null, which onAfterDoInBackgroup treats
			// as a location failure.
			Location location = myLocation.getLocation(2);
			return location;
		}

		@Override
		public void onAfterDoInBackgroup(Location location) {
			// The result is stored on the application even when null, replacing any earlier
			// location.
			mApplication.setLocation(location);
			if (location != null) {
				String city = ((FyApplication) mApplication).getCityName();
				final List<NavigationAppLauncher.App> apps = NavigationAppLauncher.findNavigationApps(mApplication,
						location.getLatitude(), location.getLongitude(), mHouse.getLat(), mHouse.getLng(), city, mHouse.getAddress());
				CorePreferences.DEBUG("Navigation apps found: " + apps.size());
				// Zero apps gives a toast, exactly one is launched without asking, and two or more
				// are listed by name in a dialog whose item positions match the apps list.
				if (apps.size() == 0) {
					Toast.makeText(AddressMapActivity.this, R.string.no_navigation_app, Toast.LENGTH_SHORT).show();
				} else if (apps.size() == 1) {
					startActivity(apps.get(0).getIntent());
				} else {
					String[] items = new String[apps.size()];
					for (int i = 0; i < apps.size(); i++) {
						items[i] = apps.get(i).getName();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(AddressMapActivity.this);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int pos) {
							// Checks the tapped position against the list bounds before launching
							// the matching app's intent.
							if (pos >= 0 && pos < apps.size()) {
								startActivity(apps.get(pos).getIntent());
							}
						}
					});
					builder.create().show();
				}
			} else {
				Toast.makeText(AddressMapActivity.this, R.string.text_location_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
