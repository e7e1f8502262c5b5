/*
 * Shows a pop-up of actions for the vehicle held in Globals.selectedVehicle: copy its VIN by long
 * press, share it, move it to the favorite group, delete it, rename or re-add it, or push it to a
 * remote group. onCreate fills the views from that vehicle and an optional "ymme" intent extra,
 * and routes the button and icon clicks through one shared listener. The database actions call
 * DbWrapper directly, set RESULT_OK and finish. The send action writes a local row through
 * addToDb, then runs PushData, which shows a progress dialog, hands over the request, scans the
 * reply for a save status and, unless showErrorDialog reports an error, shows a toast with the
 * outcome and finishes.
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

public class ActionsPopUp extends Activity
{
	private TextView ymmeText;
	private EditText name;
	private ImageView close;
	private ImageView share;
	private EditText vinNum;
	private View vinNumLayout;
	private Button fav;
	private Button save;
	private Button delete;
	private Button send; 
	private Context context;
	private String ymme;
	private ProgressDialog pDialog;
	/**
	 * Kept so the progress dialog's cancel button can cancel the running push; it is set only when
	 * the send action starts PushData.
	 */
	private AsyncTask<SaveHistorySelection, Object, Object> pushData;
	private AlertDialog errDlg;
	private DbWrapper dbWrapper = new DbWrapper();
	/**
	 * Written by PushData on its background thread and read in onPostExecute; it starts false and
	 * keeps its previous value when a reply holds no save Value.
	 */
	private boolean isGroupSaved = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actions_popup);
		context = this;

		vinNum = (EditText) findViewById(R.id.et_vin_num);
		ymmeText = (TextView) findViewById(R.id.tv_ymme);
		name = (EditText) findViewById(R.id.et_veh_name);
		close = (ImageView) findViewById(R.id.iv_close);
		close.setOnClickListener(listener);
		vinNumLayout = findViewById(R.id.et_vin_number_view);
		vinNumLayout.setOnLongClickListener(onLongClickListener);
		
		share  =  (ImageView) findViewById(R.id.iv_share);
		share.setOnClickListener(listener);

		fav = (Button) findViewById(R.id.btn_favorite);
		// When the list being viewed is already the favorite group, the favorite button is hidden.
		if(Globals.selectedGroupId == Globals.FAVORITE_GROUP_ID){
			fav.setVisibility(View.GONE);
		}
		fav.setOnClickListener(listener);

		delete = (Button) findViewById(R.id.btn_delete);
		delete.setOnClickListener(listener);

		save = (Button) findViewById(R.id.btn_save);
		save.setOnClickListener(listener);
		String saveStr = getString(R.string.save);
		String toHistoryStr = getString(R.string.to_history);
		// fromHtml renders a two-line label: the save string above a smaller to-history string.
		save.setText(Html.fromHtml(saveStr + "<br/><small>" + toHistoryStr + "</small>"));
		
		send = (Button) findViewById(R.id.btn_send);
		send.setOnClickListener(listener);
		String sendStr = getString(R.string.send);
		String toMyPlaceStr = getString(R.string.to_myplace);
		send.setText(Html.fromHtml(sendStr + "<br/><small>" + toMyPlaceStr + "</small>"));

		vinNum.setText(Globals.selectedVehicle.getVin());
		// 101 marks the VIN as not yet copied
		vinNum.setTag(Constants.defaultCopyTextTag);
		Intent intent = getIntent();
		if (intent != null)
			ymme = intent.getStringExtra("ymme");
		// Without a non-empty extra, the layout's own text stays in place.
		if (ymme != null && ymme.length() > 0)
			ymmeText.setText(ymme);
		name.setText(Globals.selectedVehicle.getDescription());
		
		name.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
			@Override 
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) { 
				// Only the Done action is consumed, to close the keyboard; other actions return
				// false so default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Utils.dissmissKeyboard(name);
					return true; 
				} 
				return false; 
			} 
		});
	}

	/////////////////////////
	//private helper methods
	/////////////////////////
	private VehicleHistory addToDb(String vehName){
		// Builds the VehicleHistory that the push sends and also inserts the same vehicle into the
		// local database under group 1, with a fixed no-sub-model text and code 0. The object's
		// description wraps the typed name with the year, make, model and engine, e.g. Truck with
		// 2010, Ford, F150 and 5.4L gives Truck ( 2010 : Ford : F150 : 5.4L ), while the database
		// row gets only the bare name. With no selected vehicle it returns an empty object and
		// writes nothing.
		VehicleHistory vehicleHistory = new VehicleHistory();

		if(Globals.selectedVehicle != null){				
			int id = 0;
			String year = Globals.selectedVehicle.getYear();
			int yearCode = Globals.selectedVehicle.getYearCode();
			String make = Globals.selectedVehicle.getMake();
			int makeCode = Globals.selectedVehicle.getMakeCode();
			String model = Globals.selectedVehicle.getModel();
			int modelCode = Globals.selectedVehicle.getModelCode();	
			String subModel = "No Sub Models available";
			int subModelCode = 0;			
			String engine = Globals.selectedVehicle.getEngine();
			int engineCode = Globals.selectedVehicle.getEngineCode();
			String description = vehName;
			String vin = Globals.selectedVehicle.getVin();			
			int groupId = 1;

			vehicleHistory.setId(id);
			vehicleHistory.setYear(year);
			vehicleHistory.setYearCode(yearCode);
			vehicleHistory.setMake(make);
			vehicleHistory.setMakeCode(makeCode);
			vehicleHistory.setModel(model);
			vehicleHistory.setModelCode(modelCode);
			vehicleHistory.setSubModel(subModel);
			vehicleHistory.setSubModelCode(subModelCode);
			vehicleHistory.setEngine(engine);
			vehicleHistory.setEngineCode(engineCode);
			String ymme = year + " : " + make + " : " + model + " : " + engine;
			String fullDescription = description + " ( " + ymme + " )";
			vehicleHistory.setDescription(fullDescription);
			vehicleHistory.setVin(vin);
			vehicleHistory.setUserName("");

			if(vehicleHistory != null){
				dbWrapper.addVehicle(context, year, yearCode, make, makeCode, model, modelCode, subModel, 
						subModelCode, engine, engineCode, description, vin, groupId);					
			}
		} 
		return vehicleHistory;
	}

	private void showProgressDialog() {
		// A new dialog is made on each call; being non-cancelable, it closes only through its
		// cancel button, which cancels pushData, so AsyncTask skips onPostExecute for that run.
		pDialog = new ProgressDialog(context);
		pDialog.setTitle(getString(R.string.loading));
		pDialog.setMessage(getString(R.string.pushing_data));
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.setButton(getString(R.string.cancel_btn),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				pushData.cancel(true);
				dialog.dismiss();
			}
		});
		pDialog.show();
	}

	/**
	 * Checks for errors.
	 * If error exist errors are displayed as alert dialog.
	 * @return true it no error exist else false.
	 */
	private boolean showErrorDialog() {
		// The force-upgrade message is matched ignoring case and is handed to Utils.doForceUpgrade
		// with no alert and without clearing lastErrMsg.
		if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
			if (Globals.lastErrMsg
					.equalsIgnoreCase(context.getString(R.string.force_upgrade_msg))) {
				if(pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				Utils.doForceUpgrade(context);
				return false;
			}
			errDlg = new AlertDialog.Builder(context).create();
			errDlg.setTitle(getString(R.string.alert_dialog_title));
			errDlg.setCancelable(false);
			errDlg.setMessage(Globals.lastErrMsg);
			// Cleared once copied into the dialog, so a later check does not show the same message
			// again.
			Globals.lastErrMsg = "";
			errDlg.setButton(getString(R.string.ok_btn),
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					errDlg.dismiss();
				}
			});
			if(pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
			errDlg.show();
			return false;
		}
		return true;
	}

	private void goBack(){
		finish();            
	}

	//////////////////////
	//Listener callbacks.
	//////////////////////
	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// One empty result intent serves every branch; all branches except share also finish
			// the pop-up.
			Intent intent = new Intent();
			switch (v.getId()){
			case R.id.iv_close:				
				setResult(RESULT_OK, intent);
				goBack();
				break;
			case R.id.iv_share:
				// Share leaves the pop-up open behind the chooser; the body reads VIN : year ,
				// make , model , engine, e.g. 1ABC : 2010 , Ford , F150 , 5.4L.
				if (Globals.selectedVehicle != null) {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					String shareBody = Globals.selectedVehicle.getVin()+" : "+Globals.selectedVehicle.getYear()
							+" , "+Globals.selectedVehicle.getMake()
							+" , "+Globals.selectedVehicle.getModel()
							+" , "+Globals.selectedVehicle.getEngine();
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
							"My Place VIN Scanner - "+Globals.selectedVehicle.getVin());
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
					setResult(RESULT_OK, intent);
				}
				break;
			case R.id.btn_favorite:
				// Moves the vehicle into the favorite group by its id; the group id is narrowed to
				// int for DbWrapper.
				dbWrapper.setGroupOfVehicle(Globals.selectedVehicle.getVehicleId(),
						(int) Globals.FAVORITE_GROUP_ID, context);
				setResult(RESULT_OK, intent);
				goBack();
				break;
			case R.id.btn_delete:
				// The row is removed by vehicle id at once, with no confirmation step.
				dbWrapper.deleteData(context, Globals.selectedVehicle.getVehicleId());
				setResult(RESULT_OK, intent);
				goBack();
				break;
			case R.id.btn_save:
				// Trimmed before the comparison, so added spaces alone do not count as a rename.
				String descStr = name.getText().toString().trim();
				// A changed name, letter case included, only renames the row, and an unchanged
				// name adds the vehicle again under the selected group.
				if (!Globals.selectedVehicle.getDescription().equals(descStr)) {
					dbWrapper.setName(Globals.selectedVehicle.getVehicleId(), descStr, context);
				} else {
					// The re-added row takes the stored description, not the edited text, and
					// takes Globals.selectedGroupId as its group.
					dbWrapper.addVehicle(context, Globals.selectedVehicle.getYear(), Globals.selectedVehicle.getYearCode(), Globals.selectedVehicle.getMake(), 
							Globals.selectedVehicle.getMakeCode(), Globals.selectedVehicle.getModel(), Globals.selectedVehicle.getModelCode(), 
							Globals.selectedVehicle.getSubModel(), Globals.selectedVehicle.getSubModelCode(), 
							Globals.selectedVehicle.getEngine(), Globals.selectedVehicle.getEngineCode(), 
							Globals.selectedVehicle.getDescription(), Globals.selectedVehicle.getVin(), (int) Globals.selectedGroupId);
				}
				setResult(RESULT_OK, intent);
				goBack();
				break;
			case R.id.btn_send:
				// Not trimmed here, unlike the save branch, so spaces typed in the name reach both
				// the local row and the request.
				String vehicleName = name.getText().toString();
				// The local copy is written before the push starts, so the row remains even if the
				// push later fails or is cancelled.
				VehicleHistory his = addToDb(vehicleName);
				final SaveHistorySelection req = new SaveHistorySelection();
				HistoryNavigationItem navigationItem = new HistoryNavigationItem();
				PartHistories partHistories = new PartHistories();
				navigationItem.setPartHistories(partHistories);
				navigationItem.setVehicleHistory(his);
				req.setNavigationItem(navigationItem);
				// The request names group id 0 and the name in Globals.mobileGroup, and carries an
				// empty PartHistories, so only the vehicle goes out.
				req.setSaveGroupId(0);
				req.setSaveGroupName(Globals.mobileGroup);
				Utils.dissmissKeyboard(name);
				Utils.dissmissKeyboard(vinNum);
				pushData = new PushData().execute(req);
				break;
			}
		}
	};

	/////////////
	//Async task
	/////////////
	class PushData extends AsyncTask<SaveHistorySelection, Object, Object> {
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected Object doInBackground(SaveHistorySelection... params) {
			try {
				// Passes the request to SaveGroups.getGroupsResponse with Globals.CATALOG_PARTS,
				// then walks each navigation item, part history, category group and value. Every
				// path returns null, so the outcome travels only through isGroupSaved and
				// Globals.lastErrMsg.
				GroupsResponse data = SaveGroups.getGroupsResponse(Globals.CATALOG_PARTS, params[0], context);
				// A null reply skips the walk and leaves isGroupSaved unchanged, which on a first
				// push leads to the failure toast unless an error was set.
				if (data != null) {					
					HistoryNavigationItems items = data.getNavigationItems();
					List<HistoryNavigationItem> item = items.getNavigationItem();
					if (item != null && item.size() > 0) {
						for (HistoryNavigationItem nav : item) {
							PartHistories histories = nav.getPartHistories();
							if (histories != null) {
								List<PartHistory> history = histories.getPartHistory();
								if (history != null && history.size() > 0) {
									for (PartHistory hist : history) {
										CatGroups catGroups = hist.getCatGroups();
										if (catGroups != null) {
											List<CatGroup> catGroup = catGroups.getCatGroup();
											if (catGroup != null && catGroup.size() > 0) {
												for (CatGroup grp : catGroup) {
													VehCategory vehCategory = grp.getCategory();
													if (vehCategory != null) {
														Values values = vehCategory.getValues();
														if (values != null) {
															List<Value> value = values.getValue();
															if (value != null && value.size() > 0) {
																for (Value val : value) {
																	String name = val.getName();
																	String v = val.getValue();
																	// Only a "save" Value sets isGroupSaved; other
																	// Values leave it. A null name or value throws,
																	// and the catch below reports it through lastErrMsg.
																	if (name.equalsIgnoreCase(Constants.save) 
																			&& v.equalsIgnoreCase(Constants.saved)) {
																		// When several save Values appear, the last one
																		// decides; e.g. saved followed by any other value
																		// leaves false.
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
				// Any exception ends the walk; its text is stored only when Utils.isValidString
				// rejects the current message, so a message already set is kept.
				if (!Utils.isValidString(Globals.lastErrMsg))
					Globals.lastErrMsg = e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// showErrorDialog runs first and displays any pending error; only without one, and
			// while the progress dialog is still up, does the toast appear and the pop-up finish,
			// so after an error the pop-up stays open.
			if (showErrorDialog() && pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
				if (isGroupSaved) {
					Toast.makeText(context, getString(R.string.forwarded), Toast.LENGTH_SHORT).show();	
				} else {
					Toast.makeText(context, getString(R.string.forward_failed), Toast.LENGTH_SHORT).show();
				}
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
			super.onPostExecute(result);
		}
	}
	
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			// The cast relies on the tag set in onCreate; Utils.copyVin receives that tag, and
			// only a true result turns the text green and switches the tag.
			int tag = (Integer)vinNum.getTag();
			String vin = vinNum.getText().toString();
			if(Utils.copyVin(context, vin, tag))
			{			
				vinNum.setTextColor(Color.GREEN);
				// 202 marks the VIN as copied
				vinNum.setTag(Constants.copiedTextTag);
			}
			// Returning true consumes the long press, so no click is delivered after it.
			return true;
		}
	};
}
