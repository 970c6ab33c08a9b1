// STAND-IN for the phone's radio: answers the SMS subscription that a device with a SIM card has,
// so that SmsManager's own divideMessage runs; Robolectric's ShadowSmsManager records what is sent.
package com.bratavia.wateratmrechargenfc.stubs;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class ShadowSmsRadio extends ShadowSmsManager {

    @Implementation
    protected int getSubscriptionId() {
        return 1;
    }
}
