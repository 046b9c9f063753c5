package com.mitavik.mobile.bcr.licensing.obfuscator;

/**
 * Signals that stored data could not be restored. Readers catch it and fall back to an empty map
 * or a default value.
 */
public class ValidationException extends Exception {
	public ValidationException() {
	}

	public ValidationException(String s) {
		super(s);
	}
}
