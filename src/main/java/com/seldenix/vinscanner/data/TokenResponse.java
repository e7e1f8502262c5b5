/*
 * Wraps a single ApplicationAreaType value, reachable through the public field, the setter or the
 * constructor; the no-argument constructor leaves it null.
 */
package com.seldenix.vinscanner.data;

public class TokenResponse {

	public ApplicationAreaType applicationArea;

	public TokenResponse() {
	}

	public TokenResponse(ApplicationAreaType applicationArea) {
		this.applicationArea = applicationArea;
	}

	public ApplicationAreaType getApplicationArea() {
		return applicationArea;
	}

	public void setApplicationArea(ApplicationAreaType applicationArea) {
		this.applicationArea = applicationArea;
	}

	@Override
	public String toString() {
		return "TokenResponse [applicationArea=" + applicationArea + "]";
	}

}
