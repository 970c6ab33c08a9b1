/*
 * Drives the recharge screen's commands that need no card, each of them behind a first dialog that
 * asks for the master contact. Before each test, a registration with an allowance of 500 is saved
 * and the app is logged in from its launcher start. The tests cover storing and clearing the SMS
 * receipt number, changing the login, and leaving, which ends the logged-in state.
 */
package com.bratavia.wateratmrechargenfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.bratavia.comparator.Comparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The recharge screen's commands that need no card: SMS number, change login, leave. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

    private NfcRechargeActivity recharge;

    @Before
    public void openRechargeScreen() throws Exception {
        AppStart.register("500");
        recharge = AppStart.openRechargeScreen().get();
    }

    @Test
    public void settingsStoresAndDeletesSmsNumber() {
        // The first dialog takes the master contact and the second takes the number. A nine-digit
        // number is refused with a toast and nothing is stored; a ten-digit number is kept.
        recharge.findViewById(R.id.action_settings).performClick();
        AppStart.answer(DialogInterface.BUTTON_POSITIVE, Comparator.MASTER_CONTACT);
        AppStart.answer(DialogInterface.BUTTON_POSITIVE, "998877665");
        assertEquals("Failed! Please enter valid number !!!.", ShadowToast.getTextOfLatestToast());
        assertEquals("", recharge.getPrefSMSNumber());

        recharge.findViewById(R.id.action_settings).performClick();
        AppStart.answer(DialogInterface.BUTTON_POSITIVE, Comparator.MASTER_CONTACT);
        AppStart.answer(DialogInterface.BUTTON_POSITIVE, "9988776655");
        assertEquals("9988776655", recharge.getPrefSMSNumber());

        recharge.findViewById(R.id.action_settings).performClick();
        // The master contact reversed opens a dialog that has no field to fill, and confirming it
        // leaves the stored number empty.
        AppStart.answer(DialogInterface.BUTTON_POSITIVE,
                new StringBuilder(Comparator.MASTER_CONTACT).reverse().toString());
        AppStart.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", recharge.getPrefSMSNumber());
    }

    @Test
    public void passwordCommandChangesLogin() {
        recharge.findViewById(R.id.action_password).performClick();
        AppStart.answer(DialogInterface.BUTTON_POSITIVE, Comparator.MASTER_CONTACT);
        // The second dialog's two fields take the user name and then the password, in that order.
        // A LoginActivity built afterwards reads them back, so they last beyond the recharge
        // screen.
        AppStart.answer(DialogInterface.BUTTON_POSITIVE, "operator", "secret");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("operator", login.getPrefUSERNAME());
        assertEquals("secret", login.getPrefPASSWORD());
    }

    @Test
    public void backAndHomeClearLoginSoNextStartGoesToSplash() throws Exception {
        // Back finishes the screen and clears the logged-in state.
        recharge.onBackPressed();
        assertTrue(recharge.isFinishing());
        assertFalse(recharge.getPrefSTATE());

        recharge = AppStart.openRechargeScreen().get();
        // The toolbar's home item clears that state as well.
        recharge.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(recharge.getPrefSTATE());

        // With the state cleared, a new recharge screen starts the splash and finishes at once.
        NfcRechargeActivity again = Robolectric.buildActivity(NfcRechargeActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
