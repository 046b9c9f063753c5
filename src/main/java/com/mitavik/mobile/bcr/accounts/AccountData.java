/*
 * Holds one place where contacts can be stored: its name and type, which alone define equality and
 * hashing, plus display labels and an icon. There are three ways to build one: a phone entry made
 * from app resources with null name and type, a search probe that carries only name and type for
 * list lookups, and a sync-account entry whose type, label and icon come from an authenticator
 * description through the package manager.
 */
package com.mitavik.mobile.bcr.accounts;

import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.log.Logger;

/**
 * Represents a single account
 */
public final class AccountData {
    /**
     * Internal account name
     */
    private final String name;

    /**
     * Account name label
     */
    private final CharSequence nameLabel;

    /**
     * Account type
     */
    private String type;

    /**
     * Account type label
     */
    private CharSequence typeLabel;

    /**
     * The icon (may not be available)
     */
    private Drawable icon;

    /** Creates and returns an AccountData object for the phone account */
    static AccountData createPhoneAccount(Context context) {
        final Resources res = context.getResources();
        final String label = res.getString(R.string.account_phone);
        final String name = res.getString(R.string.account_phone_only);
        final Drawable icon = res.getDrawable(R.drawable.ic_menu_py);
        // The phone entry passes null for both name and type, so equals matches it only with
        // another entry whose name and type are both null. Its first resource string becomes
        // nameLabel and its second becomes typeLabel.
        return new AccountData(null, label, null, name, icon);
    }

    public static AccountData createSearchAccount(String type, String name) {
        // Labels and icon stay null. The probe needs only name and type because equals and
        // hashCode read nothing else.
        return new AccountData(name, null, type, null, null);
    }

    /** Creates and returns an AccountData object for an account-based service */
    AccountData(Context context, String name,
                AuthenticatorDescription authenticator) {
        this.name = name;
        // The raw account name is also used as its display label.
        this.nameLabel = name;
        // With a null authenticator, type, typeLabel and icon all stay null.
        if (authenticator != null) {
            this.type = authenticator.type;
            final String packageName = authenticator.packageName;
            final PackageManager pm = context.getPackageManager();

            if (authenticator.labelId != 0) {
                typeLabel = pm.getText(packageName, authenticator.labelId, null);
                // A label id that resolves to nothing falls back to the raw type string, while a
                // zero id gives an empty label instead.
                if (typeLabel == null) {
                    Logger.w("AccountData", "Label ID provided, but label not found");
                    typeLabel = type;
                }
            } else {
                typeLabel = "";
            }

            // Fetch icon
            if (authenticator.iconId != 0) {
                icon = pm.getDrawable(packageName, authenticator.iconId, null);
                // Here the icon stays null. The adapter in this package puts in a default drawable
                // when getIcon returns null.
                if (icon == null) {
                    Logger.w("AccountData", "Icon ID provided, but drawable not found");
                }
            } else {
                icon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            }
        }
    }

    private AccountData(String name,
                CharSequence nameLabel,
                String type,
                CharSequence typeLabel,
                Drawable icon) {
        this.name = name;
        this.nameLabel = nameLabel;
        this.type = type;
        this.typeLabel = typeLabel;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public CharSequence getNameLabel() {
        return nameLabel;
    }

    public String getType() {
        return type;
    }

    public CharSequence getTypeLabel() {
        return typeLabel;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * String representation for the account.
     */
    @Override
    public String toString() {
        return String.format("name=\"%s\", type=\"%s\"", name, type);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null fields hash as 0, which matches the null handling of TextUtils.equals in equals, so
        // equal objects share a hash.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            final AccountData other = (AccountData) obj;
            return TextUtils.equals(type, other.type) && TextUtils.equals(name, other.name);
        }
    }
}
