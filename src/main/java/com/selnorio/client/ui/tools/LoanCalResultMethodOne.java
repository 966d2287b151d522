/*
 * Serializable so the whole object can travel in an Intent extra. It stores only the inputs and
 * the monthly payments and derives the rest on demand. For each part the getters chain: the
 * monthly payment times the term gives the total, and the total minus the principal gives the
 * interest.
 */
package com.selnorio.client.ui.tools;

import java.io.Serializable;

/**
 * Result of the equal monthly instalment method for the business part and the provident fund
 * part; a part not taken has zeros. Totals follow from the monthly payment and the term.
 */
public class LoanCalResultMethodOne implements Serializable {

	/**
	 * Fixed at 1, so deserialization does not depend on a computed id.
	 */
	private static final long serialVersionUID = 1L;

	private LoanCalActivity.LoanType loanType;
	private double userLoanMoneyBusiness;
	private int loantimesBusiness;
	private double monthRepayBusiness;
	private double userLoanMoneyFound;
	private int loantimesFound;
	private double monthRepayFound;

	/**
	 * Package-private: only code in this package, such as the calculator, creates results.
	 */
	LoanCalResultMethodOne(LoanCalActivity.LoanType loanType, double userLoanMoneyBusiness, int loantimesBusiness,
			double monthRepayBusiness, double userLoanMoneyFound, int loantimesFound, double monthRepayFound) {
		this.loanType = loanType;
		this.userLoanMoneyBusiness = userLoanMoneyBusiness;
		this.loantimesBusiness = loantimesBusiness;
		this.monthRepayBusiness = monthRepayBusiness;
		this.userLoanMoneyFound = userLoanMoneyFound;
		this.loantimesFound = loantimesFound;
		this.monthRepayFound = monthRepayFound;
	}

	public LoanCalActivity.LoanType getLoanType() {
		return loanType;
	}

	public double getUserLoanMoneyBusiness() {
		return userLoanMoneyBusiness;
	}

	public int getLoantimesBusiness() {
		return loantimesBusiness;
	}

	public double getMonthRepayBusiness() {
		return monthRepayBusiness;
	}

	public double getTotalRepayBusiness() {
		return monthRepayBusiness * loantimesBusiness;
	}

	/**
	 * Example: 6544.44 over 240 months totals 1570665.6, which is 570665.6 of interest on 1000000.
	 */
	public double getTotalRateBusiness() {
		return getTotalRepayBusiness() - userLoanMoneyBusiness;
	}

	public double getUserLoanMoneyFound() {
		return userLoanMoneyFound;
	}

	public int getLoantimesFound() {
		return loantimesFound;
	}

	public double getMonthRepayFound() {
		return monthRepayFound;
	}

	public double getTotalRepayFound() {
		return monthRepayFound * loantimesFound;
	}

	public double getTotalRateFound() {
		return getTotalRepayFound() - userLoanMoneyFound;
	}

}
