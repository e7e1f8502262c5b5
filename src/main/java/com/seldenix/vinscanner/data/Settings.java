/*
 * Holds two runtime settings, a debug flag and a log location, with public fields and matching
 * accessors.
 */
package com.seldenix.vinscanner.data;

public class Settings {
	
	/* Debug Mode */
	public boolean debugOn;
	
	/* Log location */
	public String logLocation;
	
	/**
	 * Leaves debugOn false and logLocation null until they are set.
	 */
	public Settings() {}

	public Settings(boolean debugOn, String logLocation) {
		this.debugOn = debugOn;
		this.logLocation = logLocation;
	}

	public boolean isDebugOn() {
		return debugOn;
	}

	public void setDebugOn(boolean debugOn) {
		this.debugOn = debugOn;
	}

	public String getLogLocation() {
		return logLocation;
	}

	public void setLogLocation(String logLocation) {
		this.logLocation = logLocation;
	}

	@Override
	public String toString() {
		return "Settings [debugOn=" + debugOn + ", logLocation="
				+ logLocation + "]";
	}
	
	
}
