// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Rounding and formatting of amounts.
 */
public class MathUtil {

	/** The amount with exactly two decimals and no grouping: 500000 gives "500000.00". */
	public static String d2StrWith2Dec(double d) {
		return new DecimalFormat("0.00").format(d);
	}

	/** d rounded half-up to the given number of decimals. */
	public static double convertDouble(double d, int scale) {
		return new BigDecimal(Double.toString(d)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
