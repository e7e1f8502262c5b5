/*
 * Holds an ordered list of name/value pairs and joins them into a URL query string,
 * percent-encoding a value only when its pair's encode flag is set.
 */
package com.seldenix.vinscanner.data;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class QueryStringParams {
	public List<QueryParam> params;

	public QueryStringParams(List<QueryParam> params) {
		this.params = params;
	}
	
	public QueryStringParams() {
		this.params = new ArrayList<QueryParam>();
	}

	@Override
	public String toString() {
		return "QueryStringParams [params=" + params + "]";
	}

	public void add(QueryParam queryParam) {
		this.params.add(queryParam);
	}
	
	public List<QueryParam> getParams() {
		return params;
	}

	public void setParams(List<QueryParam> params) {
		this.params = params;
	}
	
	public String getQueryString() {
		String queryString = "";
		for (QueryParam p: params) {
			// Ampersands go only between pairs: a=1 and b=2 give a=1&b=2, and an empty list
			// returns an empty string.
			if (queryString.length() > 0)
				queryString += "&";
			
			if (p.encode)
				queryString += p.param + "=" + URLEncoder.encode(p.value);
			else
				queryString += p.param + "=" + p.value;
		}
		
		return queryString;
	}
}
