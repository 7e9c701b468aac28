/*
 * Holds one sales chart point: a long time value paired with its long total payment, read and
 * written through plain accessors.
 */
package com.galrizo.mobile.bean;

public class ChartSaleData {
    private long time;
    private long total_payment;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTotal_payment() {
        return total_payment;
    }

    public void setTotal_payment(long total_payment) {
        this.total_payment = total_payment;
    }
}
