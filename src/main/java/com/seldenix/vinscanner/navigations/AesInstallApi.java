/*
 * Sends the install/update request and ranks the app version against what it returns. getResponse
 * picks a production, test or beta endpoint from a PIN prefix. getRESTQueryString builds the query
 * from the user token when one is held, else from the PIN. The reply is stored in
 * Globals.aesResponse. checkUpgrades compares Constants.VERSION with the minimum and current
 * versions in Globals through isVersionNewer. updateTimeStamp and checkIfCalledToday share one
 * preference and one date format.
 */
package com.seldenix.vinscanner.navigations;

import android.annotation.SuppressLint;
import android.content.Context;

import com.seldenix.vinscanner.data.AesInstallResponse;
import com.seldenix.vinscanner.data.QueryParam;
import com.seldenix.vinscanner.data.QueryStringParams;
import com.seldenix.vinscanner.data.VinScannerUtils;
import com.seldenix.vinscanner.datacache.DbWrapper;
import com.seldenix.vinscanner.utils.Constants;
import com.seldenix.vinscanner.utils.Encryption;
import com.seldenix.vinscanner.utils.Globals;
import com.seldenix.vinscanner.utils.HttpRequest;
import com.seldenix.vinscanner.utils.MyPlaceForPartsException;
import com.seldenix.vinscanner.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class AesInstallApi {

	/**
	 * Set to true only when a request goes out with the passcode instead of a token; nothing in
	 * this class clears it, so it stays true for the rest of the process.
	 */
	private static boolean installApi=false;

	public static String getPIN(Context ctx) {
		DbWrapper dbWrapper=new DbWrapper();
		// The stored PIN is encrypted; if decrypt throws, the error is logged and the stored value
		// is returned as read.
		String passcode= dbWrapper.getSharedPrefValue(ctx, Constants.PIN_PREF);
		try{
			passcode=Encryption.decrypt(passcode);
			Utils.logD("decrypted pin");
		}
		catch(Exception e){
			Utils.logE(e.toString());
		}
		return passcode;
	}

	public static boolean isInstallCalled(){
		return installApi;
	}

	public static int checkUpgrades(AesInstallResponse response){
		//check if upgrades are needed
		int upgradeStatus=-1;
		// The minimum is tested first, so a mandatory upgrade wins even when the current version
		// is newer too; e.g. app 2.3 with minimum 2.4 gives UPGRADE_MANDATORY.
		if (isVersionNewer(Globals.droidCellMinimum)) {
			upgradeStatus=Constants.UPGRADE_MANDATORY;
		} else if (isVersionNewer(Globals.droidCellCurrent)) {
			upgradeStatus=Constants.UPGRADE_RECOMMENDED;
		} else {
			upgradeStatus=Constants.NO_UPGRADE_NEEDED;
		}
		return upgradeStatus;
	}
	/**
	 * Returns true when version is higher than Constants.VERSION, comparing dot-separated parts as
	 * ints left to right and stopping at the first difference; e.g. app 2.3.1 against 2.4.0 ties
	 * on 2, then 3 < 4 gives true, and 2.10 counts as newer than 2.9. Only as many parts as the
	 * app version has are read, so version needs at least that many.
	 */
	public static boolean isVersionNewer(String version) {

		String[] versionList = version.split("\\.");
		boolean isNew = false;
		String[] appVersionList = Constants.VERSION.split("\\.");
		for(int i = 0; i < appVersionList.length; i++) {
			int appversion = Integer.parseInt(appVersionList[i]);
			int vers = Integer.parseInt(versionList[i]);
			if(appversion == 0 && vers == 0)
				continue;
			if(appversion < vers) {
				isNew = true;
				break;
			} else if(appversion > vers) {
				isNew = false;
				break;
			} else if(appversion == vers) {
				isNew = false;
			}
		}
		return isNew;
	}

	public static AesInstallResponse getResponse(String pin, Context ctx) throws MyPlaceForPartsException, Exception {
		Utils.logD("aesInstall Request: ");
		String url = VinScannerUtils.PROD_AES_INSTALL_URL;
		// A prefix picks the endpoint and is stripped, and the whole PIN is lowercased in that
		// case: "TEST:AbC1" sends "abc1" to the test URL, while an unprefixed PIN keeps its case.
		if(pin.toLowerCase().startsWith("test:")){
			url = VinScannerUtils.TEST_AES_INSTALL_URL;
			pin=pin.toLowerCase().replaceFirst("test:", "");
		}
		else if(pin.toLowerCase().startsWith("beta:")){
			url = VinScannerUtils.BETA_AES_INSTALL_URL;
			pin=pin.toLowerCase().replaceFirst("beta:", "");
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.date);
		String now = dateFormat.format(new Date());

		String make=Globals.deviceMake;
		String model=Globals.deviceModel;
		String data = getRESTQueryString(now, make,model,pin);
		Globals.aesResponse=(AesInstallResponse) HttpRequest.aesUpdate(url+"?"+data,AesInstallResponse.class, ctx);
		return Globals.aesResponse;
	}

	private static String getRESTQueryString(String now, String make, String model, String pin) {
		QueryStringParams params = new QueryStringParams();
		// Without a token the passcode identifies the user and marks installApi; once a token
		// exists, it is sent instead of the PIN.
		if(Globals.token==null || Globals.token.length()==0){
			params.add(new QueryParam("passcode", pin, true));
			installApi= true;
		}
		else{
			params.add(new QueryParam("userToken", Globals.token, false));
		}
		params.add(new QueryParam("device", Constants.DEVICE, false));
		params.add(new QueryParam("version", Constants.VERSION, false));
		return params.getQueryString();
	}

	public static AesInstallResponse getResponse(Context ctx) throws MyPlaceForPartsException, Exception {
		return getResponse(getPIN(ctx), ctx);
	}

	public static void updateTimeStamp(Context ctx){
		SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.aesInstallDateFormat);
		String now = dateFormat.format(new Date());
		DbWrapper dbWrapper = new DbWrapper();
		dbWrapper.addSharedPref(ctx, Constants.AES_INSTALL_TIMESTAMP_PREF, now);
	}

	public static boolean checkIfCalledToday(Context ctx){
		DbWrapper dbWrapper = new DbWrapper();
		String date= dbWrapper.getSharedPrefValue(ctx, Constants.AES_INSTALL_TIMESTAMP_PREF);

		SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.aesInstallDateFormat);
		String now = dateFormat.format(new Date());
		// Both stamps use aesInstallDateFormat, so equality means the same period at that format's
		// granularity.
		return date.equals(now);
	}
}
