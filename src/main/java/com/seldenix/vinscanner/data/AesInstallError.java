package com.seldenix.vinscanner.data;

/**
 * Error body of the install service; data carries the description shown to the user.
 */
public class AesInstallError {

	public ErrorData data;

	public AesInstallError() {
		super();
	}

	public ErrorData getData() {
		return data;
	}

	public static class ErrorData {

		public String description;

		public String getDescription() {
			return description;
		}
	}
}
