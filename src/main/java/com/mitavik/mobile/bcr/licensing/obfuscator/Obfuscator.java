/*
 * Contract for turning stored bytes into their saved form and back again.
 */
package com.mitavik.mobile.bcr.licensing.obfuscator;

public interface Obfuscator {
	byte[] obfuscate(byte[] original);

	byte[] unobfuscate(byte[] obfuscated) throws ValidationException;
}
