/*
 * Sugar ORM record holding the device's activation details. The SMS receiver writes it on an
 * activation message, adds to its amount on each recharge and deletes it on DISABLE, and the
 * splash screen checks whether any row exists to decide if the app is registered.
 */
package com.bratavia.wateratmrechargenfc.db;

import com.orm.SugarRecord;

public class UserData extends SugarRecord {
    /**
     * The SMS receiver compares the last 10 characters of this value with the last 10 characters
     * of incoming sender addresses.
     */
    public String dealercontact ="";
    public String usercontact="";
    /**
     * Balance kept as a decimal string; a recharge parses it and the incoming amount with
     * Integer.parseInt and stores the sum, so "100" plus "50" becomes "150".
     */
    public String amount="";
    public String sector="";
    public String key="";
    /**
     * Set true only when the activation message's setvalidity value is exactly "yes".
     */
    public boolean isVaiditySelectable=false;
    /**
     * Sugar ORM needs a no-argument constructor to build records read back from the database.
     */
    public UserData(){}


    public UserData(String dealercontact, String usercontact, String amount, String sector, String key, boolean isVaiditySelectable) {
        this.dealercontact = dealercontact;
        this.usercontact = usercontact;
        this.amount = amount;
        this.sector = sector;
        this.key = key;
        this.isVaiditySelectable = isVaiditySelectable;
    }

    public String getDealercontact() {
        return dealercontact;
    }

    public void setDealercontact(String dealercontact) {
        this.dealercontact = dealercontact;
    }

    public String getUsercontact() {
        return usercontact;
    }

    public void setUsercontact(String usercontact) {
        this.usercontact = usercontact;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSector() {
        return sector;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isVaiditySelectable() {
        return isVaiditySelectable;
    }

    public void setVaiditySelectable(boolean vaiditySelectable) {
        isVaiditySelectable = vaiditySelectable;
    }

    @Override
    public String toString() {
        return "UserData [dealercontact=" + dealercontact + ", usercontact="
                + usercontact + ", amount=" + amount + ", sector=" + sector
                + ", key=" + key + ", isVaiditySelectable=" + isVaiditySelectable
                + "]";
    }


}
