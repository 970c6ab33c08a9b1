/*
 * Sugar ORM record holding one reference id string, which is empty until it is set.
 */
package com.bratavia.wateratmrechargenfc.db;

import com.orm.SugarRecord;

public class SMSReference extends SugarRecord {
    public String referenceid = "";
    public SMSReference(){}

    public String getReferenceid() {
        return referenceid;
    }

    public void setReferenceid(String referenceid) {
        this.referenceid = referenceid;
    }
}
