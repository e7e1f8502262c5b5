/*
 * Shows a scanned vehicle's VIN and year/make/model/engine line, taken from the launching Intent,
 * and lets the user name it before returning a result that says whether to scan again. Save writes
 * the vehicle to the local database, either renaming an existing row or inserting a new one built
 * from the selections held in Globals. Send inserts the same way, then runs PushData in the
 * background to push the vehicle to the mobile group. PushData sets isGroupSaved and may set
 * Globals.lastErrMsg, and its onPostExecute reads both to choose an error dialog or a toast and
 * finish.
 */
package com.seldenix.vinscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenix.vinscanner.data.CatGroup;
import com.seldenix.vinscanner.data.CatGroups;
import com.seldenix.vinscanner.data.GroupsResponse;
import com.seldenix.vinscanner.data.HistoryNavigationItem;
import com.seldenix.vinscanner.data.HistoryNavigationItems;
import com.seldenix.vinscanner.data.PartHistories;
import com.seldenix.vinscanner.data.PartHistory;
import com.seldenix.vinscanner.data.SaveHistorySelection;
import com.seldenix.vinscanner.data.Value;
import com.seldenix.vinscanner.data.Values;
import com.seldenix.vinscanner.data.VehCategory;
import com.seldenix.vinscanner.data.VehicleHistory;
import com.seldenix.vinscanner.datacache.DbWrapper;
import com.seldenix.vinscanner.navigations.SaveGroups;
import com.seldenix.vinscanner.utils.Constants;
import com.seldenix.vinscanner.utils.Globals;
import com.seldenix.vinscanner.utils.Utils;

import java.util.List;

/**
 * This class is used to display the details of the scanned VIN
 */
public class VinScanDetail extends Activity {

	/**
	 * Filled from Intent extras in onCreate; each is null when its extra is absent.
	 */
	private String vin, ymme, name;
	private Context context;
	private EditText vinNumberEt, vehNameEt;
	private ImageView closeIv;
	private TextView ymmeTv;
	private ProgressDialog pDialog;
	private AlertDialog errDlg;
	/**
	 * Written only by PushData's background walk and read in onPostExecute; it starts false, so a
	 * response holding no save value reports a failed forward.
	 */
	private boolean isGroupSaved = false;
	/**
	 * Only when this is true and vehId is non-zero does Save rename and touch an existing row
	 * instead of inserting.
	 */
	private boolean isExistingVin = false;
	/**
	 * When true, the re-scan button is hidden.
	 */
	private boolean isLicense = false;
	/**
	 * Zero, the default when the extra is missing, means no existing row was given.
	 */
	private int vehId = 0;
	private Button reScanBtn, saveBtn, sendBtn;
	/**
	 * Kept so the progress dialog's Cancel button can cancel the running push; null until Send is
	 * pressed.
	 */
	private AsyncTask<SaveHistorySelection, Object, Object> pushData;
	private DbWrapper dbWrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vin_scan_popup);
		context = this;
		dbWrapper = new DbWrapper();
		vinNumberEt = (EditText) findViewById(R.id.et_vin_number);
		ymmeTv = (TextView) findViewById(R.id.tv_ymme);
		vehNameEt = (EditText) findViewById(R.id.et_veh_name);
		closeIv = (ImageView) findViewById(R.id.iv_close);
		// Re-scan button
		reScanBtn = (Button) findViewById(R.id.btn_re_scan);
		reScanBtn.setOnClickListener(listener);
		// Save button
		saveBtn = (Button) findViewById(R.id.btn_save);
		saveBtn.setOnClickListener(listener);
		String saveTxt = this.getString(R.string.save);
		// Html.fromHtml draws the label on two lines, with the subtitle in smaller text; the Send
		// button is built the same way.
		String saveSubTxt = "<br/><small>" + this.getString(R.string.to_history) + "</small>";
		saveBtn.setText(Html.fromHtml(saveTxt + saveSubTxt));
		// Send button
		String sendTxt = this.getString(R.string.send);
		String sendSubTxt = this.getString(R.string.to_myplace);
		sendBtn = (Button) findViewById(R.id.btn_send);
		sendBtn.setOnClickListener(listener);
		sendBtn.setText(Html.fromHtml(sendTxt + "<br/><small>" + sendSubTxt + "</small>"));
		// This view is declared below the method; a long click on it copies the VIN.
		vinNumLayout = findViewById(R.id.et_vin_number_view);
		closeIv.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				goBack();				
			}
		});
		Intent intent = getIntent();
		if (intent != null) {
			vin = intent.getStringExtra("vin");
			ymme = intent.getStringExtra("ymme");
			name = intent.getStringExtra("name");
			vehId = intent.getIntExtra("vehId", 0);
			isExistingVin = intent.getBooleanExtra("isExistingVin", false);
			isLicense = intent.getBooleanExtra("isLicense", false);
		}
		if (isLicense) {
			reScanBtn.setVisibility(View.GONE);
		} else {
			reScanBtn.setVisibility(View.VISIBLE);
		}
		// Only non-empty values replace the layout's text, while the name is set even when null.
		if (vin != null && vin.length() > 0) {
			vinNumberEt.setText(vin);
		}
		if (ymme != null && ymme.length() > 0) {
			ymmeTv.setText(ymme);
		}
		vehNameEt.setText(name);

		// The tag holds the copy state that the long-click handler passes to Utils.copyVin; after
		// a successful copy it becomes copiedTextTag and the text turns green.
		vinNumberEt.setTag(Constants.defaultCopyTextTag);
		vinNumLayout.setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				int tag = (Integer) vinNumberEt.getTag();
				String vin = vinNumberEt.getText().toString();
				boolean success = Utils.copyVin(context, vin, tag);
				if (success) {
					vinNumberEt.setTextColor(Color.GREEN);
					vinNumberEt.setTag(Constants.copiedTextTag);
				}
				// Returning true consumes the long click whether or not the copy succeeded.
				return true;
			}
		});

		vehNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				boolean isDone = false;
				// Only the Done action hides the keyboard and consumes the event; other actions
				// return false so the default handling runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Utils.dissmissKeyboard(vehNameEt);
					isDone = true;
				}
				return isDone;
			}
		});

	}
	private View vinNumLayout;

	/**
	 * Used to save the vehicle to DB
	 */
	private VehicleHistory addToDb(String vehName) {
		// Returns an empty VehicleHistory and writes nothing unless all four Globals selections
		// are set and Globals.VINValue is non-empty; a non-numeric server item id makes
		// Integer.parseInt throw.
		VehicleHistory addedVeh = new VehicleHistory();
		if (Globals.year != null && Globals.make != null && Globals.model != null && Globals.engine != null
				&& Globals.VINValue != null && Globals.VINValue.length() > 0) {
			// This local shadows the field, so the returned object's id is 0.
			int vehId = 0;
			String year = Globals.year.getValue();
			int yearCode = Integer.parseInt(Globals.year.getServerItemId());
			String make = Globals.make.getValue();
			int makeCode = Integer.parseInt(Globals.make.getServerItemId());
			String model = Globals.model.getValue();
			int modelCode = Integer.parseInt(Globals.model.getServerItemId());
			String subModel = "No Sub Models available";
			int subModelCode = 0;
			String engine = Globals.engine.getValue();
			int engineCode = Integer.parseInt(Globals.engine.getServerItemId());
			String description = vehName;
			String vin = Globals.VINValue;
			String userName = "";
			int groupSyncId = 1;
			addedVeh.setId(vehId);
			addedVeh.setYear(year);
			addedVeh.setYearCode(yearCode);
			addedVeh.setMake(make);
			addedVeh.setMakeCode(makeCode);
			addedVeh.setModel(model);
			addedVeh.setModelCode(modelCode);
			addedVeh.setSubModel(subModel);
			addedVeh.setSubModelCode(subModelCode);
			addedVeh.setEngine(engine);
			addedVeh.setEngineCode(engineCode);
			// For example, year 2010, make Ford, model Focus, engine 2.0L and name Mine give "Mine
			// ( 2010 : Ford : Focus : 2.0L )". Only the returned object gets this full text.
			String ymme = year + " : " + make + " : " + model + " : " + engine;
			String fullDescription = description + " ( " + ymme + " )";
			addedVeh.setDescription(fullDescription);
			addedVeh.setVin(vin);
			addedVeh.setUserName(userName);
			if (addedVeh != null) {
				// The database row receives the bare name as its description, with groupSyncId 1
				// and submodel code 0.
				dbWrapper.addVehicle(context, year, yearCode, make, makeCode, model, modelCode, subModel, subModelCode,
						engine, engineCode, description, vin, groupSyncId);
			}
		}
		return addedVeh;
	}

	/**
	 * One listener serves all three buttons and dispatches on the clicked view's id.
	 */
	private OnClickListener listener = new OnClickListener() {

		public void onClick(View clickedView) {
			Intent intent = new Intent();
			switch (clickedView.getId()) {

			case R.id.btn_save:
				// Save trims the name; Send below passes it untrimmed.
				String vehName = vehNameEt.getText().toString().trim();
				if (isExistingVin && vehId != 0) {
					dbWrapper.setName(vehId, vehName, context);
					dbWrapper.updateTime(vehId, context);
				} else {
					addToDb(vehName);
				}
				// The caller receives RESULT_OK with RESCAN false, so it does not start another
				// scan.
				intent.putExtra(Constants.RESCAN, false);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.btn_send:
				String vehicleName = vehNameEt.getText().toString();
				// Send calls addToDb whatever isExistingVin is.
				VehicleHistory addedVeh = addToDb(vehicleName);
				// The request wraps the vehicle with an empty PartHistories, group id 0 and the
				// group name Globals.mobileGroup.
				SaveHistorySelection saveHistorySelection = new SaveHistorySelection();
				HistoryNavigationItem historyNavigationItem = new HistoryNavigationItem();
				PartHistories partHistories = new PartHistories();
				historyNavigationItem.setPartHistories(partHistories);
				historyNavigationItem.setVehicleHistory(addedVeh);
				saveHistorySelection.setNavigationItem(historyNavigationItem);
				saveHistorySelection.setSaveGroupId(0);
				saveHistorySelection.setSaveGroupName(Globals.mobileGroup);
				Utils.dissmissKeyboard(vehNameEt);
				Utils.dissmissKeyboard(vinNumberEt);
				// The activity stays open here; PushData's onPostExecute finishes it.
				pushData = new PushData().execute(saveHistorySelection);
				break;
			case R.id.btn_re_scan:
				// Clearing the stored VIN lets the next scan start empty, and RESCAN true tells
				// the caller to scan again.
				Globals.VINValue = "";
				intent.putExtra(Constants.RESCAN, true);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};

	/**
	 * Show the progress dialog
	 */
	private void showProgressDialog() {
		pDialog = new ProgressDialog(context);
		pDialog.setTitle(getString(R.string.loading));
		pDialog.setMessage(getString(R.string.pushing_data));
		pDialog.setIndeterminate(true);
		// Back and outside touches cannot close it; only Cancel does, which interrupts the task. A
		// cancelled AsyncTask skips onPostExecute, so the activity then stays open.
		pDialog.setCancelable(false);
		pDialog.setButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				pushData.cancel(true);
				dialog.dismiss();
			}
		});
		pDialog.show();
	}

	/**
	 * Show the error dialog
	 * 
	 * @return true if there was no error to show
	 */
	private boolean showErrorDialog() {
		// Returns true only when Globals.lastErrMsg is null or empty. A message equal, ignoring
		// case, to the force-upgrade text starts the upgrade and is left set; any other message is
		// shown in an alert.
		boolean isNotErr = true;
		if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
			if (Globals.lastErrMsg.equalsIgnoreCase(context.getString(R.string.force_upgrade_msg))) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Utils.doForceUpgrade(context);
				isNotErr = false;
			} else {
				errDlg = new AlertDialog.Builder(context).create();
				errDlg.setTitle(getString(R.string.alert_dialog_title));
				errDlg.setCancelable(false);
				errDlg.setMessage(Globals.lastErrMsg);
				// Cleared before the alert shows, so a later call finds no error unless a new one
				// is recorded.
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
		}
		return isNotErr;
	}

	/**
	 * AsyncTask that saves the vehicle in the mobile place
	 * 
	 */
	class PushData extends AsyncTask<SaveHistorySelection, Object, Object> {
		/**
		 * Runs between onPreExecute, which shows the progress dialog, and onPostExecute, which
		 * reports the outcome.
		 */
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected Object doInBackground(SaveHistorySelection... arg0) {
			try {
				// The response is walked from navigation items to part histories, category groups,
				// categories and values; a null or empty list at any level skips that branch.
				GroupsResponse groupsResponse = SaveGroups.getGroupsResponse(Globals.CATALOG_PARTS, arg0[0],
						context);
				if (groupsResponse != null) {
					HistoryNavigationItems navigationItems = groupsResponse.getNavigationItems();
					List<HistoryNavigationItem> navigationItem = navigationItems.getNavigationItem();
					if (navigationItem != null && navigationItem.size() > 0) {
						for (HistoryNavigationItem navigationItemObj : navigationItem) {
							PartHistories partHistories = navigationItemObj.getPartHistories();
							if (partHistories != null) {
								List<PartHistory> partHistory = partHistories.getPartHistory();
								if (partHistory != null && partHistory.size() > 0) {
									for (PartHistory partHistoryObj : partHistory) {
										CatGroups catGroups = partHistoryObj.getCatGroups();
										if (catGroups != null) {
											List<CatGroup> catGroup = catGroups.getCatGroup();
											if (catGroup != null && catGroup.size() > 0) {
												for (CatGroup catGroupObj : catGroup) {
													VehCategory category = catGroupObj.getCategory();
													if (category != null) {
														Values values = category.getValues();
														if (values != null) {
															List<Value> value = values.getValue();
															if (value != null && value.size() > 0) {
																// Each save Value overwrites the flag, so the last
																// one in walk order decides: saved then failed
																// leaves it false.
																for (Value valueObj : value) {
																	String name = valueObj.getName();
																	String valueObjVal = valueObj.getValue();

																	// Only a "save" Value sets isGroupSaved; other
																	// Values leave it. A null name or value throws
																	// and ends in the catch below.
																	if (name.equalsIgnoreCase(Constants.save)
																			&& valueObjVal.equalsIgnoreCase(Constants.saved)) {
																		isGroupSaved = true;
																	} else if (name.equalsIgnoreCase(Constants.save)) {
																		isGroupSaved = false;
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// An error message already recorded is kept; the exception text is stored only
				// when none is set.
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			// The result is unused; the outcome travels through isGroupSaved and
			// Globals.lastErrMsg.
			return null;
		}

		@Override
		protected void onPostExecute(Object res) {
			// If an error was shown, the activity stays open. Otherwise it toasts and finishes
			// only while the progress dialog is still showing.
			if (showErrorDialog()) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();

					if (isGroupSaved) {
						Toast.makeText(context, getString(R.string.forwarded), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, getString(R.string.forward_failed), Toast.LENGTH_SHORT).show();
					}
					Intent intent = new Intent();
					intent.putExtra(Constants.RESCAN, false);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			super.onPostExecute(res);
		}
	}

	/**
	 * Go Back to home screen
	 */
	private void goHome() {
		Intent homeIntent = new Intent(context, HomeScreen.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeScreen forward and removes the activities
		// above it.
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homeIntent);
		finish();
	}

	private void goBack() {
		// No result is set here, so the caller receives RESULT_CANCELED.
		finish();
	}
}
