/*
 * Checks the loan calculator's input validation and its equal-instalment results for business,
 * provident-fund and combined loans. Each test opens a fresh calculator and types amounts in units
 * of ten thousand yuan, so "100" becomes 1000000.00. It may pick terms from the term dialogs, then
 * presses calculate and builds the result activity from the intent that was started. The expected
 * figures follow the annuity formula, with the yearly rate divided by 12 as the monthly rate.
 */
package com.selnorio.client;

import static com.selnorio.client.MeTest.click;
import static com.selnorio.client.MeTest.next;
import static com.selnorio.client.MeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.selnorio.client.ui.tools.LoanCalActivity;
import com.selnorio.client.ui.tools.LoanCalMethodOneResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The loan calculator: equal monthly instalments for each loan type (benchmark rates of
 * 2015-10-24: business 4.75% up to 5 years, 4.90% above; provident fund 2.75% / 3.25%).
 */
@RunWith(RobolectricTestRunner.class)
public class MeLoanCalTest {

	/**
	 * Recreated before every test, so the loan type, inputs and terms start from their defaults.
	 */
	private LoanCalActivity cal;

	@Before
	public void open() {
		cal = Robolectric.buildActivity(LoanCalActivity.class).setup().get();
	}

	private void type(int id, String value) {
		((EditText) cal.findViewById(id)).setText(value);
	}

	/** Picks the term of years years in the term list of the row. */
	private void years(int row, int years) {
		click(cal, row);
		// Term items run upward from one year, so the index is years - 1; picking 3 clicks item 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(years - 1);
	}

	private LoanCalMethodOneResultActivity calculate() {
		// Called only with valid input, so next() returns the result intent, which carries the
		// figures the result screen shows.
		click(cal, R.id.btCal);
		Intent intent = next();
		return Robolectric.buildActivity(LoanCalMethodOneResultActivity.class, intent).setup().get();
	}

	@Test
	public void businessLoanRefusesAnEmptyAmountAndShowsTheInstalment() {
		// Pressing calculate with no amount shows the business-amount prompt and starts nothing,
		// and the provident-fund row stays hidden for a business loan.
		click(cal, R.id.btCal);
		assertEquals(cal.getString(R.string.msg_empty_business_money), ShadowToast.getTextOfLatestToast());
		assertNull(next());
		assertEquals(View.GONE, cal.findViewById(R.id.userFoundMoneyLayout).getVisibility());

		// 1,000,000 over 20 years at 4.90%
		type(R.id.etUserBusinessMoney, "100");
		// No term is picked, so the default of 240 months applies. The instalment is P·r·(1+r)^n /
		// ((1+r)^n − 1) with r = 0.049/12 and n = 240, which gives 6544.44. The total is
		// 1570665.72 rather than 6544.44 × 240 = 1570665.60, so it is built from the unrounded
		// instalment, and the interest is the total minus 1,000,000.
		LoanCalMethodOneResultActivity r = calculate();
		assertEquals(View.GONE, r.findViewById(R.id.userLoanFoundResultLayout).getVisibility());
		assertEquals("1000000.00元", text(r, R.id.tvUserLoanMoneyBusiness));
		assertEquals("240月", text(r, R.id.tvLoanTimesBusiness));
		assertEquals("6544.44元", text(r, R.id.tvMonthRepayBusiness));
		assertEquals("1570665.72元", text(r, R.id.tvTotalRepayBusiness));
		assertEquals("570665.72元", text(r, R.id.tvTotalRateBusiness));
	}

	@Test
	public void providentFundLoan() {
		click(cal, R.id.bt_found);
		assertEquals(View.GONE, cal.findViewById(R.id.userBusinessMoneyLayout).getVisibility());
		click(cal, R.id.btCal);
		assertEquals(cal.getString(R.string.msg_empty_found_money), ShadowToast.getTextOfLatestToast());

		// 500,000 over 20 years at 3.25%
		type(R.id.etUserFoundMoney, "50");
		// With r = 0.0325/12 over 240 months the instalment is 2835.98, and 680634.91 − 500000
		// gives the interest shown.
		LoanCalMethodOneResultActivity r = calculate();
		assertEquals(View.GONE, r.findViewById(R.id.userLoanBusinessResultLayout).getVisibility());
		assertEquals("2835.98元", text(r, R.id.tvMonthRepayFound));
		assertEquals("680634.91元", text(r, R.id.tvTotalRepayFound));
		assertEquals("180634.91元", text(r, R.id.tvTotalRateFound));
	}

	@Test
	public void combinedLoanShowsEachPartAndTheirSum() {
		click(cal, R.id.bt_mix);
		// business 300,000 over 3 years at 4.75%, fund 200,000 over 5 years at 2.75%
		type(R.id.etUserBusinessMoney, "30");
		type(R.id.etUserFoundMoney, "20");
		years(R.id.userBusinessLoanYearLayout, 3);
		years(R.id.userFoundLoanYearLayout, 5);
		// The displayed rates follow the picked terms: 3 years falls in the business band for
		// terms up to 5 years, and 5 years falls in the matching fund band.
		assertEquals("4.75%", text(cal, R.id.tvShowUserBusinessRate));
		assertEquals("2.75%", text(cal, R.id.tvShowUserFoundRate));
		LoanCalMethodOneResultActivity r = calculate();
		// Each part is computed on its own term and the totals add the parts: 300,000 + 200,000 =
		// 500,000 borrowed, and 536768.57 − 500000 = 36768.57 interest.
		assertEquals("8957.63元", text(r, R.id.tvMonthRepayBusiness));
		assertEquals("36月", text(r, R.id.tvLoanTimesBusiness));
		assertEquals("3571.56元", text(r, R.id.tvMonthRepayFound));
		assertEquals("60月", text(r, R.id.tvLoanTimesFound));
		assertEquals("500000.00元", text(r, R.id.tvUserLoanMoneyAll));
		assertEquals("536768.57元", text(r, R.id.tvTotalRepayAll));
		assertEquals("36768.57元", text(r, R.id.tvTotalRateAll));
	}
}
