/*
 * Shows recharge records from the EMBARK_DATA table as a twelve-column on-screen table and exports
 * that table to CSV and XLS files. onCreate loads the newest 500 records by id and builds the
 * table through BuildTable, which joins each record to its first CardMap by card id to fill the
 * name, number and location columns. Picking a to-date calls initData, which re-queries for the
 * date range in the two fields and rebuilds the table. The export button reads back the rows
 * table_layout holds at that moment, so the files match what is on screen rather than coming from
 * a new query.
 */
package com.bratavia.wateratmrechargenfc;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavia.wateratmrechargenfc.db.CardMap;
import com.bratavia.wateratmrechargenfc.db.EmbarkData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class Reports extends Activity {
    /**
     * Holds the header row followed by one row per record; BuildTable fills it and the export
     * reads its cells back by position, so both rely on the same column order.
     */
    TableLayout table_layout;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private EditText fromDateEtxt;
    private EditText toDateEtxt;
    /**
     * Formats dd-MM-yyyy for the initial field text and both pickers, and initData parses the same
     * day-first layout, so changing this pattern means changing the parse pattern in initData too.
     */
    private SimpleDateFormat dateFormatter;
    private Button btnexport;
    /**
     * Created on each export click; the field is reassigned every time, so a later export replaces
     * the reference to the earlier dialog.
     */
    protected ProgressDialog pd;

    /**
     * Connects the date fields to their pickers, fills the table with the newest records
     * regardless of the dates shown, and sets up the export button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report);
        // The first load has no date filter: it keeps the 500 highest ids even though both date
        // fields show today.
        List<EmbarkData> data = EmbarkData.findWithQuery(EmbarkData.class, " Select * from EMBARK_DATA order by id DESC Limit 500 ", (String[]) null);
        table_layout = findViewById(R.id.tableLayout1);
        fromDateEtxt = findViewById(R.id.etxt_fromdate);
        // TYPE_NULL keeps the soft keyboard away, so these fields change only through the pickers
        // and initData can expect the dd-MM-yyyy text that dateFormatter writes.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        fromDateEtxt.requestFocus();
        toDateEtxt = findViewById(R.id.etxt_todate);
        toDateEtxt.setInputType(InputType.TYPE_NULL);
        Calendar currentDate = Calendar.getInstance();
        Date curDateObj = currentDate.getTime();
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        // Both fields start at today, so choosing only a to-date searches from the start of today;
        // a to-date before today then matches no rows.
        toDateEtxt.setText(dateFormatter.format(curDateObj));
        toDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toDatePickerDialog is assigned further down in onCreate; a click can arrive only
                // after onCreate returns, so the field is set by then.
                toDatePickerDialog.show();
            }
        });
        fromDateEtxt.setText(dateFormatter.format(curDateObj));
        fromDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDatePickerDialog.show();
            }
        });
        Calendar newCalendar = Calendar.getInstance();
        // Choosing a from-date only updates its text and does not reload; the new range takes
        // effect the next time a to-date is chosen, since only that listener calls initData.
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Calendar.set keeps the current time of day, but the formatter writes only day,
                // month and year, so the time part never reaches the field.
                newDate.set(year, monthOfYear, dayOfMonth);
                fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
                // Reload the table for the range now held in both fields.
                initData();
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // Build the table from the unfiltered first query; the date range only applies after a
        // to-date pick.
        BuildTable(data);
        btnexport = findViewById(R.id.btnexport);
        btnexport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The thread only posts the export block to the main thread with runOnUiThread, so
                // reading table_layout's views and writing both files run on the UI thread, where
                // touching views is allowed.
                Thread thread = new Thread(new Runnable() {

                    // These fields belong to this Runnable, and the Runnable is created fresh on
                    // each click. That means csvText starts empty for every export and does not
                    // build up across exports.
                    String csvText = "";
                    FileOutputStream xlsOut = null;
                    OutputStreamWriter osw = null;
                    FileOutputStream csvOut = null;
                    HSSFWorkbook hwb = null;
                    HSSFSheet sheet = null;
                    File csvFile = null;
                    File xlsFile = null;
                    File directory = null;

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Passing true for cancelable lets Back dismiss the dialog, while
                                // setCanceledOnTouchOutside(false) ignores taps outside it.
                                pd = ProgressDialog.show(Reports.this, "Please Wait...", "Exporting...!", false, true);
                                pd.setCanceledOnTouchOutside(false);
                                pd.show();
                                Calendar cal = Calendar.getInstance();
                                // The month is unpadded and the time has no separators: month 5,
                                // day 3 at 14:05:09 gives Export_5-03-<year>T140509. Names differ
                                // only per second, so two exports in the same second share names
                                // and the later streams overwrite the earlier files.
                                SimpleDateFormat sdf = new SimpleDateFormat("M-dd-yyyy'T'HHmmss");
                                String timeStamp = sdf.format(cal.getTime());
                                directory = new File(Environment.getExternalStorageDirectory().getPath() + "/EMBARKWATERATM/");
                                csvFile = new File(Environment.getExternalStorageDirectory().getPath() + "/EMBARKWATERATM/Export_" + timeStamp + ".csv");
                                xlsFile = new File(Environment.getExternalStorageDirectory().getPath() + "/EMBARKWATERATM/Export_" + timeStamp + ".xls");
                                try {
                                    int sizeOfTableCells = table_layout.getChildCount();
                                    // mkdir creates only the last folder level; if it fails, the
                                    // createNewFile calls below throw IOException and the error
                                    // toast shows.
                                    if (!directory.exists()) {
                                        directory.mkdir();
                                    }
                                    xlsFile.createNewFile();
                                    csvFile.createNewFile();
                                    xlsOut = new FileOutputStream(xlsFile);
                                    csvOut = new FileOutputStream(csvFile);
                                    osw = new OutputStreamWriter(csvOut);
                                    hwb = new HSSFWorkbook();
                                    sheet = hwb.createSheet("WATERATM");
                                    // Index i counts every child, so sheet rows line up with table
                                    // positions: the header becomes sheet row 0 and the k-th
                                    // record row k. A child that is not a TableRow is skipped,
                                    // leaving its sheet row absent, while the CSV simply has no
                                    // line for it.
                                    for (int i = 0; i < sizeOfTableCells; i++) {
                                        View cell = table_layout.getChildAt(i);
                                        if (cell instanceof TableRow) {
                                            TableRow row = (TableRow) cell;
                                            int colcount = row.getChildCount();
                                            HSSFRow rowexcell = sheet.createRow(i);
                                            for (int j = 0; j < colcount; j++) {
                                                // The cast holds for rows made by BuildTable, whose
                                                // cells are all TextViews; the text read here is
                                                // exactly what is displayed, including the shortened
                                                // date and dashed validity.
                                                String data = ((TextView) row.getChildAt(j)).getText().toString();
                                                // A value holding a comma is quoted, its quotes
                                                // doubled, so that it stays one column.
                                                csvText += data.contains(",") ? "\"" + data.replace("\"", "\"\"") + "\"" : data;
                                                // Each value gets " ," after it, including the last
                                                // one in the row, so every line ends with a trailing
                                                // separator.
                                                csvText += " ,";
                                                HSSFCell cellexcel = rowexcell.createCell(j);
                                                cellexcel.setCellValue(data);
                                            }
                                            csvText += "\n";
                                        }
                                    }
                                    // and write the output to the file
                                    hwb.write(xlsOut);
                                    // The whole CSV is built in memory as one string and written
                                    // in a single call, after the XLS bytes have gone to their
                                    // stream.
                                    osw.write(csvText);
                                    osw.flush();
                                    osw.close();
                                    // Close the writer and the Excel output stream
                                    xlsOut.flush();
                                    xlsOut.close();
                                    // Reached only when both files were written and closed without
                                    // an IOException.
                                    Toast.makeText(getApplicationContext(), "File Export Complete!.\nFile Saved to EMBARKWATERATM Folder on SDCARD.", Toast.LENGTH_LONG).show();
                                } catch (IOException ioe) {
                                    // On failure only the error toast shows: the completion toast
                                    // sits at the end of the try.
                                    Toast.makeText(getApplicationContext(), "Error exporting data to csv", Toast.LENGTH_LONG).show();
                                    ioe.printStackTrace();
                                    if (pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                } finally {
                                    // Runs on success as well; closing osw again after the
                                    // explicit close has no effect, and csvOut is closed here for
                                    // the case where the writer was never created.
                                    if (osw != null) {
                                        try {
                                            osw.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (xlsOut != null) {
                                        try {
                                            xlsOut.close();
                                        } catch (IOException ioe) {
                                            ioe.printStackTrace();
                                        }
                                    }
                                    if (csvOut != null) {
                                        try {
                                            csvOut.close();
                                        } catch (IOException ioe) {
                                            ioe.printStackTrace();
                                        }
                                    }
                                }
                                // Dismiss on both paths; after a failure the catch has already
                                // dismissed it, which is why isShowing is checked.
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }
                        });

                    }
                });
                thread.start();
            }
        });
    }

    /**
     * Re-queries EMBARK_DATA for the range in the two date fields and rebuilds the table. Both
     * fields must hold dd-MM-yyyy text; if either fails to parse, its Date stays null and the
     * following log call throws. The window runs from the start of the from-day to the last
     * millisecond of the to-day.
     */
    public void initData() {
        Date frmdate = null;
        Date toDate = null;

        // SimpleDateFormat parses in the device's default time zone, so the millisecond bounds are
        // midnight and end of day in that zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");
        try {
            frmdate = formatter.parse(fromDateEtxt.getText().toString() + " 00:00:00.000");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.i("Fromdate: ", frmdate.toString());
        try {
            toDate = formatter.parse(toDateEtxt.getText().toString() + " 23:59:59.999");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.i("Todate: ", toDate.toString());
        // The bounds are epoch milliseconds from Date.getTime(), so the datetime column is
        // compared as a millisecond number. For example, 01-01-2020 00:00:00.000 to 02-01-2020
        // 23:59:59.999 spans 172,799,999 ms of day-first dates. Only the newest 500 matches by id are
        // kept, as on the first load.
        List<EmbarkData> data = EmbarkData.findWithQuery(EmbarkData.class, " Select * from EMBARK_DATA where datetime between  " + frmdate.getTime() + " and " + toDate.getTime() + " order by id DESC Limit 500 ", (String[]) null);
        // BuildTable clears the old rows first, so this replaces the table; a range with no
        // matches leaves only the header row.
        BuildTable(data);
    }

    /**
     * Replaces every row in table_layout: one header row of twelve labels, then one row per record
     * in list order. Each data row adds its cells in the header's order, because the export copies
     * cells by position into CSV and XLS columns. An empty list leaves just the header, and each
     * record costs one CardMap query.
     */
    private void BuildTable(List<EmbarkData> list) {
        // Clearing first makes repeated calls from initData replace the table instead of appending
        // to it.
        table_layout.removeAllViews();
        TableRow row = new TableRow(this);
        row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        TextView tvh = new TextView(this);
        tvh.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tvh.setBackgroundResource(R.drawable.cell_shape);
        tvh.setGravity(Gravity.CENTER);
        tvh.setTextSize(18);
        tvh.setTextColor(Color.BLACK);
        tvh.setPadding(5, 5, 5, 5);
        tvh.setText("UID");
        row.addView(tvh);

        TextView tvh6 = new TextView(this);
        tvh6.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tvh6.setBackgroundResource(R.drawable.cell_shape);
        tvh6.setPadding(5, 5, 5, 5);
        tvh6.setTextSize(18);
        tvh6.setTextColor(Color.BLACK);
        tvh6.setText("NUMBER");
        row.addView(tvh6);

        TextView tvh11 = new TextView(this);
        tvh11.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tvh11.setBackgroundResource(R.drawable.cell_shape);
        tvh11.setPadding(5, 5, 5, 5);
        tvh11.setTextSize(18);
        tvh11.setTextColor(Color.BLACK);
        tvh11.setText("NAME");
        row.addView(tvh11);

        TextView tvh4 = new TextView(this);
        tvh4.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tvh4.setBackgroundResource(R.drawable.cell_shape);
        tvh4.setPadding(5, 5, 5, 5);
        tvh4.setTextSize(18);
        tvh4.setGravity(Gravity.CENTER);
        tvh4.setTextColor(Color.BLACK);
        tvh4.setText("DATE");
        row.addView(tvh4);

        TextView tvh2 = new TextView(this);
        tvh2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tvh2.setBackgroundResource(R.drawable.cell_shape);
        tvh2.setPadding(5, 5, 5, 5);
        tvh2.setGravity(Gravity.CENTER);
        tvh2.setTextSize(18);
        tvh2.setTextColor(Color.BLACK);
        tvh2.setText("BALANCE");
        row.addView(tvh2);

        TextView tvh3 = new TextView(this);
        tvh3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tvh3.setBackgroundResource(R.drawable.cell_shape);
        tvh3.setPadding(5, 5, 5, 5);
        tvh3.setGravity(Gravity.CENTER);
        tvh3.setTextSize(18);
        tvh3.setTextColor(Color.BLACK);
        tvh3.setText("RECHARGE");
        row.addView(tvh3);

        TextView tvh7 = new TextView(this);
        tvh7.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tvh7.setBackgroundResource(R.drawable.cell_shape);
        tvh7.setPadding(5, 5, 5, 5);
        tvh7.setGravity(Gravity.CENTER);
        tvh7.setTextSize(18);
        tvh7.setTextColor(Color.BLACK);
        tvh7.setText("VALIDITY");
        row.addView(tvh7);

        TextView tvh5 = new TextView(this);
        tvh5.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tvh5.setBackgroundResource(R.drawable.cell_shape);
        tvh5.setPadding(5, 5, 5, 5);
        tvh5.setTextSize(18);
        tvh5.setGravity(Gravity.CENTER);
        tvh5.setTextColor(Color.BLACK);
        tvh5.setText("TOTAL");
        row.addView(tvh5);

        TextView tvhCountry = new TextView(this);
        tvhCountry.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tvhCountry.setBackgroundResource(R.drawable.cell_shape);
        tvhCountry.setPadding(5, 5, 5, 5);
        tvhCountry.setTextSize(18);
        tvhCountry.setGravity(Gravity.CENTER);
        tvhCountry.setTextColor(Color.BLACK);
        tvhCountry.setText("Country");
        row.addView(tvhCountry);

        TextView tvhState = new TextView(this);
        tvhState.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tvhState.setBackgroundResource(R.drawable.cell_shape);
        tvhState.setPadding(5, 5, 5, 5);
        tvhState.setTextSize(18);
        tvhState.setGravity(Gravity.CENTER);
        tvhState.setTextColor(Color.BLACK);
        tvhState.setText("State");
        row.addView(tvhState);

        TextView tvhDistrict = new TextView(this);
        tvhDistrict.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tvhDistrict.setBackgroundResource(R.drawable.cell_shape);
        tvhDistrict.setPadding(5, 5, 5, 5);
        tvhDistrict.setTextSize(18);
        tvhDistrict.setGravity(Gravity.CENTER);
        tvhDistrict.setTextColor(Color.BLACK);
        tvhDistrict.setText("District");
        row.addView(tvhDistrict);

        TextView tvhVillage = new TextView(this);
        tvhVillage.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tvhVillage.setBackgroundResource(R.drawable.cell_shape);
        tvhVillage.setPadding(5, 5, 5, 5);
        tvhVillage.setTextSize(18);
        tvhVillage.setGravity(Gravity.CENTER);
        tvhVillage.setTextColor(Color.BLACK);
        tvhVillage.setText("Village");
        row.addView(tvhVillage);

        // The header is added before the loop so it is child 0, which the export writes as the
        // first CSV line and sheet row 0.
        table_layout.addView(row);
        // Build the data rows.
        for (int i = 0; i < list.size(); i++) {
            EmbarkData emb = list.get(i);
            Log.v("Build ", emb.toString());
            TableRow row1 = new TableRow(this);
            row1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

            TextView tv = new TextView(this);
            tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tv.setBackgroundResource(R.drawable.cell_shape);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(18);
            tv.setPadding(5, 5, 5, 5);
            // The card UID shown here is also the key for the CardMap lookup below.
            tv.setText(emb.getUid());
            tv.setTextSize(18);
            tv.setTextColor(Color.BLACK);
            row1.addView(tv);

            // One query per record; when several CardMap rows share the card id only the first is
            // used, and when none match, the six fields stay empty strings so the row still has
            // twelve cells.
            List<CardMap> cardli = CardMap.find(CardMap.class, "cardid = ?", emb.getUid());
            String username = "";
            String usernumber = "";
            String country = "";
            String state = "";
            String district = "";
            String village = "";
            if (cardli != null && cardli.size() > 0) {
                username = cardli.get(0).getName();
                usernumber = cardli.get(0).getNumber();
                country = cardli.get(0).getCountry();
                state = cardli.get(0).getState();
                district = cardli.get(0).getDistrict();
                village = cardli.get(0).getVillage();
            }

            TextView tv6 = new TextView(this);
            tv6.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tv6.setBackgroundResource(R.drawable.cell_shape);
            tv6.setPadding(5, 5, 5, 5);
            tv6.setText("" + usernumber);
            tv6.setTextSize(18);
            tv6.setTextColor(Color.BLACK);
            row1.addView(tv6);

            TextView tv11 = new TextView(this);
            tv11.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tv11.setBackgroundResource(R.drawable.cell_shape);
            tv11.setPadding(5, 5, 5, 5);
            tv11.setText("" + username);
            tv11.setTextSize(18);
            tv11.setTextColor(Color.BLACK);
            row1.addView(tv11);

            TextView tv4 = new TextView(this);
            tv4.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tv4.setBackgroundResource(R.drawable.cell_shape);
            tv4.setPadding(5, 5, 5, 5);
            // A new formatter is made per row, and the date column shows only yyyy-MM-dd. The time
            // part is dropped, although the range filter in initData works to the millisecond.
            tv4.setText(new SimpleDateFormat("yyyy-MM-dd").format(emb.getDatetime()));
            tv4.setTextSize(18);
            tv4.setTextColor(Color.BLACK);
            row1.addView(tv4);

            TextView tv2 = new TextView(this);
            tv2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tv2.setBackgroundResource(R.drawable.cell_shape);
            tv2.setPadding(5, 5, 5, 5);
            // Numeric values become text through string concatenation, so screen and export show
            // their default string form.
            tv2.setText("" + emb.getBalance());
            tv2.setTextSize(18);
            tv2.setTextColor(Color.BLACK);
            row1.addView(tv2);

            TextView tv3 = new TextView(this);
            tv3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tv3.setBackgroundResource(R.drawable.cell_shape);
            tv3.setPadding(5, 5, 5, 5);
            tv3.setText("" + emb.getRechargeval());
            tv3.setTextSize(18);
            tv3.setTextColor(Color.BLACK);
            row1.addView(tv3);

            // Splits validity into two characters, two characters and the rest, so "ABCDEF"
            // displays as "AB-CD-EF"; the value must be non-null with at least four characters or
            // substring throws.
            String validity = emb.getValidity().substring(0, 2) + "-" + emb.getValidity().substring(2, 4) + "-" + emb.getValidity().substring(4);
            TextView tv8 = new TextView(this);
            tv8.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tv8.setBackgroundResource(R.drawable.cell_shape);
            tv8.setPadding(5, 5, 5, 5);
            tv8.setText(validity);
            tv8.setTextSize(18);
            tv8.setTextColor(Color.BLACK);
            row1.addView(tv8);

            TextView tv5 = new TextView(this);
            tv5.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tv5.setBackgroundResource(R.drawable.cell_shape);
            tv5.setPadding(5, 5, 5, 5);
            tv5.setText("" + emb.getTotal());
            tv5.setTextSize(18);
            tv5.setTextColor(Color.BLACK);
            row1.addView(tv5);

            TextView tvCountry = new TextView(this);
            tvCountry.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tvCountry.setBackgroundResource(R.drawable.cell_shape);
            tvCountry.setPadding(5, 5, 5, 5);
            tvCountry.setText(country + "");
            tvCountry.setTextSize(18);
            tvCountry.setTextColor(Color.BLACK);
            row1.addView(tvCountry);

            TextView tvState = new TextView(this);
            tvState.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tvState.setBackgroundResource(R.drawable.cell_shape);
            tvState.setPadding(5, 5, 5, 5);
            tvState.setText(state + "");
            tvState.setTextSize(18);
            tvState.setTextColor(Color.BLACK);
            row1.addView(tvState);

            TextView tvDistrict = new TextView(this);
            tvDistrict.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tvDistrict.setBackgroundResource(R.drawable.cell_shape);
            tvDistrict.setPadding(5, 5, 5, 5);
            tvDistrict.setText(district + "");
            tvDistrict.setTextSize(18);
            tvDistrict.setTextColor(Color.BLACK);
            row1.addView(tvDistrict);

            TextView tvVillage = new TextView(this);
            tvVillage.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tvVillage.setBackgroundResource(R.drawable.cell_shape);
            tvVillage.setPadding(5, 5, 5, 5);
            tvVillage.setText(village + "");
            tvVillage.setTextSize(18);
            tvVillage.setTextColor(Color.BLACK);
            row1.addView(tvVillage);
            // Each row is attached only after all twelve cells are added, keeping its cell count
            // equal to the header's.
            table_layout.addView(row1);
        }
        table_layout.refreshDrawableState();
    }
}
