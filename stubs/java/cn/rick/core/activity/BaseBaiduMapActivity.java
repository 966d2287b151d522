// Replacement of the maker's helper library cn.rick.core, written from its callers in this app:
// the common base activity for screens with a (stand-in) Baidu MapView, whose lifecycle it
// forwards to the map.
package cn.rick.core.activity;

import com.baidu.mapapi.map.MapView;

public abstract class BaseBaiduMapActivity extends BaseCommonActivity {

	public abstract MapView getMapView();

	@Override
	protected void onResume() {
		super.onResume();
		if (getMapView() != null) {
			getMapView().onResume();
		}
	}

	@Override
	protected void onPause() {
		if (getMapView() != null) {
			getMapView().onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (getMapView() != null) {
			getMapView().onDestroy();
		}
		super.onDestroy();
	}
}
