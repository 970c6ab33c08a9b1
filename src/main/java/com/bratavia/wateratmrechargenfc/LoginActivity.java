/*
 * Gates the NFC recharge screen behind a username and password kept in a private SharedPreferences
 * file. Pressing login compares the typed values against the stored ones, ignoring case, and falls
 * back to built-in defaults when nothing is stored. On a match it opens NfcRechargeActivity in a
 * fresh task, records the logged-in state and closes itself. The forgot-password link opens a
 * numeric dialog checked against SmsBroadcastReceiver.MASTER_NUMBER, and only a match opens a
 * second dialog that stores new credentials. onCreate builds the whitespace filter that the
 * credential dialog reuses, so it must run before setUsernamePassword.
 */
package com.bratavia.wateratmrechargenfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavia.wateratmrechargenfc.helper.SmsBroadcastReceiver;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class LoginActivity extends Activity {

	
    EditText emailLogin, passwordLogin;
    Button login;
    TextView signUp, forgotPass;
    CheckBox rememberMyLogin;
    public ArrayList<NameValuePair> postParameters;
    String result = "";
    InputStream isr = null;
    /**
     * Name of the preferences file that every helper below reads and writes; the three keys that
     * follow name its entries.
     */
    public static final String ACCOUNT_PREFS_NAME = "prefs";
    public static final String ACCESS_STATE = "ACCESS_STATE";
    public static final String ACCESS_USERNAME = "ACCESS_USERNAME";
    public static final String ACCESS_PASSWORD = "ACCESS_PASSWORD";
    ProgressDialog progressDialog;
    
    String con_url = "";
    String email = "", password = "";
    private boolean checked = false;
	private String txtfEmail;
	private String txtfPassword;
	private InputFilter filter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Drops any input chunk that contains whitespace
        filter = new InputFilter() {

			// Returning "" replaces the whole inserted range, so pasting "ab c" inserts nothing
			// rather than "abc". Returning null keeps the source as typed.
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				for (int i = start; i < end; i++) {
					if (Character.isWhitespace(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}

		};
        emailLogin = findViewById(R.id.etEMAIL);
        // Both login fields share the one filter instance, so a space can never reach either
        // stored credential or the typed attempt.
        emailLogin.setFilters(new InputFilter[] { filter });
        passwordLogin = findViewById(R.id.etPASSWD);
        passwordLogin.setFilters(new InputFilter[] { filter });
        forgotPass = findViewById(R.id.forgot_password);
        forgotPass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setForgotPassWord();				
			}        	
        });
        login = findViewById(R.id.btnLogin);
        login.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				String uname =emailLogin.getText().toString(); 
				String password = passwordLogin.getText().toString(); 
				// Empty fields fail before any lookup. Otherwise both sides are upper-cased, so
				// typing "admin" matches a stored "Admin". With nothing saved, the typed values
				// are compared against the getter defaults.
				if (uname.equals("") || !uname.toUpperCase().equals(getPrefUSERNAME().toUpperCase()) 
						|| password.equals("") || !password.toUpperCase().equals(getPrefPASSWORD().toUpperCase())) {
							Toast.makeText(getApplicationContext(), "Username or password don't match",Toast.LENGTH_LONG).show();
				} else {
					//Initiate new NFC Recharge Activity
					Intent nfcIntent = new Intent(LoginActivity.this, NfcRechargeActivity.class);
					nfcIntent.putExtra("islogin", true);
					// CLEAR_TASK together with NEW_TASK empties the existing task, so pressing
					// back on the recharge screen cannot return to this login screen.
					nfcIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					nfcIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(nfcIntent);
					Log.v("Open NFC Activity","==============");
					// commit() writes synchronously, so the logged-in flag is saved before
					// finish() tears this activity down.
					storeLogin(true);
					finish();
				}
			}
		});
    }
    
    /**
     * Shows a non-cancelable prompt whose only successful path leads on to setUsernamePassword.
     */
    public void setForgotPassWord() {		
		  AlertDialog.Builder alertPassword = new AlertDialog.Builder(this);
		  alertPassword.setTitle("Enter Password");		
		  LinearLayout layoutPassword = new LinearLayout(this);
		  final EditText inputPassword = new EditText(this);
		  // Only a numeric keyboard is offered. The entry must still equal the master number
		  // exactly as a string, with no case folding or trimming.
		  inputPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
		  inputPassword.setHint("Enter Password!");
		  layoutPassword.setOrientation(LinearLayout.VERTICAL);
		  layoutPassword.addView(inputPassword);
		  alertPassword.setView(layoutPassword);		
		  alertPassword.setCancelable(false)
		      .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialogInterface, int i) {		              
		        	  String num = inputPassword.getText().toString();		        	  
		        	  String master = SmsBroadcastReceiver.MASTER_NUMBER;
		              // An empty entry always goes to the error toast, whatever the master number
		              // holds.
		              if(num.length() > 0 && num.equals(master)) {
		            	  setUsernamePassword();
		              } else {
		            	  Toast.makeText(getApplicationContext(), "Wrong Password!!!.", Toast.LENGTH_LONG).show();
		              }
		              
		          }		                        
		      })
		      .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialogInterface, int i) {
		        	  dialogInterface.cancel();
		          }
		      });		  
		  alertPassword.show();		
	}
    
    /**
     * Collects a new username and password and saves them. It is reached from setForgotPassWord
     * only after the master number was matched.
     */
    public void setUsernamePassword() {		
		  AlertDialog.Builder alertChangePass = new AlertDialog.Builder(this);
		  alertChangePass.setTitle("Enter Login Info");		
		  LinearLayout layoutChangePass = new LinearLayout(this);
		  final EditText inputUname = new EditText(this);
		  inputUname.setHint("Enter New Username!");
		  // Reuses the filter assigned in onCreate, so new credentials cannot contain whitespace,
		  // just like the login fields.
		  inputUname.setFilters(new InputFilter[] { filter });
		  final EditText inputPassword = new EditText(this);
		  inputPassword.setHint("Enter New Password!");
		  inputPassword.setFilters(new InputFilter[] { filter });
		  layoutChangePass.setOrientation(LinearLayout.VERTICAL);
		  layoutChangePass.addView(inputUname);
		  layoutChangePass.addView(inputPassword);
		  
		  alertChangePass.setView(layoutChangePass);		
		  alertChangePass.setCancelable(false)
		      .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialogInterface, int i) {		              
		        	  String uname = inputUname.getText().toString();
		        	  String password = inputPassword.getText().toString();
		              // Both fields must be non-empty. Otherwise nothing is stored and the error
		              // toast is shown.
		              if(uname.length() > 0 && !uname.equals("") && password.length() > 0 && !password.equals("")) {
		            	  // Values are saved with their case as typed. Login later compares them
		            	  // case-insensitively.
		            	  storeUserPassword(uname, password);
		            	  Toast.makeText(getApplicationContext(), "Username Password change Successfully!!!.", Toast.LENGTH_LONG).show();
		              } else {
		            	  Toast.makeText(getApplicationContext(), "Wrong Password!!!.", Toast.LENGTH_LONG).show();
		              }		              
		          }
		      })
		      .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialogInterface, int i) {
		        	  dialogInterface.cancel();
		          }
		      });		  
		  alertChangePass.show();		
	}

  /**
   * Writes both credentials in one synchronous commit, replacing any earlier pair. The next login
   * attempt reads them through the getters below.
   */
  public void storeUserPassword(String uname, String password)
    {
        SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(ACCESS_USERNAME, uname);
        edit.putString(ACCESS_PASSWORD, password);
        edit.commit();
    }
    /**
     * Stores the logged-in flag under ACCESS_STATE. The login button sets it to true just before
     * this activity finishes.
     */
    public void storeLogin(Boolean state)
    {
        SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(ACCESS_STATE, state);
        edit.commit();
    }
    /**
     * Returns the saved username, or a fixed default when none was stored. The null branch returns
     * "", which a login can only match with an empty field, and empty fields are rejected first.
     */
    public String getPrefUSERNAME()
    {
        SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, MODE_PRIVATE);
        if (prefs!=null) {
        	return prefs.getString(ACCESS_USERNAME, "EMBARK");
		} else {
			return "";
		}
    }
    /**
     * Same lookup as the username getter, with its own default for a password that was never set.
     */
    public String getPrefPASSWORD()
    {
        SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, MODE_PRIVATE);
        if (prefs!=null) {
			return prefs.getString(ACCESS_PASSWORD, "PASSWORD");
		} else {
			return "";
		}
    }
    /**
     * Adds nothing of its own; every menu selection is passed straight to the framework.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
