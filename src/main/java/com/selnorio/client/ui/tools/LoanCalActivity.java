/*
 * Keeps the chosen loan type, rate row and two terms in fields, and showInputs redraws every
 * dependent view from them after each change. initView wires the radio group, the pickers and the
 * button, and initData draws the first state. choose turns any CalBean array into a list dialog
 * whose callback updates one field and redraws. calculate reads and checks the amounts, runs
 * monthRepay for each part, and passes the result to the next screen as a Serializable extra.
 */
package com.selnorio.client.ui.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.R;

/**
 * Mortgage calculator input (layout loan_cal_layout): loan type, amounts in units of 10,000 yuan,
 * terms and the benchmark rate table. Calculates equal monthly instalments and shows them in
 * LoanCalMethodOneResultActivity.
 */
public class LoanCalActivity extends BaseCommonActivity implements View.OnClickListener {

	/**
	 * BUSINESS shows only the business rows, FOUND only the fund rows and MIX both; showInputs and
	 * calculate both branch on this.
	 */
	public enum LoanType {
		BUSINESS, FOUND, MIX
	}

	/**
	 * People's Bank of China benchmark rates in percent a year, newest first; each business entry
	 * has the provident fund entry of the same date at the same index.
	 */
	private static final BusinessRate[] BUSINESS_RATES = {
			new BusinessRate("2015年10月24日基准利率", 4.35, 4.75, 4.75, 4.90),
			new BusinessRate("2015年8月26日基准利率", 4.60, 5.00, 5.00, 5.15),
			new BusinessRate("2015年6月28日基准利率", 4.85, 5.25, 5.25, 5.40),
			new BusinessRate("2015年5月11日基准利率", 5.10, 5.50, 5.50, 5.65),
			new BusinessRate("2015年3月1日基准利率", 5.35, 5.75, 5.75, 5.90) };
	/**
	 * The picker lists only business keys, yet rateIndex also indexes this array. Adding a row to
	 * one array without the other breaks the lookup or throws.
	 */
	private static final FoundRate[] FOUND_RATES = {
			new FoundRate("2015年10月24日基准利率", 2.75, 3.25),
			new FoundRate("2015年8月26日基准利率", 2.75, 3.25),
			new FoundRate("2015年6月28日基准利率", 3.00, 3.50),
			new FoundRate("2015年5月11日基准利率", 3.25, 3.75),
			new FoundRate("2015年3月1日基准利率", 3.50, 4.00) };
	/**
	 * Terms of 1 to 30 years; index i holds i+1 years, so LOAN_YEARS[19] is 20 years, or 240
	 * months.
	 */
	private static final LoanYears[] LOAN_YEARS = new LoanYears[30];
	static {
		for (int i = 0; i < LOAN_YEARS.length; i++) {
			LOAN_YEARS[i] = new LoanYears(i + 1);
		}
	}

	/**
	 * Initial state: a business loan, the first rate row (index 0), and 20-year terms for both
	 * parts.
	 */
	private LoanType loanType = LoanType.BUSINESS;
	private int rateIndex = 0;
	private LoanYears businessYears = LOAN_YEARS[19];
	private LoanYears foundYears = LOAN_YEARS[19];

	private EditText etUserBusinessMoney;
	private EditText etUserFoundMoney;
	private TextView tvUserBusinessLoanYear;
	private TextView tvUserFoundLoanYear;
	private TextView tvUserBusinessRate;
	private TextView tvShowUserBusinessRate;
	private TextView tvShowUserFoundRate;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.loan_cal_layout);
	}

	@Override
	protected void initView() {
		HeadNavigateView head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etUserBusinessMoney = (EditText) findViewById(R.id.etUserBusinessMoney);
		etUserFoundMoney = (EditText) findViewById(R.id.etUserFoundMoney);
		tvUserBusinessLoanYear = (TextView) findViewById(R.id.tvUserBusinessLoanYear);
		tvUserFoundLoanYear = (TextView) findViewById(R.id.tvUserFoundLoanYear);
		tvUserBusinessRate = (TextView) findViewById(R.id.tvUserBusinessRate);
		tvShowUserBusinessRate = (TextView) findViewById(R.id.tvShowUserBusinessRate);
		tvShowUserFoundRate = (TextView) findViewById(R.id.tvShowUserFoundRate);
		findViewById(R.id.userBusinessLoanYearLayout).setOnClickListener(this);
		findViewById(R.id.userFoundLoanYearLayout).setOnClickListener(this);
		tvUserBusinessRate.setOnClickListener(this);
		findViewById(R.id.btCal).setOnClickListener(this);
		((RadioGroup) findViewById(R.id.bt_loan_type_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the fund and mix buttons, including -1 when the check is
				// cleared, means BUSINESS.
				loanType = checkedId == R.id.bt_found ? LoanType.FOUND : checkedId == R.id.bt_mix ? LoanType.MIX : LoanType.BUSINESS;
				showInputs();
			}
		});
	}

	@Override
	protected void initData() {
		// showInputs needs the view fields that initView assigns.
		showInputs();
	}

	/**
	 * Shows the rows of the chosen loan type and the rates for the chosen terms.
	 */
	private void showInputs() {
		// Business rows show for BUSINESS and MIX, and fund rows for FOUND and MIX.
		int business = loanType != LoanType.FOUND ? View.VISIBLE : View.GONE;
		int found = loanType != LoanType.BUSINESS ? View.VISIBLE : View.GONE;
		findViewById(R.id.userBusinessMoneyLayout).setVisibility(business);
		findViewById(R.id.userBusinessLoanYearLayout).setVisibility(business);
		tvShowUserBusinessRate.setVisibility(business);
		findViewById(R.id.userFoundMoneyLayout).setVisibility(found);
		findViewById(R.id.userFoundLoanYearLayout).setVisibility(found);
		tvShowUserFoundRate.setVisibility(found);
		// Labels are refreshed even for hidden rows, so they are current when the type changes.
		tvUserBusinessLoanYear.setText(businessYears.getKey());
		tvUserFoundLoanYear.setText(foundYears.getKey());
		tvUserBusinessRate.setText(BUSINESS_RATES[rateIndex].getKey());
		// The shown rate depends on both the rate row and the term, since getRateByYear receives
		// the chosen LoanYears.
		tvShowUserBusinessRate.setText(BUSINESS_RATES[rateIndex].getRateByYear(businessYears) + "%");
		tvShowUserFoundRate.setText(FOUND_RATES[rateIndex].getRateByYear(foundYears) + "%");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userBusinessLoanYearLayout:
		case R.id.userFoundLoanYearLayout:
			// Both term rows share one handler; isBusiness decides which field receives the picked
			// term.
			final boolean isBusiness = v.getId() == R.id.userBusinessLoanYearLayout;
			choose(LOAN_YEARS, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (isBusiness) {
						// which is the list position, and it equals the LOAN_YEARS index because
						// choose lists keys in array order.
						businessYears = LOAN_YEARS[which];
					} else {
						foundYears = LOAN_YEARS[which];
					}
					showInputs();
				}
			});
			break;
		case R.id.tvUserBusinessRate:
			choose(BUSINESS_RATES, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The same index also selects the fund row.
					rateIndex = which;
					showInputs();
				}
			});
			break;
		case R.id.btCal:
			calculate();
			break;
		}
	}

	/**
	 * Accepts an array of any CalBean subtype because Java arrays are covariant. Dialog item i is
	 * beans[i], so callbacks index the same array.
	 */
	private void choose(CalBean[] beans, DialogInterface.OnClickListener listener) {
		String[] keys = new String[beans.length];
		for (int i = 0; i < beans.length; i++) {
			keys[i] = beans[i].getKey();
		}
		// An items list dialog closes itself after a tap.
		new AlertDialog.Builder(this).setItems(keys, listener).show();
	}

	private void calculate() {
		double businessMoney = 0;
		double foundMoney = 0;
		// Each visible part must be positive. The first failing part shows its message and stops,
		// so a MIX loan needs both amounts.
		if (loanType != LoanType.FOUND) {
			businessMoney = readMoney(etUserBusinessMoney);
			if (businessMoney <= 0) {
				showToast(R.string.msg_empty_business_money);
				return;
			}
		}
		if (loanType != LoanType.BUSINESS) {
			foundMoney = readMoney(etUserFoundMoney);
			if (foundMoney <= 0) {
				showToast(R.string.msg_empty_found_money);
				return;
			}
		}
		// A part not taken keeps amount 0, so its term is 0 and monthRepay returns 0. For example,
		// FOUND with 50 typed gives a fund amount of 500000, with business amount and term both 0.
		int businessTimes = businessMoney > 0 ? businessYears.getTimes() : 0;
		int foundTimes = foundMoney > 0 ? foundYears.getTimes() : 0;
		LoanCalResultMethodOne result = new LoanCalResultMethodOne(loanType, businessMoney, businessTimes,
				monthRepay(businessMoney, BUSINESS_RATES[rateIndex].getRateByYear(businessYears), businessTimes),
				foundMoney, foundTimes, monthRepay(foundMoney, FOUND_RATES[rateIndex].getRateByYear(foundYears), foundTimes));
		Intent intent = new Intent(this, LoanCalMethodOneResultActivity.class);
		// The whole result travels to the next screen as a Serializable extra under this key.
		intent.putExtra("LoanCalResultMethodOne", result);
		startActivity(intent);
	}

	/**
	 * The amount typed, in units of 10,000 yuan, as yuan; 0 when empty or not a number.
	 */
	private double readMoney(EditText editText) {
		// The typed value is multiplied by 10000: 50 gives 500000 yuan and 1.5 gives 15000.
		// Negative numbers pass through and are rejected by calculate's <= 0 check.
		String s = editText.getText().toString().trim();
		try {
			return TextUtils.isEmpty(s) ? 0 : Double.parseDouble(s) * 10000;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Equal monthly instalment P*r*(1+r)^n/((1+r)^n-1), with r the yearly rate in percent / 1200.
	 */
	static double monthRepay(double money, double yearRate, int months) {
		// A zero term means the part is not taken, and this check also avoids dividing by zero
		// below.
		if (months == 0) {
			return 0;
		}
		double r = yearRate / 1200;
		// At a zero rate the formula gives 0/0, so the principal is split evenly instead.
		if (r == 0) {
			return money / months;
		}
		// Example: 1000000 yuan at 4.90 over 240 months gives r ≈ 0.0040833 and pow ≈ 2.659, so
		// the payment is about 6544.44 a month.
		double pow = Math.pow(1 + r, months);
		return money * r * pow / (pow - 1);
	}

}
