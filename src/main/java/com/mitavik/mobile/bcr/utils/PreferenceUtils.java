/*
 * Reads and writes settings in the app's default SharedPreferences, with keys taken from string
 * resources. Simple flags pair each key with a fixed default, while the first-start checks, the
 * wifi name and setDefaultAccount write as well as read. Language settings are boolean entries
 * whose keys share one prefix followed by a RecognitionLanguage name. Accounts are stored as a
 * small URI string built by encodeAccount and read back by decodeAccount, which matches it against
 * the current sync accounts. Every write uses commit, which saves synchronously.
 */
package com.mitavik.mobile.bcr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.accounts.AccountData;
import com.mitavik.mobile.bcr.accounts.AccountUtils;
import com.mitavik.mobile.bcr.enums.SaveMode;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class PreferenceUtils {
	
	/**
	 * Keys are cached on first use from a Context and then kept for the life of the process; each
	 * stays null until a method that needs it has run once.
	 */
	public static String syncOn;
	public static String syncMobileOn;
	private static String savePhotosKey;
	private static String useSystemCameraKey;
	private static String useAutoropKey;

	/**
	 * Sync defaults to on when never set.
	 */
	public static boolean getSyncOn(Context context){
		if(syncOn == null){
			syncOn = context.getString(R.string.pref_sync_on);
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean(syncOn, true);
	}
	
	/**
	 * Mobile sync defaults to off when never set.
	 */
	public static boolean getSyncMobileOn(Context context){
		if(syncMobileOn == null){
			syncMobileOn = context.getString(R.string.pref_sync_on_mobile);
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean(syncMobileOn, false);
	}
	
	public static void setSyncOn(Context context,boolean on){
		if(syncOn == null){
			syncOn = context.getString(R.string.pref_sync_on);
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(syncOn, on);
		editor.commit();
		
	}
	
	public static void setSyncMobileOn(Context context,boolean on){
		if(syncMobileOn == null){
			syncMobileOn = context.getString(R.string.pref_sync_on_mobile);
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(syncMobileOn, on);
		editor.commit();
	}
	
	/**
	 * Consumes a one-time flag: the first call ever finds no entry, reads the default true, stores
	 * false and returns true, and every later call returns false.
	 */
	public static boolean checkFirstStart(final Context context) {
		
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		final String firstStartKey = context.getString(R.string.pref_first_start);
		
		final boolean firstStart = defaultSharedPreferences.getBoolean(firstStartKey, true);
		
		if (firstStart) {
			defaultSharedPreferences.edit().putBoolean(firstStartKey, false).commit();
		} 
		
		return firstStart;
	}
	
	/**
	 * Compares the installed versionCode with the stored one, which defaults to 0. For example,
	 * with 0 stored and versionCode 12, it returns true and stores 12; the next call returns
	 * false; after an update to 13 it returns true once more. If the package lookup fails, it
	 * logs, stores nothing and returns false.
	 */
	public static boolean checkFirstStartCurrentVersion(Context context) {
		
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		boolean result = false;
		
		PackageInfo pinfo;
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			final int versionNumber = pinfo.versionCode;
			
			final String firstStartKey = context.getString(R.string.pref_first_start_current_version);
			
			result = (versionNumber != defaultSharedPreferences.getInt(firstStartKey, 0));

			if (result) {
				defaultSharedPreferences.edit().putInt(firstStartKey, versionNumber).commit();
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("PreferenceUtils", "checkFirstStartCurrentVersion failed", e);
			result = false;
		}
		
		return result;
	}

	/**
	 * Keeps each entry whose key has the language prefix, whose value is Boolean true and whose
	 * suffix names an enum constant exactly; the result is empty when none qualify.
	 */
	public static EnumSet<RecognitionLanguage> getRecognitionLanguages(Context context) {
		EnumSet<RecognitionLanguage> recognitionLanguages = EnumSet.noneOf(RecognitionLanguage.class);

		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String languagePreferencePrefix = context.getString(R.string.pref_language);
		for (Map.Entry<String, ?> entry : defaultSharedPreferences.getAll().entrySet()) {
			final String key = entry.getKey();

			if (!key.startsWith(languagePreferencePrefix)) {
				continue;
			}

			// Skips values of other types so the cast below cannot throw.
			if (!(entry.getValue() instanceof Boolean)) {
				continue;
			}

			final boolean languageEnabled = (Boolean)entry.getValue();
			if (!languageEnabled) {
				continue;
			}

			final String languageName = key.substring(languagePreferencePrefix.length());
			try {
				final RecognitionLanguage recognitionLanguage = RecognitionLanguage.valueOf(languageName);
				recognitionLanguages.add(recognitionLanguage);
			} catch (IllegalArgumentException e) {
				Logger.w("PreferenceUtils", "Invalid language name: " + languageName, e);
			}
		}

		return recognitionLanguages;
	}
	
	/**
	 * Defaults: the system camera is off here, and autocrop and photo saving are on in the two
	 * methods below.
	 */
	public static boolean shouldUseSystemCamera(Context context){
		if(useSystemCameraKey == null){
			useSystemCameraKey = context.getString(R.string.pref_use_system_camera);
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean(useSystemCameraKey, false);
	}
	
	public static boolean shouldUseAutocrop(Context context){
		if(useAutoropKey == null){
			useAutoropKey = context.getString(R.string.pref_use_autocrop);
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean(useAutoropKey, true);
	}

	public static boolean shouldSavePhoto(Context context){
		if(savePhotosKey == null){
			savePhotosKey = context.getString(R.string.pref_save_photos);
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean(savePhotosKey, true);
	}

	/**
	 * Returns null when nothing is stored under key; otherwise it decodes against the current sync
	 * accounts.
	 */
	public static AccountData getPersistedAccount(Context context, String key) {
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String accountString = sharedPreferences.getString(key, null);
		return accountString == null ? null : decodeAccount(context, accountString);
	}

	/**
	 * Builds a relative URI with path "account" and type and name query parameters, each left out
	 * when null. For example, type "t" and name "a b" give "account?type=t&name=a%20b", and a null
	 * account gives just "account".
	 */
	public static String encodeAccount(AccountData accountData) {
		final Uri.Builder uriBuilder = new Uri.Builder().path("account");
		if (accountData != null) {
			if (accountData.getType() != null) {
				uriBuilder.appendQueryParameter("type", accountData.getType());
			}
			if (accountData.getName() != null) {
				uriBuilder.appendQueryParameter("name", accountData.getName());
			}
		}
		return uriBuilder.build().toString();
	}

	public static AccountData decodeAccount(Context context, String accountString) {
		final List<AccountData> syncAccounts = AccountUtils.getSyncAccounts(context);
		return decodeAccount(syncAccounts, accountString);
	}

	/**
	 * Reverses encodeAccount: the path must be exactly "account" or IllegalArgumentException is
	 * thrown, and a missing parameter reads as null. A null string looks up with null type and
	 * name, the same lookup a bare "account" string makes.
	 */
	public static AccountData decodeAccount(List<AccountData> syncAccounts, String accountString) {
		final AccountData defaultAccountData;
		if (accountString == null) {
			defaultAccountData = AccountUtils.findAccountByTypeAndName(syncAccounts, null, null);
		} else {
			final Uri uri = Uri.parse(accountString);
			if (!uri.getPath().equals("account")) {
				throw new IllegalArgumentException("Not an account string: " + accountString);
			}
			final String type = uri.getQueryParameter("type");
			final String name = uri.getQueryParameter("name");

			defaultAccountData = AccountUtils.findAccountByTypeAndName(syncAccounts, type, name);
		}
		return defaultAccountData;
	}

    /**
     * Defaults to false when the key is absent.
     */
    public static boolean getBooleanValue(Context context, String propertyName) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(propertyName, false);
    }

    public static void setValue(Context context, String propertyName, boolean propertyValue) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(propertyName, propertyValue);
        editor.commit();

    }

    /**
     * Returns null when absent.
     */
    public static String getStringValue(Context context, String propertyName) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(propertyName, null);
    }

    public static void setValue(Context context, String propertyName, String propertyValue) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(propertyName, propertyValue);
        editor.commit();

    }

    /**
     * Fills in and stores a default when unset, so later calls read the stored value. A null
     * default is stored through putString with null, which removes the key, so the default is
     * asked for again next time.
     */
    public static String getWifiName(Context context) {

        String wifiNamePreferenceName = context.getString(R.string.pref_sync_wifi_name);

        String wifiName = getStringValue(context, wifiNamePreferenceName);

        if (wifiName == null) {

            wifiName = AccountUtils.getDefaultWifiName(context);
            setValue(context, wifiNamePreferenceName, wifiName);

        }

        return wifiName;

    }

    /**
     * Matches the stored name to a SaveMode constant exactly, case included; an absent or unknown
     * name gives SaveMode.DEFAULT_SAVE_MODE instead of throwing as valueOf would.
     */
    public static SaveMode getSaveMode(Context context) {

        SaveMode saveMode;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String name = sharedPreferences.getString(context.getString(R.string.pref_adv_export), null);
        if(name != null) {
            for (SaveMode value: SaveMode.values()) {
                if(value.name().equals(name)) {
                    saveMode = value;
                    return saveMode;
                }
            }
        }
        return SaveMode.DEFAULT_SAVE_MODE;

    }
	
	/**
	 * Writes the encoded account and turns on the use-default flag in one commit, so both change
	 * together; a null account is stored as "account".
	 */
	public static void setDefaultAccount(Context context, AccountData account){
		final String use_default_account = context.getString(R.string.pref_use_default_account);
		final String default_account = context.getString(R.string.pref_default_account);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSharedPreferences.edit()
                .putString(default_account, encodeAccount(account))
                .putBoolean(use_default_account, true)
                .commit();
	}

    /**
     * Transfer defaults to on when never set.
     */
    public static boolean isFiWiTransferEnabled(Context context) {
        String isFiWiTransferEnabledProperty = context.getString(R.string.pref_fi_wi_is_transfer_enabled);

        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(isFiWiTransferEnabledProperty, true);
    }

}
