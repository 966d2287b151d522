/*
 * Business loan base rates for one key, held in four term tiers. getRateByYear picks the tier that
 * covers a loan's number of periods, and the key is stored in the CalBean superclass field.
 */
package com.selnorio.client.ui.tools;

/**
 * 商业贷款基准利率
 */
class BusinessRate extends CalBean {
    private double rate12;
    private double rate36;
    private double rate60;
    private double rate360;

    public BusinessRate(String key, double rate12, double rate36, double rate60,
            double rate360) {
        super();
        this.key = key;
        this.rate12 = rate12;
        this.rate36 = rate36;
        this.rate60 = rate60;
        this.rate360 = rate360;
    }

    @Override
    public String getKey() {
        return this.key;
    }
    
    @Override
    public void setKey(String key){
    	this.key = key;
    }

    public double getRate12() {
        return this.rate12;
    }

    public void setRate12(double rate12) {
        this.rate12 = rate12;
    }

    public double getRate36() {
        return this.rate36;
    }

    public void setRate36(double rate36) {
        this.rate36 = rate36;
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

    /**
     * Tiers are upper bounds checked in order, using getTimes(): up to 12 uses rate12, 13 to 36
     * uses rate36, 37 to 60 uses rate60, and anything above uses rate360. For example, 120 periods
     * falls through to rate360, and 36 exactly stays on rate36.
     */
    public double getRateByYear(LoanYears loanYears) {
        if (loanYears.getTimes() <= 12) {
            return getRate12();
        } else if (loanYears.getTimes() <= 36) {
            return getRate36();
        } else if (loanYears.getTimes() <= 60) {
            return getRate60();
        } else {
            return getRate360();
        }
    }
}
