package com.seldenix.vinscanner.data;

/**
 * One name/value pair of a saved category, e.g. save = saved.
 */
public class Value {

	public String name;
	public String value;

	public Value() {
		super();
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
