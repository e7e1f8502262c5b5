package com.seldenix.vinscanner.utils;

/**
 * Error with a short message for the user and a detailed one for the log; callers show both as
 * "display, detailed".
 */
public class MyPlaceForPartsException extends Exception {

	private static final long serialVersionUID = 1L;

	private String displayMsg;
	private String detailedMsg;

	public MyPlaceForPartsException(String displayMsg, String detailedMsg) {
		super(displayMsg + ", " + detailedMsg);
		this.displayMsg = displayMsg;
		this.detailedMsg = detailedMsg;
	}

	public String getDisplayMsg() {
		return displayMsg;
	}

	public String getDetailedMsg() {
		return detailedMsg;
	}
}
