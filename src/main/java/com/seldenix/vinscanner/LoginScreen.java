package com.seldenix.vinscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.seldenix.vinscanner.datacache.DbWrapper;
import com.seldenix.vinscanner.navigations.AesInstallApi;
import com.seldenix.vinscanner.utils.Constants;
import com.seldenix.vinscanner.utils.Encryption;
import com.seldenix.vinscanner.utils.FileUtils;
import com.seldenix.vinscanner.utils.Globals;
import com.seldenix.vinscanner.utils.MyPlaceForPartsException;
import com.seldenix.vinscanner.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Login activity: the user types a PIN or scans it with ScanVin, LoginAsyncTask sends it for
 * verification, and a successful reply opens HomeScreen and closes this screen. Failures show the
 * message held in Globals.lastErrMsg.
 */
public class LoginScreen extends Activity {
	
	private EditText pinEt;
	private Button goBtn;
	private ProgressDialog pDialog;
	private Context context;
	private AlertDialog errDlg;
	/**
	 * Kept so the progress dialog's Cancel button can cancel whichever login task is currently
	 * running.
	 */
	private AsyncTask<String, Object, Object> loginAsyncTask;

	
	// Scan pin
	private RelativeLayout scanPinLayout;
	private ImageView scanPinIv;
	private Button scanPinBtn;
	/**
	 * Last submitted PIN, overwritten by both the typed path (checkData) and the scanned path
	 * (setScanResult).
	 */
	private String pin = "";
	private DbWrapper dbWrapper;
	
	private ImageView brandIv;
	/**
	 * Tap counter for the logo gesture, paired with startMillis, the start of the current
	 * 60-second window; 0 means no window is open.
	 */
	private int count = 0;
	private long startMillis = 0;
	private RadioGroup radioGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		context = this;
		dbWrapper = new DbWrapper();

		pinEt = (EditText) findViewById(R.id.et_pin);
		goBtn = (Button) findViewById(R.id.btn_go);
		goBtn.setOnClickListener(listener);
		
		scanPinLayout = (RelativeLayout) findViewById(R.id.layout_scan_crdentials);
		scanPinLayout.setOnClickListener(listener);
	
		// The soft keyboard stays hidden when the screen opens, so it appears only once the PIN
		// field is tapped.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		pinEt.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action submits exactly as the Go button does; returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                	checkData();
                    return true;
                }
                return false;
            }
        });
		
		// Ten taps on the logo within a minute open the debug popup
		brandIv = (ImageView) findViewById(R.id.iv_mpfp_logo);
		brandIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				long time = System.currentTimeMillis();
				// Example: the first tap sets startMillis and count=1; taps within 60000 ms raise
				// the count; a tap 61 s after the window opened starts a new window at 1. The
				// tenth tap inside one window opens the popup.
				if (startMillis == 0 || (time - startMillis > 60 * 1000)) {
					startMillis = time;
					count = 1;
				} else {
					count++;
				}
				if (count == 10) {
					showPopUp();
					// Resetting both values means the next tap opens a fresh window instead of
					// counting on from 10.
					startMillis = 0;
					count = 0;
				}
			}
		});
		// Restores the debug flag from shared preferences. A missing or invalid value forces
		// false; a valid string other than "true" or "false" (case-insensitive) leaves
		// Globals.isDebugOn as it was.
		String isDebugValue = dbWrapper.getSharedPrefValue(context, Constants.DEBUG_PREF);
		if (Utils.isValidString(isDebugValue)) {
			if (isDebugValue.equalsIgnoreCase("true")){
				Globals.isDebugOn = true;
			}else if (isDebugValue.equalsIgnoreCase("false")) {
				Globals.isDebugOn = false;
			}
		}else{
			Globals.isDebugOn = false;
		}
	}
	
	/*
	 * Show custom pop to set debug applied of not.
	 */
	private void showPopUp() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.debug, null);
		radioGroup = (RadioGroup) view.findViewById(R.id.rg_debug);
		// Preselects the radio button from the stored preference by the same rules as onCreate,
		// falling back to No.
		String isDebugValue = dbWrapper.getSharedPrefValue(context, Constants.DEBUG_PREF);
		if (Utils.isValidString(isDebugValue)) {
			if (isDebugValue.equalsIgnoreCase("true")){
				radioGroup.check(R.id.rb_debug_yes);
				Globals.isDebugOn = true;
			}else if (isDebugValue.equalsIgnoreCase("false")) {
				radioGroup.check(R.id.rb_debug_no);
				Globals.isDebugOn = false;
			}
		}else{
			radioGroup.check(R.id.rb_debug_no);
			Globals.isDebugOn = false;
		}
		
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                radioGroup.check(checkedId);
            }
        });
		
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(view);
        // Cancel closes the dialog without saving, so the stored preference and the flag keep the
        // values set above.
        dialog.setButton(getString(R.string.cancel_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setButton2("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen value is both persisted and applied at once; if neither button is
				// checked, nothing is saved or changed.
				if(radioGroup.getCheckedRadioButtonId() == R.id.rb_debug_yes){
					dbWrapper.addSharedPref(context, Constants.DEBUG_PREF, "true");
					Globals.isDebugOn = true;
				}else if(radioGroup.getCheckedRadioButtonId() == R.id.rb_debug_no){
					dbWrapper.addSharedPref(context, Constants.DEBUG_PREF, "false");
					Globals.isDebugOn = false;
				}
				dialog.dismiss();
			}
		});
        dialog.show();
	}
	
	  /**
	   * One listener serves the scan layout and the Go button, dispatching on the clicked view's
	   * id.
	   */
	  private OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.layout_scan_crdentials:
						scanPin();
						break;
						
					case R.id.btn_go:
						checkData();
						break;
					default:
						break;
				}
			}
	  };
	
	
	private void checkData(){
		pin = pinEt.getText().toString();
		// Empty input shows the blank-PIN dialog instead of starting a login task.
		if (pin!=null && pin.length()>0) {
			loginAsyncTask = new LoginAsyncTask().execute(pin);
			Utils.dissmissKeyboard(pinEt);
		}else{
			displayErrorMsg();
		}
		
	}
	
	private void displayErrorMsg() {
		final AlertDialog	errorDialog = new AlertDialog.Builder(context).create();
		errorDialog.setTitle(R.string.alert_dialog_title);
		errorDialog.setCancelable(true);
		errorDialog.setMessage(getString(R.string.blank_pin_msg));
		String okMsg = context.getResources().getString(R.string.ok_btn);
		errorDialog.setButton(okMsg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the field so the user starts over from empty input.
				pinEt.setText("");
				errorDialog.dismiss();
			}
		});
		errorDialog.setIcon(R.drawable.failure);
		errorDialog.show();
	}
	
	private void scanPin() {
		// Scanning needs a camera feature. isCallable confirms that ScanVin resolves before
		// startActivityForResult is called; any exception is only logged, so the user sees
		// nothing.
		if (isCameraAvailable()) {
			try {
				final Intent intent = new Intent(context, ScanVin.class);
				if (isCallable(intent)) {
					startActivityForResult(intent, Constants.BARCODE_REQ);
				}
			} catch (Exception e) {
				Utils.logE(e.toString());
			}
		} else {
			Utils.showToast(context, "Rear Facing Camera Unavailable. VIN Scan is not possible with this device");
		}
	}
	
	public boolean isCameraAvailable() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	private boolean isCallable(Intent intent) {
		// MATCH_DEFAULT_ONLY restricts the query to activities that accept the default category;
		// an empty list makes the intent count as not callable.
		final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for BARCODE_REQ is read as a PIN; a cancelled result clears
		// Globals.VINValue whatever the request code.
		if (resultCode == Activity.RESULT_OK && requestCode == Constants.BARCODE_REQ) {
			final String receivedPin = data.getStringExtra(ScanVin.scannedTag);
			setScanResult(receivedPin);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Globals.VINValue = "";
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void setScanResult(String scanResult) {
		// Null or whitespace-only results are ignored. Otherwise the trimmed value is shown in the
		// field and submitted through the same task as a typed PIN.
		if (scanResult != null && scanResult.trim().length() > 0) {
			pin = scanResult.trim();
			pinEt.setText(pin);
			loginAsyncTask = new LoginAsyncTask().execute(pin);
			Utils.dissmissKeyboard(pinEt);
		}
	}
	
	private void showProgressDialog() {
		pDialog = new ProgressDialog(context);
		pDialog.setTitle(getString(R.string.loading));
		pDialog.setMessage(getString(R.string.progress_dialog_title));
		pDialog.setIndeterminate(true);
		// Back and outside taps cannot dismiss the dialog; its Cancel button cancels the task,
		// allowing interruption, and then finishes the activity.
		pDialog.setCancelable(false);
		pDialog.setButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				loginAsyncTask.cancel(true);
				dialog.dismiss();
				goBack();
			}
		});
		pDialog.show();
	}
	
	class LoginAsyncTask extends AsyncTask<String, Object, Object>{
	
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}
		
		@Override
		protected Object doInBackground(String... params) {
			// Stays false unless the response carries business information, credentials and a
			// non-empty target configuration list; each other path leaves a message in
			// Globals.lastErrMsg.
			Boolean returnValue = false;
			try {
				String pin = params[0];
				Globals.aesResponse = AesInstallApi.getResponse(pin, context);
				// If the task was cancelled during the request, the response is not stored, even
				// when it arrived.
				if (Globals.aesResponse != null && !isCancelled()){
					boolean hasAccountData = (Globals.aesResponse.getBusinessInformation()!=null) & (Globals.aesResponse.getCredentials()!=null);
					if (hasAccountData 
							&& Utils.isValidArrayList((ArrayList<?>) Globals.aesResponse.getTargetConfigurations())) {
						// On success the response JSON goes to shared preferences and to a file,
						// and the PIN is stored only after Encryption.encrypt.
						final String jsonResponse = Globals.aesResponse.toJson();
						dbWrapper.addSharedPref(context, Constants.AES_INSTALL_RESPONSE_PREF, jsonResponse);
						dbWrapper.addSharedPref(context, Constants.PIN_PREF, Encryption.encrypt(pin));
						FileUtils.saveFilefromString(context, jsonResponse, "MPFPVINSCANNER");
						returnValue = true;
					 }else{
						// A generic message is set only when none is present, so any message
						// already written to Globals.lastErrMsg is kept.
						if (!Utils.isValidString(Globals.lastErrMsg)) {
							Globals.lastErrMsg = "Response is null";
						}
					 }
				}else{
					if (!Utils.isValidString(Globals.lastErrMsg)) {
						Globals.lastErrMsg = "Response is null";
					}
				}
			} catch (MyPlaceForPartsException e) {
				// This app-specific exception replaces any earlier message, while other exceptions
				// fill in a message only when none exists yet.
				Globals.lastErrMsg = e.getDisplayMsg() + ", " + e.getDetailedMsg();
			}  catch (Exception e) {
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.getMessage() != null ? e.getMessage() : e.toString();
				}
			} 
			return returnValue;
		}
		
		@Override
		protected void onCancelled() {
			Utils.logD("cancel");
			dbWrapper.deleteSharedPref(context, Constants.PIN_PREF);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Moves to HomeScreen only when no error message is pending, the progress dialog is
			// still showing, and the task returned true; goNext runs before the dialog is
			// dismissed.
			boolean isSuccess = (Boolean) result;
			if (showErrorDialog()) {
				if (pDialog!=null && pDialog.isShowing() && isSuccess) {
					goNext();
					pDialog.dismiss();
				}
			}
			super.onPostExecute(result);
		}
	}
	
	private boolean showErrorDialog() {
		boolean isNotErr = true;
		// A pending message is shown once and then cleared, so the next attempt starts clean. The
		// progress dialog is closed and false is returned, which blocks navigation.
		if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
			errDlg = new AlertDialog.Builder(context).create();
			errDlg.setTitle(getString(R.string.alert_dialog_title));
			errDlg.setCancelable(false);
			errDlg.setMessage(Globals.lastErrMsg);
			Globals.lastErrMsg = "";
			errDlg.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					errDlg.dismiss();
				}
			});
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			isNotErr = false;
			errDlg.show();
		}
		return isNotErr;
	}
	
	private void goNext() {
		final Intent intent = new Intent(context, HomeScreen.class);
		startActivity(intent);
		// Finishing removes the login screen from the back stack after HomeScreen starts.
		finish();
	}
	
	private void goBack() {
		finish();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press is consumed here, so keys act only on release in onKeyUp.
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Releasing Back ends the whole process with System.exit instead of the normal activity
		// back behaviour; other keys take the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.exit(0);
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
}
