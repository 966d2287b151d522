/*
 * Extends the map search screen and adds two handlers after the parent's initView has built the
 * views: one for the left button and one for marker clicks. Both use the static
 * HouseActivityGroup.group, which must be set before either click happens.
 */
package com.selnorio.client.ui.house;

import android.content.Intent;
import android.view.View;

import cn.rick.core.view.HeadNavigateView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.selnorio.client.R;
import com.selnorio.client.model.House;
import com.selnorio.client.ui.house.location.MapSearchActivity;

/**
 * The home tab's map, hosted by HouseActivityGroup: the map search screen, where a project marker
 * opens MapHouseDialog and the head view's left button swaps the group's content to the project
 * list, as the list's own map button swaps back.
 */
public class MapSearchHomeActivity extends MapSearchActivity {

	@Override
	protected void initView() {
		// super must run first, because the head view and the map must exist before listeners are
		// attached.
		super.initView();
		((HeadNavigateView) findViewById(R.id.head_view)).getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ListActivity is the id under which the group's local activity manager tracks the
				// list screen. The decor view of its window becomes the group's content.
				Intent intent = new Intent(thisInstance, HouseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				HouseActivityGroup.group.setContentView(HouseActivityGroup.group.getLocalActivityManager()
						.startActivity("ListActivity", intent).getDecorView());
			}
		});
		getMapView().getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Only markers whose extras hold a House under "model" open the dialog; all other
				// markers are ignored here.
				if (marker.getExtraInfo() != null && marker.getExtraInfo().getSerializable("model") instanceof House) {
					// The group, not this embedded activity, serves as the dialog's context.
					MapHouseDialog dialog = new MapHouseDialog(HouseActivityGroup.group, R.style.dialog);
					dialog.setContentView(R.layout.map_house_dialog);
					dialog.setInfoData((House) marker.getExtraInfo().getSerializable("model"));
					dialog.show();
				}
				// Returning false leaves the event to the map's default marker handling.
				return false;
			}
		});
	}

}
