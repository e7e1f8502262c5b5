/*
 * Holds three install endpoint addresses for test, beta and production as public static fields
 * that are not final.
 */
package com.seldenix.vinscanner.data;

public class VinScannerUtils {
	
	public static String TEST_AES_INSTALL_URL = "http://test.aes.vendor.example/aesInstall/mobile";
	public static String BETA_AES_INSTALL_URL = "http://beta.aes.vendor.example/aesInstall/mobile";
	public static String PROD_AES_INSTALL_URL = "https://aes.vendor.example/aesInstall/mobile";
}
