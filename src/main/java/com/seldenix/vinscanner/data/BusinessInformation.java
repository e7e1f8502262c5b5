package com.seldenix.vinscanner.data;

/**
 * The shop's country and default state from the install response.
 */
public class BusinessInformation {

	public String countryId;
	public String state;

	public BusinessInformation() {
		super();
	}

	public String getCountryId() {
		return countryId;
	}

	public String getState() {
		return state;
	}
}
