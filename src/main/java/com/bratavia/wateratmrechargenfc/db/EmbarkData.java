/*
 * Sugar ORM record of one recharge: the card uid and holder details, the amount loaded, the card's
 * balance, the operator allowance left afterwards, the validity, a timestamp and an upload status.
 * Reports list these rows, newest first, filter them by date and export them.
 */
package com.bratavia.wateratmrechargenfc.db;

import com.orm.SugarRecord;

import java.util.Date;

public class EmbarkData extends SugarRecord {
    public String uid = "";
    public String name = "";
    public String usernumber = "";
    public String number = "";
    /**
     * After a recharge of 100 from an allowance of 500, the card test stores rechargeval 100,
     * balance 100 and total 400, the allowance left after this recharge.
     */
    public int rechargeval;
    public int balance;
    public int total;
    /**
     * Kept as eight ddMMyyyy digits with no separators; the reports table shows the same value
     * with dashes, as dd-MM-yyyy.
     */
    public String validity = "";
    /**
     * Null until set; the reports order their rows by this time and filter on it.
     */
    public Date datetime;
    public String times = "";
    public int status = 0; // 0: not yet uploaded, 1: confirmed by the recharge server
    public EmbarkData(){}

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsernumber() {
        return usernumber;
    }

    public void setUsernumber(String usernumber) {
        this.usernumber = usernumber;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getRechargeval() {
        return rechargeval;
    }

    public void setRechargeval(int rechargeval) {
        this.rechargeval = rechargeval;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Leaves out name, usernumber, number and times.
        return "EmbarkData [uid=" + uid + ", rechargeval=" + rechargeval + ", balance=" + balance
                + ", total=" + total + ", validity=" + validity + ", datetime=" + datetime
                + ", status=" + status + "]";
    }
}
