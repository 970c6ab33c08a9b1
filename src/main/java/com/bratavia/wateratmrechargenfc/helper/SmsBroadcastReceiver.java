/*
 * Handles incoming SMS by joining the parts of a message into one trimmed body and then acting
 * according to the sender. A DISABLE text from either master contact or the stored dealer wipes
 * the UserData table. Other texts from the master contacts, or from a hyphenated address whose
 * second segment equals Comparator.MASTER_NUMBER, are decoded with Comparator into JSON that
 * either activates the app or adds a recharge amount; texts from the stored dealer can only
 * recharge. Recharges that carry a reference are logged in SMSReference so a repeated reference is
 * ignored, and each successful change restarts the splash screen in a fresh task so it re-reads
 * the stored state.
 */
package com.bratavia.wateratmrechargenfc.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.bratavia.comparator.Comparator;
import com.bratavia.wateratmrechargenfc.SplashScreenActivity;
import com.bratavia.wateratmrechargenfc.db.SMSReference;
import com.bratavia.wateratmrechargenfc.db.UserData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsBroadcastReceiver  extends BroadcastReceiver {



    /**
     * Extras key under which the platform's SMS-received broadcast delivers the raw PDUs, one per
     * message part.
     */
    public static final String SMS_BUNDLE = "pdus";
    public static final String MASTER_NUMBER = Comparator.MASTER_CONTACT;
    public static final String MASTER_CONTACT_SECOND = Comparator.MASTER_CONTACT_SECOND;


    public void onReceive(Context context, Intent intent) {
        //---get the SMS message passed in---
        Bundle intentExtras = intent.getExtras();

        UserData usd=null;
        if (intentExtras != null) {
            Object[] sms = (Object[]) intentExtras.get(SMS_BUNDLE);
            String smsMessageStr = "";
            List<String> smsList = new ArrayList<String>();
            String smsBody="";
            String address=null;
            // A long message arrives as several PDUs; their bodies are appended in order, and the
            // sender kept is the one from the last part.
            for (int i = 0; i < sms.length; ++i) {
                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) sms[i]);

                long timestamp = smsMessage.getTimestampMillis();
                smsBody += smsMessage.getMessageBody().toString();
                address = smsMessage.getOriginatingAddress();
                smsMessageStr += "SMS Activity Read My no." + address + "\n";
                smsMessageStr += "SMS From: " + address + "\n";
                smsMessageStr += smsBody + "\n";

            }
            smsBody=smsBody.trim();
            String dealerContact=null;
            // Only the first stored UserData row is consulted; its dealer contact is cut to its
            // last 10 characters to match the same cut applied to sender addresses, so a
            // 13-character number loses its first 3 characters.
            if (UserData.count(UserData.class)>0) {
                usd = (UserData) UserData.first (UserData.class);
                dealerContact=usd.getDealercontact();
                if(dealerContact!=null && dealerContact.length()>10){
                    dealerContact=dealerContact.substring(dealerContact.length()-10);
                }
            }
            // DISABLE must be the entire trimmed body, and the sender's last 10 characters must
            // equal one of the two master contacts or the dealer contact; addresses of 10
            // characters or fewer never match.
            if(smsBody!="" && smsBody.equals("DISABLE") && ((address.length()>10 && address.substring(address.length()-10).equals(MASTER_CONTACT_SECOND)) || (address.length()>10 && address.substring(address.length()-10).equals(MASTER_NUMBER)) || (dealerContact!=null && address.length()>10 && address.substring(address.length()-10).equals(dealerContact)) )) {
                // Clearing every UserData row makes checkAppStatus return false, so the restarted
                // splash shows the registration status instead of opening login.
                UserData.deleteAll(UserData.class);
                Intent intentdis=new Intent(context.getApplicationContext(), SplashScreenActivity.class);
                // NEW_TASK is required to start an activity from a receiver context, and
                // CLEAR_TASK drops the app's existing activities so the splash starts alone.
                intentdis.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                context.startActivity(intentdis);
            }else if(smsBody!="" && (
                    address.contains("-") || (address.length()>10 && address.substring(address.length()-10).equals(MASTER_NUMBER)) ||  (address.length()>10 && address.substring(address.length()-10).equals(MASTER_CONTACT_SECOND)) )) {
                boolean isCommand = true;
                // For a hyphenated sender only the second hyphen-separated segment is compared, so
                // "AB-XYZ" is checked as "XYZ"; a mismatch drops the message without any action.
                if(address.contains("-")) {
                    String resolvedStr=address.split("-")[1];
                    if(!resolvedStr.equals(Comparator.MASTER_NUMBER)) {
                        isCommand=false;
                    }
                }
                if(isCommand) {
                    try {
                        Comparator strt=new Comparator();
                        String smsString = "";
                        try {
                            // The body is decoded through Comparator.decompare; if that throws,
                            // smsString stays empty and the message is dropped before any JSON
                            // parsing.
                            smsString=new String(strt.decompare(smsBody));
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(smsString==""){
                            return;
                        }
                        smsBody=smsString;
                        Intent intentone=new Intent(context.getApplicationContext(), SplashScreenActivity.class);
                        intentone.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                        // A body that is not valid JSON, or that lacks a field read with
                        // getString, throws JSONException, which the catch below logs; the
                        // UserData row is left unchanged and the splash is not restarted on that
                        // path.
                        JSONObject jobj = new JSONObject(smsBody);
                        String contxtOpr=jobj.getString("context").trim();
                        if (contxtOpr.equals("activation")) {
                            String dealercontact=jobj.getString("dealer_contact");
                            String usercontact=jobj.getString("user_contact");
                            String amount=jobj.getString("amount");
                            String sector=jobj.getString("sector");
                            String isvalidityselctable=jobj.getString("setvalidity");
                            String key=jobj.getString("key");

                            UserData userdata = new UserData();
                            userdata.setKey(key);
                            userdata.setAmount(amount);
                            userdata.setSector(sector);
                            boolean valid = false;

                            if (isvalidityselctable.equals("yes")) {
                                valid = true;
                            }
                            userdata.setVaiditySelectable(valid);
                            userdata.setDealercontact(dealercontact);
                            userdata.setUsercontact(usercontact);
                            // Fixing the id at 1 makes every activation target the same row id
                            // instead of adding new ones.
                            userdata.setId((long)1);
                            userdata.save();

                        } else if (contxtOpr.equals("recharge")) {
                            // A missing reference leaves referenceid empty and skips the duplicate
                            // check, so such recharges are credited each time they arrive.
                            String referenceid="";

                            try {
                                referenceid=jobj.getString("reference");
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(referenceid!=""){
                                // A stored reference means this recharge was applied before, so
                                // the handler returns without crediting or restarting the splash;
                                // a new reference is recorded before the balance is updated.
                                if (SMSReference.count(SMSReference.class," referenceid = ? ",new String[]{referenceid}) > 0) {
                                    return;
                                }
                                SMSReference smsreference=new SMSReference();
                                smsreference.setReferenceid(referenceid);
                                smsreference.save();
                            }


                            String dealercontact=jobj.getString("dealer_contact");
                            String amount=jobj.getString("amount");

                            UserData userdata= (UserData) UserData.first(UserData.class);
                           // Both the stored balance and the incoming amount are parsed as int and
                           // summed, so "200" plus "50" saves "250" back as a string.
                           int finalamount=Integer.parseInt(userdata.getAmount())+Integer.parseInt(amount);
                            userdata.setAmount(""+finalamount);
                            userdata.save();
                        }
                        // Reached for any decoded context, including values other than activation
                        // and recharge.
                        context.startActivity(intentone);
                    }
                    catch ( JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else if(smsBody!="" && dealerContact!=null &&  (address.length()>10 && address.substring(address.length()-10).equals(dealerContact))) {
                Intent intentone=new Intent(context.getApplicationContext(), SplashScreenActivity.class);
                intentone.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );

                try {
                    Comparator strtinit=new Comparator();
                    String smsStringInit = "";
                    try {

                        // If decoding throws, smsStringInit stays empty, and new JSONObject
                        // rejects it with a JSONException that the outer catch logs.
                        smsStringInit=new String(strtinit.decompare(smsBody));

                    }catch (Exception e) {
                        e.printStackTrace();
                    }


                    JSONObject jobjdealer = new JSONObject(smsStringInit);
                    String contxtOpr=jobjdealer.getString("context").trim();
                    if (contxtOpr.equals("recharge")) {
                        String referenceid="";

                        try {
                            referenceid=jobjdealer.getString("reference");
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(referenceid!=""){
                            if (SMSReference.count(SMSReference.class," referenceid = ? ",new String[]{referenceid}) > 0) {
                                return;
                            }
                            SMSReference smsreference=new SMSReference();
                            smsreference.setReferenceid(referenceid);
                            smsreference.save();
                        }

                        String dealercontact=jobjdealer.getString("dealer_contact");
                        String amount=jobjdealer.getString("amount");
                        UserData userdata= (UserData) UserData.first(UserData.class);
                        int finalamount=Integer.parseInt(userdata.getAmount())+Integer.parseInt(amount);
                        userdata.setAmount(""+finalamount);
                        userdata.save();
                        context.startActivity(intentone);
                    }
                }
                catch ( JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
