/*
 * Holds three base URLs plus a list of Cache entries. Each URL getter returns its field with a
 * trailing slash guaranteed, so callers can append a path directly.
 */
package com.seldenix.vinscanner.data;

import java.util.List;

public class TargetURLs {	
	
	public String codURL;
	public String podURL;
	public String dodURL;
	List<Cache> cache;
	
	public TargetURLs(){}

	public TargetURLs(String codURL, String podURL, String dodURL,
			List<Cache> cache) {
		this.codURL = codURL;
		this.podURL = podURL;
		this.dodURL = dodURL;
		this.cache = cache;
	}

	public String getCodURL() {
		// lastIndexOf equals length minus one only when the string ends in a slash, so x/api
		// becomes x/api/ and x/api/ is unchanged. An empty string gives -1 on both sides and stays
		// empty, and a null field throws.
		return (codURL.lastIndexOf('/') == (codURL.length() -1)) ? codURL : (codURL + '/');
	}

	public void setCodURL(String codURL) {
		this.codURL = codURL;
	}

	public String getPodURL() {
		return (podURL.lastIndexOf('/') == (podURL.length() -1)) ? podURL : (podURL + '/');
	}

	public void setPodURL(String podURL) {
		this.podURL = podURL;
	}

	public String getDodURL() {
		return (dodURL.lastIndexOf('/') == (dodURL.length() -1)) ? dodURL : (dodURL + '/');
	}

	public void setDodURL(String dodURL) {
		this.dodURL = dodURL;
	}

	public List<Cache> getCache() {
		return cache;
	}

	public void setCache(List<Cache> cache) {
		this.cache = cache;
	}

	@Override
	public String toString() {
		return "TargetURLs [codURL=" + codURL + ", podURL=" + podURL
				+ ", dodURL=" + dodURL + ", cache=" + cache + "]";
	}		
}
