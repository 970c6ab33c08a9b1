/*
 * Shows the splash layout, asks for the SMS read and receive permissions on Android 6.0 and later,
 * then waits five seconds and picks a route. If a UserData row exists it finishes and opens
 * LoginActivity; otherwise it reveals the registration status view. The permission helpers form a
 * chain: READ_SMS is asked before RECEIVE_SMS, and the result callback re-enters checkPermission
 * to reach the second one. A static reference to the latest instance is refreshed in onCreate,
 * onStart and onResume so other code can reach it through instance().
 */
package com.bratavia.wateratmrechargenfc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavia.wateratmrechargenfc.db.EmbarkData;
import com.bratavia.wateratmrechargenfc.db.UserData;

import java.util.List;

public class SplashScreenActivity extends Activity {

    /**
     * Holds the most recently created, started or resumed instance and is not cleared when the
     * activity goes away, so instance() returns null before the first onCreate and can return a
     * finished activity later.
     */
    private static SplashScreenActivity inst;
    private TextView register_status;
    public static final String ACCESS_KEY_CODE="KEY_CODE";
    public static final String ACCESS_ACTIVATION_CODE="ACTIVATION_CODE";
    public static final String ACCESS_KEY_SECTOR="KEY_SECTOR";
    public static final String SUB_MASTER_NUMBER ="SUB_MASTER_NUMBER";
    public static final String SUB_NUMBER ="SUB_NUMBER";
    public static final String RECHARGE_AMOUNT="RECHARGE_AMOUNT";
    /**
     * Separate request codes let onRequestPermissionsResult tell the READ_SMS answer apart from
     * the RECEIVE_SMS answer.
     */
    private static final int PERMISSION_REQUEST_CODE = 122;
    private static final int PERMISSION_REQUEST_CODE_RECEIVE = 123;

    public static SplashScreenActivity instance() {
        return inst;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        inst = this;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        inst = this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean val = true;
        // A first back press sends the whole task to the background instead of finishing the
        // splash, so the pending timer thread still completes; held-down repeats and other keys
        // get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            moveTaskToBack(true);
        } else {
            val = super.onKeyDown(keyCode, event);
        }

        return val;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inst = this;
        setContentView(R.layout.splash_screen);

        // Runtime permission requests exist only from API 23; older versions grant the SMS
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        }

        register_status=findViewById(R.id.register_status);

        // Every stored EmbarkData row is read here only to log its name and user number.
        List<EmbarkData> em=EmbarkData.listAll(EmbarkData.class);

        for(int i=0;i<em.size();i++){
            Log.v("EmbarkData : " ,em.get(i).getName() + " -- "+em.get(i).getUsernumber());
        }

        // The five-second sleep runs off the main thread so the splash stays responsive, and the
        // decision is posted back with runOnUiThread because views and activity starts must be
        // touched on the UI thread.
        new Thread(new Runnable() {

            public void run() {

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SplashScreenActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if(checkAppStatus()){
                            Intent startIntent = new Intent(SplashScreenActivity.this,LoginActivity.class);
                            // Finishing removes the splash from the back stack, so pressing back
                            // in LoginActivity does not return here.
                            finish();
                            startActivity(startIntent);

                        }else {
                            // With no UserData row, for example after a DISABLE message cleared
                            // the table, the splash stays open and only the status view appears.
                            register_status.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        }).start();

    }

    private void checkPermission() {
        // READ_SMS is handled first; RECEIVE_SMS is requested from here only when READ_SMS is
        // already granted, and otherwise is reached through the result callback or the rationale
        // path.
        int result = ContextCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.READ_SMS);
        int resultCam = ContextCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.RECEIVE_SMS);
        if (result == PackageManager.PERMISSION_DENIED) {
            requestPermissionRead();
        }else if (resultCam == PackageManager.PERMISSION_DENIED) {
            requestPermissionReceive();
        }
    }

    private void requestPermissionReceive() {
        // After an earlier refusal Android reports that a rationale should be shown; the toast
        // then replaces the dialog, and no request for this permission is made on that path.
        if (ActivityCompat.shouldShowRequestPermissionRationale(SplashScreenActivity.this, Manifest.permission.RECEIVE_SMS)) {
            Toast.makeText(SplashScreenActivity.this, "Read SMS permission allows us to read sms. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(SplashScreenActivity.this, new String[]{Manifest.permission.RECEIVE_SMS}, PERMISSION_REQUEST_CODE_RECEIVE);
        }
    }

    private void requestPermissionRead() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(SplashScreenActivity.this, Manifest.permission.READ_SMS)) {
            Toast.makeText(SplashScreenActivity.this, "Read SMS permission allows us to read sms. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
            // Read was denied: the receive permission is still asked for on its own.
            if (ContextCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_DENIED) {
                requestPermissionReceive();
            }
        } else {
            ActivityCompat.requestPermissions(SplashScreenActivity.this, new String[]{Manifest.permission.READ_SMS}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted.");
                } else {
                    Log.e("value", "Permission Denied. Application won't work properly");
                }
                // Re-checking after the READ_SMS answer moves the chain on to RECEIVE_SMS when
                // that permission is still missing.
                checkPermission();
                break;
            case PERMISSION_REQUEST_CODE_RECEIVE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted.");
                } else {
                    Log.e("value", "Permission Denied. Application won't work properly");
                }
                break;
        }
    }


    /**
     * Returns true when the UserData table holds at least one row, which the SMS receiver creates
     * on an activation message and removes on DISABLE.
     */
    public Boolean checkAppStatus() {

        UserData userdata=new UserData();
        if(userdata!=null && UserData.count(UserData.class)>0) {
            return  true;

        }else {
            return  false;
        }
    }
}
