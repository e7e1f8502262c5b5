/*
 * Keeps mutable process-wide state as public static fields: AES settings, group ids, device and
 * screen details, the token, cached server responses, and the current vehicle, state and VIN
 * selections. Any class may read or write them with no locking. Fields without an initializer
 * start as null, 0 or false until some other code assigns them.
 */
package com.seldenix.vinscanner.utils;

import com.seldenix.vinscanner.data.AesInstallResponse;
import com.seldenix.vinscanner.data.GroupsResponse;
import com.seldenix.vinscanner.data.NavigationItem;
import com.seldenix.vinscanner.data.NavigationResponse;
import com.seldenix.vinscanner.data.TokenResponse;
import com.seldenix.vinscanner.datacache.Vehicle;

import java.util.List;

public class Globals {
	// AES DATA
	public static String			partnerId, sellerId, buyerId, licenseType, region, password;

	// Internal Groups ID
	public static final String	mobileGroup					= "Mobile VIN Scans";			// Internal group name

	// Catalog Parts
	public static final String	CATALOG_PARTS				= "11";

	public static long			TRANSIENT_GROUP_ID;
	public static long			FAVORITE_GROUP_ID;

	// AES parameters
	public static String		countryId;

	public static String		version;

	/**
	 * Separate from Constants.VERSION and starts with different text; code reading one does not
	 * see the other.
	 */
	public static String		VERSION						= "1.0.3";
	public static String		BUILD_NUMBER				= "1";
	
	public static String 		droidCellCurrent;
	public static String 		droidCellMinimum;
	
	// Screen size
	public static int			screenWidth, screenHeight;

	// Screen Density
	public static int			screenDensity				= 0;
	
    /**
     * Stays null until assigned, so readers must allow for a missing token.
     */
    public static String 		token = null;
	
	// Enable / Disable Debug mode
	public static boolean		isDebugOn					= false;

	// Enable / Disable refresh floor
	public static boolean		isRefresh					= false;
	
	public static int 			width;
	
	public static String 		deviceModel;
	public static String 		deviceMake;
	
	public static String 		lastErrMsg;
	
	// Token response
	public static TokenResponse tokenResponse;
	
	// Groups responses
	public static GroupsResponse groupsResponse;
	public static GroupsResponse pushGroupResponse;
	
	public static Vehicle selectedVehicle;
	public static long selectedGroupId;
	
	// Navigation responses
	public static NavigationResponse statesResponse;
	public static NavigationResponse defStateResponse;
	public static NavigationResponse VINResponse;
	public static NavigationResponse plateToYmmeResponse;
	
	public static List<NavigationItem> statesList;
	public static List<NavigationItem> vinDetails;
	public static NavigationItem defaultState;
	public static NavigationItem year, make, model, engine;
	public static String VINValue;
	
	// AES Parameters
	public static AesInstallResponse aesResponse;
	
	/**
	 * Holds a runtime value, whereas Constants.codUrl holds the fixed text codURL.
	 */
	public static String codUrl;
	
	public Globals() {
	}
}
