package com.seldenix.vinscanner.data;

/**
 * Token response body: the user token and the service version to send with requests.
 */
public class ApplicationAreaType {

	public String userToken;
	public String version;

	public ApplicationAreaType() {
		super();
	}

	public String getUserToken() {
		return userToken;
	}

	public String getVersion() {
		return version;
	}
}
