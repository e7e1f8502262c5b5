/*
 * Shows the decoded details of one VIN fetched from the server. onCreate reads the VIN from the
 * launching intent, wires the views and starts the VinDetails task. The task shows a progress
 * dialog, fetches and collects the response items in the background, and stores them and any error
 * text in the shared Globals fields. Back on the UI thread, showErrorDialog decides whether to
 * reload the screen: reloadData puts the first two items into the header table and the rest into
 * the list, where MyAdapter maps each server id to a display label.
 */
package com.seldenix.vinscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.seldenix.vinscanner.data.NavigationItem;
import com.seldenix.vinscanner.data.NavigationItems;
import com.seldenix.vinscanner.data.NavigationResponse;
import com.seldenix.vinscanner.data.ResponseIndexSelection;
import com.seldenix.vinscanner.navigations.VINSearch;
import com.seldenix.vinscanner.utils.Constants;
import com.seldenix.vinscanner.utils.Globals;
import com.seldenix.vinscanner.utils.MyPlaceForPartsException;
import com.seldenix.vinscanner.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VINDetails extends Activity
{

	private Context			context;
	Resources				res;

	private ListView		vinDetailsLv;
	private MyAdapter		adapter;
	/**
	 * Backing list handed to the adapter; clearList and reloadData change it in place and then
	 * notify, so the adapter must keep this same instance.
	 */
	private ArrayList<NavigationItem>	details	= new ArrayList<NavigationItem>();
	private ImageView		closePopUp;
	private TableLayout		tableLayout;
	private TextView		vinValue, vinPatternvalue;
	/**
	 * vin comes from the intent; vinVal and vinPattern, like the labels below, are filled from the
	 * first two response items in reloadData.
	 */
	private String			vin		= "", vinVal = "", vinPattern = "";
	private String			vinLabl = "", vinPatternLabl = "";
	private TextView		vinLabel, vinPatternLabel;
	private ProgressDialog	pDialog;
	/**
	 * Kept so the progress dialog's Cancel button and onDestroy can cancel the running request.
	 */
	private AsyncTask<String, Object, Object>	vinDetails;
	/**
	 * Held in a field because its own OK-button listener dismisses it by reference.
	 */
	private AlertDialog		errDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vin_details);

		context = this;
		res = context.getResources();

		Intent intent = this.getIntent();
		if (intent != null)
		{
			// getStringExtra yields null when the extra is missing, so the request start further
			// down checks for null as well as for empty.
			vin = intent.getStringExtra(Constants.VINVALUE);
		}
		tableLayout = (TableLayout) findViewById(R.id.layout_top_table);
		// The header table stays hidden until reloadData fills it after a successful load.
		tableLayout.setVisibility(View.GONE);
		vinValue = (TextView) findViewById(R.id.tv_vin_value);
		// 101 = copy enabled, 202 = already copied
		vinValue.setTag(Constants.defaultCopyTextTag);
		vinValue.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				// The tag starts as the default copy tag; once Utils.copyVin reports success, the
				// text turns green and the tag switches to the copied value, which is passed to
				// later copy attempts.
				int tag = (Integer) vinValue.getTag();
				String vin = vinValue.getText().toString();
				if (Utils.copyVin(context, vin, tag))
				{
					vinValue.setTextColor(Color.GREEN);
					vinValue.setTag(Constants.copiedTextTag);
				}

				// Returning true consumes the long press so no further long-click handling runs.
				return true;
			}
		});
		vinPatternvalue = (TextView) findViewById(R.id.tv_vin_pattern_value);
		vinLabel = (TextView) findViewById(R.id.tv_vin_label);
		vinPatternLabel = (TextView) findViewById(R.id.tv_vin_pattern_label);
		vinDetailsLv = (ListView) findViewById(R.id.lv_vin_details);
		// Passes 0 to ArrayAdapter as its view resource because getView always inflates layoutId
		// itself.
		adapter = new MyAdapter(context, R.layout.vin_detail_child, details);
		vinDetailsLv.setAdapter(adapter);

		closePopUp = (ImageView) findViewById(R.id.iv_close);
		closePopUp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goBack();
			}
		});

		/**
		 * Get VIN Details from server
		 */
		if (vin != null && vin.length() > 0)
		{
			// With no VIN, no request runs: the table stays hidden, the list stays empty and no
			// dialog appears.
			vinDetails = new VinDetails().execute(vin);
		}
	}

	@Override
	protected void onDestroy()
	{
		// A request still loading ends with the screen, and its dialog is closed with it.
		if (vinDetails != null)
			vinDetails.cancel(true);
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
		super.onDestroy();
	}

	public class MyAdapter extends ArrayAdapter<NavigationItem>
	{
		private LayoutInflater	inflater;
		private int				layoutId;

		public MyAdapter(Context ctx, int resourceId, List<NavigationItem> objects)
		{
			super(ctx, 0, objects);
			this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = resourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated only when no convertView is offered, and
			// its two TextViews are cached in a ViewHolder set as the row's tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(layoutId, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.label = (TextView) convertView.findViewById(R.id.tv_label);
				viewHolder.value = (TextView) convertView.findViewById(R.id.tv_value);
				convertView.setTag(viewHolder);
			}
			else
				viewHolder = (ViewHolder) convertView.getTag();
			NavigationItem item = getItem(position);
			viewHolder.value.setText(item.getValue());
			String key = item.getServerItemId();
			String lbl = "";
			// Maps the server id to a display label by comparing it, ignoring case, against each
			// vd_ resource string in turn; the first match picks the paired label, so a key equal
			// to the vd_year text in any case shows the year label.
			if (key.equalsIgnoreCase(getStringFromId(R.string.vd_vehicle_type)))
			{
				lbl = getStringFromId(R.string.vehicle_type);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_year)))
			{
				lbl = getStringFromId(R.string.year);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_make)))
			{
				lbl = getStringFromId(R.string.make);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_series_model)))
			{
				lbl = getStringFromId(R.string.series_model);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_chassis_bodystyle)))
			{
				lbl = getStringFromId(R.string.chassis_bodystyle);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_engine_vin_code)))
			{
				lbl = getStringFromId(R.string.engine_vin_code);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_cylinders)))
			{
				lbl = getStringFromId(R.string.cylinders);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_displacement)))
			{
				lbl = getStringFromId(R.string.displacement);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_fuel)))
			{
				lbl = getStringFromId(R.string.fuel);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_carburetion)))
			{
				lbl = getStringFromId(R.string.carburetion);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_wheels_x_drive_wheels)))
			{
				lbl = getStringFromId(R.string.wheels_x_drive_wheels);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_shipping_weight_lbs)))
			{
				lbl = getStringFromId(R.string.shipping_weight_lbs);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_gvw_lbs)))
			{
				lbl = getStringFromId(R.string.gvw_lbs);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_wheel_base_in)))
			{
				lbl = getStringFromId(R.string.wheel_base_in);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_tire_size)))
			{
				lbl = getStringFromId(R.string.tire_size);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_original_list_price_usd)))
			{
				lbl = getStringFromId(R.string.original_list_price_usd);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_air_conditioning)))
			{
				lbl = getStringFromId(R.string.air_conditioning);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_power_steering)))
			{
				lbl = getStringFromId(R.string.power_steering);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_power_brakes)))
			{
				lbl = getStringFromId(R.string.power_brakes);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_power_windows)))
			{
				lbl = getStringFromId(R.string.power_windows);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_tilt_wheel)))
			{
				lbl = getStringFromId(R.string.tilt_wheel);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_security_system)))
			{
				lbl = getStringFromId(R.string.security_system);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_front_wheel_drive)))
			{
				lbl = getStringFromId(R.string.front_wheel_drive);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_4_wheel_drive)))
			{
				lbl = getStringFromId(R.string.four_wheel_drive);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_anti_lock_brakes)))
			{
				lbl = getStringFromId(R.string.anti_lock_brakes);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_daytime_running_lights)))
			{
				lbl = getStringFromId(R.string.daytime_running_lights);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_standard_radio)))
			{
				lbl = getStringFromId(R.string.standard_radio);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_standard_transmission)))
			{
				lbl = getStringFromId(R.string.standard_transmission);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_trans_opt_1)))
			{
				lbl = getStringFromId(R.string.trans_opt_1);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_standard_roof)))
			{
				lbl = getStringFromId(R.string.standard_roof);
			}
			else if (key.equalsIgnoreCase(getStringFromId(R.string.vd_roof_opt_1)))
			{
				lbl = getStringFromId(R.string.roof_opt_1);
			}
			else
			{
				// Ids with no known mapping are shown exactly as the server sent them.
				lbl = item.getServerItemId();
			}

			viewHolder.label.setText(lbl);
			return convertView;
		}
	}

	public class ViewHolder
	{
		public TextView	label;
		public TextView	value;
	}

	private void showVinDetailsProgressDialog()
	{
		// Each call builds a new dialog and overwrites pDialog, which is later dismissed through
		// this field.
		pDialog = new ProgressDialog(context);
		pDialog.setTitle(getString(R.string.loading));
		pDialog.setMessage(getString(R.string.getting_vin_details));
		pDialog.setIndeterminate(true);
		// With cancelable off, Back and outside touches don't close the dialog; only the Cancel
		// button below does.
		pDialog.setCancelable(false);
		pDialog.setButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancelling the task means AsyncTask will not call onPostExecute, so no error
				// dialog or reload follows; the screen just closes.
				vinDetails.cancel(true);
				dialog.dismiss();
				goBack();
			}
		});
		pDialog.show();
	}

	/**
	 * Returns true only when Globals.lastErrMsg is empty; otherwise it closes the progress dialog
	 * and either starts a forced upgrade or shows the message, returning false.
	 */
	private boolean showErrorDialog()
	{
		boolean isOkToProceed = true;
		if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0)
		{
			// Force Upgrade
			if (Globals.lastErrMsg.equalsIgnoreCase(context.getString(R.string.force_upgrade_msg)))
			{
				if (pDialog != null && pDialog.isShowing())
				{
					pDialog.dismiss();
				}

				Utils.doForceUpgrade(context);
				isOkToProceed = false;
			}
			else
			{
				errDlg = new AlertDialog.Builder(context).create();
				errDlg.setTitle(getString(R.string.alert_dialog_title));
				errDlg.setCancelable(false);
				errDlg.setMessage(Globals.lastErrMsg);
				// The shared message is cleared once copied into the dialog, so a later request
				// starts with no pending error.
				Globals.lastErrMsg = "";
				errDlg.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Acknowledging the error also closes this screen.
						errDlg.dismiss();
						goBack();
					}
				});
				if (pDialog != null && pDialog.isShowing())
				{
					pDialog.dismiss();
				}
				isOkToProceed = false;

				errDlg.show();
			}
		}

		return isOkToProceed;
	}

	/**
	 * Empties the list and redraws it at once, so no stale rows remain while the new items are
	 * added.
	 */
	private void clearList()
	{
		if (details != null)
		{
			details.clear();
		}
		refresh();
	}

	/**
	 * Splits the response by position: item 0 fills the VIN header, item 1 fills the pattern
	 * header, and the rest go to the list. With five items, the header takes items 0 and 1 and the
	 * list shows three rows. With fewer than two items, the missing header fields keep their
	 * earlier values, which start as empty strings.
	 */
	private void reloadData(List<NavigationItem> detail)
	{
		clearList();
		for (int i = 0; i < detail.size(); i++)
		{
			NavigationItem item = detail.get(i);
			if (i == 0)
			{
				vinVal = item.getValue();
				vinLabl = item.getServerItemId();
				// The server id becomes the localized VIN label only when it matches the vd_vin
				// string; otherwise the raw id is shown.
				if (vinLabl.equalsIgnoreCase(getString(R.string.vd_vin)))
				{
					vinLabl = getString(R.string.vin);
				}
			}
			else if (i == 1)
			{
				vinPattern = item.getValue();
				vinPatternLabl = item.getServerItemId();
				if (vinPatternLabl.equalsIgnoreCase(getString(R.string.vd_vin_pattern)))
				{
					vinPatternLabl = getString(R.string.vin_pattern);
				}
			}
			else
			{
				details.add(item);
			}
		}
		// The table is shown even when the response had fewer than two items.
		tableLayout.setVisibility(View.VISIBLE);
		vinValue.setText(vinVal);
		vinLabel.setText(vinLabl);
		vinPatternvalue.setText(vinPattern);
		vinPatternLabel.setText(vinPatternLabl);

		refresh();
	}

	private void refresh()
	{
		adapter.notifyDataSetChanged();
	}

	private String getStringFromId(int id)
	{
		return res.getString(id);
	}

	private void goBack()
	{
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is swallowed on key down so the default handling doesn't run; the key-up handler
		// below finishes through goBack instead.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Runs the VIN request off the UI thread. The result is passed through Globals.vinDetails and
	 * Globals.lastErrMsg rather than through the task's return value.
	 */
	class VinDetails extends AsyncTask<String, Object, Object>
	{

		@Override
		protected void onPreExecute()
		{
			showVinDetailsProgressDialog();
		}

		@Override
		protected Object doInBackground(String... params)
		{
			try
			{
				// params[0] is the VIN passed to execute in onCreate.
				String vinValue = params[0];

				/**
				 * Send request to fetch VIN details from server
				 */
				NavigationResponse navigationResponse = VINSearch.getNavigationResponse(Globals.CATALOG_PARTS,
						vinValue, Constants.VININF, Constants.catIndexId9, context);
				Utils.logD("Response :" + navigationResponse);
				// A local list, separate from the activity field of the same name that holds the
				// task.
				List<NavigationItem> vinDetails = new ArrayList<NavigationItem>();

				/**
				 * Parse received data
				 */
				if (navigationResponse != null && navigationResponse.getIndexSelections() != null)
				{
					List<ResponseIndexSelection> responseIndexSelections = navigationResponse.getIndexSelections()
							.getIndexSelection();
					if (responseIndexSelections != null && responseIndexSelections.size() > 0)
					{
						// Only the first index selection is read; any further selections in the
						// response are ignored.
						ResponseIndexSelection responseIndexSelection = responseIndexSelections.get(0);
						if (responseIndexSelection != null)
						{
							NavigationItems navigationItems = responseIndexSelection.getNavigationItems();
							if (navigationItems != null)
							{
								List<NavigationItem> navigationItemList = navigationItems.getNavigationItem();
								if (navigationItemList != null && navigationItemList.size() > 0)
								{
									for (NavigationItem navigationItem : navigationItemList)
									{
										vinDetails.add(navigationItem);
									}
								}
							}
						}
					}
				}

				/**
				 * Save received Data to global
				 */
				Globals.vinDetails = vinDetails;

				/**
				 * Check for valid result
				 */
				if ((Globals.vinDetails == null || Globals.vinDetails.size() == 0) && !Utils.isValidString(Globals.lastErrMsg))
				{
					// An empty result with no message already pending becomes the zero_results
					// message, so onPostExecute shows an error dialog instead of an empty screen.
					Globals.lastErrMsg = res.getString(R.string.zero_results);
				}
			}
			catch (MyPlaceForPartsException e)
			{
				// The app's own exception is shown as its display text and detailed text joined by
				// a comma.
				Globals.lastErrMsg = e.getDisplayMsg() + ", " + e.getDetailedMsg();
			}
			catch (Exception e)
			{
				// Any other failure sets its text only when no message is already pending, so an
				// earlier, more specific message is kept.
				if (!Utils.isValidString(Globals.lastErrMsg))
					Globals.lastErrMsg = e.toString();
			}
			// Always null; onPostExecute reads the outcome from Globals instead.
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{

			// The data loads only when there is no error and the progress dialog is still showing.
			// If that dialog is already gone, nothing is reloaded.
			if (showErrorDialog())
			{
				/**
				 * Dismiss progress if it has no error
				 */
				if (pDialog != null && pDialog.isShowing())
				{
					// Dismissing first ensures the dialog is gone before the list and header are
					// rebuilt from Globals.vinDetails.
					pDialog.dismiss();
					/**
					 * Reload data on list from VIN Details response
					 */
					reloadData(Globals.vinDetails);
				}

			}
			super.onPostExecute(result);
		}
	}
}
