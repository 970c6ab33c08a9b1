/*
 * Builds raw GSM SMS-DELIVER PDUs by hand and sends them as SMS_RECEIVED broadcasts, then checks
 * what happens to the saved UserData registration. DISABLE from an unknown number leaves it in
 * place. From the registered dealer number or the master contact, DISABLE deletes it and starts
 * the splash screen. The two encoded messages, named for activation and credit, change nothing.
 */
package com.bratavia.wateratmrechargenfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bratavia.wateratmrechargenfc.db.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SMS messages reach SmsBroadcastReceiver as the system delivers them: an SMS_RECEIVED broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SmsCommandsTest {

    @Before
    public void registered() {
        AppStart.register("500");
    }

    /** Broadcasts a GSM SMS-DELIVER PDU from an international number, its text in the 7-bit alphabet. */
    static void receive(String from, String text) {
        // The address holds the digits without "+"; an odd count is padded with F. Example:
        // "+911234567890" has 12 digits, which is even, so no F is added.
        String digits = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
        // 14 fixed bytes plus the address bytes plus the packed text. For the example and
        // "DISABLE": 14 + 6 + (7 × 7 + 7) / 8 = 14 + 6 + 7 = 27.
        byte[] pdu = new byte[14 + digits.length() / 2 + (text.length() * 7 + 7) / 8];
        int p = 0;
        pdu[p++] = 0x00; // no SMSC
        pdu[p++] = 0x04; // SMS-DELIVER
        // The address length counts digits, not bytes: 12 in the example.
        pdu[p++] = (byte) (from.length() - 1);
        pdu[p++] = (byte) 0x91; // international number
        for (int i = 0; i < digits.length(); i += 2) {
            // Semi-octets are swapped, so the digits "91" become the byte 0x19.
            pdu[p++] = (byte) Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16);
        }
        pdu[p++] = 0x00; // protocol
        pdu[p++] = 0x00; // 7-bit default alphabet
        // A fixed seven-byte service centre timestamp, which is not checked.
        byte[] time = {0x62, 0x21, (byte) 0x81, 0x21, 0x00, 0x00, 0x00};
        System.arraycopy(time, 0, pdu, p, 7);
        p += 7;
        // The length counts septets, that is characters, not bytes.
        pdu[p++] = (byte) text.length();
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // Character i starts at bit 7i. Its low bits go into byte 7i / 8, shifted left by 7i %
            // 8.
            pdu[p + bit / 8] |= (byte) (text.charAt(i) << (bit % 8));
            // With an offset of 0 or 1 all seven bits fit in the current byte; a larger offset
            // spills the high bits into the next byte. Example: i = 1 starts at bit 7, and its
            // bits after the first go into byte 1.
            if (bit % 8 > 1 && p + bit / 8 + 1 < pdu.length) {
                pdu[p + bit / 8 + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
            }
        }
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // Under "pdus" the platform delivers the received PDUs as an array of byte arrays.
        sms.putExtra("pdus", new Object[] {pdu});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        // The receiver starts activities from the application context, so the next start is read
        // there.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void disableFromMasterOrDealerWipesRegistration() throws Exception {
        // An unknown sender leaves the registration in place and starts nothing.
        receive("+911234567890", "DISABLE");
        assertEquals(1, UserData.count(UserData.class));
        assertNull(nextStarted());

        receive("+919876543210", "DISABLE"); // the registered dealer
        assertEquals(0, UserData.count(UserData.class));
        assertEquals(SplashScreenActivity.class.getName(), nextStarted().getComponent().getClassName());

        AppStart.register("500");
        // After registering again, the master contact's DISABLE wipes the registration too. A
        // relaunch then stays on the splash and shows its register status.
        receive("+91" + com.bratavia.comparator.Comparator.MASTER_CONTACT, "DISABLE");
        assertEquals(0, UserData.count(UserData.class));
        assertEquals(SplashScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        Activity shown = AppStart.launch();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.register_status).getVisibility());
    }

    @Test
    public void activationAndCreditMessagesAreRefused() {
        UserData.deleteAll(UserData.class);
        // With no registration saved, this message from the master contact still leaves none.
        receive("+91" + com.bratavia.comparator.Comparator.MASTER_CONTACT,
                "eyJjb250ZXh0IjoiYWN0aXZhdGlvbiJ9");
        assertEquals(0, UserData.count(UserData.class));

        AppStart.register("500");
        // This message from the registered dealer leaves the allowance at 500 and starts nothing.
        receive("+919876543210", "eyJjb250ZXh0IjoicmVjaGFyZ2UifQ");
        assertEquals("500", UserData.first(UserData.class).getAmount());
        assertNull(nextStarted());
    }
}
