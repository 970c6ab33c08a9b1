/*
 * Opens the reports screen from the recharge screen's reports command. The screen lists EmbarkData
 * records, with the CardMap holder's name, in a table whose row 0 is the header. The table is then
 * narrowed with a date filter, and the rows are exported as a CSV file and an XLS file into an
 * EMBARKWATERATM folder on external storage. AppStart.saveHolderAndRecord makes the records; its
 * first call also saves the holder. The second test shows that the filter keeps a whole day and
 * that a failed export shows only its error toast.
 */
package com.bratavia.wateratmrechargenfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Row 0 is the header, so data rows start at index 1.
     */
    static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    /** From the app's start, opens the reports from the recharge screen. */
    static Reports openReports() throws Exception {
        // Logs in through the app's start with the defaults.
        NfcRechargeActivity recharge = AppStart.openRechargeScreen().get();
        recharge.findViewById(R.id.action_reports).performClick();
        // The intent that the click started is used to build Reports, so its extras carry over.
        Intent next = shadowOf(recharge).getNextStartedActivity();
        return Robolectric.buildActivity(Reports.class, next).setup().get();
    }

    /** Picks today as the to-date, which filters from the from-date (today) on. */
    static void pickTodayAsToDate(Reports reports) {
        Calendar today = Calendar.getInstance();
        reports.findViewById(R.id.etxt_todate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The positive button delivers the picked date to the dialog's listener, and idling lets
        // the table rebuild.
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsListFilterAndExport() throws Exception {
        AppStart.register("500");
        long now = System.currentTimeMillis();
        // One record ten days back (10 × 24 × 3600 × 1000 = 864,000,000 ms) and one from now.
        AppStart.saveHolderAndRecord(50, now - 10L * 24 * 3600 * 1000);
        AppStart.saveHolderAndRecord(20, now);

        Reports reports = openReports();
        TableLayout table = reports.findViewById(R.id.tableLayout1);
        // The header plus two rows. Column 2 holds the name, column 5 the recharge and column 6
        // the dashed validity.
        assertEquals(3, table.getChildCount());
        assertEquals("NAME", cell(table, 0, 2));
        assertEquals("20", cell(table, 1, 5)); // newest first
        assertEquals("Asha", cell(table, 1, 2));
        assertEquals("17-01-2027", cell(table, 2, 6));

        pickTodayAsToDate(reports);
        // Filtering to today leaves the header and the newer row.
        assertEquals(2, table.getChildCount());
        assertEquals("20", cell(table, 1, 5));

        // The test waits 500 ms and then drains the main looper before it checks the folder.
        reports.findViewById(R.id.btnexport).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        File[] files = new File(Environment.getExternalStorageDirectory(), "EMBARKWATERATM").listFiles();
        // Exactly one CSV file and one XLS file, each named with the Export_ prefix. The CSV's
        // columns are separated by " ,".
        assertEquals(2, files.length);
        for (File file : files) {
            assertTrue(file.getName().startsWith("Export_"));
            if (file.getName().endsWith(".csv")) {
                String csv = new String(Files.readAllBytes(file.toPath()));
                assertTrue(csv, csv.startsWith("UID ,NUMBER ,NAME ,"));
                assertTrue(csv, csv.contains("0A0B0C0D ,9111111111 ,Asha ,"));
            } else {
                assertTrue(file.getName().endsWith(".xls"));
                assertTrue(file.length() > 0);
            }
        }
    }

    @Test
    public void filterKeepsWholeDayAndFailedExportIsNotCalledSaved() throws Exception {
        AppStart.register("500");
        Calendar day = Calendar.getInstance();
        // The records fall at 00:00:30 and at 23:59 today, and both pass a filter that runs from
        // today to today.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 30);
        AppStart.saveHolderAndRecord(20, day.getTimeInMillis());
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        AppStart.saveHolderAndRecord(30, day.getTimeInMillis());

        Reports reports = openReports();
        pickTodayAsToDate(reports);
        assertEquals(3, ((TableLayout) reports.findViewById(R.id.tableLayout1)).getChildCount());

        // a file where the export folder should be: the files can't be made
        Environment.getExternalStorageDirectory().mkdirs();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "EMBARKWATERATM").createNewFile());
        reports.findViewById(R.id.btnexport).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the error toast shows; the success message never appears.
        assertEquals("Error exporting data to csv", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast(
                "File Export Complete!.\nFile Saved to EMBARKWATERATM Folder on SDCARD."));
    }
}
