/*
 * Builds the list of contact accounts that contacts can be synced into. buildAccountList puts the
 * local default account first, before anything that can fail. It then adds each device account
 * whose type has a visible, upload-capable sync adapter for an allowed authority and a registered
 * authenticator of the same type. Lookups compare ContactAccount values with equals. Failures from
 * the account service are logged: getAccountArray yields an empty array, and buildAccountList
 * keeps whatever it had collected so far.
 */
package unnamed;
import com.mitavik.mobile.bcr.log.Logger;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccountUtils {
    /**
     * Sync authorities that make an account type qualify. The set is mutable and shared, and the
     * static block fills it once.
     */
    public static final Set<String> allowedAuthorities = new HashSet<>();

    static {
        allowedAuthorities.add("com.android.contacts");
        allowedAuthorities.add("htceas");
    }

    public static Set<String> getSyncAccountTypes() {
        Set<String> hashSet = new HashSet<>();
        for (SyncAdapterType next : ContentResolver.getSyncAdapterTypes()) {
            // Skips key-only adapter entries (isKey), adapters hidden from the user or unable to
            // upload, and adapters for authorities outside allowedAuthorities. Several adapters
            // can share one account type, and the set keeps each type once.
            if (!next.isKey && next.isUserVisible() && next.supportsUploading() && allowedAuthorities.contains(next.authority)) {
                hashSet.add(next.accountType);
            }
        }
        return hashSet;
    }

    /**
     * Builds a probe ContactAccount from the name and type and returns the equal element of the
     * list. Returns null when there is no match or the list is null.
     */
    public static ContactAccount findAccount(List<ContactAccount> list, String accountName, String accountType) {
        int indexOfAccount = indexOfAccount(ContactAccount.create(accountName, accountType), list);
        if (indexOfAccount == -1) {
            return null;
        }
        return list.get(indexOfAccount);
    }

    public static ContactAccount getDefaultAccount(Context context) {
        return ContactAccount.createLocal(context);
    }

    /**
     * Reads all device accounts and filters them through buildAccountList. If reading fails, the
     * array is empty, so the result holds just the local account.
     */
    public static List<ContactAccount> getAccounts2(Context context) {
        return buildAccountList(context, getAccountArray(context));
    }

    public static Account[] getAccountArray(Context context) {
        try {
            return AccountManager.get(context).getAccounts();
        } catch (Exception e) {
            Logger.error("AccountUtils", "Failed to get account list", e);
            return new Account[0];
        }
    }

    /**
     * Linear search by equals. Returns -1 for a null account, a null list or no match.
     */
    public static int indexOfAccount(ContactAccount account, List<ContactAccount> list) {
        if (!(account == null || list == null)) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (list.get(i).equals(account)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public static List<ContactAccount> buildAccountList(Context context, Account[] accountArr) {
        List<ContactAccount> arrayList = new ArrayList<>();
        // Added outside the try, so the local account is present even if loading the others fails.
        arrayList.add(getDefaultAccount(context));
        try {
            AccountManager instance = AccountManager.get(context);
            AuthenticatorDescription[] authenticatorTypes = instance.getAuthenticatorTypes();
            Set<String> syncAccountTypes = getSyncAccountTypes();
            for (Account account : accountArr) {
                // An account is kept only if its type has a qualifying sync adapter and an
                // authenticator of that type is registered. That authenticator description is
                // passed to the ContactAccount constructor.
                if (syncAccountTypes.contains(account.type)) {
                    AuthenticatorDescription findAuthenticator = findAuthenticator(account.type, authenticatorTypes);
                    if (findAuthenticator != null) {
                        arrayList.add(new ContactAccount(context, account.name, findAuthenticator));
                    }
                }
            }
        } catch (Exception e) {
            // Accounts added before the failure stay in the returned list.
            Logger.warning("AccountUtils", "Problem loading accounts", e);
        }
        return arrayList;
    }

    /**
     * Returns the first authenticator whose type equals str, or null when none matches.
     */
    public static AuthenticatorDescription findAuthenticator(String str, AuthenticatorDescription[] authenticatorDescriptionArr) {
        for (AuthenticatorDescription authenticatorDescription : authenticatorDescriptionArr) {
            if (authenticatorDescription.type.equals(str)) {
                return authenticatorDescription;
            }
        }
        return null;
    }
}
