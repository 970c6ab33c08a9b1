/*
 * Recharges MIFARE Classic water cards from an NFC tap. resolveIntent reads the customer text in
 * sectors 9 and 10 and the balance and date blocks of the sector set in UserData. If an amount is
 * chosen, it writes an increment and a new date block, then reads again to show the result. The
 * methods share state through fields: performRead leaves the unit character, batch character and
 * dd-MM-yyyy date that performWrite and createvalueblock use, and performWrite leaves an
 * EmbarkData record and performedWriteBool for the next read to finish, save and upload. Each
 * recharge is taken off the operator balance in the first UserData row, stored per card in CardMap
 * and optionally sent by SMS, while uploadFile and syncRecords post pending rows as JSON on
 * background threads and mark the rows the server lists back as status 1.
 */
package com.bratavia.wateratmrechargenfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavia.comparator.Comparator;
import com.bratavia.wateratmrechargenfc.db.CardMap;
import com.bratavia.wateratmrechargenfc.db.EmbarkData;
import com.bratavia.wateratmrechargenfc.db.UserData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also registered as an AdapterView.OnItemSelectedListener, whose callback parses the chosen item
 * into selectedamount. The recharge itself is driven by foreground NFC dispatch and the recharge
 * button, and both end in resolveIntent.
 */
public class NfcRechargeActivity extends Activity implements AdapterView.OnItemSelectedListener {

    /**
     * Name of the private SharedPreferences file used by every preference getter and setter in
     * this class. The key constants below are entries inside this one file.
     */
    public static final String ACCOUNT_PREFS_NAME = "prefs";
    /**
     * Boolean login flag read by getPrefSTATE in onCreate. storeLogin(false) runs from
     * onBackPressed, onPause and onDestroy, so a later onCreate goes to SplashScreenActivity
     * unless true has been stored again.
     */
    public static final String ACCESS_STATE = "ACCESS_STATE";
    /**
     * Key of the phone number that gets the recharge SMS. An empty value, which is also what the
     * delete option stores, makes performWrite skip the SMS entirely.
     */
    public static final String ACCESS_REG_SMS = "SMS_STATE";
    public static final String UPLOAD_FREQ = "UPLOAD_FREQ";
    public static final String UPLOAD_TIME = "UPLOAD_TIME";
    /**
     * Written together with ACCESS_PASSWORD by storeUserPassword from the credential dialog.
     */
    public static final String ACCESS_USERNAME = "ACCESS_USERNAME";
    public static final String ACCESS_PASSWORD = "ACCESS_PASSWORD";

    private static final String TAG = NfcRechargeActivity.class.getSimpleName();
    /**
     * Static flag that links a write to the read after it. performWrite sets it once the card and
     * UserData are updated, and the next performRead then stores the fresh card balance in
     * embarkatm, saves the record, clears the flag and starts an upload. onCreate and
     * resolveIntent reset it to false.
     */
    private static boolean performedWriteBool = false;
    /**
     * Charset used only by convertString2Bytes. onCreate replaces this initial value with UTF-8.
     */
    private String mCharset = "ISO-8859-1";

    private static final int[] ITEM_DRAWABLES = { R.drawable.ic_10, R.drawable.ic_20,
            R.drawable.ic_50, R.drawable.ic_100, R.drawable.ic_500, R.drawable.ic_1000 };

    private TextView userName, userNumber, userCountry, userState, userDistrict, userVillage, 
    	usercUID, responseTextView, txtRechargebal, buttonRecharge, responseValidity, selectedRechargeTextView;
    private ImageView editselectedRecharge;

    /**
     * Amount typed in the edit dialog. It is only set after the dialog has checked it against the
     * operator balance, and performWrite uses it in place of selectedamount whenever isEdited is
     * true.
     */
    int addedVal;

    /**
     * Every assignment in this class sets it to true: on creation, when the amount dialog opens,
     * and when the dialog is confirmed. As a result, performWrite takes addedVal as the recharge
     * amount.
     */
    protected boolean isEdited = true;
    private Spinner day;
    private ArrayAdapter<CharSequence> adapter;

    /**
     * Characters at positions 8 and 10 of the date block's 32-digit hex text. The batch character
     * is written back unchanged in the next date block, while the validity character is only read.
     */
    private char charatvalidity, charatbatchcont;
    /**
     * First eight hex digits of the date block in ddMMyyyy order. The digits are stored two per
     * byte, so they read back unchanged.
     */
    private String strblockdate;
    /**
     * Unit character at position 9 of the date block. '0' means the balance is in rupees in the
     * sector's first block, and '1' or 'F' means it is in paise in the block PAISA_BLOCK after it.
     * Any other value leaves the amount at 0.
     */
    private char charatrupee;
    /**
     * Transaction record created by performWrite and completed with the card balance by the
     * performRead that follows it.
     */
    private EmbarkData embarkatm;

    /**
     * Amount to add on the next tap; zero or less means the tap only reads. resolveIntent resets
     * it to 0 after every tap, and performRead zeroes it while customer details are missing.
     */
    private int selectedamount;

    private NfcAdapter mAdapter;

    /**
     * Uppercase hex of the tag ID. It is the key for CardMap rows and is stored as the uid of each
     * EmbarkData record.
     */
    private String strUID;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mIntentFilters;
    private String[][] mTechList;
    private int PAISA_BLOCK = 1; //read block for paise
    private int DATE_BLOCK = 2; //read block for checking last recharge date and validity selected recharge date and validity
    private UserData gUserData;

    /**
     * Last tapped card. The customer-details dialog writes through this object after resolveIntent
     * has closed it, so writeCustomerDetails reconnects, and the card must still be in the field.
     */
    private MifareClassic mfc;
    private int balanceInCard;
    /**
     * Validity date from the last read in dd-MM-yyyy form. createvalueblock compares it with today
     * to decide whether an expired balance is reset before the increment.
     */
    private String dateBlockRead;
    /**
     * Sector key decoded from the hex text in UserData. It is used for both key A and key B
     * attempts on the balance sector.
     */
    byte[] cardKey = null;
    /**
     * Holds the customer-details dialog builder while that dialog is open, which stops a second
     * tap from opening another one. Every button path of the dialog sets it back to null.
     */
    private AlertDialog.Builder alertCustomerInfo = null;

    /**
     * Sets the next tap's recharge amount directly, without the balance check the edit dialog
     * applies.
     */
    public void setSelectedVal(int intval) {
        selectedamount = intval;
    }

    /**
     * The first Back press sends the whole task to the background instead of finishing, so the
     * activity and its state stay alive. Auto-repeated presses fall through to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
           moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True only when a UserData row exists and its amount parses to 10 or more; for example "9"
     * gives false and "10" gives true. A non-numeric amount throws NumberFormatException. The
     * local variable hides the field of the same name.
     */
    public Boolean  checkAppStatus(){
        Boolean response = false;
        UserData gUserData = new UserData();
        if(gUserData!=null && gUserData.count(UserData.class) > 0){
            gUserData = gUserData.first(UserData.class);
            String amount = gUserData.getAmount();
            if(Integer.parseInt(amount) < 10){
                response = false;
            }else{
                response = true;
            }
        }
        return response;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Without a stored login flag, the splash screen is started and this activity is asked to
        // finish.
        if(!getPrefSTATE()) {
            Intent in = new Intent(this, SplashScreenActivity.class);
            startActivity(in);
            finish();
        }
        mAdapter = NfcAdapter.getDefaultAdapter(this);

        // Without an NFC adapter the activity finishes, and every setup step below is skipped.
        if (mAdapter == null) {
            Toast.makeText(getApplicationContext(), "NFC Hardware Not found.", Toast.LENGTH_LONG).show();
            finish();
        } else {
        	
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		getActionBar().setDisplayHomeAsUpEnabled(true);
			}
        	
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        		getActionBar().setHomeButtonEnabled(true);
			}

        	isEdited = true;
            // Tag discoveries are sent back to this same activity. FLAG_ACTIVITY_SINGLE_TOP makes
            // them arrive in onNewIntent on the running instance instead of creating a new one.
            mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                    getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            // Matches any MIME type under ACTION_TECH_DISCOVERED. Together with mTechList,
            // foreground dispatch only delivers tags that expose MifareClassic.
            IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);

            try {
                tech.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                e.printStackTrace();
            }

            mIntentFilters = new IntentFilter[] {
                    tech,
            };

            // Each inner array lists techs a tag must all support. With a single entry, only
            // MIFARE Classic tags are delivered.
            mTechList = new String[][] { new String[] { MifareClassic.class.getName() } };

            buttonRecharge = findViewById(R.id.main_button_recharge);
            buttonRecharge.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Runs resolveIntent on the intent last stored by setIntent in onNewIntent.
                    // The button repeats the read and write on the most recent tag, and IO errors
                    // from a card that has left the field are caught inside resolveIntent.
                    resolveIntent(getIntent());
                }

            });

            // The spinner's selected text drives the validity in performWrite. Its "Select
            // Validity" entry is treated specially there, and resolveIntent resets the spinner to
            // its first entry after each tap.
            day = findViewById(R.id.selectedValidity);
            adapter = ArrayAdapter.createFromResource(
                    this, R.array.validity, android.R.layout.simple_spinner_item);
// Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
            day.setAdapter(adapter);

            // First UserData row, used for the operator balance, card key, sector, validity
            // setting and operator contact. The parseInt calls on its amount need numeric text.
            gUserData = UserData.first(UserData.class);
            selectedamount = 0;
            responseTextView = findViewById(R.id.response);
            responseValidity = findViewById(R.id.validityText);
            userName = findViewById(R.id.userName);
            userNumber = findViewById(R.id.userNumber);
            userCountry = findViewById(R.id.userCountry);
            userState = findViewById(R.id.userState);
            userDistrict = findViewById(R.id.userDistrict);
            userVillage = findViewById(R.id.userVillage);
            usercUID = findViewById(R.id.userUID);
            selectedRechargeTextView = findViewById(R.id.selectedRechargeVal);

            editselectedRecharge = findViewById(R.id.editselectedRecharge);
            editselectedRecharge.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens a numeric prompt for the amount. Confirming checks it against 10 and
                    // against the operator balance before it becomes selectedamount.
                    isEdited = true;
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            NfcRechargeActivity.this);
                    alert.setTitle("Set Amount to Recharge");
                    final EditText input = new EditText(NfcRechargeActivity.this);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    alert.setView(input);
                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            isEdited = true;
                            int intrechval = 0;
                            try{
                                // Text that does not parse, including empty input, leaves
                                // intrechval at 0 and is then rejected as below 10.
                                intrechval = Integer.parseInt(input.getText().toString());
                            }
                            catch(NumberFormatException nfe){
                                nfe.printStackTrace();
                            }
                           
                            // Example: 5 is rejected here. 50 against a stored balance of "40" is
                            // rejected as insufficient, and 50 against "100" becomes both addedVal
                            // and selectedamount and is shown on screen.
                            if (intrechval < 10) {
                                Toast.makeText(getApplicationContext(), "Invalid recharge! "
                                        + "Recharge value should be above 10.", Toast.LENGTH_LONG).show();
                            } else {
                                if ((input.getText().toString()).length() > 0) {
                                    addedVal = Integer.parseInt(input.getText().toString());
                                    if (Integer.parseInt(gUserData.getAmount()) < addedVal) {
                                        Toast.makeText(getApplicationContext(), "Insufficient Recharge Balance.",
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        selectedamount = Integer.parseInt(input
                                                .getText().toString());
                                        selectedRechargeTextView.setText(""
                                                + addedVal);
                                    }
                                } else {
                                    addedVal = 0;
                                    selectedamount  = 0;
                                    selectedRechargeTextView.setText("0");
                                }
                            }
                        }
                    });
                    alert.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    alert.show();
                }
            });

            // Shows the operator's remaining balance. resolveIntent refreshes it after each tap
            // from gUserData, which performWrite updates.
            int finalamount = Integer.parseInt(gUserData.getAmount());
            txtRechargebal = findViewById(R.id.response2);
            txtRechargebal.setText("" + finalamount);

            // Switches convertString2Bytes to UTF-8 encoding.
            mCharset = "UTF-8";
            performedWriteBool=false;
            // Pushes any status-0 records left from earlier sessions as soon as the screen is
            // built.
            uploadFile();
            
        }
    }

    /**
     * Returns the stored SMS number, or "" when none is stored.
     */
    public String getPrefSMSNumber() {
        String phnNumber = "";
        SharedPreferences settings = getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            phnNumber = settings.getString(ACCESS_REG_SMS, "" );
        }
        return  phnNumber;
    }

    /**
     * commit() writes synchronously. Passing "" clears the number, which disables the recharge
     * SMS.
     */
    public void storeSMSNumber(String number){
        SharedPreferences settings = getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(ACCESS_REG_SMS, number);
        edit.commit();
    }

    /**
     * Replaces both stored credentials in one synchronous commit.
     */
    public void storeUserPassword(String uname, String password){
        SharedPreferences settings = getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(ACCESS_USERNAME, uname);
        edit.putString(ACCESS_PASSWORD, password);
        edit.commit();
    }

    /**
     * Returns true without adding any items. The actions in onSelectedMenu are reached through
     * onclickmenu, whose View parameter fits an XML onClick handler.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Clears the login flag after default Back handling, so the next onCreate goes to the splash
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        storeLogin(false);

    }
    
    /**
     * Routes a clicked view's ID into onSelectedMenu. The boolean it returns is discarded here.
     */
    public void onclickmenu(View v){
    	onSelectedMenu(v.getId());
    }
    
    /**
     * Same dispatch as onOptionsItemSelected, with an extra action_sync case. Changes to the
     * password dialogs must be made in both places.
     */
    public boolean onSelectedMenu(int id){
    	
    	switch (id) {
		
		case android.R.id.home:
			onBackPressed();
            break;
		// Entering the password opens setSMSNumber. Entering the same characters in reverse order
		// offers to delete the stored SMS number instead, and anything else shows an error toast.
		case R.id.action_settings:
            AlertDialog.Builder alert = new AlertDialog.Builder(NfcRechargeActivity.this);
            alert.setTitle("Enter Password");
            // Set an EditText view to get user input
            final LinearLayout layout = new LinearLayout(this);
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setHint("Enter Password!");
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(input);
            alert.setView(layout);
            alert.setCancelable(false);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    String num = input.getText().toString();
                    // The length check sends an empty entry to the error toast, not to either
                    // action.
                    if (num.length() > 0 && num.equals(Comparator.MASTER_CONTACT)) {
                        setSMSNumber();
                    } else if (num.length() > 0
                            && num.equals(new StringBuilder(Comparator.MASTER_CONTACT).reverse().toString())) {
                        AlertDialog.Builder delsmsnum = new AlertDialog.Builder(NfcRechargeActivity.this);
                        final TextView textMessage = new TextView(NfcRechargeActivity.this);
                        textMessage.setText("Do you want to delete sms number?");
                        final LinearLayout layout = new LinearLayout(NfcRechargeActivity.this);
                        delsmsnum.setTitle("Confirm");
                        layout.addView(textMessage);
                        delsmsnum.setView(layout);
                        delsmsnum.setCancelable(false);
                        delsmsnum.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Stores an empty number, which makes performWrite skip the SMS.
                                storeSMSNumber("");
                            }
                        });
                        delsmsnum.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                        delsmsnum.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Wrong Password!!!.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
            
            break;
		case R.id.action_reports:
			
			Intent in = new Intent(this, Reports.class);
    		startActivity(in);
			
			break;
		// Requires the same password, then opens setUsernamePassword to replace the stored
		// credentials.
		case R.id.action_password:
            AlertDialog.Builder alertPassword = new AlertDialog.Builder(NfcRechargeActivity.this);
            alertPassword.setTitle("Enter Password");
            // Set an EditText view to get user input
            final LinearLayout layoutPassword = new LinearLayout(this);
            final EditText inputPassword = new EditText(this);
            inputPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputPassword.setHint("Enter Password!");
            layoutPassword.setOrientation(LinearLayout.VERTICAL);
            layoutPassword.addView(inputPassword);
            alertPassword.setView(layoutPassword);
            alertPassword.setCancelable(false);
            alertPassword.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    String num = inputPassword.getText().toString();
                    if (num.length() > 0 && num.equals(Comparator.MASTER_CONTACT)) {
                        setUsernamePassword();
                    } else {
                        Toast.makeText(getApplicationContext(), "Wrong Password!!!.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            alertPassword.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alertPassword.show();
			break;
			
		// Unlike uploadFile, syncRecords also picks rows whose status is the text "null", sends at
		// most 100 rows, and shows a toast if the sync fails.
		case R.id.action_sync:
			
			Toast.makeText(getApplicationContext(), "Records Sync Started!!!", Toast.LENGTH_LONG).show();
			syncRecords();
			
		break;

		
		default:
			
			break;
		}
    	
    	return true;
    }

    /**
     * Mirrors onSelectedMenu except that action_sync is not handled here. Keep both switches in
     * step when an action changes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
        
        case android.R.id.home:
			onBackPressed();
			break;
        
            case R.id.action_settings:
                AlertDialog.Builder alert = new AlertDialog.Builder(NfcRechargeActivity.this);
                alert.setTitle("Enter Password");
                // Set an EditText view to get user input
                final LinearLayout layout = new LinearLayout(this);
                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setHint("Enter Password!");
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(input);
                alert.setView(layout);
                alert.setCancelable(false);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        String num = input.getText().toString();
                        if (num.length() > 0 && num.equals(Comparator.MASTER_CONTACT)) {
                            setSMSNumber();
                        } else if (num.length() > 0
                                && num.equals(new StringBuilder(Comparator.MASTER_CONTACT).reverse().toString())) {
                            AlertDialog.Builder delsmsnum = new AlertDialog.Builder(NfcRechargeActivity.this);
                            final TextView textMessage = new TextView(NfcRechargeActivity.this);
                            textMessage.setText("Do you want to delete sms number?");
                            final LinearLayout layout = new LinearLayout(NfcRechargeActivity.this);
                            delsmsnum.setTitle("Confirm");
                            layout.addView(textMessage);
                            delsmsnum.setView(layout);
                            delsmsnum.setCancelable(false);
                            delsmsnum.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    storeSMSNumber("");
                                }
                            });
                            delsmsnum.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });
                            delsmsnum.show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Wrong Password!!!.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                alert.show();
            break;
            case R.id.action_reports:
				
            	Intent in = new Intent(this, Reports.class);
        		startActivity(in);
				
    			break;
            case R.id.action_password:
                AlertDialog.Builder alertPassword = new AlertDialog.Builder(NfcRechargeActivity.this);
                alertPassword.setTitle("Enter Password");
                // Set an EditText view to get user input
                final LinearLayout layoutPassword = new LinearLayout(this);
                final EditText inputPassword = new EditText(this);
                inputPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputPassword.setHint("Enter Password!");
                layoutPassword.setOrientation(LinearLayout.VERTICAL);
                layoutPassword.addView(inputPassword);
                alertPassword.setView(layoutPassword);
                alertPassword.setCancelable(false);
                alertPassword.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        String num = inputPassword.getText().toString();
                        if (num.length() > 0 && num.equals(Comparator.MASTER_CONTACT)) {
                            setUsernamePassword();
                        } else {
                            Toast.makeText(getApplicationContext(), "Wrong Password!!!.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                alertPassword.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alertPassword.show();
            break;
            default:
                break;
        }
        return true;
    }

    /**
     * Two-field dialog that stores a new username and password once both are non-empty.
     */
    public void setUsernamePassword(){
        AlertDialog.Builder alertChangePass = new AlertDialog.Builder(NfcRechargeActivity.this);
        alertChangePass.setTitle("Enter Login Info");
        // Applied to each text change. If any inserted character is whitespace, returning "" drops
        // the whole inserted chunk, and returning null accepts it unchanged. For example, pasting
        // "ab c" inserts nothing.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        final LinearLayout layoutChangePass = new LinearLayout(NfcRechargeActivity.this);
        final EditText inputUname = new EditText(NfcRechargeActivity.this);
        inputUname.setHint("Enter New Username!");
        inputUname.setFilters(new InputFilter[] { filter });
        final EditText inputPassword = new EditText(NfcRechargeActivity.this);
        inputPassword.setHint("Enter New Password!");
        inputPassword.setFilters(new InputFilter[] { filter });
        layoutChangePass.setOrientation(LinearLayout.VERTICAL);
        layoutChangePass.addView(inputUname);
        layoutChangePass.addView(inputPassword);
        alertChangePass.setView(layoutChangePass);
        alertChangePass.setCancelable(false);
        alertChangePass.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                String uname = inputUname.getText().toString();
                String password = inputPassword.getText().toString();
                // Both fields must be non-empty; otherwise nothing is stored and the error toast
                // is shown.
                if (uname.length() > 0  && !uname.equals("") && password.length() > 0 && !password.equals("")) {
                    storeUserPassword(uname, password);
                    Toast.makeText(getApplicationContext(), "Username Password change Successfully!!!.",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Wrong Password!!!.", Toast.LENGTH_LONG).show();
                }
            }
        });
        alertChangePass.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alertChangePass.show();
    }

    /**
     * Prompts for a numeric phone number and stores it as the SMS target.
     */
    public void setSMSNumber(){
        AlertDialog.Builder alert = new AlertDialog.Builder(NfcRechargeActivity.this);
        alert.setTitle("Enter Password");
        // Set an EditText view to get user input
        final LinearLayout layout = new LinearLayout(NfcRechargeActivity.this);
        final EditText input = new EditText(NfcRechargeActivity.this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint("Enter default Phone Number to SMS!");
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(input);
        alert.setView(layout);
        alert.setCancelable(false);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                String num = input.getText().toString();
                // Needs at least ten digits, so a nine-digit entry is refused with a toast and the
                // old number stays.
                if (num.length() > 9 && !num.equals("") ) {
                    storeSMSNumber(num);
                } else {
                    Toast.makeText(getApplicationContext(), "Failed! Please enter valid number !!!.", Toast.LENGTH_LONG).show();

                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    /**
     * Foreground dispatch may only be enabled while the activity is resumed. onPause disables it,
     * so tags reach this screen only while it is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Retries the upload of pending records each time the screen comes back.
        uploadFile();
        mAdapter.enableForegroundDispatch(this, mPendingIntent, mIntentFilters, mTechList);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disables dispatch before leaving, as enableForegroundDispatch requires, and clears the
        // login flag.
        mAdapter.disableForegroundDispatch(this);
        storeLogin(false);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	storeLogin(false);
    }

    /**
     * Stores each tag intent with setIntent so the recharge button can replay it later.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setIntent(intent);

        // An intent flagged as launched from history is an old tag intent replayed from recents.
        // Skipping it keeps that stale tap from running another read and write.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
                debug("New Intent ", false);
                resolveIntent(intent);
            }
        }
    }

    /**
     * Writes each non-empty text field into one 16-byte block: name, contact and country in sector
     * 9, and state, district and village in sector 10. Both sectors use the default key A, and a
     * sector whose authentication fails is skipped without notice.
     */
    private void writeCustomerDetails(MifareClassic mfc, String name, String contactData, String countryData, 
    		String stateData, String districtData, String villageData) 
    		throws UnsupportedEncodingException, IOException {
    	// Check that it is a Mifare Classic tag
        if (mfc == null) {
            debug(getString(R.string.toast_not_mifare_classic), true);
        } else {

            // Reconnects when needed, because the dialog that calls this runs after resolveIntent
            // has closed the tag.
            if (!mfc.isConnected()) {
                mfc.connect();
            }

            // Sector 9 holds name, contact and country
            int blockName = mfc.sectorToBlock(9);
            boolean auth = mfc.authenticateSectorWithKeyA(9, MifareClassic.KEY_DEFAULT);

            if (auth) {
                if(!name.equals("")){
                    // hexStringToBlock keeps only the first 16 bytes of the UTF-8 text and
                    // zero-fills the rest. "abcd" becomes 4 bytes plus 12 zeros, and a 20-byte
                    // name keeps its first 16 bytes.
                    mfc.writeBlock(blockName, hexStringToBlock(text2Hex(name)));
                }

                if(!contactData.equals("")){
                    mfc.writeBlock(blockName + 1, hexStringToBlock(text2Hex(contactData)));
                }

                if(!countryData.equals("")){
                    mfc.writeBlock(blockName + 2, hexStringToBlock(text2Hex(countryData)));
                }
            } 
            
            // Sector 10 holds state, district and village
            blockName = mfc.sectorToBlock(10);
            auth = mfc.authenticateSectorWithKeyA(10, MifareClassic.KEY_DEFAULT);
            
            if (auth) {

                if(!stateData.equals("")){
                    mfc.writeBlock(blockName, hexStringToBlock(text2Hex(stateData)));
                }
                if(!districtData.equals("")){
                    mfc.writeBlock(blockName + 1, hexStringToBlock(text2Hex(districtData)));
                }
                if(!villageData.equals("")){
                    mfc.writeBlock(blockName + 2, hexStringToBlock(text2Hex(villageData)));
                }
            } 
        }
    }

    /**
     * Handles one tap: read the card, write a recharge if an amount is set, read again to show the
     * new state, reset the amount and spinner, then close the tag. Any exception is caught here,
     * and the tag is closed in every case.
     */
    private void resolveIntent(Intent intent) {
        debug("resolveIntent...", false);
        performedWriteBool= false;
        // Placeholder values go up before reading, so a failed read does not leave the previous
        // card's balance on screen.
        responseTextView.setText("0 Rs");
        responseValidity.setText("Validity: ");

        if (intent == null) {
            debug("Card not present!!!", true);
        } else {
            Tag mtag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (mtag == null) {
                debug("Card not present!!!", true);
            } else {
                mfc = MifareClassic.get(mtag);
                if (mfc == null) {
                    debug(getString(R.string.toast_not_mifare_classic), true);
                } else {
                    // Computed before any IO, since performRead and performWrite both look up
                    // CardMap rows with it.
                    strUID = byte2HexString(mfc.getTag().getId());
                    try {
                        // Perform operation
                        performRead(mfc);
                        try {
                        	// An amount of 0 or less skips the write. performRead itself sets the
                        	// amount to 0 when customer details are missing, which cancels the
                        	// write for that tap.
                        	if (selectedamount >= 1) {
								performWrite(mfc);
							} else {
								debug("Select Recharge Amount", true);
							}
						} catch (Exception e) {
							debug("Please Place Atm card", true);
							e.printStackTrace();
						}
                        
                        // Second read after the write: it shows the new balance and, through
                        // performedWriteBool, completes and uploads the transaction record.
                        performRead(mfc);

                        // The amount applies to one tap only. Without this reset, the next card
                        // tapped would be charged the same amount.
                        selectedamount = 0;
                        selectedRechargeTextView.setText("0");
                        // Shows the operator balance that performWrite reduced and saved.
                        txtRechargebal.setText(gUserData.getAmount());
                        day.setSelection(0);  
                        day.setSelected(true);


                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Runs on every path, including after exceptions. Later writes to mfc
                            // from the customer dialog reconnect first.
                            mfc.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the customer text blocks, either shows them or asks for them, records them in CardMap,
     * then reads the balance sector and shows its amount and validity. It always returns null.
     */
    private String performRead(MifareClassic mfc) throws Exception {
    	
    	 //For reading Name Number Country \\
    	 
        if (!mfc.isConnected()) {
            mfc.connect();
        }

        int sectorReadData = 9;
        int blockread = mfc.sectorToBlock(sectorReadData);
        String nameData = "";
        String contactData = "";
        String countryData = "";

        String stateData = "";
        String districtData = "";
        String villageData = "";
        
         //START NAME \\
        
        if (mfc.authenticateSectorWithKeyA(sectorReadData, MifareClassic.KEY_DEFAULT)) {
            // Read the block
            byte[] dataName = readBlock(mfc, blockread);
            // Convert the byte array to a hex string format
            String dataNameResult = returnBufferString(dataName, dataName.length);
            // A block of all zero bytes counts as an empty field.
            if (!dataNameResult.equals("00000000000000000000000000000000")) {
                nameData = hex2Text(dataNameResult);
            }
            // Calls debug with false, which only show a toast when that argument is true, so lines
            // like this have no visible effect.
            debug(hex2Text(dataNameResult) + " - " + nameData + "  Name String", false);
            byte[] dataContact = readBlock(mfc, blockread + 1);
            // Convert the byte array to a hex string format
            String dataContactResult = returnBufferString(dataContact, dataContact.length);
            if (!dataContactResult.equals("00000000000000000000000000000000")) {
                contactData = hex2Text(dataContactResult);
            }
            debug(hex2Text(dataContactResult) + " - " + dataContactResult + "  Contact String", false);

            byte[] dataCountry = readBlock(mfc, blockread + 2);
            // Convert the byte array to a hex string format
            String dataCountryResult = returnBufferString(dataCountry, dataCountry.length);
            if (!dataCountryResult.equals("00000000000000000000000000000000")) {
                countryData = hex2Text(dataCountryResult);
            }
            debug(hex2Text(dataCountryResult) + " - " + countryData + "  Country String", false);
        }
        
        sectorReadData = 10;
        blockread = mfc.sectorToBlock(sectorReadData);

        if (mfc.authenticateSectorWithKeyA(sectorReadData, MifareClassic.KEY_DEFAULT)) {
            // Read the block
            byte[] dataState = readBlock(mfc, blockread);
            // Convert the byte array to a hex string format
            String dataStateResult = returnBufferString(dataState, dataState.length);
            if (!dataStateResult.equals("00000000000000000000000000000000")) {
                stateData = hex2Text(dataStateResult);
            }
            debug(hex2Text(dataStateResult) + " - " + stateData + "  State String", false);

            byte[] dataDistrict = readBlock(mfc, blockread + 1);
            // Convert the byte array to a hex string format
            String dataDistrictResult = returnBufferString(dataDistrict, dataDistrict.length);
            if (!dataDistrictResult.equals("00000000000000000000000000000000")) {
                districtData = hex2Text(dataDistrictResult);
            }
            debug(hex2Text(dataDistrictResult) + " - " + dataDistrictResult + "  DIstrict String", false);

            byte[] dataVillage = readBlock(mfc, blockread + 2);
            // Convert the byte array to a hex string format
            String dataVillageResult = returnBufferString(dataVillage, dataVillage.length);
            if (!dataVillageResult.equals("00000000000000000000000000000000")) {
                villageData = hex2Text(dataVillageResult);
            }
            debug(hex2Text(dataVillageResult) + " - " + villageData + "  Village String", false);
        }

        // Opens the details dialog when the card has no name and no contact and no dialog is
        // already open. A second tap while the dialog is open falls through to the else branch and
        // saves the empty fields to CardMap.
        if (nameData.equals("") && contactData.equals("") && alertCustomerInfo == null) {
            alertCustomerInfo = new AlertDialog.Builder(NfcRechargeActivity.this);
            alertCustomerInfo.setTitle("Enter User Details");
            // Set an EditText view to get user input
            final LinearLayout layout = new LinearLayout(this);
            TextView thead = new TextView(this);
            thead.setText("Fields with * are mandatory.");
            thead.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            thead.setTextSize(15);
            thead.setPadding(5,5,5,5);
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input .setHint(" * Customer Mobile Number");
            input.setSingleLine(true);
            final EditText inputName = new EditText(this);
            inputName.setHint(" * Customer Name");
            inputName.setSingleLine(true);
            final EditText inputCountry = new EditText(this);
            inputCountry.setHint("Customer Country");
            inputCountry.setSingleLine(true);
            final EditText inputState = new EditText(this);
            inputState.setHint("Customer State");
            inputState.setSingleLine(true);
            final EditText inputDistrict = new EditText(this);
            inputDistrict.setHint("Customer District");
            inputDistrict.setSingleLine(true);
            final EditText inputVillage = new EditText(this);
            inputVillage.setHint("Customer Village");
            inputVillage.setSingleLine(true);

            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(thead);
            layout.addView(inputName);
            layout.addView(input);
            layout.addView(inputCountry);
            layout.addView(inputState);
            layout.addView(inputDistrict);
            layout.addView(inputVillage);

            alertCustomerInfo.setView(layout);
            alertCustomerInfo.setCancelable(false);
            // On OK with name and mobile filled in, the fields are written to the card first. The
            // screen and CardMap are only updated when that write throws no IOException.
            alertCustomerInfo.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    // Both starred fields are required. Country, state, district and village may
                    // be empty, and writeCustomerDetails then skips their blocks.
                    if(input.getText().toString().length() > 0 && inputName.getText().toString().length() > 0) {
                        try {
                            writeCustomerDetails( mfc, inputName.getText().toString(), input.getText().toString(), inputCountry.getText().toString()
                                    , inputState.getText().toString(), inputDistrict.getText().toString(), inputVillage.getText().toString());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The card was not written: nothing is shown or kept as saved.
                            debug("Please Place Atm card", true);
                            alertCustomerInfo = null;
                            return;
                        }
                        userName.setText(inputName.getText().toString());
                        userNumber.setText(input.getText().toString());
                        userCountry.setText(inputCountry.getText().toString());
                        userState.setText(inputState.getText().toString());
                        userDistrict.setText(inputDistrict.getText().toString());
                        userVillage.setText(inputVillage.getText().toString());
                        // Update-or-insert by card ID. When a row exists, a new CardMap object
                        // takes the first match's ID, so save() overwrites that row instead of
                        // adding one.
                        List<CardMap> cards = CardMap.find(CardMap.class, " cardid = ? " ,strUID );
                        if (cards != null && cards.size() > 0) {
                            CardMap ca = new CardMap();
                            ca.setCardid(strUID);
                            ca.setState(inputState.getText().toString());
                            ca.setDistrict(inputDistrict.getText().toString());
                            ca.setVillage(inputVillage.getText().toString());
                            ca.setCountry(inputCountry.getText().toString());
                            ca.setName(inputName.getText().toString());
                            ca.setNumber(input.getText().toString());
                            ca.setId(cards.get(0).getId());
                            ca.save();
                        } else {
                            CardMap newCard = new CardMap();
                            newCard.setCardid(strUID);
                            newCard.setState(inputState.getText().toString());
                            newCard.setDistrict(inputDistrict.getText().toString());
                            newCard.setVillage(inputVillage.getText().toString());
                            newCard.setCountry(inputCountry.getText().toString());
                            newCard.setName(inputName.getText().toString());
                            newCard.setNumber(input.getText().toString());
                            newCard.save();
                        }
                    } else {
                        selectedamount = 0;
                        Toast.makeText(getApplicationContext(), "Recharge Failed! Please " +
                                "complete user details.", Toast.LENGTH_LONG).show();
                    }
                    // Reset on every OK path, so the next tap of a blank card can open the dialog
                    // again.
                    alertCustomerInfo = null;
                }
            });
            alertCustomerInfo.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                    alertCustomerInfo = null;
                }
            });

            alertCustomerInfo.show();
            // Cancels the recharge for this tap, since resolveIntent checks the amount only after
            // this read returns.
            selectedamount = 0;
            Toast.makeText(getApplicationContext(), "Please fill Customer Details " +
                    "before recharge.", Toast.LENGTH_LONG).show();
        } else {
            // Shows what the card holds and saves it to CardMap, using the same update-or-insert
            // by card ID as the dialog.
            userName.setText(nameData);
            userNumber.setText(contactData);
            userCountry.setText(countryData);
            userState.setText(stateData);
            userDistrict.setText(districtData);
            userVillage.setText(villageData);

            List<CardMap> cards = CardMap.find(CardMap.class, " cardid = ? " ,strUID );
            if (cards != null && cards.size() > 0) {
                CardMap newCard = new CardMap();
                newCard.setCardid(strUID);
                newCard.setState(stateData);
                newCard.setDistrict(districtData);
                newCard.setVillage(villageData);
                newCard.setCountry(countryData);
                newCard.setName(nameData);
                newCard.setNumber(contactData);
                newCard.setId(cards.get(0).getId());
                newCard.save();
            } else {
                CardMap newCard = new CardMap();
                newCard.setCardid(strUID);
                newCard.setState(stateData);
                newCard.setDistrict(districtData);
                newCard.setVillage(villageData);
                newCard.setCountry(countryData);
                newCard.setName(nameData);
                newCard.setNumber(contactData);
                newCard.save();
            }
        }

        usercUID.setText(strUID);
        
        //END   \\
        
        //For Read Amount START\\
        
        cardKey = hexStringToByteArray(gUserData.getKey());
        int sector = Integer.parseInt(gUserData.getSector());

        // A sector of 0 is refused before any block of the balance sector is touched.
        if(sector == 0){
            Toast.makeText(getApplicationContext(),"Please Provide Valid Sector!", Toast.LENGTH_LONG).show();
        }else {
            int blockIndex = mfc.sectorToBlock(sector);
            // Checks that the sector's first block lies inside the card's block count.
            if (!validateBlockIndex(mfc, blockIndex)) {
                debug(getString(R.string.err_block_index_out_of_bound), true);
            } else {
                int sectorIndex = mfc.blockToSector(blockIndex);
                // Try key A first, then key B
                if (mfc.authenticateSectorWithKeyA(sectorIndex, cardKey)) {

                    // The date block is the block DATE_BLOCK after the sector's first block. Its
                    // 16 bytes become 32 uppercase hex digits, and the layout is read by position.
                    byte[] dataDate = readBlock(mfc, DATE_BLOCK + blockIndex);
                    // Convert the byte array to a hex string format
                    String dateResult = returnBufferString(dataDate, dataDate.length);
                    debug( dateResult + "  Date String", false);

                    // Positions in the hex text: digits 0 to 7 are the date in ddMMyyyy order,
                    // digit 8 is the validity character, 9 the unit character and 10 the batch
                    // character.
                    strblockdate = dateResult.substring(0, 8);
                    charatvalidity = dateResult.charAt(8);
                    charatrupee = dateResult.charAt(9);
                    charatbatchcont = dateResult.charAt(10);
                    int amount = 0;

                    // Rupee cards keep the value block at the sector's first block, and paise
                    // cards keep it at the block PAISA_BLOCK after. decodeBlock returns 0, and may
                    // reformat the block, when it is not a valid value block.
                    if(charatrupee == '0' ) {
                        byte[] data = readBlock(mfc, blockIndex);
                        // Convert the byte array to a hex string format
                        String resultHex = returnBufferString(data, data.length);
                        amount = decodeBlock(resultHex, mfc, blockIndex, cardKey);
                        debug( amount+ "  Amount String " + charatrupee, false);
                    }else if(charatrupee == '1' || charatrupee == 'F'){

                        byte[] dataPaise = readBlock(mfc, PAISA_BLOCK + blockIndex);
                        // Convert the byte array to a hex string format
                        String resultHexPaise = returnBufferString(dataPaise, dataPaise.length);
                        amount = decodeBlock(resultHexPaise, mfc, PAISA_BLOCK + blockIndex, cardKey);

                        debug( amount+ "  Amount String Paise " + charatrupee, false);
                    }

                    // balanceInCard is always in whole rupees. A paise balance of 1250 shows "1250
                    // Paise 12 Rs" and stores 12, because integer division drops the remainder.
                    balanceInCard = 0;
                    if (charatrupee == '0') {
                        responseTextView.setText(amount + " Rs");
                        balanceInCard = amount;
                    } else {
                        responseTextView.setText(amount + " Paise " + (amount / 100) + " "
                                + "Rs");
                        balanceInCard = amount / 100 ;
                    }

                    // The date digits are reordered into dd-MM-yyyy, which both the validity line
                    // and isDateBefore expect.
                    String monthStr = strblockdate.substring(2,4);
                    String datestr = strblockdate.substring(0,2);
                    String yearStr = strblockdate.substring(4);
                    dateBlockRead = datestr + "-" + monthStr + "-" + yearStr;
                    responseValidity.setText("Validity: " + datestr
                            + "-" + monthStr
                            + "-" + yearStr);

                    debug( performedWriteBool+ "  PerformedWrite ", false);
                    // Set only when performWrite just ran. This read supplies the new card balance
                    // in rupees to the pending record, saves it, and starts an upload.
                    if(performedWriteBool){

                        debug( performedWriteBool+ "  PerformedWrite ", false);
                        if(charatrupee == '0'){
                            embarkatm.setBalance(amount);}
                        else if( charatrupee == '1' || charatrupee == 'F'){
                            embarkatm.setBalance(amount/100);
                        }
                        embarkatm.save();
                        performedWriteBool = false;
                        uploadFile();
                    }
                } else if (mfc.authenticateSectorWithKeyB(sectorIndex, cardKey)) {
                    byte[] dataDate = readBlock(mfc, DATE_BLOCK + blockIndex);
                    // Convert the byte array to a hex string format
                    String dateResult = returnBufferString(dataDate, dataDate.length);
                    debug( dateResult + "  Date String", false);

                    strblockdate = dateResult.substring(0, 8);
                    charatvalidity = dateResult.charAt(8);
                    charatrupee = dateResult.charAt(9);
                    charatbatchcont = dateResult.charAt(10);
                    int amount = 0;

                    if(charatrupee == '0' ) {
                        byte[] data = readBlock(mfc, blockIndex);
                        // Convert the byte array to a hex string format
                        String resultHex = returnBufferString(data, data.length);
                        amount = decodeBlock(resultHex, mfc, blockIndex, cardKey);
                        debug( amount+ "  Amount String " + charatrupee, false);
                    }else if(charatrupee == '1' || charatrupee == 'F'){

                        byte[] dataPaise = readBlock(mfc, PAISA_BLOCK + blockIndex);
                        // Convert the byte array to a hex string format
                        String resultHexPaise = returnBufferString(dataPaise, dataPaise.length);
                        amount = decodeBlock(resultHexPaise, mfc, PAISA_BLOCK + blockIndex, cardKey);

                        debug( amount+ "  Amount String Paise " + charatrupee, false);
                    }
                    balanceInCard = 0;
                    if (charatrupee == '0') {
                        responseTextView.setText(amount + " Rs");
                        balanceInCard = amount;
                    } else {
                        responseTextView.setText(amount + " Paise " + (amount / 100) + " "
                                + "Rs");
                        balanceInCard = amount / 100 ;
                    }

                    String monthStr = strblockdate.substring(2,4);
                    String datestr = strblockdate.substring(0,2);
                    String yearStr = strblockdate.substring(4);
                    dateBlockRead = datestr + "-" + monthStr + "-" + yearStr;

                    responseValidity.setText("Validity: " + datestr
                            + "-" + monthStr
                            + "-" + yearStr);

                    debug( performedWriteBool+ "  PerformedWrite ", false);
                    if(performedWriteBool){

                        debug( performedWriteBool+ "  PerformedWrite ", false);
                        if(charatrupee == '0'){
                            embarkatm.setBalance(amount);}
                        else if( charatrupee == '1' || charatrupee == 'F'){
                            embarkatm.setBalance(amount/100);
                        }
                        embarkatm.save();
                        performedWriteBool = false;
                        uploadFile();
                    }

                } else {
                    // Neither key authenticated, so the balance and validity placeholders set by
                    // resolveIntent stay on screen.
                    debug(getString(R.string.auth_failed), true);
                }
            }
        }
        return  null;
    }

    /**
     * Adds the chosen amount to the card's value block and writes a new date block, charges the
     * operator balance in UserData, fills embarkatm and sends the optional SMS. It expects the
     * field values left by a performRead on the same card. The returned list is empty on success
     * and null when validity or sector checks fail.
     */
    private List<Integer> performWrite(MifareClassic mfc) throws Exception {
        embarkatm = new EmbarkData();
        List<Integer> ret = new ArrayList<Integer>();
        // When validity is selectable, the placeholder entry stops the recharge before anything is
        // written.
        if(((String) day.getSelectedItem()).equals("Select Validity") && gUserData.isVaiditySelectable()){
            debug("Please Select Validity!", true);
            ret = null;
        } else {

            // Copies the card holder's name and number into the record only when both are
            // non-empty. With several matches, the last row's values win.
            List<CardMap> cards = CardMap.find(CardMap.class, " cardid = ? " ,strUID );
            if (cards != null && cards.size() > 0) {
                String username = "";
                String usernumber = "";
                for (int i = 0; i < cards.size(); i++) {
                    usernumber = cards.get(i).getNumber();
                    username = cards.get(i).getName();
                }

                if(username != null && !username.equals("") && usernumber !=null && !usernumber.equals("")) {
                    embarkatm.setName(username);
                    embarkatm.setUsernumber(usernumber);
                }
            }

            if (!mfc.isConnected()) {
                mfc.connect();
            }

            debug(selectedamount + " Writing Selected Amount" , false);
            int blockIndex = 0;

            cardKey = hexStringToByteArray(gUserData.getKey());
            int sector = Integer.parseInt(gUserData.getSector());
            debug(sector+"", false);

            if(sector == 0){
                Toast.makeText(getApplicationContext(),"Please Provide Valid Sector!", Toast.LENGTH_LONG).show();
                ret = null;
            }else {
                
                blockIndex = mfc.sectorToBlock(sector);
                
                // Paise cards receive the amount times 100. An amount of 50 becomes an increment
                // of 5000 on the block after the sector's first block.
                if(charatrupee == '1' || charatrupee == 'F' ){
                    int finalBlockIndex = blockIndex + PAISA_BLOCK;
                    if (isEdited) {
                        selectedamount = addedVal * 100;
                    }else{
                        selectedamount = selectedamount * 100;
                    }

                    createvalueblock(mfc, finalBlockIndex,selectedamount,  cardKey);
                }

                // Rupee cards receive the amount unchanged on the sector's first block. A unit
                // character other than '0', '1' or 'F' adds nothing, but the later steps still
                // run.
                if (charatrupee == '0') {
                    if (isEdited) {
                        selectedamount = addedVal;
                    }             
                    createvalueblock(mfc, blockIndex, selectedamount,  cardKey);
                }

                debug(selectedamount + " Writing Selected Amount" , false);

                // Today's date is formatted and parsed back so the calendar starts at midnight
                // before the validity days are added.
                DateFormat df = new SimpleDateFormat("ddMMyyyy");
                String datestr = df.format(new Date());
                String days = (String) day.getSelectedItem();
                int intDays = 0;
                String valid = "0";

                // Validity table. The placeholder gives 30 days, with flag "0" when validity is
                // selectable and "1" otherwise. "30", "45", "60", "180" and "365" give that many
                // days with flag "1", and any other text gives 0 days with flag "0". Selecting
                // "60" stores today plus 60 days.
                if (days.equals("Select Validity") && gUserData.isVaiditySelectable() == true) {
                    intDays = 30;
                    valid = "0";
                }else if (days.equals("Select Validity") && gUserData.isVaiditySelectable() == false) {
                    intDays = 30;
                    valid = "1";
                }else if (days.equals("30")) {
                	intDays = 30;
            		valid = "1";
				} else if (days.equals("45")) {
					intDays = 45;
				    valid = "1";
				} else if (days.equals("60")) {
					intDays = 60;
        			valid = "1";
				} else if (days.equals("180")) {
					intDays = 180;
            		valid = "1";
				} else if (days.equals("365")) {					
					intDays = 365;
					valid = "1";
				}
                
                Calendar c = Calendar.getInstance();

                try {
                    c.setTime(df.parse(datestr));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                c.add(Calendar.DATE, intDays);
                SimpleDateFormat sdf1 = new SimpleDateFormat("ddMMyyyy");
                String datestroutput = sdf1.format(c.getTime());
                // Eight date digits, the flag, the unit and batch characters and 21 zeros give 32
                // hex digits. That is exactly the 16 bytes writeBlock needs, and the layout
                // matches what performRead takes apart.
                String datewrite = datestroutput + valid + charatrupee + charatbatchcont + "000000000000000000000";

                Log.v("Date Block", datewrite + "  --- ");
                writeBlock(mfc,  DATE_BLOCK + blockIndex, hexStringToByteArray(datewrite));

                Calendar cal = new GregorianCalendar();
                SimpleDateFormat dateFormatter2 = new SimpleDateFormat("HH:mm");
                Date dt = cal.getTime();
                String times =  dateFormatter2.format(cal.getTime());

                embarkatm.setDatetime(dt);
                embarkatm.setTimes(times);

                // Converts back to rupees for the record and the operator balance: 5000 paise
                // becomes 50.
                int rechargeAmount = 0;
                if(charatrupee == '0'){
                    rechargeAmount = selectedamount;
                }else if(charatrupee == '1' || charatrupee == 'F'){
                    rechargeAmount = selectedamount / 100;
                }

                // Example: an operator balance of "100" and a recharge of 50 store "50" in
                // UserData and in the record's total.
                int finalamount = Math.abs(Integer.parseInt(gUserData.getAmount()) - rechargeAmount);
                debug( finalamount+ " Final User Reacharge", false);
                embarkatm.setRechargeval(rechargeAmount);
                embarkatm.setTotal(finalamount);
                embarkatm.setUid(strUID);
                embarkatm.setNumber(gUserData.getUsercontact());
                embarkatm.setValidity(datestroutput);
                // Saved before the SMS, so the operator balance is already charged even if sending
                // fails.
                gUserData.setAmount("" + finalamount);
                gUserData.save();

                // Tells the performRead that follows to fill in the new card balance and upload
                // the record.
                performedWriteBool = true;

                String phoneNo = getPrefSMSNumber();
                // The SMS uses the first CardMap row for this card, while the record above used
                // the last one.
                List<CardMap> cardli = CardMap.find(CardMap.class, "cardid = ?", strUID);
                String username = "";
                String usernumber = "";

                if (cardli != null && cardli.size() > 0) {
                    username = cardli.get(0).getName();
                    usernumber = cardli.get(0).getNumber();
                }

                String strBal = "";
                if (charatrupee == '0') {
                    strBal = responseTextView.getText().toString();
                    strBal = strBal.split(" ")[0];
                }else{
                    strBal = responseTextView.getText().toString();
                    strBal = ""+ (Integer.parseInt(strBal.split(" ")[0]) / 1000);
                }

                // Rewrites the ddMMyyyy validity as dd-MM-yyyy for the SMS text.
                String smsvalidity = datestroutput.substring(0,2)+ "-" +datestroutput.substring(2,4)
                        +"-" + datestroutput.substring(4);

                // No SMS without a stored number. The card balance in the message is the pre-write
                // read plus the recharge, for example 12 + 50 = 62, because the confirming read
                // has not run yet.
                if (phoneNo != null && !"".equals(phoneNo)) {
                String sms = "Waterpoint Recharge-Successful;NAME:"+ username + ";NUMBER:" + usernumber + ";CARD ID: "
                        + strUID + ";RECHARGE : " + rechargeAmount + " Rs;"
                        + "Balance in card:" + (balanceInCard + rechargeAmount) + " Rs;"
                        + "VALIDITY:" + smsvalidity + ";"
                        + "Balance Remaining:" + finalamount + " Rs";

                try {
                    SmsManager smsManager = SmsManager.getDefault();
                    // Splits text longer than one SMS into parts that are sent as a single
                    // multipart message. A send error is only printed.
                    ArrayList<String> parts = smsManager.divideMessage(sms);
                    smsManager.sendMultipartTextMessage(phoneNo, null, parts, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
                debug("Recharge Successful", true);
            }
        }
        return ret;
    }

    /**
     * Pads the text with spaces, then writes each char as hex without zero padding. A 5-char text
     * gets 11 spaces, and a 20-char text gets 4, giving 24. 'A' becomes "41".
     */
    private String asciiToHex(String asciiValue)
    {
        StringBuilder sb = new StringBuilder();
        int numberOfSpaces = Math.abs(asciiValue.length() - 16);
        for (int j = 0; j < numberOfSpaces ; j++) {
            sb.append(" ");
        }

        debug(sb.length() + " String Length" , false);
        asciiValue = asciiValue + sb.toString();
        char[] chars = asciiValue.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++)
        {
            hex.append(Integer.toHexString(chars[i]));
        }
        return hex.toString();
    }



    /**
     * checks if the supplied string contains 32 hexadecimal characters (16 byte).
     * If the supplied string is not valid a debug message is shown.
     *
     * @param hexString
     * @param xContext
     * @return true if everything ok, false otherwise
     */
    public static boolean isHexAnd16Byte (String hexString,Context xContext) {
        boolean result;
        // The pattern needs at least one hex digit, so empty or non-hex text fails here with a
        // toast before the length check.
        if (!hexString.matches("[0-9A-Fa-f]+")) {
            Toast.makeText(xContext,"Not a Hex Data", Toast.LENGTH_LONG).show();
            result=false;
        }
        else {
            if ((hexString.length() != 32)) {
                Toast.makeText(xContext,"Not 16 byte 32 chars len "+hexString.length(), Toast.LENGTH_LONG).show();
                result=false;
            }
            else result=true;
        }
        return result;
    }

    /**
     * checks if the supplied string is 16 value block for mifare classic.
     *
     * @param hexString
     * @return true if it is a valid value block string
     */
    public static boolean isValueBlock(String hexString) {
        // MIFARE value-block layout: the value in bytes 0 to 3, its bitwise inverse in 4 to 7, and
        // a copy in 8 to 11, followed by an address byte at 12 with its inverse at 13 and copies
        // at 14 and 15. A value of 50 starts 32 00 00 00 CD FF FF FF 32 00 00 00.
        byte[] b = hexStringToByteArray(hexString);
        if (b.length != 16) {
            return false;
        }
        return (b[0] == b[8] && (byte) (b[0] ^ (byte) 0xff) == b[4] &&
                b[1] == b[9] && (byte) (b[1] ^ (byte) 0xff) == b[5] &&
                b[2] == b[10] && (byte) (b[2] ^ (byte) 0xff) == b[6] &&
                b[3] == b[11] && (byte) (b[3] ^ (byte) 0xff) == b[7] &&
                b[12] == b[14] && b[13] == b[15] &&
                (byte) (b[12] ^ (byte) 0xff) == b[13]);
    }

    /**
     * Compares dates only, because both sides pass through dd-MM-yyyy formatting. A card whose
     * stored date is today is not before today, so it counts as valid through that day.
     */
    public boolean isDateBefore(String strdateValidity)
    {
        Calendar cal1 = Calendar.getInstance();//creates calendar
        Calendar cal2 = Calendar.getInstance();// creates calendar
        Date dateValidity = null;
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

        try {
            dateValidity = formatter.parse(strdateValidity);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        String today = formatter.format(new Date());
        Date todayDate = null;
        try {
            todayDate = formatter.parse(today);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        cal1.setTime(dateValidity);// sets calendar time/date
        cal2.setTime(todayDate);// sets calendar time/date

        return cal1.before(cal2);
    }

    /**
     * Returns the value of a value block given as 32 hex digits, or 0. Text that is not 16 bytes
     * gives 0 with a toast. A block without the value layout is rewritten as a zero value block
     * and also gives 0.
     */
    public int decodeBlock(String text , MifareClassic mfc , int blockindex, byte[] cardkey) {

        int amount = 0;
        if (!isHexAnd16Byte(text,this)) {
        }else{
            if (!isValueBlock(text)) {
                Toast.makeText(this,"No Value Block", Toast.LENGTH_LONG).show();
                try {
                    formatasvalueblock(mfc, blockindex,cardkey);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // The first eight hex digits are bytes 0 to 3, read big-endian and then
                // byte-reversed because the card stores them little-endian. "32000000" reads as
                // 0x32000000 and reverses to 50.
                amount = Integer.reverseBytes(ByteBuffer.wrap(toByteArray(text.substring(0,16))).getInt());
            }
        }
        return amount;
    }

    /**
     * Collects hex digits two at a time into bytes and skips any other character. "3 2" gives
     * 0x32, and an odd count such as "ABC" gives AB and C0.
     */
    private byte[] toByteArray(String hexString)
    {
        int hexStringLength = hexString.length();

        int count = 0;
        for (int i = 0; i < hexStringLength; i++)
        {
            char c = hexString.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f'))
            {
                count++;
            }
        }
        byte[] byteArray = new byte[(count + 1) / 2];
        boolean first = true;
        int len = 0;
        for (int i = 0; i < hexStringLength; i++)
        {
            char c = hexString.charAt(i);
            int value;
            if ((c >= '0') && (c <= '9'))
            {
                value = c - '0';
            }
            else if ((c >= 'A') && (c <= 'F'))
            {
                value = c - 'A' + 10;
            }
            else if ((c >= 'a') && (c <= 'f'))
            {
                value = c - 'a' + 10;
            }
            else
            {
                value = -1;
            }
            if (value >= 0)
            {
                if (first)
                {
                    byteArray[len] = (byte) (value << 4);
                }
                else
                {
                    byteArray[len] |= value;
                    len++;
                }
                if (!first)
                {
                    first = true;
                }
                else
                {
                    first = false;
                }
            }
        }
        return byteArray;
    }

    /**
     * Adds value to a value block and commits it with transfer. Key B is tried without checking
     * the result, so a failed authentication shows up as an IOException from the write or
     * increment.
     */
    protected void createvalueblock(MifareClassic mifare, int blockIndex, int value, byte[] key)
            throws IOException
    {
        int sector = mifare.blockToSector(blockIndex);
        mifare.authenticateSectorWithKeyB(sector, key);

        // When validity is selectable and the last read date is before today, the block is first
        // overwritten with a zero value block. The recharge then replaces the old balance: a
        // lapsed card holding 40 and recharged with 50 ends at 50.
        if(isDateBefore(dateBlockRead)  && gUserData.isVaiditySelectable()){
            Toast.makeText(getApplicationContext(), "Card validity has ended.", Toast.LENGTH_LONG).show();
            // Its first four bytes are zero and the rest follow the inverse-and-copy pattern
            // isValueBlock checks, so decodeBlock reads this block as 0.
            byte[] raw = { 0, 0, 0, 0, -1, -1, -1, -1, 0, 0, 0, 0, 0, -1, 0, -1 };
            mifare.writeBlock(blockIndex, raw);
 
        }

        // increment only changes the card's internal buffer, and transfer writes that buffer back
        // into the same block.
        mifare.increment(blockIndex, value);
        mifare.transfer(blockIndex);
    }

    /**
     * Called by decodeBlock when a balance block lacks the value layout. It tries key B, falls
     * back to key A, then writes the same zero value block as createvalueblock.
     */
    protected void formatasvalueblock(MifareClassic mifare, int blockIndex, byte[] key)
            throws IOException
    {
        int sector = mifare.blockToSector(blockIndex);
        if (!mifare.authenticateSectorWithKeyB(sector, key))
        {
            mifare.authenticateSectorWithKeyA(sector, key);
        }
        byte[] raw = { 0, 0, 0, 0, -1, -1, -1, -1, 0, 0, 0, 0, 0, -1, 0, -1 };
        mifare.writeBlock(blockIndex, raw);
    }

    /**
     * Converts pairs of hex digits into bytes without catching errors. An odd length throws
     * StringIndexOutOfBoundsException, and a non-hex character gives -1 from Character.digit,
     * which is mixed into that byte as is.
     */
    public static byte[] hexStringToByteArrayUnchecked(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }



    /**
     * Same conversion, but an error stops the loop and is only logged. Bytes not yet filled stay
     * 0: "ABC" gives one byte AB.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        try {
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                        + Character.digit(s.charAt(i+1), 16));
                }
        }
        catch (Exception e) {
            Log.d("Exception Hex to string", "Argument(s) for hexStringToByteArray(String s)"
                    + "was not a hex string");
        }
        return data;
    }


    /**
     * Always returns 16 bytes. Shorter hex is zero-filled, and digits beyond 32 are ignored. The
     * length must be even, which text2Hex always provides.
     */
    public static byte[] hexStringToBlock(String s) {
        int len = s.length();
        byte[] data = new byte[16];

        for (int i = 0; i < 32 ; i += 2) {
            if(i < len){
                data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                        + Character.digit(s.charAt(i+1), 16));
            }
        }
        return data;
    }

    /**
     * Reads data from a block
     *
     * @param mfc
     * @param blockIndex
     */
    private byte[] readBlock(MifareClassic mfc, int blockIndex) throws IOException {
        byte[] readData = mfc.readBlock(blockIndex);
        return readData;
    }

    /**
     * Writes some data to a block
     *
     * @param mfc
     * @param blockIndex
     * @param data
     */
    private void writeBlock(MifareClassic mfc, int blockIndex, byte[] data) throws IOException {
        mfc.writeBlock(blockIndex, data);
    }

    /**
     * Convert an array of bytes to a string
     *
     * @param bytes
     * @return
     */
    private String convertBytes2String(byte[] bytes) throws UnsupportedEncodingException {
        StringBuilder ret = new StringBuilder();
        for (int i : bytes) {
            ret.append(Integer.toHexString(i).toUpperCase());
        }
        return ret.toString();
    }

    /**
     * Convert a string to an array of bytes
     *
     * @param string
     * @return
     */
    private byte[] convertString2Bytes(String string) throws UnsupportedEncodingException {
        byte[] ret = new byte[16];
        byte[] buf = string.getBytes(mCharset);
        int retLen = ret.length, bufLen = buf.length;
        boolean padding = (retLen > bufLen);
        for (int i = 0; i < retLen; i++) {
            if (padding && i >= bufLen) {
                ret[i] = '\0';
            } else {
                ret[i] = buf[i];
            }
        }
        return ret;
    }

    /**
     * Returns null for an empty field, otherwise the trimmed text.
     */
    private String getText(EditText et) {
        return TextUtils.isEmpty(et.getText()) ? null : et.getText().toString().trim();
    }

    /**
     * Picks a random block other than block 0 and indexes 3, 7, 11 and so on, retrying by
     * recursion until one fits.
     */
    private int randomBlockIndex(MifareClassic mfc) {
        int ret = new Random().nextInt(mfc.getBlockCount());
        if (ret == 0 || ((ret + 1) % 4 == 0)) {
            ret = randomBlockIndex(mfc);
        }
        return ret;
    }

    /**
     * Only the upper bound is checked, so a negative index passes.
     */
    private boolean validateBlockIndex(MifareClassic mfc, int blockIndex) {
        return (blockIndex < mfc.getBlockCount());
    }

    private void alert(String msg) {
        new AlertDialog.Builder(this).setMessage(msg).show();
    }

    /**
     * Shows a long toast only when isToast is true. Any message with false is dropped.
     */
    private void debug(String msg, boolean isToast) {
        if (isToast) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses the selected item's trimmed text as the recharge amount. Text that is not a number
     * throws NumberFormatException.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        String item = parent.getItemAtPosition(pos).toString().trim();
        selectedamount = Integer.parseInt(item);


    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    public Boolean doUpload() {
        return true;
    }

    /**
     * Any exception, including no active network returning null, is reported as offline.
     */
    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Posts pending EmbarkData rows as JSON on a new thread and marks the rows the server lists
     * back as sent. Unlike uploadFile, it also matches status "null", sends at most 100 rows per
     * request, and shows a toast when anything fails.
     */
    private void syncRecords(){
    	 Log.i("uploadFile: ", "In Upload File");
         List<EmbarkData> liData = EmbarkData.
                 find(EmbarkData.class," status = ? or status = ?  ","0", "null");
         if (liData.size() > 0) {

             Thread t = new Thread(new Runnable() {

                 @Override
                 public void run() {
                     // One upload at a time, so that the next reads the unsent records after this one has marked them sent.
                     synchronized (NfcRechargeActivity.class) {
                     try {
                         HttpClient httpclient = new DefaultHttpClient();
                         httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                                 HttpVersion.HTTP_1_1);

                         // The server base comes from the recharge.server system property, with a
                         // fixed fallback. recharge_service.php is appended to it.
                         HttpPost httppost = new HttpPost(System.getProperty("recharge.server", "https://recharge-server.example/") +
                                 "recharge_service.php");

                         MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                         builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                         List<EmbarkData> liData = EmbarkData.findWithQuery(
                                 EmbarkData.class,
                                 "Select * from Embark_Data where ( status = ? or status = ? )"
                                         + "  Limit 100", "0", "null");
                         JSONArray jarr = new JSONArray();
                         String number = "";
                         // The operator's contact number goes into every row as master_number.
                         // Without any UserData row this throws, and the outer catch reports
                         // failure.
                         UserData userData = UserData.first(UserData.class);

                                 number = userData.getUsercontact();

                         for (int k = 0; k < liData.size(); k++) {
                             EmbarkData emb = liData.get(k);
                             JSONObject obj_new = new JSONObject();
                             obj_new.put("id", emb.getId());
                             obj_new.put("uid", emb.getUid());

                             List<CardMap> cardli = CardMap.find(CardMap.class, "cardid = ?",
                                     emb.getUid());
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

                             obj_new.put("name", username);
                             obj_new.put("rechargeval", emb.getRechargeval());
                             obj_new.put("balance", emb.getBalance());
                             obj_new.put("total", emb.getTotal());
                             obj_new.put("master_number", number);
                             obj_new.put("validity", emb.getValidity());
                             // Dates are sent as yyyy-MM-dd HH:mm:ss, and the separate HH:mm time
                             // recorded at recharge goes in its own field.
                             SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                             String format = formatter.format(emb.getDatetime());
                             obj_new.put("date", format);
                             obj_new.put("time", emb.getTimes());
                             obj_new.put("number", emb.getNumber());
                             obj_new.put("usernumber", usernumber);
                             obj_new.put("country", country);
                             obj_new.put("state", state);
                             obj_new.put("district", district);
                             obj_new.put("village", village);
                             jarr.put(k, obj_new);
                         }

                         // The whole batch travels as one multipart field named data whose content
                         // is the JSON array text.
                         builder.addPart("data", new StringBody(jarr.toString(),
                                 ContentType.APPLICATION_JSON));
                         HttpEntity entity = builder.build();
                         httppost.setEntity(entity);

                         System.out.println("executing request "
                                 + httppost.getRequestLine());
                         HttpResponse response = null;
                         try {
                             response = httpclient.execute(httppost);
                         } catch (final ClientProtocolException e4) {
                             e4.printStackTrace();
                         } catch (final IOException e4) {
                             e4.printStackTrace();
                         } catch (Exception e) {
                             e.printStackTrace();
                         }

                         // When execute failed above, response is still null and this call throws.
                         // The outer catch turns that into the failure toast, and no rows are
                         // marked sent.
                         HttpEntity resEntity = response.getEntity();

                         System.out.println(response.getStatusLine());
                         if (resEntity != null) {
                             String retSrc = EntityUtils.toString(resEntity);
                             JSONObject result = new JSONObject(retSrc);
                             // The reply must be a JSON object with a result array. Each element's
                             // id must be a string, or the cast throws and the loop stops with
                             // later rows left unmarked.
                             JSONArray jarr1 = result.getJSONArray("result");

                             for (int k = 0; k < jarr1.length(); k++) {
                                 JSONObject jo = jarr1.getJSONObject(k);
                                 int id = Integer.parseInt((String) jo.get("id"));
                                 EmbarkData embd = EmbarkData.findById(EmbarkData.class, id);
                                 // Status 1 takes the row out of both upload queries. Rows the
                                 // server does not list stay pending for the next upload.
                                 embd.setStatus(1);
                                 embd.save();
                             }

                         }

                         if (resEntity != null) {
                             // Releases the response body before the connection manager is shut
                             // down.
                             resEntity.consumeContent();
                         }

                         httpclient.getConnectionManager().shutdown();

                     } catch (Exception e) {
                         e.printStackTrace();
                         runOnUiThread(new Runnable() {
                             public void run() {
                                 Toast.makeText(getApplicationContext(), "Records Sync Failed!!!", Toast.LENGTH_LONG).show();
                             }
                         });
             }
                     }
                 }
             });
             t.start();
         }
    }

    /**
     * Background upload of rows with status "0", sent all at once with no user feedback. It runs
     * from onCreate, from onResume and after each completed recharge.
     */
    private void uploadFile() {
        Log.i("uploadFile: ", "In Upload File");
        List<EmbarkData> liData = EmbarkData.find(EmbarkData.class," status = ? ","0");
        if (liData.size() > 0) {

            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    // One upload at a time, so that the next reads the unsent records after this one has marked them sent.
                    synchronized (NfcRechargeActivity.class) {
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                                HttpVersion.HTTP_1_1);

                        HttpPost httppost = new HttpPost(System.getProperty("recharge.server", "https://recharge-server.example/")
                                + "recharge_service.php");

                        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                        List<EmbarkData> liData = EmbarkData.findWithQuery(
                                EmbarkData.class,
                                "Select * from Embark_Data where status = ?", "0");
                        JSONArray jarr = new JSONArray();
                        String number = "";
                        UserData userData = UserData.first(UserData.class);

                        number = userData.getUsercontact();

                        for (int k = 0; k < liData.size(); k++) {
                            EmbarkData emb = liData.get(k);
                            JSONObject obj_new = new JSONObject();
                            obj_new.put("id", emb.getId());
                            obj_new.put("uid", emb.getUid());

                            List<CardMap> cardli = CardMap.find(CardMap.class, "cardid = ?",
                                    emb.getUid());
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

                            obj_new.put("name", username);
                            obj_new.put("rechargeval", emb.getRechargeval());
                            obj_new.put("balance", emb.getBalance());
                            obj_new.put("total", emb.getTotal());
                            obj_new.put("master_number", number);
                            obj_new.put("validity", emb.getValidity());
                            SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String format = formatter.format(emb.getDatetime());
                            obj_new.put("date", format);
                            obj_new.put("time", emb.getTimes());
                            obj_new.put("number", emb.getNumber());
                            obj_new.put("usernumber", usernumber);
                            obj_new.put("country", country);
                            obj_new.put("state", state);
                            obj_new.put("district", district);
                            obj_new.put("village", village);
                            jarr.put(k, obj_new);
                        }

                        builder.addPart("data", new StringBody(jarr.toString(),
                                ContentType.APPLICATION_JSON));
                        HttpEntity entity = builder.build();
                        httppost.setEntity(entity);

                        System.out.println("executing request "
                                + httppost.getRequestLine());
                        HttpResponse response = null;
                        try {
                            response = httpclient.execute(httppost);
                        } catch (final ClientProtocolException e4) {
                            e4.printStackTrace();
                        } catch (final IOException e4) {
                            e4.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A failed request leaves response null, so this throws and the outer
                        // catch only prints it. The rows stay pending.
                        HttpEntity resEntity = response.getEntity();

                        System.out.println(response.getStatusLine());
                        if (resEntity != null) {
                            String retSrc = EntityUtils.toString(resEntity);
                            JSONObject result = new JSONObject(retSrc);
                            JSONArray jarr1 = result.getJSONArray("result");

                            for (int k = 0; k < jarr1.length(); k++) {
                                JSONObject jo = jarr1.getJSONObject(k);
                                int id = Integer.parseInt((String) jo.get("id"));
                                EmbarkData embd = EmbarkData.findById(EmbarkData.class, id);
                                embd.setStatus(1);
                                embd.save();
                            }

                        }

                        if (resEntity != null) {
                            resEntity.consumeContent();
                        }

                        httpclient.getConnectionManager().shutdown();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    }
                }
            });
            t.start();
        }

    }

    /**
     * Converts the given buffer to a string to output it to the screen
     * @param buffer
     * @param bufferLength
     * @return String
     */
    private String returnBufferString(byte[] buffer, int bufferLength) {
        String bufferString = "";
        for (int i = 0; i < bufferLength; i++) {
            String hexChar = Integer.toHexString(buffer[i] & 0xFF);
            if (hexChar.length() == 1) {
                hexChar = "0" + hexChar;
            }
            bufferString += hexChar.toUpperCase();
        }
        return bufferString;
    }

    /**
     * commit() writes synchronously, so the flag is stored before the activity moves on.
     */
    public void storeLogin(Boolean state){
        SharedPreferences settings = getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(ACCESS_STATE, state);
        edit.commit();
    }

    /**
     * Returns false when the flag was never stored.
     */
    public Boolean  getPrefSTATE(){
        Boolean state = false;
        SharedPreferences settings = getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            state = settings.getBoolean(ACCESS_STATE, false);
        }
        return state;
    }

    /**
     * Null input gives "". Otherwise each byte becomes two uppercase hex digits, so bytes 04 and
     * A1 give "04A1".
     */
    public static String byte2HexString(byte[] bytes) {
        String ret = "";
        if (bytes != null) {
            for (Byte b : bytes) {
                ret += String.format("%02X", b.intValue() & 0xFF);
            }
        }
        return ret;
    }

    /**
     * For example, "abc" gives "616263". hexStringToBlock then keeps the first 32 digits as one
     * card block.
     */
    private String text2Hex(String text){
        // Two hex digits a byte of the text's UTF-8 form, as hex2Text reads them back.
        return byte2HexString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes pairs of hex digits as UTF-8 and skips every "00" pair, so the zero padding of a
     * card block disappears. "6162" followed by zeros gives "ab". The input length must be even,
     * or substring throws.
     */
    private static String hex2Text(String hexValue)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (int i = 0; i < hexValue.length(); i += 2)
        {
            String str = hexValue.substring(i, i + 2);
            if(!str.equals("00")){
            output.write(Integer.parseInt(str, 16));
            }
        }
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }
}
