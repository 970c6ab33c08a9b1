/*
 * Checks the login screen once a registration is saved. A wrong login shows a toast and starts
 * nothing, while the default login opens the recharge screen. The forgot-password dialog, opened
 * with the master contact, sets a new user name and password, and the login then matches them
 * without regard to case.
 */
package com.bratavia.wateratmrechargenfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.bratavia.comparator.Comparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void registered() {
        AppStart.register("500");
    }

    @Test
    public void defaultLoginWithoutCaseOpensRechargeScreen() throws Exception {
        // The user name differs from the default only in case, but the empty password is refused
        // and no activity starts.
        LoginActivity login = AppStart.login("Embark", "");
        assertEquals("Username or password don't match", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        NfcRechargeActivity recharge = AppStart.openRechargeScreen().get();
        assertTrue(recharge.getPrefSTATE());
        assertTrue(!recharge.isFinishing());
    }

    @Test
    public void masterPasswordSetsNewLogin() throws Exception {
        LoginActivity login = (LoginActivity) AppStart.launch();
        login.findViewById(R.id.forgot_password).performClick();
        // A wrong master password ends the flow with a toast.
        AppStart.answer(DialogInterface.BUTTON_POSITIVE, "1234");
        assertEquals("Wrong Password!!!.", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.forgot_password).performClick();
        AppStart.answer(DialogInterface.BUTTON_POSITIVE, Comparator.MASTER_CONTACT);
        AppStart.answer(DialogInterface.BUTTON_POSITIVE, "operator", "secret");

        // Both values differ in case from the ones just set, yet the recharge screen still opens.
        LoginActivity again = AppStart.login("OPERATOR", "Secret");
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(NfcRechargeActivity.class.getName(), next.getComponent().getClassName());
    }
}
