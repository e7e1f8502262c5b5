package com.seldenix.vinscanner.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.Toast;

import com.seldenix.vinscanner.R;
import com.seldenix.vinscanner.data.NavigationItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Helpers shared by the screens: logging, checks, dialogs, toasts and the request body.
 */
public class Utils {

	/** Logs only while debug mode is on (Globals.isDebugOn). */
	public static void logD(String msg) {
		if (Globals.isDebugOn) {
			Log.d(Constants.LOG_TAG, String.valueOf(msg));
		}
	}

	public static void logE(String msg) {
		Log.e(Constants.LOG_TAG, String.valueOf(msg));
	}

	public static boolean isValidString(String str) {
		return str != null && str.trim().length() > 0;
	}

	public static boolean isValidArrayList(ArrayList<?> list) {
		return list != null && list.size() > 0;
	}

	public static void dissmissKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** OK closes the alert and clears the checkbox, when one is passed. */
	public static void showSimpleAlert(Context context, String title, String message, final CheckBox checkBox) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (checkBox != null) {
					checkBox.setChecked(false);
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** The states whose value starts with the text, ignoring case. */
	public static ArrayList<NavigationItem> filter(List<NavigationItem> states, String text) {
		ArrayList<NavigationItem> result = new ArrayList<NavigationItem>();
		if (states != null) {
			String prefix = text.toLowerCase();
			for (NavigationItem state : states) {
				if (state.getValue() != null && state.getValue().toLowerCase().startsWith(prefix)) {
					result.add(state);
				}
			}
		}
		return result;
	}

	/** The URL with exactly one trailing '/'. */
	public static String getUrl(String url) {
		String trimmed = url.trim();
		while (trimmed.endsWith("/")) {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		return trimmed + "/";
	}

	/** The upgrade prompt that cannot be dismissed: Upgrade opens the app's store page. */
	public static void doForceUpgrade(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.confirm);
		builder.setMessage(context.getString(R.string.version_confirmation));
		builder.setCancelable(false);
		builder.setPositiveButton(context.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.seldenix.vinscanner"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					if (context instanceof Activity) {
						((Activity) context).finish();
					}
					System.exit(0);
				} catch (ActivityNotFoundException anfe) {
					showToast(context, "Could not open Android Market.");
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Tag 202 means the VIN was copied already: says so and returns false. Otherwise the VIN goes
	 * to the clipboard and true is returned.
	 */
	public static boolean copyVin(Context context, String vin, int tag) {
		if (tag == Constants.copiedTextTag) {
			showToast(context, context.getString(R.string.already_copied));
			return false;
		}
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(Constants.VIN, vin));
		showToast(context, context.getString(R.string.copy_vin));
		return true;
	}

	public static String getUniqueDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The form body "name=value&..." of values that are already encoded. */
	public static String getStringFromList(List<NameValuePair> data) {
		return getStringFromListWithNewToken(data, null);
	}

	/** As getStringFromList, with the userToken value replaced when a new token is given. */
	public static String getStringFromListWithNewToken(List<NameValuePair> data, String newToken) {
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : data) {
			String value = pair.getValue();
			if (newToken != null && pair.getName().equals("userToken")) {
				value = newToken;
			}
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(pair.getName()).append('=').append(value);
		}
		return body.toString();
	}
}
