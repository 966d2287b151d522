// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.util;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class RegexUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** A mainland China mobile number: 11 digits starting with 13-19. */
	public static boolean isMobileNumber(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}
}
