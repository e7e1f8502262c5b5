/*
 * Runs the home screen, where a user looks up a vehicle by scanning or typing a VIN, or by licence
 * plate and state, and browses two saved vehicle lists. onCreate binds the views, restores
 * settings from shared preferences, loads the stored install response into Globals and, if no
 * token is held, starts GetToken, which can refresh that response and run an upgrade check. Each
 * lookup is an AsyncTask whose background step writes its findings into Globals (year, make,
 * model, engine, VINValue, lastErrMsg). Its UI-thread step then either shows an error dialog,
 * which empties lastErrMsg, or opens VinScanDetail. All five tasks share the pDialog field and act
 * on a result only while that dialog is still showing. Swipes switch lists and show or hide the
 * top layout.
 */
package com.seldenix.vinscanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldenix.vinscanner.custom.SegmentedRadioGroup;
import com.seldenix.vinscanner.data.AesInstallResponse;
import com.seldenix.vinscanner.data.NavigationItem;
import com.seldenix.vinscanner.data.NavigationItems;
import com.seldenix.vinscanner.data.NavigationResponse;
import com.seldenix.vinscanner.data.ResponseIndexSelection;
import com.seldenix.vinscanner.data.SaveHistorySelection;
import com.seldenix.vinscanner.data.TargetConfiguration;
import com.seldenix.vinscanner.datacache.DbWrapper;
import com.seldenix.vinscanner.datacache.GroupDbHandler;
import com.seldenix.vinscanner.datacache.Vehicle;
import com.seldenix.vinscanner.navigations.AesInstallApi;
import com.seldenix.vinscanner.navigations.PlateToVehicleNavigation;
import com.seldenix.vinscanner.navigations.TokenRequest;
import com.seldenix.vinscanner.navigations.VINSearch;
import com.seldenix.vinscanner.utils.Constants;
import com.seldenix.vinscanner.utils.FileUtils;
import com.seldenix.vinscanner.utils.Globals;
import com.seldenix.vinscanner.utils.HttpRequest;
import com.seldenix.vinscanner.utils.MyPlaceForPartsException;
import com.seldenix.vinscanner.utils.Utils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The activity is its own gesture listener: gestureScanner calls back into onDown and onFling
 * here, and dispatchTouchEvent feeds it every touch.
 */
@SuppressLint("NewApi")
public class HomeScreen extends Activity implements GestureDetector.OnGestureListener {

	private Button decodeBtn;
	private Context context;
	private Button licenseBtn;
	private Button reScanBtn;
	private Button submitBtn;
	private Button saveToHistoryBtn;
	private ImageView scanVinIv;
	private ImageView closeLicIv;
	private ListView statesLv;
	private ListView vehiclesLv;
	private EditText vinEt;
	private EditText plateEt;
	private EditText stateEt;
	/**
	 * Plate lookup state. A tap in the states list, a unique two-character match in textWatcher,
	 * or the saved default state in States.onPostExecute sets it. textWatcher clears it once the
	 * field text no longer equals its value, ignoring case.
	 */
	private NavigationItem selectedState;
	private TextView ymmeTv;
	private TextView headingTv;
	private TextView vehHistoryTv;
	/**
	 * Shared by every error dialog, so each OK handler dismisses whichever dialog was created
	 * last.
	 */
	private AlertDialog errDlg;
	private RelativeLayout licenseLayout;
	private RelativeLayout markDefLayout;
	private EditText vinNumberEt;
	private EditText vehNameEt;
	/**
	 * One progress dialog shared by all tasks. Each onPostExecute goes on only while it is
	 * showing, so dismissing it early makes the task's result be dropped.
	 */
	private ProgressDialog pDialog;
	/**
	 * The VIN of the latest lookup. The decode button or a scan sets it, and PlateToYmme
	 * overwrites it from its background thread with the VIN the plate resolved to.
	 */
	private String vin;
	private String ymme;
	private AsyncTask<String, Object, Object> getToken;
	private AsyncTask<String, Object, Object> vinDetails;
	private AsyncTask<SaveHistorySelection, Object, Object> pushData;
	/**
	 * Kept so the Cancel button of the VIN progress dialog can cancel the running search.
	 */
	private AsyncTask<String, Object, Object> vinSearch;
	private LinearLayout mainLayout;
	private LinearLayout topLayout;
	private ArrayList<Vehicle> last100Vehicles = new ArrayList<Vehicle>();
	private ArrayList<Vehicle> favVehicles = new ArrayList<Vehicle>();
	private SegmentedRadioGroup rg;
	private RadioButton last100Rb;
	private RadioButton favoritesRb;
	private DbWrapper dbWrapper = new DbWrapper();
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private GroupDbHandler handler = null;
	/**
	 * The database id of the group last loaded by setLast100 or setFavorite, or -1 until one of
	 * them runs.
	 */
	private int groupId = -1;
	private boolean isGroupSaved = false;
	private MyAdapter last100Adapter;
	private MyAdapter favAdapter;
	/**
	 * Backing list of statesAdapter. reloadData refills it in place and sorts it.
	 */
	private List<NavigationItem> states = new ArrayList<NavigationItem>();
	private List<NavigationItem> filteredList = new ArrayList<NavigationItem>();
	private StatesAdapter statesAdapter;
	private CheckBox defCb;
	private LinearLayout licenseButtonLayout;
	private View blurView;
	/**
	 * True while the licence panel is open. onFling returns early while it is set, so swipes
	 * cannot switch lists behind the panel.
	 */
	private boolean isLicShown = false;
	/**
	 * Kept so background tasks can read string resources when they build lastErrMsg.
	 */
	Resources res;
	private ImageView mpfpLogo;
	
	/** gesture detector */
	private GestureDetector gestureScanner;

	/**
	 * The steps run in order: settings, view binding and listeners, then getData, which needs
	 * licenseButtonLayout bound, and finally setText for the labels.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		context = this;
		
		res = context.getResources();
		
		// Only "true" or "false" (case ignored) change the debug flag. Any other stored text
		// leaves Globals.isDebugOn as it was, and an invalid or missing value turns it off.
		String isDebugOnStr = dbWrapper.getSharedPrefValue(context, Constants.DEBUG_PREF);
		if(Utils.isValidString(isDebugOnStr)) {
			if(isDebugOnStr.equalsIgnoreCase("true")) {
				Globals.isDebugOn = true;
			} else if(isDebugOnStr.equalsIgnoreCase("false")) {
				Globals.isDebugOn = false;
			}
		} else {
			Globals.isDebugOn = false;
		}

		gestureScanner = new GestureDetector(this);

		handler = new GroupDbHandler(context);

		headingTv = (TextView) findViewById(R.id.tv_vin_scanner_header);
		headingTv.setShadowLayer(10, 10, 10, Color.DKGRAY);
		vehHistoryTv = (TextView) findViewById(R.id.tv_scanned_veh_history);
		mpfpLogo = (ImageView) findViewById(R.id.iv_mpfp_logo);
		mpfpLogo.setOnLongClickListener(onLongClickListener);

		mainLayout = (LinearLayout) findViewById(R.id.layout_main);
		mainLayout.setVisibility(View.GONE);

		topLayout = (LinearLayout) findViewById(R.id.layout_top);
		scanVinIv = (ImageView) findViewById(R.id.iv_scan_vin);
		scanVinIv.setOnClickListener(listener);

		vinEt = (EditText) findViewById(R.id.et_vin);
		decodeBtn = (Button) findViewById(R.id.btn_decode);
		decodeBtn.setOnClickListener(listener);

		rg = (SegmentedRadioGroup) findViewById(R.id.radiogroup);
		last100Rb = (RadioButton) findViewById(R.id.rb_last_100);
		favoritesRb = (RadioButton) findViewById(R.id.rb_favorites);
		vehiclesLv = (ListView) findViewById(R.id.lv_vehicles);
		vehiclesLv.setOnItemClickListener(onItemClickListener);

		// Picks the initial list from the layout's checked radio button. Globals.selectedGroupId
		// must match the shown list because checkForVin and onActivityResult read it.
		if(last100Rb.isChecked()) {
			Globals.selectedGroupId = Globals.TRANSIENT_GROUP_ID;
			setLast100();
		} else {
			Globals.selectedGroupId = Globals.FAVORITE_GROUP_ID;
			setFavorite();
		}

		// Keeps Globals.selectedGroupId and the shown list in step with the tab. onFling switches
		// tabs through setChecked, so swipes come through this listener too.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radgroup, int id) {
				switch (id) {
				case R.id.rb_last_100:
					Globals.selectedGroupId = Globals.TRANSIENT_GROUP_ID;
					setLast100();
					break;
				case R.id.rb_favorites:
					Globals.selectedGroupId = Globals.FAVORITE_GROUP_ID;
					setFavorite();
					break;
				default:
					break;
				}
			}
		});

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		licenseButtonLayout = (LinearLayout) findViewById(R.id.layout_license_button);
		licenseBtn = (Button) findViewById(R.id.btn_license);
		licenseBtn.setOnClickListener(listener);

		licenseLayout = (RelativeLayout) findViewById(R.id.layout_license);
		plateEt = (EditText) findViewById(R.id.et_plate);
		stateEt = (EditText) findViewById(R.id.et_state);
		stateEt.addTextChangedListener(textWatcher);
		stateEt.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					Utils.dissmissKeyboard(stateEt);
					defCb.requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		closeLicIv = (ImageView) findViewById(R.id.iv_close_license);
		closeLicIv.setOnClickListener(listener);

		markDefLayout = (RelativeLayout) findViewById(R.id.layout_mark_def);
		defCb = (CheckBox) findViewById(R.id.cb_mark_as_def);

		// Checking the box saves selectedState as the default state, as JSON under DEF_STATE_TAG,
		// and confirms. Unchecking does nothing and leaves any saved default in place.
		defCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					String s = stateEt.getText().toString().trim();
					// The field must hold exactly two characters and a state must be chosen. For
					// example "CA" picked from the list is saved, while "C" or an edited value
					// that cleared selectedState gets the select_state_to_mark alert.
					if(Utils.isValidString(s) && s.length() == 2 && selectedState != null) {
						Globals.defaultState = selectedState;
						ObjectMapper om = new ObjectMapper();
						try {
							String defStateJson = om.writeValueAsString(Globals.defaultState);
							if(Utils.isValidString(defStateJson)) {
								dbWrapper.addSharedPref(context, Constants.DEF_STATE_TAG, defStateJson);
								Utils.showSimpleAlert(context, getString(R.string.alert_dialog_title),
										getString(R.string.def_state_updated), defCb);
							}
						} catch (JsonGenerationException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						Utils.showSimpleAlert(context, getString(R.string.alert_dialog_title),
								getString(R.string.select_state_to_mark), defCb);
					}
				}
			}
		});

		submitBtn = (Button) findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(listener);

		statesLv = (ListView) findViewById(R.id.lv_states);

		blurView = findViewById(R.id.view_blur);
		// Returning true consumes every touch on the blur view, so the views beneath it cannot be
		// tapped while it is shown.
		blurView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		stateEt.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					plateEt.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

		// Done on the plate keyboard submits the lookup just as the Submit button does.
		plateEt.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					checkData();
					handled = true;
				}
				return handled;
			}
		});

		getData();

		setText();
	}

	/**
	 * Runs from onCreate and again from onPostResume, so the labels and the scan image follow the
	 * current locale. A language code containing "es" or "fr" picks the matching scan image, and
	 * any other language gets the default one.
	 */
	private void setText() {
		headingTv.setText(getString(R.string.mobile_vin_scanner));
		decodeBtn.setText(getString(R.string.decode));
		licenseBtn.setText(getString(R.string.license_plate));
		vehHistoryTv.setText(getString(R.string.scanned_veh_history));
		last100Rb.setText(getString(R.string.last_100));
		favoritesRb.setText(getString(R.string.favorites));
		if(scanVinIv != null) {
			Locale current = Locale.getDefault();
			if(current != null) {
				if(current.getLanguage().contains("es")) {
					scanVinIv.setImageResource(R.drawable.scan_vin_bg_spanish);
				} else if(current.getLanguage().contains("fr")) {
					scanVinIv.setImageResource(R.drawable.scan_vin_bg_french);
				} else {
					scanVinIv.setImageResource(R.drawable.scan_vin_bg);
				}
			}
		}
	}

	/**
	 * Resolves the transient group's id, loads at most Constants.maxNumberOfTransients of its
	 * vehicles and binds a new adapter, so each call rebuilds the list from the database.
	 */
	private void setLast100() {
		groupId = handler.exists(DbWrapper.GROUP_TRANSIENTS);
		last100Vehicles = dbWrapper.getVehicles(context, groupId, Constants.maxNumberOfTransients);
		last100Adapter = new MyAdapter(context, R.layout.vehicle_details, last100Vehicles);
		vehiclesLv.setAdapter(last100Adapter);
		last100Refresh();
	}

	/**
	 * Like setLast100 but for the favourites group, passing 0 as the vehicle limit.
	 */
	private void setFavorite() {
		groupId = handler.exists(DbWrapper.GROUP_FAVORITES);
		favVehicles = dbWrapper.getVehicles(context, groupId, 0);
		favAdapter = new MyAdapter(context, R.layout.vehicle_details, favVehicles);
		vehiclesLv.setAdapter(favAdapter);
		favRefresh();
	}

	/**
	 * Needs both a non-empty plate and a chosen state. Each of the other three combinations shows
	 * its own alert and starts no lookup.
	 */
	private void checkData() {
		String plate = plateEt.getText().toString().trim();
		if (Utils.isValidString(plate) && selectedState != null) {
			licenseLayout.setVisibility(View.GONE);
			isLicShown = false;
			Utils.dissmissKeyboard(plateEt);
			// All whitespace inside the plate is removed before the lookup, so "AB 123" is sent as
			// "AB123".
			plate = plate.replaceAll("\\s+", "");
			new PlateToYmme().execute(plate);
		} else if (!Utils.isValidString(plate) && selectedState != null) {
			Utils.showSimpleAlert(context, getString(R.string.alert_dialog_title), getString(R.string.license_error), null);
		} else if (Utils.isValidString(plate) && selectedState == null) {
			Utils.showSimpleAlert(context, getString(R.string.alert_dialog_title), getString(R.string.state_error), null);
		} else if (!Utils.isValidString(plate) && selectedState == null) {
			Utils.showSimpleAlert(context, getString(R.string.alert_dialog_title), getString(R.string.state_and_lice_error), null);
		}
	}

	/**
	 * Returns true when any item in Globals.statesList has a value equal to s, ignoring case. It
	 * returns false when that list fails Utils.isValidArrayList.
	 */
	private boolean isStateValid(String s) {
		boolean isValid = false;
		if(Utils.isValidArrayList((ArrayList<NavigationItem>) Globals.statesList)) {
			for (NavigationItem navigationItem : Globals.statesList) {
				if(navigationItem.getValue().equalsIgnoreCase(s)) {
					isValid = true;
					break;
				}
			}
		}
		return isValid;
	}

	/**
	 * Routes clicks by view id for the scan image, the decode, licence and submit buttons, and the
	 * close icon of the licence panel.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_scan_vin:
				doVinScan();
				break;
			case R.id.btn_decode:
				// The typed VIN is used as entered, without the trim that setScanResult applies to
				// scanned values.
				vin = vinEt.getText().toString();
				if (Utils.isValidString(vin)) {
					Utils.dissmissKeyboard(vinEt);
					checkForVin(vin);
				} else {
					showErrorPopUp();
				}
				break;
			case R.id.btn_license:
				// Loads the state list first; the licence panel opens only from
				// States.onPostExecute once the list is present.
				new States().execute();
				break;
			case R.id.iv_close_license:
				licenseLayout.setVisibility(View.GONE);
				isLicShown = false;
				break;
			case R.id.btn_submit:
				checkData();
				break;
			}
		}
	};

	/**
	 * Caches a row's child views in the row's tag so recycled rows in MyAdapter skip findViewById.
	 */
	public class ViewHolder {
		public TextView vehicleName;
		public TextView ymmeDetails;
		public ImageView actions;
	}

	/**
	 * Row adapter for both vehicle lists. It passes 0 as the resource to the superclass because
	 * getView inflates layoutId itself.
	 */
	public class MyAdapter extends ArrayAdapter<Vehicle> {

		private int layoutId;
		private LayoutInflater inflater;

		public MyAdapter(Context context, int rowId, List<Vehicle> vehicle) {
			super(context, 0, vehicle);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutId = rowId;
		}

		/**
		 * Reuses convertView with its cached ViewHolder when one is given and inflates a new row
		 * otherwise. It then fills in the description and the joined vehicle values and wires the
		 * actions icon.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View viewToUse = convertView;
			ViewHolder holder = null;
			if (viewToUse == null) {
				viewToUse = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();
				holder.vehicleName = (TextView) viewToUse.findViewById(R.id.tv_vehicle_name);
				holder.ymmeDetails = (TextView) viewToUse.findViewById(R.id.tv_ymme_values);
				holder.actions = (ImageView) viewToUse.findViewById(R.id.iv_actions);
				viewToUse.setTag(holder);
			} else {
				holder = (ViewHolder) viewToUse.getTag();
			}
			Vehicle vehicle = getItem(position);
			// An empty or null description is shown as "...".
			if(vehicle.getDescription() != null && vehicle.getDescription().length() > 0) {
				holder.vehicleName.setText(vehicle.getDescription());
			} else {
				holder.vehicleName.setText("...");
			}
			// Year, make, model and engine joined with " , ", for example "2010 , A , B , C". The
			// same text is passed to ActionsPopUp.
			final String ymme = vehicle.getYear() + " , " + vehicle.getMake() + " , " + vehicle.getModel() + " , " + vehicle.getEngine();
			holder.ymmeDetails.setText(ymme);
			// Rows wrap onto several lines while the top layout is hidden and are cut to one line
			// with an ellipsis while it shows. A row only picks this up when it is drawn again.
			if (topLayout.getVisibility() == View.GONE) {
				holder.ymmeDetails.setSingleLine(false);
			} else {
				holder.ymmeDetails.setSingleLine(true);
				holder.ymmeDetails.setEllipsize(TextUtils.TruncateAt.END);
			}

			final Vehicle veh = vehicle;
			// Stores the row's vehicle in Globals.selectedVehicle before opening ActionsPopUp. The
			// ACTIONS result then reloads the current list in onActivityResult.
			holder.actions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Globals.selectedVehicle = veh;
					goToActions(ymme);
				}
			});
			return viewToUse;
		}
	}

	/**
	 * A row tap opens VINDetails for that row's VIN. It is started without a request code, so
	 * returning from it does not reload the list.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Vehicle selectedVehicle = (Vehicle) parent.getAdapter().getItem(position);
			String vinNumber = selectedVehicle.getVin();
			Intent intent = new Intent(context, VINDetails.class);
			intent.putExtra(Constants.VINVALUE, vinNumber);
			startActivity(intent);
		}
	};

	/**
	 * Shown when the decode button is pressed with an invalid VIN field. It can only be closed
	 * with OK.
	 */
	private void showErrorPopUp() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(R.string.alert_dialog_title);
		alertDialog.setMessage(getString(R.string.enter_valid_vin));
		alertDialog.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alertDialog.create();
		alert.setCancelable(false);
		alert.show();
	}

	/**
	 * Reads the URL-encoded install response saved in shared preferences and copies its
	 * credentials, country, default state and target configuration into Globals. Any exception is
	 * logged and the remaining steps are skipped, but the token check at the end still runs.
	 * GetToken and Update call it again after they may have stored a fresh response.
	 */
	private void getData() {
		try {
			String aesResponseStr = dbWrapper.getSharedPrefValue(context, Constants.AES_INSTALL_RESPONSE_PREF);
			// With nothing stored, Globals keep whatever values they already had.
			if (aesResponseStr != null && aesResponseStr.length() > 0) {
				Globals.aesResponse = (AesInstallResponse) HttpRequest.parseResponse(URLDecoder.decode(aesResponseStr), AesInstallResponse.class, context);

				if (Globals.aesResponse != null) {
					if (Globals.aesResponse.getCredentials() != null) {
						Globals.partnerId = Globals.aesResponse.getCredentials().getPartnerId();
						Globals.sellerId = Globals.aesResponse.getCredentials().getSellerId();
						Globals.buyerId = Globals.aesResponse.getCredentials().getBuyerId();
						Globals.password = Globals.aesResponse.getCredentials().getNode();
						Globals.licenseType = Globals.aesResponse.getCredentials().getLicenseType();
					}
					if (Globals.aesResponse.getBusinessInformation() != null) {
						String countryId = Globals.aesResponse.getBusinessInformation().getCountryId();
						String defState = Globals.aesResponse.getBusinessInformation().getState();
						if(Utils.isValidString(defState)) {
							String existingDefaultState = dbWrapper.getSharedPrefValue(context, Constants.DEF_STATE_TAG);
							// The business's state becomes the default only when the user has not
							// saved one yet; its code is used as both the value and the label of
							// the item.
							if(!Utils.isValidString(existingDefaultState)) {
								NavigationItem defStateItem = new NavigationItem(0, defState, null, defState);
								Globals.defaultState = defStateItem;
								ObjectMapper om = new ObjectMapper();
								String defStateJson = om.writeValueAsString(Globals.defaultState);
								dbWrapper.addSharedPref(context, Constants.DEF_STATE_TAG, defStateJson);
							}
						}
						// The licence plate button is shown only for the USA country id. An empty
						// country leaves its visibility as the layout set it.
						if (Utils.isValidString(countryId)) {
							Globals.countryId = countryId;
							if (Globals.countryId.equalsIgnoreCase(Constants.USA_COUNTRY_ID)) {
								licenseButtonLayout.setVisibility(View.VISIBLE);
							} else {
								licenseButtonLayout.setVisibility(View.GONE);
							}
						}
					}
					List<TargetConfiguration> targetConfigurations = Globals.aesResponse.getTargetConfigurations();
					if (Utils.isValidArrayList((ArrayList<TargetConfiguration>) targetConfigurations)) {
						for (TargetConfiguration tc : targetConfigurations) {
							if (tc != null) {
								String propName = tc.getPropertyName();
								String propValue = tc.getPropertyValue();

								// Entries whose name or value fails Utils.isValidString are
								// skipped.
								if (!Utils.isValidString(propName) || !Utils.isValidString(propValue)) {
									continue;
								} else {
									if (propName.equalsIgnoreCase(Constants.codUrl)) {
										String pin = AesInstallApi.getPIN(context);

										// Unless the PIN starts with "test:" or "beta:" (case
										// ignored), every "test." and "beta." is removed from the
										// URL, so a value holding "test.host" becomes "host".
										if (!pin.toLowerCase().startsWith("test:")
												&& !pin.toLowerCase().startsWith("beta:")) {
											propValue = propValue.replace("test.", "");
											propValue = propValue.replace("beta.", "");
										}

										Globals.codUrl = Utils.getUrl(propValue);
									} else if (propName.equalsIgnoreCase(Constants.droidCellCurrent)) {
										Globals.droidCellCurrent = propValue;
									} else if (propName.equalsIgnoreCase(Constants.droidCellMinimum)) {
										Globals.droidCellMinimum = propValue;
									}
								}
							}
						}
					}
				}
			}
			Utils.logD("partnerId" + Globals.partnerId);
		} catch (Exception e) {
			Utils.logE(e.toString());
			e.printStackTrace();
		}
		// A token is requested only when Globals.token is null or empty. GetToken shows its
		// progress dialog at once.
		if (Globals.token == null || Globals.token.length() == 0) {
			getToken = new GetToken().execute();
		}
	}

	/**
	 * Fetches a token in the background and, when one arrives, may refresh the install response.
	 * It then runs the upgrade decision on the UI thread. Failures reach the UI only through
	 * Globals.lastErrMsg.
	 */
	class GetToken extends AsyncTask {

		protected void onPreExecute() {
			showTokenProgressDialog();
		}

		protected Object doInBackground(Object... params) {
			String result = null;
			try {
				try {
					Utils.logD("Requesting Token");
					result = TokenRequest.getToken(context);
					Utils.logD("Token Received: " + result);
					// A null token with no earlier message becomes token_rejected, which makes
					// onPostExecute show the error dialog that exits the app.
					if (result == null) {
						if (!Utils.isValidString(Globals.lastErrMsg)) {
							Globals.lastErrMsg = res.getString(R.string.token_rejected);
						}
					} else {
						// The install response is refreshed only on the first successful token of
						// the day, or when none is loaded.
						if(!AesInstallApi.checkIfCalledToday(context) || Globals.aesResponse == null) {
							doAesUpdate();
						}
					}
				} catch (MyPlaceForPartsException e) {
					// A typed failure is shown as its display message and its detailed message
					// joined with ", ", replacing any earlier message.
					Globals.lastErrMsg = e.getDisplayMsg() + ", " + e.getDetailedMsg();
				} catch (Exception e) {
					if (!Utils.isValidString(Globals.lastErrMsg)) {
						Globals.lastErrMsg = res.getString(R.string.tokreq_processing_error);
					}
				}
			} catch (Throwable t) {

			}
			return result;
		}

		/**
		 * With no error and the dialog still up, it reloads Globals through getData and decides on
		 * an upgrade. On the first run of the day it always checks. Later the same day it rechecks
		 * only when VERSION_CHECK_PREF holds a value other than "true". A mandatory upgrade stores
		 * "false" so the check repeats, and any other outcome stores "true". The timestamp is
		 * updated last, so checkIfCalledToday still reports the earlier call while this block
		 * runs.
		 */
		protected void onPostExecute(Object result) {
			// The error dialog raised here exits the app when OK is pressed.
			if (showTokenErrorDialog()) {
				if (pDialog != null) {
					if (pDialog.isShowing()) {
						getData();
						if(!AesInstallApi.checkIfCalledToday(context)) {
							int versionUpdate = AesInstallApi.checkUpgrades(Globals.aesResponse);
							if (versionUpdate == Constants.UPGRADE_MANDATORY) {
								dbWrapper.addSharedPref(context, Constants.VERSION_CHECK_PREF, "false");
								showUpgradeDialog(false, false);
							} else if (versionUpdate == Constants.UPGRADE_RECOMMENDED) {
								dbWrapper.addSharedPref(context, Constants.VERSION_CHECK_PREF, "true");
								mainLayout.setVisibility(View.VISIBLE);
								showUpgradeDialog(false, true);
							} else {
								dbWrapper.addSharedPref(context, Constants.VERSION_CHECK_PREF, "true");
								mainLayout.setVisibility(View.VISIBLE);
							}
						} else {
							String versionStr = dbWrapper.getSharedPrefValue(context, Constants.VERSION_CHECK_PREF);
							if(Utils.isValidString(versionStr)) {
								if(versionStr.equalsIgnoreCase("true")) {
									mainLayout.setVisibility(View.VISIBLE);
								} else {
									int versionUpdate = AesInstallApi.checkUpgrades(Globals.aesResponse);
									if (versionUpdate == Constants.UPGRADE_MANDATORY) {
										dbWrapper.addSharedPref(context, Constants.VERSION_CHECK_PREF, "false");
										showUpgradeDialog(false, false);
									} else if (versionUpdate == Constants.UPGRADE_RECOMMENDED) {
										dbWrapper.addSharedPref(context, Constants.VERSION_CHECK_PREF, "true");
										mainLayout.setVisibility(View.VISIBLE);
										showUpgradeDialog(false, true);
									} else {
										dbWrapper.addSharedPref(context, Constants.VERSION_CHECK_PREF, "true");
										mainLayout.setVisibility(View.VISIBLE);
									}
								}
							} else {
								mainLayout.setVisibility(View.VISIBLE);
							}
						}
						AesInstallApi.updateTimeStamp(context);
						pDialog.dismiss();
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches the install response. When the fetch returns null it falls back to the file
	 * MPFPVINSCANNER, which is URL-decoded and parsed with Gson. Either result becomes
	 * Globals.aesResponse and is saved as JSON for getData. Exceptions are only printed, leaving
	 * the previous Globals.aesResponse in place. It runs on background threads from both GetToken
	 * and Update.
	 */
	public void doAesUpdate() {

		// if the aes response is empty, read the aesresponse from the file
		AesInstallResponse aesResp;
		try {
			aesResp = AesInstallApi.getResponse(context);
			if (aesResp == null) {
				// read the aesresponse from file MPFPVINSCANNER
				String aesResponseStr = FileUtils.readAFileAsString("MPFPVINSCANNER", context);
				aesResponseStr = URLDecoder.decode(aesResponseStr);
				Gson gson = new Gson();
				Globals.aesResponse = gson.fromJson(aesResponseStr, AesInstallResponse.class);
				// save in db
				String detailsStr = Globals.aesResponse.toJson();
				dbWrapper.addSharedPref(context, Constants.AES_INSTALL_RESPONSE_PREF, detailsStr);

			} else {
				// update the aes to db
				Globals.aesResponse = aesResp;
				// save in db
				String detailsStr = Globals.aesResponse.toJson();
				dbWrapper.addSharedPref(context, Constants.AES_INSTALL_RESPONSE_PREF, detailsStr);

			}
		} catch (MyPlaceForPartsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The message depends on whether the daily check has already run, which decides whether an
	 * update check follows the token request.
	 */
	private void showTokenProgressDialog() {
		pDialog = new ProgressDialog(context);

		if (!AesInstallApi.checkIfCalledToday(context)) {
			pDialog.setMessage(getString(R.string.checking_for_updates));
		} else {
			pDialog.setMessage(getString(R.string.getting_token));
		}
		pDialog.setCancelable(false);
		pDialog.show();
	}

	/**
	 * Returns true when lastErrMsg is empty. The force-upgrade message, matched ignoring case, is
	 * handed to Utils.doForceUpgrade. Any other message is shown in a dialog that cannot be
	 * cancelled and whose OK exits the app.
	 */
	private boolean showTokenErrorDialog() {
		boolean isNotErr = true;
		if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
			if (Globals.lastErrMsg.equalsIgnoreCase(context.getString(R.string.force_upgrade_msg))) {
				if (pDialog != null) {
					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
				}
				Utils.doForceUpgrade(context);
				isNotErr = false;
			} else {
				errDlg = new AlertDialog.Builder(context).create();
				errDlg.setTitle(getString(R.string.alert_dialog_title));
				errDlg.setCancelable(false);
				errDlg.setMessage(Globals.lastErrMsg);
				// Cleared before the dialog shows so the next task starts with no stale message.
				Globals.lastErrMsg = "";
				errDlg.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						errDlg.dismiss();
						goBack();
					}
				});
				if (pDialog != null) {
					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
				}
				isNotErr = false;
				errDlg.show();
			}
		}
		return isNotErr;
	}

	/**
	 * Used only by Update, which always runs an update check, so the message is fixed.
	 */
	private void showUpdateProgressDialog() {
		pDialog = new ProgressDialog(context);

		pDialog.setMessage(getString(R.string.checking_for_updates));
		pDialog.setCancelable(false);
		pDialog.show();
	}

	/**
	 * Like showTokenErrorDialog but without the force-upgrade case, and its OK only closes the
	 * dialog.
	 */
	private boolean showUpdateErrorDialog() {
		boolean isNotErr = true;
		if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
			errDlg = new AlertDialog.Builder(context).create();
			errDlg.setTitle(getString(R.string.alert_dialog_title));
			errDlg.setCancelable(false);
			errDlg.setMessage(Globals.lastErrMsg);
			Globals.lastErrMsg = "";
			errDlg.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					errDlg.dismiss();
				}
			});
			if (pDialog != null) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
			isNotErr = false;
			errDlg.show();
		}
		return isNotErr;
	}

	/**
	 * Started from the about dialog's upgrade button. Unlike GetToken it skips the token request
	 * and always runs the upgrade check, whatever the daily timestamp says.
	 */
	class Update extends AsyncTask {

		protected void onPreExecute() {
			showUpdateProgressDialog();
		}

		protected Object doInBackground(Object... params) {
			String result = null;
			try {
				try {
					// A failure inside doAesUpdate is printed there and not rethrown, so the catch
					// below is reached only by exceptions that escape it.
					doAesUpdate();
				} catch (Exception e) {
					if (!Utils.isValidString(Globals.lastErrMsg)) {
						Globals.lastErrMsg = e.toString();
					}
				}
			} catch (Throwable t) {

			}
			return result;
		}

		protected void onPostExecute(Object result) {
			if (showUpdateErrorDialog()) {
				if (pDialog != null) {
					if (pDialog.isShowing()) {
						getData();
						int versionUpdate = AesInstallApi.checkUpgrades(Globals.aesResponse);
						if (versionUpdate == Constants.UPGRADE_MANDATORY) {
							dbWrapper.addSharedPref(context, Constants.VERSION_CHECK_PREF, "false");
							showUpgradeDialog(false, false);
						} else if (versionUpdate == Constants.UPGRADE_RECOMMENDED) {
							dbWrapper.addSharedPref(context, Constants.VERSION_CHECK_PREF, "true");
							mainLayout.setVisibility(View.VISIBLE);
							showUpgradeDialog(false, true);
						} else {
							dbWrapper.addSharedPref(context, Constants.VERSION_CHECK_PREF, "true");
							mainLayout.setVisibility(View.VISIBLE);
						}
						AesInstallApi.updateTimeStamp(context);
						pDialog.dismiss();
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * cancel picks the message and makes the dialog cancellable with a Cancel button that shows
	 * the main layout; without it the user can only upgrade. Upgrading opens the app's store
	 * listing and exits the app, and when no activity can open it a toast is shown instead.
	 */
	public void showUpgradeDialog(boolean err, boolean cancel) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(R.string.confirm);
		String versionconf = res.getString(R.string.version_confirmation);
		String recupgrade = res.getString(R.string.recommeded_upgrade);
		if (!cancel) {
			alertDialog.setMessage(versionconf);
		} else {
			alertDialog.setMessage(recupgrade);
		}

		alertDialog.setCancelable(cancel);
		alertDialog.setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.seldenix.vinscanner"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					appExit();
				} catch (ActivityNotFoundException anfe) {
					Utils.showToast(context, "Could not open Android Market.");
				}
			}
		});
		if (cancel) {
			alertDialog.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mainLayout.setVisibility(View.VISIBLE);
					dialog.dismiss();
				}
			});
		}
		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**
	 * Needs the device camera feature and a ScanVin activity that resolves. The scanned value
	 * returns to onActivityResult under BARCODE_REQ.
	 */
	private void doVinScan() {
		if (isCameraAvailable()) {
			try {
				Intent intent = new Intent(context, ScanVin.class);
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

	/**
	 * True when at least one activity matches the intent with MATCH_DEFAULT_ONLY.
	 */
	private boolean isCallable(Intent intent) {
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * A scan result starts a VIN check. A detail result either rescans or reloads the current
	 * list, and an actions result reloads it. A cancelled result from any request clears
	 * Globals.VINValue.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if ((resultCode == RESULT_OK) && (requestCode == Constants.BARCODE_REQ)) {
			// The SCAN_RESULT extra is only logged; the VIN used is read from the
			// ScanVin.scannedTag extra.
			String scanResult = intent.getStringExtra("SCAN_RESULT");
			Utils.logD("Barcode value : " + scanResult);

			Globals.VINValue = intent.getStringExtra(ScanVin.scannedTag);
			Utils.logD("Barcode value : " + Globals.VINValue);
			// Strips a leading i or I; replace removes that letter wherever it occurs in the
			// value, not only at the start.
			if(Globals.VINValue.startsWith("i")) { 
				Globals.VINValue = Globals.VINValue.replace("i","");
			} else if(Globals.VINValue.startsWith("I")) { 
				Globals.VINValue = Globals.VINValue.replace("I","");
			}
			setScanResult(Globals.VINValue);
		} else if ((resultCode == RESULT_OK) && (requestCode == Constants.VINSCAN_DETAIL)) {
			// The detail screen can ask for another scan through the RESCAN extra, which starts
			// the camera again from here.
			boolean isReScan = intent.getBooleanExtra(Constants.RESCAN, false);
			if(isReScan) {
				doVinScan();
			} else {
				if (Globals.selectedGroupId == Globals.TRANSIENT_GROUP_ID) {
					setLast100();
				} else {
					setFavorite();
				}
			}
		} else if ((resultCode == RESULT_OK) && (requestCode == Constants.ACTIONS)) {
			if (Globals.selectedGroupId == Globals.TRANSIENT_GROUP_ID) {
				setLast100();
			} else {
				setFavorite();
			}
		} else if (resultCode == RESULT_CANCELED) {
			Globals.VINValue = "";
		}
		// The main layout is made visible after every result, whatever its request or result code.
		mainLayout.setVisibility(View.VISIBLE);
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * A long press on the logo opens an about dialog with the version and build, an upgrade button
	 * that runs Update, and a link that reopens the terms screen. Returning false leaves the long
	 * press unconsumed.
	 */
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			View about = LayoutInflater.from(context).inflate(R.layout.about, null);
			TextView verTv = (TextView) about.findViewById(R.id.tv_version);
			verTv.setText(getString(R.string.version) + Constants.VERSION);
			TextView buildNumber = (TextView) about.findViewById(R.id.tv_build_number);
			buildNumber.setText(getString(R.string.build) + Globals.BUILD_NUMBER);
			TextView reAttemptTv = (TextView) about.findViewById(R.id.tv_reattempt);
			reAttemptTv.setText(Html.fromHtml("<u>" + getString(R.string.reattempt_eula) + "</u>"));
			Button upgradeBtn = (Button) about.findViewById(R.id.btn_upgrade);
			final AlertDialog altDlg = new AlertDialog.Builder(context).create();
			altDlg.setCancelable(true);
			altDlg.setView(about);
			upgradeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					altDlg.dismiss();
					new Update().execute();
				}
			});
			reAttemptTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, TermsOfUseNew.class);
					intent.putExtra(Constants.EULA_REATTEMPT, true);
					startActivity(intent);
					altDlg.dismiss();
				}
			});
			altDlg.show();
			return false;
		}
	};

	/**
	 * Blank values are ignored; others are trimmed before the check.
	 */
	private void setScanResult(String value) {
		if (value != null && value.trim().length() > 0) {
			vin = value.trim();
			checkForVin(vin);
		}
	}

	/**
	 * Looks the VIN up in the group of the current tab. An unknown VIN starts VINsearch. A known
	 * one skips the network, rebuilds the Globals levels from its stored codes and opens the
	 * detail screen with its name and id.
	 */
	private void checkForVin(String vin) {
		Vehicle existingVehicle = dbWrapper.getVehicle(context, (int) Globals.selectedGroupId, vin);
		if (existingVehicle == null) {
			vinSearch = new VINsearch().execute(vin);
		} else {
			// The detail screen's Send reads the vehicle from Globals, so they describe this one.
			Globals.VINValue = existingVehicle.getVin();
			Globals.year = new NavigationItem(0, String.valueOf(existingVehicle.getYearCode()),
					existingVehicle.getYear(), existingVehicle.getYear());
			Globals.make = new NavigationItem(0, String.valueOf(existingVehicle.getMakeCode()),
					existingVehicle.getMake(), existingVehicle.getMake());
			Globals.model = new NavigationItem(0, String.valueOf(existingVehicle.getModelCode()),
					existingVehicle.getModel(), existingVehicle.getModel());
			Globals.engine = new NavigationItem(0, String.valueOf(existingVehicle.getEngineCode()),
					existingVehicle.getEngine(), existingVehicle.getEngine());
			// Uses the same " : " joining as ymmeOf, so the detail screen gets the same format
			// whichever path it came from.
			String ymme = existingVehicle.getYear() + " : " + existingVehicle.getMake() +
					" : " + existingVehicle.getModel() + " : " + existingVehicle.getEngine();
			Intent intent = new Intent(context, VinScanDetail.class);
			intent.putExtra("vin", vin);
			intent.putExtra("ymme", ymme);
			intent.putExtra("name", existingVehicle.getDescription());
			intent.putExtra("isExistingVin", true);
			intent.putExtra("vehId", existingVehicle.getVehicleId());
			startActivityForResult(intent, Constants.VINSCAN_DETAIL);
		}
	}

	/**
	 * Resolves a VIN to vehicle levels on a background thread and, on the UI thread, opens
	 * VinScanDetail, or shows the error left in Globals.lastErrMsg.
	 */
	class VINsearch extends AsyncTask<String, Object, Object> {
		protected void onPreExecute() {
			showVINProgressDialog();
		}

		protected Object doInBackground(String... vinValue) {
			try {
				// Items are positional: 0 year, 1 make, 2 model, 3 engine. Items beyond four are
				// ignored, and a level the answer does not reach stays null.
				Globals.year = Globals.make = Globals.model = Globals.engine = null;
				String vv = vinValue[0];
				// Only the first index selection of the response is read.
				NavigationResponse response = VINSearch.getNavigationResponse(Globals.CATALOG_PARTS, vv, Constants.VIN,
						Constants.catIndexId5, context);

				Utils.logD("Response :" + response);

				// size stays 0 when any layer of the response is missing or empty, which becomes
				// the zero_results message below.
				int size = 0;
				if (response != null && response.getIndexSelections() != null) {
					List<ResponseIndexSelection> indexSelectionsList = response
							.getIndexSelections().getIndexSelection();
					if (indexSelectionsList != null && indexSelectionsList.size() > 0) {
						ResponseIndexSelection responseIndexSelection = indexSelectionsList.get(0);
						if (responseIndexSelection != null) {
							NavigationItems navigationItems = responseIndexSelection.getNavigationItems();
							if (navigationItems != null) {
								List<NavigationItem> navigationItem = navigationItems.getNavigationItem();
								if (navigationItem != null && navigationItem.size() > 0) {
									size = navigationItem.size();
									if (size != 0) {
										for (int i = 0; i < size; i++) {
											if (i == 0) {
												Globals.year = navigationItem.get(i);
											} else if (i == 1) {
												Globals.make = navigationItem.get(i);
											} else if (i == 2) {
												Globals.model = navigationItem.get(i);
											} else if (i == 3) {
												Globals.engine = navigationItem.get(i);
											}
										}
									}
								}
							}
						}
					}
				}
				// zero_results is set only when no earlier step has left a message.
				if (size == 0 && !Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = res.getString(R.string.zero_results);
				}
			} catch (MyPlaceForPartsException e) {
				Globals.lastErrMsg = e.getDisplayMsg() + ", " + e.getDetailedMsg();
			} catch (Exception e) {
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		/**
		 * Opens the detail screen only when at least one level was found. The VIN field is cleared
		 * whenever the dialog was still showing.
		 */
		protected void onPostExecute(Object result) {
			if (showErrorDialog()) {
				if (pDialog != null) {
					if (pDialog.isShowing()) {
						ymme = ymmeOf(Globals.year, Globals.make, Globals.model, Globals.engine);

						if (ymme != null && ymme.length() > 0) {
							Globals.VINValue = vin;
							goToVinScanDetail(vin, ymme, false);
						}
						vinEt.setText("");
						pDialog.dismiss();
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Its Cancel button cancels vinSearch; a cancelled AsyncTask does not run onPostExecute, so no
	 * detail screen opens.
	 */
	private void showVINProgressDialog() {
		pDialog = new ProgressDialog(context);
		pDialog.setTitle(getString(R.string.loading));
		pDialog.setMessage(getString(R.string.progress_dialog_title));
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.setButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				vinSearch.cancel(true);
				dialog.dismiss();
			}
		});
		pDialog.show();
	}

	/**
	 * Shared by VINsearch, PlateToYmme and States. It works like showTokenErrorDialog, except that
	 * OK only closes the dialog and the app stays open.
	 */
	private boolean showErrorDialog() {
		boolean isNotErr = true;
		if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
			if (Globals.lastErrMsg.equalsIgnoreCase(context.getString(R.string.force_upgrade_msg))) {
				if (pDialog != null) {
					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
				}
				Utils.doForceUpgrade(context);
				isNotErr = false;
			} else {
				errDlg = new AlertDialog.Builder(context).create();
				errDlg.setTitle(getString(R.string.alert_dialog_title));
				errDlg.setCancelable(false);
				errDlg.setMessage(Globals.lastErrMsg);
				Globals.lastErrMsg = "";
				errDlg.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						errDlg.dismiss();
					}
				});
				if (pDialog != null) {
					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
				}
				isNotErr = false;
				errDlg.show();
			}
		}
		return isNotErr;
	}

	/** The values found, joined with " : "; a level the answer did not reach is left out. */
	private static String ymmeOf(NavigationItem... levels) {
		// For example year "2010", make null, model "B" and engine "C" give "2010 : B : C"; all
		// four null give "".
		StringBuilder ymme = new StringBuilder();
		for (NavigationItem level : levels) {
			if (level != null) {
				ymme.append(ymme.length() > 0 ? " : " : "").append(level.getValue());
			}
		}
		return ymme.toString();
	}

	/**
	 * Starts the detail screen for a vehicle not yet saved: an empty name, vehicle id 0 and
	 * isExistingVin false. isLicense tells it whether the lookup came from a plate.
	 */
	private void goToVinScanDetail(String vin, String ymme, boolean isLicense) {
		Intent intent = new Intent(context, VinScanDetail.class);
		intent.putExtra("vin", vin);
		intent.putExtra("ymme", ymme);
		intent.putExtra("name", "");
		intent.putExtra("vehId", 0);
		intent.putExtra("isExistingVin", false);
		intent.putExtra("isLicense", isLicense);
		startActivityForResult(intent, Constants.VINSCAN_DETAIL);
	}

	/**
	 * Started for a result so that onActivityResult reloads the current list after the popup
	 * returns.
	 */
	private void goToActions(String ymme) {
		Intent intent = new Intent(context, ActionsPopUp.class);
		intent.putExtra("ymme", ymme);
		startActivityForResult(intent, Constants.ACTIONS);
	}

	private void last100Refresh() {
		last100Adapter.notifyDataSetChanged();
	}

	private void favRefresh() {
		favAdapter.notifyDataSetChanged();
	}

	private void goBack() {
		appExit();
	}

	/** detect the gesture event */
	@Override
	public boolean onTouchEvent(MotionEvent me) 
	{
		return gestureScanner.onTouchEvent(me);
	}

	/**
	 * Returning true for the down event lets the detector go on to report a fling for that
	 * gesture.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * The larger of the two movements picks the axis; the move must pass SWIPE_MIN_DISTANCE and
	 * the speed SWIPE_THRESHOLD_VELOCITY. With diffX 200 and diffY 40, a fast rightward swipe
	 * picks Favorites and a leftward one Last 100. Downward vertical swipes show the top layout
	 * and upward ones hide it. Exceptions are swallowed and false is always returned.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		if(isLicShown) {
			return false;
		}
		
		try {
			float diffY = e2.getY() - e1.getY();
			float diffX = e2.getX() - e1.getX();
			if (Math.abs(diffX) > Math.abs(diffY)) {
				if (Math.abs(diffX) > Constants.SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > Constants.SWIPE_THRESHOLD_VELOCITY) {
					if (diffX > 0) {
						favoritesRb.setChecked(true);
					} else {
						last100Rb.setChecked(true);
					}
				}
			} else {
				if (Math.abs(diffY) > Constants.SWIPE_MIN_DISTANCE
						&& Math.abs(velocityY) > Constants.SWIPE_THRESHOLD_VELOCITY) {
					if (diffY > 0) {
						showTopLayout();

					} else {
						hideTopLayout();
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * super delivers the event to the child views first, then the detector sees it as well, so
	 * swipes are caught even over the vehicle list, which consumes its own touches. The detector's
	 * answer is returned in place of super's.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return gestureScanner.onTouchEvent(ev);
	}

	/**
	 * Hiding the top layout gives the list more room, and MyAdapter lets rows wrap while it is
	 * hidden.
	 */
	private void hideTopLayout() {
		topLayout.setVisibility(View.GONE);
	}

	private void showTopLayout() {
		topLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Resolves a plate and state to a VIN and its vehicle levels on a background thread, then
	 * opens VinScanDetail marked as a licence lookup.
	 */
	class PlateToYmme extends AsyncTask<String, Object, Object> {
		protected void onPreExecute() {
			showStatesProgressDialog();
		}

		protected Object doInBackground(String... params) {
			try {
				String plateValue = params[0];
				// Levels from an earlier lookup are cleared so a shorter answer cannot mix with
				// old values.
				Globals.year = Globals.make = Globals.model = Globals.engine = null;

				// selectedState is read here from the background thread, as it was when the task
				// started.
				NavigationResponse response = PlateToVehicleNavigation.getNavigationResponse(context, plateValue, selectedState);

				Utils.logD("Response :" + response);

				int size = 0;
				if (response != null && response.getIndexSelections() != null) {
					List<ResponseIndexSelection> indexSelectionsList = response
							.getIndexSelections().getIndexSelection();
					if (indexSelectionsList != null && indexSelectionsList.size() > 0) {
						ResponseIndexSelection responseIndexSelection = indexSelectionsList.get(0);
						if (responseIndexSelection != null) {
							NavigationItems navigationItems = responseIndexSelection.getNavigationItems();
							if (navigationItems != null) {
								List<NavigationItem> navigationItem = navigationItems.getNavigationItem();
								if (navigationItem != null && navigationItem.size() > 0) {
									size = navigationItem.size();
									// The plate lookup needs more than two items: 0 VIN, 1 year, 2
									// make, 3 model, 4 engine; a level not reached stays null. With
									// one or two items, the first value is shown as the error message.
									if (size != 0 && size > 2) {
										for (int i = 0; i < size; i++) {
											if (i == 0) {
												// The VIN from the first item is stored in both
												// Globals.VINValue and the vin field, which
												// onPostExecute passes on.
												Globals.VINValue = navigationItem.get(i).getValue();
												vin = Globals.VINValue;
											} else if (i == 1) {
												Globals.year = navigationItem.get(i);
											} else if (i == 2) {
												Globals.make = navigationItem.get(i);
											} else if (i == 3) {
												Globals.model = navigationItem.get(i);
											} else if (i == 4) {
												Globals.engine = navigationItem.get(i);
											}
										}
									} else {
										Globals.lastErrMsg = navigationItem.get(0).getValue();
									}
								}
							}
						}
					}
				}
				// A response with no items and no earlier message gets zero_results. One or two
				// items already left their first value as the message.
				if (size == 0 && !Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = res.getString(R.string.zero_results);
				}
			} catch (MyPlaceForPartsException e) {
				Globals.lastErrMsg = e.getDisplayMsg() + ", " + e.getDetailedMsg();
			} catch (Exception e) {
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		/**
		 * Unlike VINsearch, the dialog is dismissed before navigating, and the VIN field is left
		 * alone.
		 */
		protected void onPostExecute(Object result) {
			if (showErrorDialog()) {
				if (pDialog != null) {
					if (pDialog.isShowing()) {
						pDialog.dismiss();
						ymme = ymmeOf(Globals.year, Globals.make, Globals.model, Globals.engine);
						if (ymme != null && ymme.length() > 0) {
							Globals.VINValue = vin;
							goToVinScanDetail(vin, ymme, true);
						}
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads the state list from the bundled "states" asset and, when it has items, opens the
	 * licence panel with the default state filled in.
	 */
	class States extends AsyncTask<Object, Object, Object> {
		protected void onPreExecute() {
			showStatesProgressDialog();
		}

		protected Object doInBackground(Object... params) {
			try {
				InputStream statesStream = getAssets().open("states");
				if (statesStream != null) {
					NavigationResponse response = (NavigationResponse) HttpRequest.parseResponse(statesStream, NavigationResponse.class, context);
					Utils.logD("Response :" + response);

					if (response != null && response.getIndexSelections() != null) {
						List<ResponseIndexSelection> indexSelectionsList = response
								.getIndexSelections().getIndexSelection();
						if (indexSelectionsList != null && indexSelectionsList.size() > 0) {
							ResponseIndexSelection responseIndexSelection = indexSelectionsList.get(0);
							if (responseIndexSelection != null) {
								NavigationItems navigationItems = responseIndexSelection.getNavigationItems();
								if (navigationItems != null) {
									List<NavigationItem> navigationItem = navigationItems.getNavigationItem();
									if (navigationItem != null && navigationItem.size() > 0) {
										// Globals.statesList is replaced only when the asset
										// yields items; otherwise any earlier list stays.
										Globals.statesList = navigationItem;
									}
								}
							}
						}
					}
				}
				// "No States found" is set only when no usable list exists and no earlier message
				// is waiting.
				if (!Utils.isValidArrayList((ArrayList<NavigationItem>) Globals.statesList) && !Utils.isValidString(Globals.lastErrMsg)){
					Globals.lastErrMsg = "No States found";
				}
			} catch (MyPlaceForPartsException e) {
				Globals.lastErrMsg = e.getDisplayMsg() + ", " + e.getDetailedMsg();
			} catch (Exception e) {
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		/**
		 * Opens the licence panel, forces the keyboard up and fills in the saved default state.
		 * selectedState is set before the field text, so textWatcher sees a matching value, keeps
		 * the selection and hides the list. Without a saved default, the field is emptied and the
		 * mark-as-default row is shown.
		 */
		protected void onPostExecute(Object result) {
			if (showErrorDialog()) {
				if (pDialog != null) {
					if (pDialog.isShowing()) {
						if (Utils.isValidArrayList((ArrayList<NavigationItem>) Globals.statesList)) {
							licenseLayout.setVisibility(View.VISIBLE);
							isLicShown = true;
							plateEt.setText("");
							stateEt.requestFocus();
							InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
							String defStateJson = dbWrapper.getSharedPrefValue(context, Constants.DEF_STATE_TAG);
							if(Utils.isValidString(defStateJson)) {
								ObjectMapper om = new ObjectMapper();
								try {
									NavigationItem defState = om.readValue(defStateJson, NavigationItem.class);
									Globals.defaultState = defState;
									selectedState = defState;
									stateEt.setText(defState.getValue());
									stateEt.setSelection(selectedState.getValue().length());
									// Unchecking fires the checkbox listener, which acts only on a
									// check, so nothing is saved.
									defCb.setChecked(false);
								} catch (JsonParseException e) {
									e.printStackTrace();
								} catch (JsonMappingException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								stateEt.setText("");
								markDefLayout.setVisibility(View.VISIBLE);
							}
						}
						pDialog.dismiss();
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Shared by States and PlateToYmme. Cancel only closes the dialog and the task runs on, but
	 * its onPostExecute then finds the dialog gone and discards the result.
	 */
	private void showStatesProgressDialog() {
		pDialog = new ProgressDialog(context);
		pDialog.setTitle(getString(R.string.loading));
		pDialog.setMessage(getString(R.string.progress_dialog_title));
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.setButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		pDialog.show();
	}

	/**
	 * selectedState is set before the field text so textWatcher finds them equal and keeps the
	 * choice. The checkbox is reset so the user can mark the new state as default.
	 */
	private AdapterView.OnItemClickListener statesOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NavigationItem selectedState = (NavigationItem) parent.getAdapter()
					.getItem(position);
			if (selectedState != null) {
				HomeScreen.this.selectedState = selectedState;
				markDefLayout.setVisibility(View.VISIBLE);
				defCb.setChecked(false);
				statesLv.setVisibility(View.GONE);
				stateEt.setText(selectedState.getValue());
				stateEt.setSelection(HomeScreen.this.selectedState.getValue().length());
			}
		}
	};

	/**
	 * Empties the list in place rather than replacing it, so an adapter already bound to states
	 * stays attached to the same list.
	 */
	private void clearList() {
		if (states != null) {
			states.clear();
		} else {
			states = new ArrayList<NavigationItem>();
		}
		refresh();
	}

	public class StatesViewHolder {
		public TextView stateLabel;
	}

	/**
	 * Inflates a new row on every call and never reuses convertView.
	 */
	public class StatesAdapter extends ArrayAdapter<NavigationItem> {

		private int layoutId;
		private LayoutInflater inflater;

		public StatesAdapter(Context context, int rowId,
				List<NavigationItem> navigationItems) {
			super(context, 0, navigationItems);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutId = rowId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View viewToUse = inflater.inflate(layoutId, parent, false);
			StatesViewHolder holder = new StatesViewHolder();
			holder.stateLabel = (TextView) viewToUse.findViewById(R.id.cl_Label);
			viewToUse.setTag(holder);

			NavigationItem navigationItem = getItem(position);
			holder.stateLabel.setText(navigationItem.getValue());
			return viewToUse;
		}
	}

	private void refresh() {
		if (statesAdapter != null) {
			statesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies the filtered items into states, sorts them by value and binds a new adapter with the
	 * tap listener before showing the list.
	 */
	private void reloadData(List<NavigationItem> filtList) {
		clearList();
		for (NavigationItem navigationItem : filtList) {
			states.add(navigationItem);
		}
		if(Utils.isValidArrayList((ArrayList<NavigationItem>) states)) {
			Collections.sort(states, new ObjectComparator());
		}
		statesAdapter = new StatesAdapter(context, R.layout.commonlist_childview, states);
		statesLv.setAdapter(statesAdapter);
		statesLv.setOnItemClickListener(statesOnItemClickListener);
		statesLv.setVisibility(View.VISIBLE);
		refresh();
	}

	/**
	 * Filters Globals.statesList as the user types. Typing "C" with several matches shows them as
	 * a list. Typing "CA" with exactly one match selects it and writes its value back, which runs
	 * the watcher again with matching text, so the list is hidden and the selection kept.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			String s = stateEt.getText().toString().trim();
			if (s.length() >= 1) {
				// Text already equal to the chosen state's value, ignoring case, only hides the
				// list.
				if (selectedState != null && selectedState.getValue().equalsIgnoreCase(s)) {
					statesLv.setVisibility(View.GONE);
				} else {
					filteredList = Utils.filter(Globals.statesList, s);
					if (Utils.isValidArrayList((ArrayList<NavigationItem>) filteredList)) {
						if (filteredList.size() == 1) {
							// A single match is picked automatically only once two characters are
							// typed; with one character the list shows that match.
							if (s.length() == 2) {
								selectedState = filteredList.get(0);
								markDefLayout.setVisibility(View.VISIBLE);
								defCb.setChecked(false);
								statesLv.setVisibility(View.GONE);
								stateEt.setText(selectedState.getValue());
								stateEt.setSelection(selectedState.getValue().length());
							} else {
								reloadData(filteredList);
							}
						} else {
							reloadData(filteredList);
						}
					} else {
						statesLv.setVisibility(View.GONE);
					}
				}
			} else {
				statesLv.setVisibility(View.GONE);
			}

			// selectedState is cleared once the field no longer holds its value, emptied or
			// edited.
			if (selectedState != null && !selectedState.getValue().equalsIgnoreCase(s)) {
				selectedState = null;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};

	/**
	 * Orders states by value with String.compareTo, which is case-sensitive, so capitals sort
	 * before lowercase letters.
	 */
	public class ObjectComparator implements Comparator<NavigationItem> {
		@Override
		public int compare(NavigationItem obj1, NavigationItem obj2) {
			return obj1.getValue().compareTo(obj2.getValue());
		}
	}

	/**
	 * Back is consumed on key down so that onKeyUp alone handles it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back first closes the licence panel; only when the panel is hidden does it ask whether to
	 * exit.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(licenseLayout.getVisibility() == View.VISIBLE) {
				isLicShown = false;
				licenseLayout.setVisibility(View.GONE);
			} else {
				showExitConfirmation();
			}
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	private void showExitConfirmation() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(getString(R.string.confirm));
		alertDialog.setMessage(getString(R.string.confirm_to_exit));
		alertDialog.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				appExit();
				dialog.dismiss();
			}
		});

		alertDialog.setNeutralButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**
	 * Runs after every resume, including returns from the detail screens, so the typed VIN is
	 * cleared, the main layout is shown and the labels are set again.
	 */
	@Override
	protected void onPostResume() {
		vinEt.setText("");
		mainLayout.setVisibility(View.VISIBLE);
		setText();
		super.onPostResume();
	}
	
	/**
	 * System.exit ends the process after finish, so all state held in Globals is discarded with
	 * it.
	 */
	public void appExit() {
		finish();
		System.exit(0);
	}
}
