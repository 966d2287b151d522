/*
 * Provident-fund loan base rates for one key, in two term tiers. getRateByYear chooses between
 * them by the loan's number of periods.
 */
package com.selnorio.client.ui.tools;

/**
 * 公积金贷款基准利率
 */
class FoundRate extends CalBean {
    private double rate60;
    private double rate360;

    @Override
	public String getKey() {
		return this.key;
	}
    
    @Override
	public void setKey(String key){
    	this.key = key;
    }
    
    public double getRate60() {
        return this.rate60;
    }

    public void setRate60(double rate60) {
        this.rate60 = rate60;
    }

    public double getRate360() {
        return this.rate360;
    }

    public void setRate360(double rate360) {
        this.rate360 = rate360;
    }
    
    public FoundRate(String key, double rate60, double rate360) {
        super();
        this.key = key;
        this.rate60 = rate60;
        this.rate360 = rate360;
    }

    /**
     * The boundary is inclusive: 60 periods uses rate60, and 61 or more uses rate360.
     */
    public double getRateByYear(LoanYears loanYears) {
        if (loanYears.getTimes() <= 60) {
            return getRate60();
        } else {
            return getRate360();
        }
    }
}
