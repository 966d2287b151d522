// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dates. Times given as long are Unix seconds.
 */
public class TimeUtil {

	/** Today as "yyyy-MM-dd". */
	public static String toDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
	}

	public static String toDateWithFormat(long seconds, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(seconds * 1000L));
	}

	/**
	 * One Calendar (at midnight) per calendar day from the earlier time's day to the later
	 * one's, both included: two times on the same day give one entry, on consecutive days two.
	 */
	public static List<Calendar> getBetweenCalendar(long startSeconds, long endSeconds) {
		Calendar day = midnight(Math.min(startSeconds, endSeconds));
		Calendar last = midnight(Math.max(startSeconds, endSeconds));
		List<Calendar> days = new ArrayList<Calendar>();
		while (!day.after(last)) {
			days.add((Calendar) day.clone());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	private static Calendar midnight(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000L);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
