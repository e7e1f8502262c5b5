package com.seldenix.vinscanner.data;

import java.util.List;

/**
 * Wrapper around the value list of a category. The list is null until set.
 */
public class Values {

	public List<Value> value;

	public Values() {
		super();
	}

	public List<Value> getValue() {
		return value;
	}
}
