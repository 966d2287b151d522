/*
 * Shows the result of an equal-installment loan calculation. The result is passed in as a
 * serialized LoanCalResultMethodOne extra. initView finds the three result sections and their text
 * views. initData reads the loan type and shows only the business section, only the provident-fund
 * section, or, for a combined loan, both sections plus a summary of their sums. Amounts are
 * formatted to two decimals into the cal_result_money string, and loan periods go unformatted into
 * cal_result_times.
 */
package com.selnorio.client.ui.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.util.MathUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.R;

/**
 * 等额本息法贷款计算结果显示
 */
public class LoanCalMethodOneResultActivity extends BaseCommonActivity {

	/**
	 * Summary section, shown only for combined loans.
	 */
	private LinearLayout userLoanResultLayout;

	private TextView tvUserLoanMoneyAll;
	private TextView tvTotalRepayAll;
	private TextView tvTotalRateAll;

	/**
	 * Section for the business part, used for business-only and combined loans.
	 */
	private LinearLayout userLoanBusinessResultLayout;

	private TextView tvUserLoanMoneyBusiness;
	private TextView tvTotalRepayBusiness;
	private TextView tvTotalRateBusiness;
	private TextView tvLoanTimesBusiness;
	private TextView tvMonthRepayBusiness;

	/**
	 * Section for the provident-fund part, used for fund-only and combined loans.
	 */
	private LinearLayout userLoanFoundResultLayout;

	private TextView tvUserLoanMoneyFound;
	private TextView tvTotalRepayFound;
	private TextView tvTotalRateFound;
	private TextView tvLoanTimesFound;
	private TextView tvMonthRepayFound;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.loan_cal_method_one_result_layout);
	}

	@Override
	protected void initView() {
		// 头部导航
		HeadNavigateView head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		userLoanResultLayout = (LinearLayout) findViewById(R.id.userLoanResultLayout);
		tvUserLoanMoneyAll = (TextView) findViewById(R.id.tvUserLoanMoneyAll);
		tvTotalRepayAll = (TextView) findViewById(R.id.tvTotalRepayAll);
		tvTotalRateAll = (TextView) findViewById(R.id.tvTotalRateAll);

		userLoanBusinessResultLayout = (LinearLayout) findViewById(R.id.userLoanBusinessResultLayout);
		tvUserLoanMoneyBusiness = (TextView) findViewById(R.id.tvUserLoanMoneyBusiness);
		tvTotalRepayBusiness = (TextView) findViewById(R.id.tvTotalRepayBusiness);
		tvTotalRateBusiness = (TextView) findViewById(R.id.tvTotalRateBusiness);
		tvLoanTimesBusiness = (TextView) findViewById(R.id.tvLoanTimesBusiness);
		tvMonthRepayBusiness = (TextView) findViewById(R.id.tvMonthRepayBusiness);

		userLoanFoundResultLayout = (LinearLayout) findViewById(R.id.userLoanFoundResultLayout);
		tvUserLoanMoneyFound = (TextView) findViewById(R.id.tvUserLoanMoneyFound);
		tvTotalRepayFound = (TextView) findViewById(R.id.tvTotalRepayFound);
		tvTotalRateFound = (TextView) findViewById(R.id.tvTotalRateFound);
		tvLoanTimesFound = (TextView) findViewById(R.id.tvLoanTimesFound);
		tvMonthRepayFound = (TextView) findViewById(R.id.tvMonthRepayFound);

	}

	@Override
	protected void initData() {
		// The extra key must match the one used by the sending screen, and the object must be a
		// LoanCalResultMethodOne for this cast.
		LoanCalResultMethodOne loanCalResult = (LoanCalResultMethodOne) getIntent()
				.getSerializableExtra("LoanCalResultMethodOne");

		// Exactly one branch runs, and each sets the visibility of all three sections, so nothing
		// depends on the layout's default visibility.
		if (loanCalResult.getLoanType() == LoanCalActivity.LoanType.BUSINESS) {
			// 用户选择为商业贷款
			userLoanResultLayout.setVisibility(View.GONE);
			userLoanBusinessResultLayout.setVisibility(View.VISIBLE);
			userLoanFoundResultLayout.setVisibility(View.GONE);

			// Each amount goes through d2StrWith2Dec before being placed in the money string; the
			// loan time is passed as is to the times string.
			tvUserLoanMoneyBusiness.setText(getResources().getString(
					R.string.cal_result_money,	MathUtil.d2StrWith2Dec(loanCalResult.getUserLoanMoneyBusiness())));
			tvTotalRepayBusiness.setText(getResources().getString(R.string.cal_result_money,
					MathUtil.d2StrWith2Dec(loanCalResult.getTotalRepayBusiness())));

			tvTotalRateBusiness.setText(getResources().getString(R.string.cal_result_money,
					MathUtil.d2StrWith2Dec(loanCalResult.getTotalRateBusiness())));
			tvLoanTimesBusiness.setText(getResources().getString(R.string.cal_result_times,
					loanCalResult.getLoantimesBusiness()));
			tvMonthRepayBusiness.setText(getResources().getString(R.string.cal_result_money,
					MathUtil.d2StrWith2Dec(loanCalResult.getMonthRepayBusiness())));

		} else if (loanCalResult.getLoanType() == LoanCalActivity.LoanType.FOUND) {
			// 用户选择为公积金贷款
			userLoanResultLayout.setVisibility(View.GONE);
			// Fund-only loans fill the provident-fund views the same way the business branch fills
			// its own.
			userLoanBusinessResultLayout.setVisibility(View.GONE);
			userLoanFoundResultLayout.setVisibility(View.VISIBLE);

			tvUserLoanMoneyFound.setText(getResources().getString(R.string.cal_result_money,
					MathUtil.d2StrWith2Dec(loanCalResult.getUserLoanMoneyFound())));
			tvTotalRepayFound.setText(getResources().getString(R.string.cal_result_money,
					MathUtil.d2StrWith2Dec(loanCalResult.getTotalRepayFound())));
			tvTotalRateFound.setText(getResources().getString(R.string.cal_result_money,
					MathUtil.d2StrWith2Dec(loanCalResult.getTotalRateFound())));
			tvLoanTimesFound.setText(getResources().getString(R.string.cal_result_times,
					loanCalResult.getLoantimesFound()));
			tvMonthRepayFound.setText(getResources().getString(R.string.cal_result_money,
					MathUtil.d2StrWith2Dec(loanCalResult.getMonthRepayFound())));

		} else {
			// 用户选择为组合贷款
			userLoanResultLayout.setVisibility(View.VISIBLE);
			// Any type other than BUSINESS or FOUND is treated as combined, and all three sections
			// are shown.
			userLoanBusinessResultLayout.setVisibility(View.VISIBLE);
			userLoanFoundResultLayout.setVisibility(View.VISIBLE);

			// Summary values add the two parts, reduce the sum to two decimals with convertDouble,
			// then format it. For example, 300000.00 business plus 200000.00 fund shows 500000.00.
			tvUserLoanMoneyAll.setText(getResources().getString(R.string.cal_result_money,
					MathUtil.d2StrWith2Dec(MathUtil.convertDouble(
							loanCalResult.getUserLoanMoneyBusiness()
									+ loanCalResult.getUserLoanMoneyFound(), 2))));
			// Total repayment in the summary is the business total plus the fund total.
			tvTotalRepayAll.setText(getResources().getString(
					R.string.cal_result_money,
					MathUtil.d2StrWith2Dec(MathUtil.convertDouble(
							loanCalResult.getTotalRepayBusiness()
									+ loanCalResult.getTotalRepayFound(), 2))));
			// Total interest in the summary is likewise the sum of the two parts' interest.
			tvTotalRateAll.setText(getResources().getString(
					R.string.cal_result_money,
					MathUtil.d2StrWith2Dec(MathUtil.convertDouble(
							loanCalResult.getTotalRateBusiness()
									+ loanCalResult.getTotalRateFound(), 2))));

			// The part sections show the same per-part values as the single-type branches, so the
			// summary rows equal their sums.
			tvUserLoanMoneyBusiness.setText(getResources().getString(R.string.cal_result_money,
					MathUtil.d2StrWith2Dec(loanCalResult.getUserLoanMoneyBusiness())));
			tvTotalRepayBusiness.setText(getResources().getString(R.string.cal_result_money,
					MathUtil.d2StrWith2Dec(loanCalResult.getTotalRepayBusiness())));
			tvTotalRateBusiness.setText(getResources().getString(R.string.cal_result_money,
					MathUtil.d2StrWith2Dec(loanCalResult.getTotalRateBusiness())));
			tvLoanTimesBusiness.setText(getResources().getString(R.string.cal_result_times, loanCalResult
					.getLoantimesBusiness()));
			tvMonthRepayBusiness.setText(getResources().getString(R.string.cal_result_money,MathUtil.d2StrWith2Dec(loanCalResult
					.getMonthRepayBusiness())));

			// Fund section for combined loans, filled exactly as in the fund-only branch.
			tvUserLoanMoneyFound.setText(getResources().getString(R.string.cal_result_money,
					MathUtil.d2StrWith2Dec(loanCalResult.getUserLoanMoneyFound())));
			tvTotalRepayFound.setText(getResources().getString(R.string.cal_result_money,
					MathUtil.d2StrWith2Dec(loanCalResult.getTotalRepayFound())));
			tvTotalRateFound.setText(getResources().getString(R.string.cal_result_money,
					MathUtil.d2StrWith2Dec(loanCalResult.getTotalRateFound())));
			tvLoanTimesFound.setText(getResources().getString(R.string.cal_result_times, loanCalResult
					.getLoantimesFound()));
			tvMonthRepayFound.setText(getResources().getString(R.string.cal_result_money,MathUtil.d2StrWith2Dec(loanCalResult
					.getMonthRepayFound())));
		}
	}

}
