/*
 * Holds the app's shared fixed values as static fields: version and device strings, numeric index
 * and request codes, date patterns, preference keys, tags and separators. Other classes read them
 * through the class name. Token, CodGrpVehicle and Navigation are not final, so any code may
 * reassign them at runtime, and every later reader sees the new value.
 */
package com.seldenix.vinscanner.utils;

public class Constants {
	
	public static final String 				VERSION 				 = "1.1.1";

	// App relevant constants
	// App default values
	public static final String 				DEVICE 					 = "droidCell";
	public static final String	 			deviceType 				 = "AndroidCell";
	public static final String	 			AndroidCell				 = "AndroidCell";
	public static final String 				serviceType 			 = "VSC";
	public static final String 				USA_COUNTRY_ID 			 = "19";
	public static final String 				codUrl 					 = "codURL"; 
	public static final int 				ACTIONS 				 = 3;
	public static final String 				FAVORITE 				 = "FAVORITE";
	
	/**
	 * Not final: starts as the text token but can be overwritten at runtime, unlike the constants
	 * around it.
	 */
	public static String 					Token 					 = "token";
	public static final int 				indexId0 				 = 0;
	/**
	 * Upgrade levels rise with urgency from 0 (none) to 1 (recommended) to 2 (mandatory), so a
	 * check like level >= UPGRADE_RECOMMENDED covers both upgrade cases.
	 */
	public static final int 				NO_UPGRADE_NEEDED 		 = 0;
	public static final int 				UPGRADE_RECOMMENDED 	 = 1;
	public static final int 				UPGRADE_MANDATORY 		 = 2;

	// CatIndex catIndexType
	public static final int 				catIndexId0 			 = 0;
	public static final int 				catIndexIdLevel1 		 = 1;
	public static final int 				catIndexIdHistory 		 = 8;

	// ReqParams reqIndexType
	public static final int 				reqIndexLevel 			 = 0;
	public static final int 				reqIndexLevel2 			 = 2;
	public static final int 				catIndexId5 			 = 5;
	public static final int 				catIndexId9 			 = 9;

	// DeleteTransients
	public static final int 				reqIndexLevelHistoryGroupsList 	 = 0;
	public static final int 				progressBarMaxRange 			 = 100;

	// AES Install
	public static final String 				save 					 = "save";
	
	// UserInfo
	public static final int 				maxNumberOfTransients 	 = 100;
	
	// Intent Extra Request Code begin with 1xx
	public static final int 				BARCODE_REQ 			 = 1;
	
	// Intent Extra Request Code begin with 2xx
	public static final int 				VINSCAN_DETAIL 			 = 2;

	// Copy Text request codes
	public static final int 				copiedTextTag 			 = 202;
	public static final int 				defaultCopyTextTag 		 = 101;
	
	// Direction paging
	public static final int 				SWIPE_MIN_DISTANCE 		 = 50;
	public static final int 				SWIPE_MAX_OFF_PATH 		 = 150;
	public static final int 				SWIPE_THRESHOLD_VELOCITY = 100;
	
	// Date Format
	public static final String 				date 					 = "dd/MM/yyyy";
	
	/**
	 * Single quotes make T and Z literal characters in java.text.SimpleDateFormat syntax, so the
	 * pattern carries no zone offset; the zone comes from the formatter itself, and timeZone below
	 * holds the UTC id.
	 */
	public static final String 				dateFormat 				 = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	/**
	 * Same as dateFormat plus .SSS, which adds three-digit milliseconds before the literal Z.
	 */
	public static final String 				insertDateFormat 		 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	public static final String 				aesInstallDateFormat 	 = "yyyy-MM-dd";
	
	// Debug flags
	public static final boolean 			DEBUG 					 = true;
	/**
	 * Compile-time constant that cannot change at runtime; Globals.isDebugOn is a separate mutable
	 * flag.
	 */
	public static final int 				DEBUG_LEVEL 			 = 3;
	
	//Device Version DEBUG attributes
	public static final String 				droidCellMinimum 		 = "droidCell.minimum";
	public static final String 				droidCellCurrent 		 = "droidCell.current";
	
	// Shared Preference 
	public static final String 				DEBUG_PREF 				 = "DEBUG_PREF";
	/**
	 * Changing one of these key names leaves values stored under the old name unreachable.
	 */
	public static final String 				AES_INSTALL_RESPONSE_PREF 	 = "AESINSTALLRESPONSE";
	public static final String 				AES_INSTALL_TIMESTAMP_PREF 	 = "AESINSTALLTIMESTAMP";
	public static final String 				GROUPID_PREF 			 = "GROUPIDPREF";
	public static final String 				PIN_PREF 				 = "PIN";
	public static final String 				EULA_TIMESTAMP 			 = "EULA TIMESTAMP";
	public static final String 				EULA_REATTEMPT 			 = "EULA_REATTEMPT";
	public static final String 				VERSION_CHECK_PREF 	 			 = "VersionCheck";
	public static final String 				FORCE_UPDATE_HEADER 	 = "forceUpd";
	
	// Separators 
	public static final String 				COMMA 					 = " , ";
	/**
	 * Both separators carry a space on each side, so joining A and B gives "A : B" here and "A ,
	 * B" with COMMA.
	 */
	public static final String 				BREAD_CRUMBS_SEPARATOR 	 = " : ";
	
	// Others
	public static final String 				LOG_TAG 				 = "MPFP VINSCANNER";
	public static final String 				DEF_STATE_TAG 			 = "DEF_STATE";
	public static final String 				RESCAN 					 = "RESCAN";
	public static final String 				STATE 					 = "STATE"; 
	public static final String 				VININF 					 = "VININF"; 
	public static final String 				VIN 					 = "VIN"; 
	public static final String 				PLATENUMBER 			 = "PLATENUMBER";
	public static final String 				VINVALUE 				 = "VINVALUE";
	public static final String 				FALSE 					 = "false";
	public static final String 				TRUE 					 = "true";
	/**
	 * Standard algorithm name accepted by java.security.MessageDigest.getInstance.
	 */
	public static final String 				algorithm 				 = "SHA-256";
	public static final String 				font 					 = "times.ttf";
	public static final String 				saved 					 = "saved";
	public static final String 				blankString 			 = "";
	public static String					CodGrpVehicle			 = "codgrpvehicle";
	/**
	 * A compile-time constant spelled as save, a slash, then CodGrpVehicle's initial text;
	 * reassigning CodGrpVehicle at runtime leaves this unchanged.
	 */
	public static final String				saveGrp					 = "save/codgrpvehicle";
	public static String					Navigation	    		 = "navigation";
	public static final String				timeZone	    		 = "UTC";
	
	public Constants() {
		
	}

}
