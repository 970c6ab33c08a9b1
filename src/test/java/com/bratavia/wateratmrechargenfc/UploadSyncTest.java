/*
 * Checks that saved recharge records reach the server's upload endpoint. Records saved before the
 * server starts are uploaded when the recharge screen opens, and a later record goes up when the
 * sync action is clicked. With the server stopped, a click leaves the new record's status at 0 and
 * the screen still open. serve() must run before each upload it is meant to receive, since it sets
 * the "recharge.server" property.
 */
package com.bratavia.wateratmrechargenfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratavia.wateratmrechargenfc.db.EmbarkData;
import com.bratavia.wateratmrechargenfc.stubs.RechargeServer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadSyncTest {

    private RechargeServer server;

    @After
    public void stopServer() {
        // Points the property at a port with no server of this test, so later tests cannot reach
        // the stopped one.
        System.setProperty("recharge.server", "http://127.0.0.1:9/");
        server.stop();
    }

    static int status(EmbarkData data) {
        return EmbarkData.findById(EmbarkData.class, data.getId()).getStatus();
    }

    /**
     * Polls up to 100 times at 100 ms, about ten seconds, then checks once more so a condition met
     * during the last sleep still counts.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    void serve() throws Exception {
        // Port 0 lets the system pick a free port, read back through port() for the property.
        server = new RechargeServer(0);
        System.setProperty("recharge.server", "http://127.0.0.1:" + server.port() + "/");
    }

    @Test
    public void unsentRecordsAreUploadedOnStartAndSync() throws Exception {
        AppStart.register("500");
        EmbarkData first = AppStart.saveHolderAndRecord(100, System.currentTimeMillis());
        EmbarkData second = AppStart.saveHolderAndRecord(50, System.currentTimeMillis());
        serve();

        NfcRechargeActivity recharge = AppStart.openRechargeScreen().get();
        assertTrue(waitFor(() -> status(first) == 1 && status(second) == 1));
        JSONObject kept = new JSONObject(server.records.get("" + first.getId()));
        assertEquals("Asha", kept.getString("name"));
        assertEquals("Hunsur", kept.getString("village"));
        assertEquals(100, kept.getInt("rechargeval"));

        server.stop();
        serve();
        EmbarkData third = AppStart.saveHolderAndRecord(20, System.currentTimeMillis());
        recharge.findViewById(R.id.action_sync).performClick();
        assertTrue(waitFor(() -> status(third) == 1));
        // The new server starts with an empty map, so a size of 1 shows that the two records
        // already at status 1 were not sent again.
        assertEquals(1, server.records.size());

        server.stop();
        EmbarkData fourth = AppStart.saveHolderAndRecord(30, System.currentTimeMillis());
        recharge.findViewById(R.id.action_sync).performClick();
        // There is no status change to wait for here, so a fixed second gives the failed upload
        // time to end before the status is read.
        Thread.sleep(1000);
        assertEquals(0, status(fourth));
        assertTrue(!recharge.isFinishing());
    }
}
