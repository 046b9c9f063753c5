package com.mitavik.mobile.bcr.licensing.obfuscator;

import android.content.SharedPreferences;

import com.mitavik.mobile.bcr.log.Logger;

import java.io.UnsupportedEncodingException;

public class PreferenceObfuscator {

	private final SharedPreferences _preferences;
	private final Obfuscator _obfuscator;
	private SharedPreferences.Editor _editor;

	public PreferenceObfuscator(SharedPreferences preferences, Obfuscator obfuscator) {
		_preferences = preferences;
		_obfuscator = obfuscator;
		_editor = null;
	}

	public void putString(String key, String value) {
		// One Editor is created lazily and reused. The commit after each put writes that change at
		// once.
		if (_editor == null) {
			_editor = _preferences.edit();
		}
		String obfuscatedValue = obfuscateString(value);
		
		
		_editor.putString(key, obfuscatedValue);
		_editor.commit();
	}

	public String getString(String key, String defValue) {
		// A missing key and rejected stored text both fall through to defValue.
		String v = _preferences.getString(key, null);
		if (v != null) {
			try {
				return unobfuscateString(v);
			} catch (ValidationException e) {
				Logger.w("PreferenceObfuscator", "Validation error while reading preference: " + key);
			}
		}
		
		return defValue;
	}

	private String obfuscateString(String original) {
		
		byte[] bytes = original.getBytes();
		bytes = _obfuscator.obfuscate(bytes);
		return Base64.encode(bytes);
		
	}

	private String unobfuscateString(String obfuscated) throws ValidationException {

		final String result;
		try {
			result = obfuscated == null ? null :
					new String(_obfuscator.unobfuscate(Base64.decode(obfuscated)), "UTF-8");
		} catch (Base64DecoderException e) {
			// Base64 failures are rewrapped so getString only has to handle ValidationException.
			// The message carries the stored text.
			throw new ValidationException(e.getMessage() + ":" + obfuscated);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a standard charset on every Java platform, so this branch is not expected
			// to run.
			throw new RuntimeException("Invalid environment", e);
		}

		return result;
	}
}
