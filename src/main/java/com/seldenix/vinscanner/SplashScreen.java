/*
 * Shows an animated splash image, records screen density and device build details in Globals, then
 * waits on a background task before routing the user. onCreate starts AsyncTaskProgress, and its
 * onPostExecute reads the stored PIN. A non-empty PIN opens HomeScreen; otherwise the PIN
 * preference is deleted and TermsOfUseNew opens. In both cases the splash activity then finishes
 * itself.
 */
package com.seldenix.vinscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.seldenix.vinscanner.datacache.DbWrapper;
import com.seldenix.vinscanner.utils.Constants;
import com.seldenix.vinscanner.utils.Encryption;
import com.seldenix.vinscanner.utils.Globals;
import com.seldenix.vinscanner.utils.Utils;

/**
 * This class handles splash screen related functionalities
 */
public class SplashScreen extends Activity {

	private ImageView splashImage;
	private Context context;
	Resources res;
	private DbWrapper dbWrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		context = this;
		res = context.getResources();
		dbWrapper = new DbWrapper();
		DbWrapper.addDefaultGroups(context);//Creates default groups
		splashImage = (ImageView) findViewById(R.id.iv_splashscreen);
		Animation scaleAnim1 = AnimationUtils.loadAnimation(context, R.anim.splash_anim);
		splashImage.setVisibility(View.VISIBLE);
		splashImage.startAnimation(scaleAnim1);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		float density = metrics.density;
		// Density is stored as an integer percentage, so a density of 1.5 becomes 150 and 2.75
		// becomes 275.
		Globals.screenDensity = (int) (density * 100);
		Globals.deviceModel = Build.MODEL;
		Globals.version = Build.VERSION.RELEASE;
		Globals.deviceMake = Build.MANUFACTURER;
		// The routing decision waits for onPostExecute, which runs on the UI thread after the
		// background delay ends.
		new AsyncTaskProgress().execute();
	}

	public class AsyncTaskProgress extends AsyncTask<Void, Integer, Void> {

		int progress;

		@Override
		protected void onPostExecute(Void result) {
			Intent intent = null;

			String pin = dbWrapper.getSharedPrefValue(context, Constants.PIN_PREF);
			if (pin != null && pin.length() > 0) {
				try {
					// If decrypt throws, pin keeps its stored non-empty value, so the check below
					// still chooses HomeScreen.
					pin = Encryption.decrypt(pin);
					Utils.logD("decrypted pin");
				} catch (Exception e) {
					Utils.logE(e.toString());
				}
			}
			if (pin != null && pin.length() > 0) {
				intent = new Intent(context, HomeScreen.class);
			} else {
				intent = new Intent(context, TermsOfUseNew.class);
				// A missing or empty PIN leads here, and the preference is removed before the
				// terms screen opens.
				dbWrapper.deleteSharedPref(context, Constants.PIN_PREF);
			}
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			// Finishing removes the splash from the back stack, so Back from the next screen does
			// not return here.
			finish();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progress = 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Progress rises by 5 per pass, so the loop runs 20 times with a 100 ms sleep each,
			// about two seconds in all; the published values reach an empty onProgressUpdate.
			while (progress < 100) {
				progress += 5;
				publishProgress(progress);
				SystemClock.sleep(100);
			}
			return null;
		}
	}
}
