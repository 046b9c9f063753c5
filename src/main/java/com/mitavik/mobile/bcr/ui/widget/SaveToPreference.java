/*
 * A dialog preference that lets the user pick a SaveMode from a list and persists the choice as
 * the enum constant's name. The option list starts with three basic modes. When ContactsSettings
 * allows all save modes, the constructor also subscribes to PremiumState and appends the two
 * premium modes to the same list each time a Premium status arrives. The dialog shows that list
 * through the adapter, hands item taps to SaveToClickListener and has no positive button.
 * Dismissing the dialog disposes the premium subscription, and onSetInitialValue restores the
 * stored choice and its summary.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import com.mitavik.mobile.bcr.enums.SaveMode;
import unnamed.ContactsSettings;
import unnamed.SaveToClickListener;
import unnamed.PremiumState;
import toothpick.Scope;
import toothpick.Toothpick;
import unnamed.SchedulerProvider;
import unnamed.AdapterUtils;

public class SaveToPreference extends DialogPreference {

    /**
     * Built over the options list object itself, which the premium subscription appends to later.
     */
    public final ListAdapter adapter;
    public final List<SaveMode> options = new ArrayList<SaveMode>();
    public Disposable subscription;

    public SaveToPreference(Context context) {
        this(context, null);
    }

    public SaveToPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Injection and the premium lookup both use ROOT_SCOPE. The options must be filled before
        // the adapter is built, because the adapter receives this list.
        Toothpick.inject(this, Toothpick.openScope("ROOT_SCOPE"));
        options.addAll(getBasicOptions());
        subscribeToPremium();
        adapter = new AdapterUtils.ItemAdapter<SaveMode>(LayoutInflater.from(context),
                android.R.layout.select_dialog_item, options);
    }

    /**
     * Static accessors give code outside this class the adapter and the protected
     * callChangeListener. callChangeListener returns false when a change listener rejects the new
     * value.
     */
    public static ListAdapter getAdapter(SaveToPreference preference) {
        return preference.adapter;
    }

    public static boolean notifyChangeListener(SaveToPreference preference, Object newValue) {
        return preference.callChangeListener(newValue);
    }

    public final DialogInterface.OnClickListener getItemClickListener() {
        return new SaveToClickListener(this);
    }

    public final List<SaveMode> getBasicOptions() {
        List<SaveMode> options = new ArrayList<SaveMode>();
        options.add(SaveMode.ALWAYS_ASK);
        options.add(SaveMode.CARDHOLDER);
        options.add(SaveMode.CARDHOLDER_AND_CONTACTS);
        return options;
    }

    /**
     * Persists first, then shows the mode's label as the summary, so the stored value and the
     * summary stay in step.
     */
    public void setSelectedOption(SaveMode option) {
        persistOption(option);
        setSummary(option.getLabel(getContext()));
    }

    public final List<SaveMode> getPremiumOptions() {
        List<SaveMode> options = new ArrayList<SaveMode>();
        options.add(SaveMode.CARDHOLDER_AND_SALES_FORCE);
        options.add(SaveMode.CARDHOLDER_CONTACTS_AND_SALES_FORCE);
        return options;
    }

    public final void subscribeToPremium() {
        Scope servicesScope = Toothpick.openScope("ROOT_SCOPE");
        // Premium options are only considered when all save modes are allowed. Otherwise
        // subscription stays null.
        if(servicesScope.getInstance(ContactsSettings.class).isAllSaveModesAllowed()) {
            Scope premiumScope = Toothpick.openScope("PREMIUM_SCOPE");
            PremiumState premiumService = premiumScope.getInstance(PremiumState.class);
            // Premium statuses are delivered on the scheduler from observeScheduler(), and options
            // is modified on that scheduler.
            SchedulerProvider schedulerProvider = servicesScope.getInstance(SchedulerProvider.class);

        /*
            When the user has the premium account, more save options are offered in settings.
        */

            subscription =
                    premiumService.observe()
                            .observeOn(schedulerProvider.observeScheduler()).subscribe(
                            state -> {
                                // Only a Premium status adds options; any other status changes
                                // nothing, and options that were already added are never removed.
                                if(state instanceof PremiumState.Status.Premium) {
                                    options.addAll(getPremiumOptions());
                                }
                            }
                    );
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // subscription stays null when premium modes are not allowed. It is created only in the
        // constructor, so after the first dismissal this object receives no further premium
        // updates.
        if(subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // The default attribute from XML is ignored; DEFAULT_SAVE_MODE is always returned.
        return SaveMode.DEFAULT_SAVE_MODE;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setAdapter(adapter, getItemClickListener());
        // Without a positive button, the dialog closes only through a list tap or cancel. The
        // tapped item is handled by the click listener.
        builder.setPositiveButton(null, null);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // restoreValue and defaultValue are not used. The persisted string is matched against
        // every SaveMode name: a stored "CARDHOLDER" selects SaveMode.CARDHOLDER. A missing or
        // unmatched string falls back to DEFAULT_SAVE_MODE, which setSelectedOption then also
        // persists.
        boolean valueWasRestored = false;
        String persistedValue = getPersistedString(null);
        if(persistedValue != null) {
            for(SaveMode saveTo : SaveMode.values()) {
                if(saveTo.name().equals(persistedValue)) {
                    setSelectedOption(saveTo);
                    valueWasRestored = true;
                    break;
                }
            }
        }

        if(!valueWasRestored) {
            setSelectedOption(SaveMode.DEFAULT_SAVE_MODE);
        }
    }

    public final void persistOption(SaveMode option) {
        // Values are stored by enum name, so renaming a SaveMode constant makes existing stored
        // values fall back to the default on the next load.
        persistString(option.name());
    }
}
