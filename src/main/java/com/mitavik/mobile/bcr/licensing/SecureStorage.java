package com.mitavik.mobile.bcr.licensing;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.mitavik.mobile.bcr.licensing.obfuscator.AESObfuscator;
import com.mitavik.mobile.bcr.licensing.obfuscator.Obfuscator;
import com.mitavik.mobile.bcr.licensing.obfuscator.PreferenceFileObfuscator;
import com.mitavik.mobile.bcr.licensing.obfuscator.PreferenceObfuscator;
import com.mitavik.mobile.bcr.utils.PathUtils;

import java.util.Comparator;
import java.util.GregorianCalendar;

public class SecureStorage {

    /**
     * Returns 1 whenever the first argument is non-null, whatever the second holds; getString
     * relies on this to decide which copy to return.
     */
    private static class StringComparator implements Comparator<String> {

        // return 0 if both values are null
        // return -1 if only the first value is null
        // return 1 otherwise
        @Override
        public int compare(String firstNumber, String secondNumber) {
            int result = 1;
            if (firstNumber == null && secondNumber == null) {
                result = 0;
            } else {
                if (secondNumber != null && firstNumber == null) {
                    result = -1;
                }
            }

            return result;
        }
    }

    private static SecureStorage _instance;
    private final PreferenceObfuscator _securePreference;
    private final PreferenceFileObfuscator _securePreferenceFile;
    private final Context _context;

    private SecureStorage(Context context) {
        _context = context;
        Obfuscator obfuscator = createObfuscator(context);
        _securePreference = createSecurePreference(_context, obfuscator);
        _securePreferenceFile = new PreferenceFileObfuscator(PathUtils.getTempPhotosPath(), ".nomedia", obfuscator);
    }

    /**
     * Only the first call builds the instance; later calls return that instance and ignore their
     * Context.
     */
    public static SecureStorage createInstance(Context context) {
        if (_instance == null) {
            _instance = new SecureStorage(context);
        }
        return _instance;
    }

    public static SecureStorage getInstance() {
        if (_instance == null) {
            throw new NullPointerException("SecureStorage instance is null");
        }
        return _instance;
    }

    private static Obfuscator createObfuscator(Context context) {
        final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        // The device's ANDROID_ID goes into the encoder together with the package name, so both
        // copies are encoded with a value specific to this device.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Obfuscator obfuscator = new AESObfuscator(SALT, "com.mitavik.mobile.bcr", deviceId);
        return obfuscator;
    }

    private static PreferenceObfuscator createSecurePreference(Context context, Obfuscator obfuscator) {
        SharedPreferences preferences = context.getSharedPreferences(SecureStorage.class.getName(), Context.MODE_PRIVATE);
        PreferenceObfuscator securePreference = new PreferenceObfuscator(preferences, obfuscator);
        return securePreference;
    }

    public void putString(String key, String value) {
        _securePreference.putString(key, value);
        // Both copies are written on every put, so they agree unless one is changed or removed
        // outside this class.
        _securePreferenceFile.putString(key, value);
    }

    public String getString(String key, String defaultValue) {
        String preferenceValue = _securePreference.getString(key, defaultValue);
        String fileValue = _securePreferenceFile.getString(key, defaultValue);

        StringComparator compareString = new StringComparator();
        String result = preferenceValue;
        // Keeps the preference value whenever it is non-null, and falls back to the file value
        // only when it is null.
        if (compareString.compare(preferenceValue, fileValue) != 1) {
            result = fileValue;
        }

        return result;
    }

    public void putInteger(String key, int value) {
        putString(key, Integer.toString(value));
    }

    public int getInteger(String key, int defaultValue, Comparator<Integer> compare) {
        String preferenceValueString = _securePreference.getString(key, null);
        String fileValueString = _securePreferenceFile.getString(key, null);

        // A missing copy falls back to defaultValue on its own side, and text that is not a
        // decimal integer makes Integer.parseInt throw NumberFormatException.
        int preferenceValue = preferenceValueString != null ? Integer.parseInt(preferenceValueString) : defaultValue;
        int fileValue = fileValueString != null ? Integer.parseInt(fileValueString) : defaultValue;

        int result = preferenceValue;
        // The preference value wins only when compare returns 1. With the less-than comparator
        // used for counters, pref 3 and file 5 give 1, so 3 is returned; pref 5 and file 3 give
        // -1, so the file's 3 is returned; equal values give 0, and either copy holds the same
        // number.
        if (compare.compare(preferenceValue, fileValue) != 1) {
            result = fileValue;
        }

        return result;
    }

    public void putDate(String key, GregorianCalendar value) {
        // Stored as epoch milliseconds in decimal, so the calendar's time zone and other settings
        // are not kept.
        putString(key, Long.toString(value.getTimeInMillis()));
    }

    public GregorianCalendar getDate(String key,
                                     GregorianCalendar defaultValue,
                                     Comparator<GregorianCalendar> compare) {
        String preferenceValueString = _securePreference.getString(key, null);
        String fileValueString = _securePreferenceFile.getString(key, null);

        GregorianCalendar preferenceValue = new GregorianCalendar();
        if (preferenceValueString != null) {
            preferenceValue.setTimeInMillis(Long.parseLong(preferenceValueString));
        } else {
            // A missing copy becomes defaultValue, which may be null, so the comparator must
            // accept null arguments.
            preferenceValue = defaultValue;
        }

        GregorianCalendar fileValue = new GregorianCalendar();
        if (fileValueString != null) {
            fileValue.setTimeInMillis(Long.parseLong(fileValueString));
        } else {
            fileValue = defaultValue;
        }

        GregorianCalendar result = preferenceValue;
        // With the earlier-date comparator used for week tracking, a stored date beats a missing
        // one and the earlier of two dates wins; if both copies are missing, compare gives 0 and
        // the default comes back.
        if (compare.compare(preferenceValue, fileValue) != 1) {
            result = fileValue;
        }

        return result;
    }

}
