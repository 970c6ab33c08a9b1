/*
 * Drives the running recharge screen with ShadowMifareClassic cards, each handed to it as an
 * ACTION_TECH_DISCOVERED intent through the controller's newIntent. @Before saves a registration
 * with an allowance of 500 and the hex text of MAKER_KEY as its key, so that cards made by
 * issuedCard authenticate. The tests cover NFC being present, the checks on the amount, first-time
 * customer details going to the card and to CardMap, and a full recharge. That recharge writes the
 * value and validity blocks, saves an EmbarkData record, lowers the allowance and sends an SMS
 * receipt. Other tests read a paise balance and apply the validity rules.
 */
package com.bratavia.wateratmrechargenfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratavia.wateratmrechargenfc.db.CardMap;
import com.bratavia.wateratmrechargenfc.db.EmbarkData;
import com.bratavia.wateratmrechargenfc.db.UserData;
import com.bratavia.wateratmrechargenfc.stubs.ShadowMifareClassic;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The recharge screen with stand-in MIFARE Classic cards. */
@RunWith(RobolectricTestRunner.class)
public class RechargeCardTest {

    /**
     * The screen shows this uid, and the database keys it, as the uppercase hex text "0A0B0C0D".
     */
    static final byte[] UID = {0x0A, 0x0B, 0x0C, 0x0D};
    static final byte[] MAKER_KEY = {(byte) 0xA0, (byte) 0xA1, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4, (byte) 0xA5};

    /**
     * Held as a controller, not an activity, so that newIntent can deliver cards to the screen
     * that is already running.
     */
    private ActivityController<NfcRechargeActivity> screen;

    @Before
    public void registered() {
        UserData userdata = AppStart.register("500");
        // A card whose sector 4 keys differ from this one fails authentication, as the second half
        // of the recharge test shows.
        userdata.setKey("A0A1A2A3A4A5");
        userdata.save();
    }

    /** Hands the card to the running recharge screen, as the system's foreground dispatch does. */
    void present(byte[] uid) {
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
        // The tag carries only the uid, and the tests rely on the card made for that uid by
        // blankCard or issuedCard to supply its contents. That card therefore has to exist before
        // present is called.
        intent.putExtra(NfcAdapter.EXTRA_TAG, ShadowMifareClassic.tag(uid));
        screen.newIntent(intent);
        // Runs the work posted to the main looper, so dialogs, toasts and card writes are done
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    /** A card as the maker issues it: the maker's key on the registered sector (4). */
    static ShadowMifareClassic.Card issuedCard(byte[] uid, String name, String mobile) {
        ShadowMifareClassic.Card card = ShadowMifareClassic.blankCard(uid);
        // Sector 4 spans blocks 16 to 19 of a MIFARE Classic 1K card, which holds value block 16
        // and validity block 18.
        card.setKeys(4, MAKER_KEY, MAKER_KEY);
        // The name goes to the start of block 36 and the mobile number to block 37 (sector 9); the
        // rest of each block stays zero.
        System.arraycopy(name.getBytes(), 0, card.blocks[36], 0, name.length());
        System.arraycopy(mobile.getBytes(), 0, card.blocks[37], 0, mobile.length());
        return card;
    }

    void setAmount(String amount) {
        // Tapping the amount field opens the dialog that takes the recharge amount.
        screen.get().findViewById(R.id.editselectedRecharge).performClick();
        AppStart.answer(DialogInterface.BUTTON_POSITIVE, amount);
    }

    @Test
    public void withNfcShowsBalance() throws Exception {
        screen = AppStart.openRechargeScreen();
        // The balance shown is the registration's allowance of 500.
        assertEquals("500", text(R.id.response2));
    }

    @Test
    public void withoutNfcCloses() throws Exception {
        // Logs in directly rather than through openRechargeScreen, which is what turns the NFC
        // system feature on.
        Intent next = shadowOf(AppStart.login("embark", "password")).getNextStartedActivity();
        // finish() in onCreate: the system then starts and resumes it no further
        NfcRechargeActivity noNfc = Robolectric.buildActivity(NfcRechargeActivity.class, next).create().get();
        assertEquals("NFC Hardware Not found.", ShadowToast.getTextOfLatestToast());
        assertTrue(noNfc.isFinishing());
    }

    @Test
    public void amountIsCheckedAgainstMinimumAndBalance() throws Exception {
        screen = AppStart.openRechargeScreen();
        // 5 is below the minimum, and 600 exceeds the allowance of 500, which also resets the
        // selected value to 0; 100 is accepted.
        setAmount("5");
        assertEquals("Invalid recharge! Recharge value should be above 10.", ShadowToast.getTextOfLatestToast());
        setAmount("600");
        assertEquals("Insufficient Recharge Balance.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(R.id.selectedRechargeVal));
        setAmount("100");
        assertEquals("100", text(R.id.selectedRechargeVal));
    }

    @Test
    public void blankCardTakesCustomerDetails() throws Exception {
        screen = AppStart.openRechargeScreen();
        ShadowMifareClassic.Card card = ShadowMifareClassic.blankCard(UID);
        // A blank card opens the customer details dialog. An empty name is refused, and block 37
        // stays zero.
        present(UID);
        AppStart.answer(DialogInterface.BUTTON_POSITIVE, "", "9111111111");
        assertEquals("Recharge Failed! Please complete user details.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, card.blocks[37][0]);

        present(UID);
        // The six fields are filled in dialog order, from name down to village. The name lands in
        // block 36 and the village in block 42, and a CardMap row is saved under the uid text.
        AppStart.answer(DialogInterface.BUTTON_POSITIVE, "Asha", "9111111111", "India", "Karnātaka", "Mysuru", "Hunsur");
        assertEquals("Asha", new String(card.blocks[36], 0, 4));
        assertEquals("Hunsur", new String(card.blocks[42], 0, 6));
        CardMap holder = CardMap.find(CardMap.class, "cardid = ?", "0A0B0C0D").get(0);
        assertEquals("9111111111", holder.getNumber());
        assertEquals("Mysuru", holder.getDistrict());

        // The third tap reads the details back from the card, not from the dialog.
        present(UID);
        assertEquals("Asha", text(R.id.userName));
        assertEquals("Karnātaka", text(R.id.userState)); // not ASCII: its bytes kept whole
        assertEquals("0A0B0C0D", text(R.id.userUID));
    }

    @Test
    public void cardRechargeLoadsRecordsAndSendsReceipt() throws Exception {
        screen = AppStart.openRechargeScreen();
        // Gives the receipt SMS a destination.
        screen.get().storeSMSNumber("9988776655");
        ShadowMifareClassic.Card card = issuedCard(UID, "Asha", "9111111111");
        setAmount("100");
        ((Spinner) screen.get().findViewById(R.id.selectedValidity)).setSelection(1); // 30 days
        present(UID);

        // Worked: allowance 500, recharge 100. Value block 16 holds 100 and the screen shows "100
        // Rs".
        assertEquals(100, card.value(16));
        assertEquals("100 Rs", text(R.id.response));
        Calendar valid = Calendar.getInstance();
        valid.add(Calendar.DATE, 30);
        String validity = new SimpleDateFormat("ddMMyyyy").format(valid.getTime());
        // The hex text of block 18 starts with the eight digits of today plus 30 days, followed by
        // "100", which makes eleven characters.
        assertEquals(validity + "100", NfcRechargeActivity.byte2HexString(card.blocks[18]).substring(0, 11));
        EmbarkData record = EmbarkData.first(EmbarkData.class);
        assertEquals("0A0B0C0D", record.getUid());
        assertEquals(100, record.getRechargeval());
        assertEquals(100, record.getBalance());
        // 400 is 500 - 100. The same remainder is kept in UserData and shown on the screen.
        assertEquals(400, record.getTotal());
        assertEquals(validity, record.getValidity());
        assertEquals("400", UserData.first(UserData.class).getAmount());
        assertEquals("400", text(R.id.response2));
        ShadowSmsManager.TextMultipartParams sms =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("9988776655", sms.getDestinationAddress());
        // The parts are joined before the check because the receipt is sent as a multipart
        // message.
        assertTrue(String.join("", sms.getParts()).contains("NAME:Asha;NUMBER:9111111111;CARD ID: 0A0B0C0D;RECHARGE : 100 Rs"));

        byte[] other = {1, 2, 3, 4};
        // This card's sector 4 keys differ from the registered key, so authentication fails. No
        // record is added and the allowance stays at 400.
        ShadowMifareClassic.blankCard(other).setKeys(4, new byte[6], new byte[6]);
        setAmount("50");
        present(other);
        assertEquals(screen.get().getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, EmbarkData.count(EmbarkData.class));
        assertEquals("400", UserData.first(UserData.class).getAmount());
    }

    @Test
    public void paiseCardReadsItsPaiseBlock() throws Exception {
        screen = AppStart.openRechargeScreen();
        ShadowMifareClassic.Card card = issuedCard(UID, "Asha", "9111111111");
        // From these blocks the test expects 25000 paise, shown with its rupee amount 250 (25000 /
        // 100). It also expects the first eight digits of block 18 shown as a dd-MM-yyyy date.
        card.blocks[18] = NfcRechargeActivity.hexStringToByteArray("01012030110000000000000000000000");
        card.blocks[17] = NfcRechargeActivity.hexStringToByteArray("A8610000579EFFFFA861000011EE11EE");
        present(UID);
        assertEquals("25000 Paise 250 Rs", text(R.id.response));
        assertEquals("Validity: 01-01-2030", text(R.id.validityText));
    }

    @Test
    public void validityMustBeChosenWhereSelectable() throws Exception {
        screen = AppStart.openRechargeScreen();
        ShadowMifareClassic.Card card = issuedCard(UID, "Asha", "9111111111");
        setAmount("100");
        // When validity is selectable but none is chosen, a toast asks for it, and neither the
        // card nor the database changes.
        present(UID);
        assertTrue(ShadowToast.showedToast("Please Select Validity!"));
        assertEquals(0, card.value(16));
        assertEquals(0, EmbarkData.count(EmbarkData.class));
    }

    @Test
    public void validityNotSelectableGivesThirtyDays() throws Exception {
        UserData userdata = UserData.first(UserData.class);
        // Turning off the validity choice means a recharge applies 30 days on its own.
        userdata.setVaiditySelectable(false);
        userdata.save();
        screen = AppStart.openRechargeScreen();
        ShadowMifareClassic.Card card = issuedCard(UID, "Asha", "9111111111");
        // The validity already on the card is overwritten with today plus 30 days.
        card.blocks[18] = NfcRechargeActivity.hexStringToByteArray("01012020100000000000000000000000");
        setAmount("100");
        present(UID);
        Calendar valid = Calendar.getInstance();
        valid.add(Calendar.DATE, 30);
        String validity = new SimpleDateFormat("ddMMyyyy").format(valid.getTime());
        assertEquals(validity + "100", NfcRechargeActivity.byte2HexString(card.blocks[18]).substring(0, 11));
        assertEquals(100, card.value(16));
    }
}
