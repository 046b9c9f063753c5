/*
 * Builds the list of accounts that contacts can be saved to, and searches it. The list starts with
 * the phone entry. After it come accounts from AccountManager whose type has a visible, uploading,
 * non-key sync adapter for a supported authority and also has a matching authenticator
 * description. Lookups compare entries by name and type only, using a probe object. The class also
 * picks a default Wi-Fi name from the first account that looks like a mail address of the matching
 * provider.
 */
package com.mitavik.mobile.bcr.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.provider.ContactsContract;
import android.util.Patterns;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A class containing helper methods related to accounts
 */
public class AccountUtils {

    /* Set of supported authorities */
    public static final Set<String> supportedAuthorities = new HashSet<String>();

    static {
        // Currently supporting contacts and "htceas".
        supportedAuthorities.add(ContactsContract.AUTHORITY);
        supportedAuthorities.add("htceas");
    }

    public static AccountData getDefaultAccount(Context context) {
        return AccountData.createPhoneAccount(context);
    }

    public static AccountData findAccountByTypeAndName(List<AccountData> accountList,
                                                       String accountType, String accountName) {
        // The probe has only name and type, which is all AccountData.equals compares. For example,
        // type "t" and name "n" find the first listed entry with exactly that pair, or null if
        // there is none.
        final AccountData account = AccountData.createSearchAccount(accountType, accountName);
        final int index = indexOfAccount(account, accountList);
        return index == -1 ? null : accountList.get(index);
    }

    public static int indexOfAccount(AccountData account, List<AccountData> accountList) {
        if (account == null || accountList == null) {
            return -1;
        }

        // Scans in list order, so when there are duplicates the first match wins. A null account
        // or null list gives -1.
        for (int i = 0, count = accountList.size(); i < count; i++) {
            if (accountList.get(i).equals(account)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Build a list of the phone account and the sync accounts that support contacts.
     *
     * @param context A valid context
     */
    public static List<AccountData> getSyncAccounts(Context context) {
        final Account[] accounts = getAccounts(context);
        return getSyncAccounts(context, accounts);
    }

    private static Account[] getAccounts(Context context) {
        try {
            final Context c = context;
            final AccountManager am = AccountManager.get(c);
            return am.getAccounts();
        } catch (final Exception e) {
            Logger.e("AccountUtils", "Failed to get account list", e);
            // Any failure is logged and turned into an empty array, so the caller still gets a
            // list that holds the phone entry.
            return new Account[]{};
        }
    }

    public static List<AccountData> getSyncAccounts(Context context, Account[] accounts) {
        final List<AccountData> accountList = new ArrayList<AccountData>();

        // Added before the try block, so the phone entry comes first and survives any failure
        // below.
        accountList.add(getDefaultAccount(context));
        try {
            AccountManager am = AccountManager.get(context);
            AuthenticatorDescription[] ad = am.getAuthenticatorTypes();
            final Set<String> validAccountsSet = getAppropriateAccountTypeSet();
            for (Account a : accounts) {
                if (validAccountsSet.contains(a.type)) {
                    final AuthenticatorDescription authenticator =
                            getAuthenticatorDescription(a.type, ad);
                    // Accounts whose type has no authenticator description are skipped.
                    if (authenticator != null) {
                        accountList.add(new AccountData(context, a.name, authenticator));
                    }
                }
            }
        }
        catch (Exception ex) {
            // An exception ends the loop but keeps the entries added so far, so the returned list
            // can be partial.
            Logger.w("AccountUtils", "Problem loading accounts", ex);
        }
        return accountList;
    }

    private static Set<String> getAppropriateAccountTypeSet() {
        final Set<String> validAccountsSet = new HashSet<String>();
        SyncAdapterType[] sat = ContentResolver.getSyncAdapterTypes();
        for (SyncAdapterType adapterType : sat) {
            // Key-only adapters, hidden ones and ones that cannot upload are dropped. An account
            // type qualifies if at least one remaining adapter uses a supported authority.
            if (!adapterType.isKey && adapterType.isUserVisible() &&
                    adapterType.supportsUploading()) {
                if (supportedAuthorities.contains(adapterType.authority)) {
                    validAccountsSet.add(adapterType.accountType);
                }
            }
        }
        return validAccountsSet;
    }

    /**
     * Returns the authenticator description of the given account type, or null.
     */
    private static AuthenticatorDescription getAuthenticatorDescription(String type,
            AuthenticatorDescription[] authDescs) {
        for (AuthenticatorDescription desc : authDescs) {
            if (desc.type.equals(type)) {
                return desc;
            }
        }
        return null;
    }

    public static String getDefaultWifiName(Context context) {
        final String accountEmail = getGoolgeAccountEmail(context);
        // Falls back to the resource default when no account qualifies.
        return accountEmail == null ? context.getString(R.string.wifi_name_default) : accountEmail;
    }

    public static String getGoolgeAccountEmail(Context context) {
        final AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        final Account[] accounts = am.getAccounts();
        for (Account account : accounts) {
            // The type must contain the literal substring, and the name must be a well-formed
            // address per Patterns.EMAIL_ADDRESS and end with the literal domain. The first
            // account that passes all three checks is returned.
            if (account.type.contains("google") && Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && account.name.endsWith("@gmail.com")) {
                return account.name;
            }
        }

        return null;
    }
}
