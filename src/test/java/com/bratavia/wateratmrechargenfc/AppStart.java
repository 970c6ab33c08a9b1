package com.bratavia.wateratmrechargenfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratavia.wateratmrechargenfc.db.CardMap;
import com.bratavia.wateratmrechargenfc.db.EmbarkData;
import com.bratavia.wateratmrechargenfc.db.UserData;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: does the host's part, as a phone's launcher would. It starts the activity that the
 * manifest names as the launcher entry, lets the splash's pause run out and prints what the screen
 * then shows. Job 1's test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Starts the launcher entry and returns the activity showing after the splash's pause. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> entry =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(entry, launcher).setup().get();
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) { // the permission requests have none
                while (shadowOf(splash).getNextStartedActivity() != null) { }
                return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
        }
        return splash;
    }

    /** Saves the registration data that an activation message leaves. */
    static UserData register(String amount) {
        UserData userdata = new UserData("9876543210", "9123456789", amount, "4", "FFFFFFFFFFFF", true);
        userdata.setId((long) 1);
        userdata.save();
        return userdata;
    }

    /** Saves a card holder's details, as the customer details dialog leaves them, and a recharge record. */
    static EmbarkData saveHolderAndRecord(int recharge, long time) {
        if (CardMap.count(CardMap.class) == 0) {
            CardMap holder = new CardMap();
            holder.setCardid("0A0B0C0D");
            holder.setName("Asha");
            holder.setNumber("9111111111");
            holder.setVillage("Hunsur");
            holder.save();
        }
        EmbarkData data = new EmbarkData();
        data.setUid("0A0B0C0D");
        data.setRechargeval(recharge);
        data.setBalance(recharge);
        data.setTotal(500 - recharge);
        data.setValidity("17012027");
        data.setDatetime(new Date(time));
        data.save();
        return data;
    }

    /** From the app's start, registered, logs in with the given user name and password. */
    static LoginActivity login(String user, String password) throws Exception {
        LoginActivity login = (LoginActivity) launch();
        ((TextView) login.findViewById(R.id.etEMAIL)).setText(user);
        ((TextView) login.findViewById(R.id.etPASSWD)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in with the defaults and opens the recharge screen that the login starts, NFC on. */
    static ActivityController<NfcRechargeActivity> openRechargeScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        Intent next = shadowOf(login("embark", "password")).getNextStartedActivity();
        return Robolectric.buildActivity(NfcRechargeActivity.class, next).setup();
    }

    /** The latest dialog: fills its text fields in order, then presses its button. */
    static void answer(int button, String... texts) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        if (view instanceof EditText) {
            ((EditText) view).setText(texts[0]);
        }
        for (int i = 0, k = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child instanceof EditText && k < texts.length) {
                ((EditText) child).setText(texts[k++]);
            }
        }
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void print(Activity shown) {
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        TextView status = shown.findViewById(R.id.register_status);
        if (status != null && status.getVisibility() == View.VISIBLE) {
            System.out.println("Shows: " + status.getText());
        }
    }

    @Test
    public void unregisteredShowsRegisterStatus() throws Exception {
        Activity shown = launch();
        print(shown);
        assertTrue(shown instanceof SplashScreenActivity);
        assertEquals(Manifest.permission.READ_SMS,
                shadowOf(shown).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.register_status).getVisibility());
    }

    @Test
    public void registeredOpensLogin() throws Exception {
        register("500");
        Activity shown = launch();
        print(shown);
        assertTrue(shown instanceof LoginActivity);
    }
}
