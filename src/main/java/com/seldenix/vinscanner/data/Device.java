/*
 * Describes a client device entry: its type, a URL for upgrading the app, and the current and
 * minimum app versions. All four values are plain strings, and toString prints them for logging.
 */
package com.seldenix.vinscanner.data;

public class Device {

	public String type;
	public String upgradeAppURL;
	/**
	 * Both versions are kept as strings. Nothing here parses or compares them, so any ordering
	 * between appCurrentVer and appMinimumVer is worked out outside this class.
	 */
	public String appCurrentVer;
	public String appMinimumVer;

	public Device() {
		super();
	}

	public Device(String type, String upgradeAppURL, String appCurrentVer, String appMinimumVer) {
		super();
		this.type = type;
		this.upgradeAppURL = upgradeAppURL;
		this.appCurrentVer = appCurrentVer;
		this.appMinimumVer = appMinimumVer;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUpgradeAppURL() {
		return upgradeAppURL;
	}

	public void setUpgradeAppURL(String upgradeAppURL) {
		this.upgradeAppURL = upgradeAppURL;
	}

	public String getAppCurrentVer() {
		return appCurrentVer;
	}

	public void setAppCurrentVer(String appCurrentVer) {
		this.appCurrentVer = appCurrentVer;
	}

	public String getAppMinimumVer() {
		return appMinimumVer;
	}

	public void setAppMinimumVer(String appMinimumVer) {
		this.appMinimumVer = appMinimumVer;
	}

	@Override
	public String toString() {
		return "Device [type=" + type + ", upgradeAppURL=" + upgradeAppURL
				+ ", appCurrentVer=" + appCurrentVer + ", appMinimumVer="
				+ appMinimumVer + "]";
	}
	
	
}
