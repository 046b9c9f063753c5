package com.mitavik.mobile.bcr.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the phone account and the sync accounts that contacts can be stored in.
 */
public final class AccountAdapter extends BaseAdapter
        implements OnAccountsUpdateListener {

    /**
     * Replaced in place by setAccounts. When filled from AccountUtils.getSyncAccounts, the first
     * entry is always the phone account.
     */
    private final List<AccountData> accountList = new ArrayList<AccountData>();
    final LayoutInflater layoutInflater;
    final Context context;
    /**
     * Guarded by listenerSyncObject, so repeated register or unregister calls add or remove the
     * listener at most once.
     */
    private boolean isRegisteredAsListener = false;
    private final Object listenerSyncObject = new Object();

    public AccountAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Get the list of accounts we should be populating
        setAccounts(AccountUtils.getSyncAccounts(context));
    }

    /**
     * Registers this as an OnAccountsUpdateListener
     */
    public void registerSelfAsListener() {
        synchronized (listenerSyncObject) {
            if (!isRegisteredAsListener) {
                final Context c = context;
                final AccountManager am = AccountManager.get(c);
                // Passing true makes AccountManager call onAccountsUpdated right away with the
                // current accounts, so the list is rebuilt on registration. A null handler
                // delivers callbacks on the main thread.
                am.addOnAccountsUpdatedListener(this, null, true);
                isRegisteredAsListener = true;
                return;
            }
        }
    }

    /**
     * Removes this adapter from being a listener to accounts changing.
     */
    public synchronized void unregisterSelfAsListener() {
        synchronized (listenerSyncObject) {
            if (isRegisteredAsListener) {
                final Context c = context;
                final AccountManager am = AccountManager.get(c);
                am.removeOnAccountsUpdatedListener(this);
                isRegisteredAsListener = false;
            }
        }
    }

    @Override
    public int getCount() {
        return accountList.size();
    }

    /**
     * @return The AccountData for a given position, or null if the position is invalid.
     */
    @Override
    public AccountData getItem(int position) {
        return (position >= 0 && position < accountList.size())
                ? accountList.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setAccounts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getAccountView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getAccountView(position, convertView, parent);
    }

    private static final class ViewHolder {
        TextView firstAccountLine;
        TextView secondAccountLine;
        ImageView accountIcon;
    }

    /**
     * Shared by the closed and drop-down views. A recycled convertView must be one inflated here,
     * because its tag is read back as a ViewHolder.
     */
    private View getAccountView(int position, View convertView, ViewGroup parent) {
        final View outputView;

        final ViewHolder holder;
        if (convertView == null) {
            outputView = layoutInflater.inflate(R.layout.phone_account_spinner_entry, parent,
                    false);
            holder = new ViewHolder();
            holder.firstAccountLine = (TextView) outputView.findViewById(
                    R.id.first_account_line);
            holder.secondAccountLine = (TextView) outputView.findViewById(
                    R.id.second_account_line);
            holder.accountIcon = (ImageView) outputView.findViewById(R.id.account_icon);
            outputView.setTag(holder);
        } else {
            outputView = convertView;
            holder = (ViewHolder) outputView.getTag();
        }

        // The position must be below getCount(), since getItem returns null otherwise.
        final AccountData account = getItem(position);
        holder.firstAccountLine.setText(account.getNameLabel());
        holder.secondAccountLine.setText(account.getTypeLabel());
        Drawable icon = account.getIcon();
        if (icon == null) {
            // Set the default icon, when there is none specified for the account.
            icon = context.getResources().getDrawable(android.R.drawable.ic_menu_search);
        }
        holder.accountIcon.setImageDrawable(icon);
        return outputView;
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // Rebuilds from the accounts passed in by AccountManager instead of querying again.
        setAccounts(AccountUtils.getSyncAccounts(context, accounts));
    }

    public AccountData getDefaultAccount() {
        return AccountUtils.getDefaultAccount(context);
    }

    /**
     * Given an encoded account string from preferences, this returns the
     * corresponding account among the held ones.
     *
     * @param accountString An encoded account string
     * @return An AccountData object corresponding to the encoded string.
     */
    public AccountData decodeAccount(String accountString) {
        return PreferenceUtils.decodeAccount(accountList, accountString);
    }

    /**
     * Given an account type and account name, this returns the corresponding account, or null.
     *
     * @param accountType The type of the account
     * @param accountName The name of the account
     * @return An AccountData object corresponding to the account type and account name.
     */
    public AccountData findAccountByTypeAndName(String accountType, String accountName) {
        // Only the held list is searched. A null type and null name match the phone account, whose
        // name and type are both null.
        return AccountUtils.findAccountByTypeAndName(accountList, accountType, accountName);
    }

    /**
     * Replaces the list of accounts being held and updates the adapter
     */
    private void setAccounts(List<AccountData> listOfAccounts) {
        // The list object is kept and only its contents replaced. notifyDataSetChanged must come
        // after the swap so views redraw from the new entries.
        accountList.clear();
        accountList.addAll(listOfAccounts);
        notifyDataSetChanged();
    }
}
