package com.seldenix.vinscanner.data;

/**
 * The shop's partner credentials from the install response; node is the token password.
 */
public class Credentials {

	public String partnerId;
	public String sellerId;
	public String buyerId;
	public String node;
	public String licenseType;

	public Credentials() {
		super();
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getSellerId() {
		return sellerId;
	}

	public String getBuyerId() {
		return buyerId;
	}

	public String getNode() {
		return node;
	}

	public String getLicenseType() {
		return licenseType;
	}
}
