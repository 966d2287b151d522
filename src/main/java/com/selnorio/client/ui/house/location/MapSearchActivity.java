/*
 * Shows houses for the visible part of a Baidu map and marks the user's position on it. The map
 * first centres on the app's stored city, and a relocation task may run. Every finished pan or
 * zoom starts a delayed background request for houses inside the current map bounds, and the
 * result is drawn through a house overlay manager. A successful relocation can offer to switch the
 * app's city; accepting broadcasts CHANGE_CITY, which this activity itself receives to recentre
 * the map. Shared flags keep one relocation at a time and track the highlighted house marker.
 */
package com.selnorio.client.ui.house.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.rick.core.activity.BaseBaiduMapActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.DeviceUtil;
import cn.rick.core.util.lbs.MyLocation;
import cn.rick.core.util.map.baidu.BaiduMapUtils;
import cn.rick.core.view.HeadNavigateView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.selnorio.client.R;
import com.selnorio.client.api.HttpApi;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.House;
import com.selnorio.client.tools.CityManager;
import com.selnorio.client.tools.CustomDialogUtil;
import com.selnorio.client.ui.house.HouseDetailActvity;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * getMapView hands the base class the MapView that initView looks up.
 */
public class MapSearchActivity extends BaseBaiduMapActivity {

	// 正在加载
	private View mLoadingLayout;
	/**
	 * The message shown in the sliding loading bar; it is emptied once the slide-out animation
	 * ends.
	 */
	private TextView mLoadingtxt;
	// 进入的动画
	private Animation mStatusInAnim;
	// 走出的动画
	private Animation mStatusOutAnim;
	// 地图的2级
	public static final int MAP_SECOND_ZOOM = 14;

	private Context mContext;
	// 百度地图
	private MapView mMapView;
	private FyApplication mApp;
	// 我的位置

	private MyLocation myLocation;

	/**
	 * Both overlay managers draw on the same BaiduMap taken from mMapView in initView.
	 */
	private HouseOverlayManager mHouseOverlayManager;// 房屋标注
	private MyPositionOverlayManager mMyPositionOverlayManager;// 位置
	/**
	 * Created with the activity, so the delayed house fetches it posts run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The house marker now in PRESSED state. Each reload resets it to null because the overlay is
	 * rebuilt.
	 */
	private Marker mLastHouseMarker = null;
	/**
	 * True from RelocationTask.onPreExecute to the end of its onAfterDoInBackgroup; reloacte
	 * starts no new task while it is set.
	 */
	private boolean mIsLocating = false;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {

		this.mContext = this;
		setContentView(R.layout.activity_map_search);
		this.mApp = (FyApplication) mApplication;
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mChangeCityReceiver, new IntentFilter(
				"com.selnorio.client.action.CHANGE_CITY"));
		// Used from RelocationTask's background step to get a fix.
		myLocation = new MyLocation(this);
	}

	private BroadcastReceiver mChangeCityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Recentres on the new city but keeps the my-position marker, which onPositive has
			// just placed.
			initMapWithoutLocating(false);
		}
	};

	@Override
	protected void initView() {

		// 导航栏
		HeadNavigateView headView = (HeadNavigateView) findViewById(R.id.head_view);
		headView.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.relocation))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A user-requested relocation zooms to MAP_SECOND_ZOOM when the city has
						// not changed.
						reloacte(true);
					}
				});
		mMapView = (MapView) findViewById(R.id.mapview);
		// 去掉缩放控件
		BaiduMapUtils.removeZoomControls(mMapView);
		mHouseOverlayManager = new HouseOverlayManager(this, mMapView.getMap());
		mMyPositionOverlayManager = new MyPositionOverlayManager(this,
				mMapView.getMap());
		mLoadingLayout = findViewById(R.id.loadingLayout);
		mLoadingtxt = (TextView) findViewById(R.id.loadingtxt);
		mMapView.getMap().setOnMarkerClickListener(
				new BaiduMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {
						// Markers without a House under "model" in their extra info fall through
						// with false.
						boolean result = false;
						if (marker.getExtraInfo() != null) {
							Serializable item = marker.getExtraInfo()
									.getSerializable("model");
							if (item instanceof House) {
								result = onHouseMarkerClicked(marker,
										(House) item);
							}
						}
						return result;
					}
				});
		// 地图状态的监听
		mMapView.getMap().setOnMapStatusChangeListener(
				mOnMapStatusChangeListener);

	}

	@Override
	protected void initData() {

		// Both branches centre on the stored city; the only difference is an automatic relocation
		// that does not zoom.
		if (DeviceUtil.isOpenLoaction(mContext)) {
			initMapWithoutLocating(true);
			CorePreferences.DEBUG("Location is enabled.");
			reloacte(false);
		} else {
			CorePreferences.DEBUG("Location is not enabled.");
			initMapWithoutLocating(true);
		}
		// The first house fetch is delayed 500 ms, the same delay used after each map move.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 请求网络的地图中的房屋List
				
				new GetHouseOverlayTask(mContext).execute();
			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mChangeCityReceiver);
	}

	private BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {

		@Override
		public void onMapStatusChangeStart(MapStatus status) {
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus ms) {
			CorePreferences.DEBUG("MapStatusChanged zoom: " + ms.zoom);
			// Each pan or zoom that finishes schedules its own task, so quick moves can start
			// several requests, each replacing the overlay when it returns.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					new GetHouseOverlayTask(mContext).execute();
				}
			}, 500);

		}

		@Override
		public void onMapStatusChange(MapStatus status) {

		}

	};

	/**
	 * Loads the houses inside the visible map rectangle and replaces the house overlay with them.
	 */
	private class GetHouseOverlayTask extends
			CommonAsyncTask<List<House>> {

		public GetHouseOverlayTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			showLoadingStatus(R.string.loading);
		}

		@Override
		public void onAfterDoInBackgroup(List<House> result) {
			hideLoadingStatus();
			// Old markers are about to be replaced, so the highlighted one is forgotten first.
			mLastHouseMarker = null;
			// A null result (also returned when the sleep is interrupted) and an empty list are
			// handled alike: markers are removed and a no-data toast shown.
			if (result != null && result.size() > 0) {
				mHouseOverlayManager.setData(result);
				mHouseOverlayManager.addToMap();
			} else {
				mHouseOverlayManager.removeFromMap();
				setNodata();
			}
		}

		@Override
		protected void onNetworkUnavailable() {
			hideLoadingStatus();
			Toast.makeText(context, R.string.text_no_network, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		protected void onHttpRequestError() {
			hideLoadingStatus();
			super.onHttpRequestError();
		}

		@Override
		protected void onParseError() {
			hideLoadingStatus();
			super.onParseError();
		}

		// 拿到最新的地图传入的x,y的值
		@Override
		public List<House> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			try {
				// Added to the 500 ms post delay, so bounds are read at least about a second after
				// the map settles.
				Thread.sleep(500);
				LatLng topLeft = BaiduMapUtils.getTopLeftGeoPoint(mMapView);
				LatLng bottomRight = BaiduMapUtils
						.getBottomRightGeoPoint(mMapView);
				// 左上角的地点的经伟度
				double minX = topLeft.longitude;
				double minY = topLeft.latitude;
				// 右下角的地点的经伟度
				double maxX = bottomRight.longitude;
				double maxY = bottomRight.latitude;

				// getHouseListOfMap receives the top-left latitude and longitude, then the
				// bottom-right latitude and longitude.
				HttpApi api = mApp.getApi();
				// 请求网络的方法
				return api.getHouseListOfMap(minY, minX, maxY, maxX);
			} catch (InterruptedException e) {
			}
			// Reached only when the sleep was interrupted.
			return null;
		}

	}

	// Marker触发的事件
	private boolean onHouseMarkerClicked(Marker marker, House house) {
		// The earlier highlight goes back to READ, so at most one marker stays PRESSED.
		if (mLastHouseMarker != null) {
			mHouseOverlayManager.setMarkerState(mLastHouseMarker,
					MarkerState.READ);
		}
		mHouseOverlayManager.setMarkerState(marker, MarkerState.PRESSED);
		mLastHouseMarker = marker;

		// Centres on the house while keeping the zoom, and draws its marker above the others.
		LatLng target = new LatLng(house.getLat(), house.getLng());
		mMapView.getMap().animateMapStatus(
				MapStatusUpdateFactory.newLatLng(target));
		mHouseOverlayManager.bringToFront(marker);

		String h_id = house.getPid();

		// The detail screen opens only for a non-empty pid, passed as the "id" extra.
		if (!TextUtils.isEmpty(h_id)) {

			Intent intent = new Intent(mContext, HouseDetailActvity.class);
			intent.putExtra("id", h_id);
			mContext.startActivity(intent);
		}

		return false;
	}

	@Override
	public MapView getMapView() {
		return mMapView;
	}

	private void showLoadingStatus(int strId) {
		mLoadingtxt.setText(strId);

		// Animations are loaded once and reused; setFillAfter keeps the bar at its final slid-in
		// or slid-out position.
		if (mStatusInAnim == null) {
			mStatusInAnim = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_top);
			mStatusInAnim.setFillAfter(true);
			mStatusInAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
		}
		mLoadingLayout.startAnimation(mStatusInAnim);
	}

	private void hideLoadingStatus() {
		if (mStatusOutAnim == null) {
			mStatusOutAnim = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_top);
			mStatusOutAnim.setFillAfter(true);
			// The 200 ms start offset keeps the message visible briefly before the bar slides
			// away.
			mStatusOutAnim.setStartOffset(200);
			mStatusOutAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mLoadingtxt.setText("");
				}
			});
		}
		mLoadingLayout.startAnimation(mStatusOutAnim);
	}

	private void reloacte(boolean zoomAfterLocate) {
		if (!mIsLocating) {
			new RelocationTask(mContext, zoomAfterLocate).execute();
		}
	}

	private void setLocation(boolean updateMap) {
		// Needs a stored location; every caller is on RelocationTask's success path, which has
		// just saved one.
		LatLng position = new LatLng(mApplication.getLocation().getLatitude(),
				mApplication.getLocation().getLongitude());
		mMyPositionOverlayManager.setLocation(position);
		mMyPositionOverlayManager.addToMap();
		if (updateMap) {
			mMapView.getMap().animateMapStatus(
					MapStatusUpdateFactory.newLatLngZoom(position,
							MAP_SECOND_ZOOM));
		}

	}

	private void initMapWithoutLocating(boolean hideMyPosition) {
		// Index 0 of the city's coordinates is used as latitude and index 1 as longitude.
		// newLatLng keeps the current zoom.
		double[] location = CityManager.getInstance().getLocationByFullname(
				((FyApplication) mApplication).getCity());
		LatLng position = new LatLng(location[0], location[1]);
		mMapView.getMap().animateMapStatus(
				MapStatusUpdateFactory.newLatLng(position));
		if (hideMyPosition) {
			mMyPositionOverlayManager.removeFromMap();
		}

	}

	private void setNodata() {

		showToast(R.string.text_new_map_nodata);
	}

	/**
	 * Gets a Baidu location fix and the city name in its extras, then decides whether to stay,
	 * zoom or offer a city switch.
	 */
	private class RelocationTask extends CommonAsyncTask<Location> {
		private boolean zoomAfterLocate;
		private String currLocationCity;

		/**
		 * Every path through onDoInBackgroup overwrites this initial value.
		 */
		private int stauts = 1;

		private final int STATUS_ERROR = -1;
		private final int STATUS_SUCCESS = 1;

		public RelocationTask(Context context, boolean zoomAfterLocate) {
			super(context);
			this.zoomAfterLocate = zoomAfterLocate;
		}

		@Override
		protected void onPreExecute() {
			mIsLocating = true;
			showLoadingStatus(R.string.text_locationing);
		}

		@Override
		public Location onDoInBackgroup() {
			Location mylocation = null;
			try {
				
				mylocation = myLocation.getLocationByBaiduLocApi(true, 10000L,
						true);

				if (mylocation != null) {

					Bundle extrasBundle = mylocation.getExtras();
					if (extrasBundle != null) {
						currLocationCity = extrasBundle.getString("city");
						if (!StringUtils.isEmpty(currLocationCity)) {
							// 去掉城市名末尾的“市”
							if (currLocationCity.endsWith("市")) {
								// endsWith confirms 市 is the final character, so lastIndexOf cuts
								// just that one, e.g. "北京市" becomes "北京".
								currLocationCity = currLocationCity.substring(
										0, currLocationCity.lastIndexOf("市"));
							}
							stauts = STATUS_SUCCESS;
							// The fix is saved only when it carries a city name, which setLocation
							// relies on later.
							mApplication.setLocation(mylocation);
						} else {
							stauts = STATUS_ERROR;
						}
					} else {
						stauts = STATUS_ERROR;
					}
				} else {
					stauts = STATUS_ERROR;
				}
			} catch (Exception e) {
				CorePreferences.ERROR(e);
				stauts = STATUS_ERROR;
				mylocation = null;
			}
			return mylocation;
		}

		@Override
		public void onAfterDoInBackgroup(Location result) {
			if (result != null && stauts == STATUS_SUCCESS) {
				// A valid city that differs from the app's city opens a switch dialog. Accepting
				// stores the full name, shows the position without moving the map, and broadcasts
				// CHANGE_CITY to recentre. Declining recentres on the old city and hides the
				// position marker.
				if (CityManager.getInstance().isCityNameValid(currLocationCity)) {
					if (!currLocationCity.equals(mApplication.getCityName())) { // The
																					// city
																					// changed.
						CustomDialogUtil.showCustomerDialog(
								MapSearchActivity.this,
								MapSearchActivity.this.getResources()
										.getString(R.string.app_name),
								MapSearchActivity.this
										.getResources()
										.getString(
												R.string.text_map_location_city_msg,
												currLocationCity),
								MapSearchActivity.this.getResources()
										.getString(R.string.dialog_button_ok),
								MapSearchActivity.this
										.getResources()
										.getString(
												R.string.dialog_button_cancel),
								new ConfirmDialogListener() {

									@Override
									public void onPositive(DialogInterface dialog) {
										String city = CityManager.getInstance()
												.getFullnameByName(
														currLocationCity);
										((FyApplication) mApplication)
												.setCity(city);
										setLocation(false);
										// Switch to the city.
										sendBroadcast(new Intent(
												"com.selnorio.client.action.CHANGE_CITY"));
									}

									@Override
									public void onNegative(DialogInterface dialog) {
										initMapWithoutLocating(true);
									}
								});
					} else {
						// Same city: show the position, and zoom in only for a button-triggered
						// relocation.
						setLocation(zoomAfterLocate);
					}
				} else {
					showToast(R.string.text_invlidate_city);
					// The marker is removed here, then setLocation(false) adds it again, so the
					// map ends on the stored city with the marker shown.
					initMapWithoutLocating(true);// 移动到默认的城市
					setLocation(false);
				}
			} else {
				Toast.makeText(MapSearchActivity.this,
						R.string.text_location_error, Toast.LENGTH_SHORT)
						.show();

				// Any failed fix leaves the map on the stored city with no position marker.
				initMapWithoutLocating(true);
			}
			// Runs on every outcome of this callback, releasing the relocation guard.
			hideLoadingStatus();
			mIsLocating = false;
		}
	}


}
