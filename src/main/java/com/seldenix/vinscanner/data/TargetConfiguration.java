package com.seldenix.vinscanner.data;

/**
 * One named setting of the install response, such as codURL or droidCell.current.
 */
public class TargetConfiguration {

	public String propertyName;
	public String propertyValue;

	public TargetConfiguration() {
		super();
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}
}
