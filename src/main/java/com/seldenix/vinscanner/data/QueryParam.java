package com.seldenix.vinscanner.data;

/**
 * One query string parameter; encode says whether its value is URL-encoded when joined.
 */
public class QueryParam {

	public String param;
	public String value;
	public boolean encode;

	public QueryParam(String param, String value, boolean encode) {
		this.param = param;
		this.value = value;
		this.encode = encode;
	}
}
