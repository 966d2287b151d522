/*
 * Value holder for one row of loan repayment figures: the monthly payment for the business part,
 * the provident-fund part and their total, plus a loan time.
 */
package com.selnorio.client.ui.tools;

class AdapterDataList {

    public double getMonthRepayBusiness() {
        return this.monthRepayBusiness;
    }

    public void setMonthRepayBusiness(double monthRepayBusiness) {
        this.monthRepayBusiness = monthRepayBusiness;
    }

    public double getMonthRepayFound() {
        return this.monthRepayFound;
    }

    public void setMonthRepayFound(double monthRepayFound) {
        this.monthRepayFound = monthRepayFound;
    }

    /**
     * The total is stored on its own; nothing here adds the two parts together, so callers must
     * keep it consistent.
     */
    public double getMonthRepayAll() {
        return this.monthRepayAll;
    }

    public void setMonthRepayAll(double monthRepayAll) {
        this.monthRepayAll = monthRepayAll;
    }

    private double monthRepayBusiness;
    private double monthRepayFound;
    private double monthRepayAll;
    private int loantime;

    public int getLoantime() {
        return loantime;
    }

    public void setLoantime(int loantime) {
        this.loantime = loantime;
    }
}
