// Replacement of the maker's helper library cn.rick.core, written from its callers in this app:
// the device's location. Instead of Baidu's location service it gives the last fix Android's
// LocationManager knows (GPS, then network, then passive), with the city name from
// android.location.Geocoder (without a trailing 市) in its extras under "city". Blocking; call it
// off the main thread.
package cn.rick.core.util.lbs;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MyLocation {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
			LocationManager.PASSIVE_PROVIDER };

	private final Context context;

	public MyLocation(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The last known location with its city, or null when there is none. The mode is not used. */
	public Location getLocation(int mode) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : PROVIDERS) {
			try {
				last = lm.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				// no permission for this provider
			} catch (IllegalArgumentException e) {
				// no such provider on this device
			}
			if (last != null) {
				break;
			}
		}
		if (last == null) {
			return null;
		}
		Location location = new Location(last);
		Bundle extras = last.getExtras() != null ? new Bundle(last.getExtras()) : new Bundle();
		String city = findCity(location);
		if (city != null) {
			extras.putString("city", city);
		}
		location.setExtras(extras);
		return location;
	}

	/**
	 * Same as {@link #getLocation(int)}: the last known location is given at once, so the
	 * address flag, timeout and other flag of Baidu's location service are not needed.
	 */
	public Location getLocationByBaiduLocApi(boolean needAddress, long timeout, boolean openGps) {
		return getLocation(0);
	}

	private String findCity(Location location) {
		try {
			List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				// "苏州市" as the app's city list has it: "苏州"
				String city = list.get(0).getLocality();
				return city != null && city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
			}
		} catch (IOException e) {
			// no geocoder service or no network: the location has no city
		}
		return null;
	}
}
