/*
 * The key and the month count are both fixed in the constructor from the year count: 20 years
 * gives times 240 and a key naming 20 and 240.
 */
package com.selnorio.client.ui.tools;

/**
 * A loan term: its label and its length in months.
 */
class LoanYears extends CalBean {

	private int times;

	public LoanYears(int years) {
		this.key = years + "年（" + years * 12 + "期）";
		this.times = years * 12;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	public int getTimes() {
		return times;
	}

}
