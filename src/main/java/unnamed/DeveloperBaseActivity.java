/*
 * Developer settings screen. The presenter pushes current values in through the set methods, and
 * user changes flow back to it through four checkboxes, three radio groups and, on back press,
 * three text fields. All views are looked up through findCachedView, which memoizes findViewById
 * per id. The presenter is injected by the MVP framework from providePresenter, and every use
 * checks it and throws if it is still unset.
 */
package unnamed;
import com.mitavik.mobile.bcr.log.Logger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ui.view.activity.developer.CustomDeveloperActivity;
import com.arellomobile.mvp.MvpAppCompatActivity;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import toothpick.Toothpick;

/**
 * The activity itself is the change listener for all four checkboxes registered in onCreate.
 */
public abstract class DeveloperBaseActivity extends MvpAppCompatActivity implements DeveloperView, CompoundButton.OnCheckedChangeListener {
    public static final DeveloperBaseActivity.Companion Companion = new DeveloperBaseActivity.Companion(null);
    /**
     * Maps view id to View and is created on first lookup; a lookup that found nothing stores
     * null, which the next call treats as a miss.
     */
    public HashMap viewCache;

    /**
     * Set by the MVP framework after creation; null until then.
     */
    @InjectPresenter
    public DeveloperPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findCachedView call, or the lookups find no views.
        this.setContentView(R.layout.activity_developer);
        this.initViews();
        // Each checkbox forwards its changes to onCheckedChanged, which tells them apart by id.
        CheckBox developActivityView = (CheckBox)this.findCachedView(R.id.debugShowWhatsNewDialogCB);
        developActivityView.setOnCheckedChangeListener(this);
        developActivityView = (CheckBox)this.findCachedView(R.id.debugFreezeTimeDialogCB);
        developActivityView.setOnCheckedChangeListener(this);
        developActivityView = (CheckBox)this.findCachedView(R.id.forceCrashCB);
        developActivityView.setOnCheckedChangeListener(this);
        developActivityView = (CheckBox)this.findCachedView(R.id.recognitionQualityDialogCB);
        developActivityView.setOnCheckedChangeListener(this);
    }

    public final void initViews() {

    }

    @Override
    public void setReminderSelection(int position) {
        RadioGroup reminderGroupView = (RadioGroup)this.findCachedView(R.id.reminderRG);
        // RadioGroup.check takes a button id, so position must be the id of a button in
        // reminderRG; -1 clears the selection. Checking before the listener is attached keeps this
        // first programmatic selection from reaching the presenter.
        reminderGroupView.check(position);
        reminderGroupView = (RadioGroup)this.findCachedView(R.id.reminderRG);
        reminderGroupView.setOnCheckedChangeListener(new ModeCheckedListener(this));
    }

    @Override
    public void setSyncServerSelection(int position) {
        RadioGroup syncRG = (RadioGroup)this.findCachedView(R.id.syncServerRG);
        // Same order as the reminder group: select first, then listen.
        syncRG.check(position);
        syncRG = (RadioGroup)this.findCachedView(R.id.syncServerRG);
        syncRG.setOnCheckedChangeListener(new SyncServerCheckedListener(this));
    }

    @Override
    public void setOcrServerSelection(int position) {
        RadioGroup ocrRG = (RadioGroup)this.findCachedView(R.id.ocrServerRG);
        // Select first, then attach the listener for user changes.
        ocrRG.check(position);
        ocrRG = (RadioGroup)this.findCachedView(R.id.ocrServerRG);
        ocrRG.setOnCheckedChangeListener(new OcrServerCheckedListener(this));
    }

    @Override
    public void setDebugShowWhatsNewChecked(boolean checked) {
        CheckBox checkBox = (CheckBox)this.findCachedView(R.id.debugShowWhatsNewDialogCB);
        Intrinsics.checkNotNullExpressionValue(checkBox, "debugShowWhatsNewDialogCB");
        // Unlike the radio groups, this checkbox already has its listener from onCreate, so a
        // change of state here also reaches onCheckedChanged and the presenter.
        checkBox.setChecked(checked);
    }

    @Override
    public void setDebugFreezeTimeChecked(boolean checked) {
        CheckBox checkBox = (CheckBox)this.findCachedView(R.id.debugFreezeTimeDialogCB);
        Intrinsics.checkNotNullExpressionValue(checkBox, "debugFreezeTimeDialogCB");
        checkBox.setChecked(checked);
    }

    @Override
    public void setRecognitionQualityChecked(boolean checked) {
        CheckBox checkBox = (CheckBox)this.findCachedView(R.id.recognitionQualityDialogCB);
        Intrinsics.checkNotNullExpressionValue(checkBox, "recognitionQualityDialogCB");
        checkBox.setChecked(checked);
    }

    @Override
    public void setForceCrashChecked(boolean checked) {
        CheckBox checkBox = (CheckBox)this.findCachedView(R.id.forceCrashCB);
        Intrinsics.checkNotNullExpressionValue(checkBox, "forceCrashCB");
        checkBox.setChecked(checked);
    }

    @Override
    public void setCustomOldLogin(String oldLogin) {
        // A null argument throws before the field is touched.
        Intrinsics.checkNotNullParameter(oldLogin, "oldLogin");
        ((EditText)this.findCachedView(R.id.customOldLogin)).setText(oldLogin);
    }

    @Override
    public void setCustomOcrPromoUrl(String customOcrPromoUrl) {
        Intrinsics.checkNotNullParameter(customOcrPromoUrl, "url");
        ((EditText)this.findCachedView(R.id.customOcrPromoUrl)).setText(customOcrPromoUrl);
    }

    @Override
    public void setCustomSyncUrl(String customSyncUrl) {
        Intrinsics.checkNotNullParameter(customSyncUrl, "url");
        ((EditText)this.findCachedView(R.id.customSyncUrl)).setText(customSyncUrl);
    }

    @Override
    public void onBackPressed() {
        // Fields are saved in this order: promo URL, sync URL, old login, and all before
        // super.onBackPressed. An unset presenter throws before anything is saved.
        DeveloperPresenter actions = this.presenter;
        if (actions == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }

        EditText editText = (EditText)this.findCachedView(R.id.customOcrPromoUrl);
        actions.saveCustomOcrPromoUrl(editText.getText().toString());
        actions = this.presenter;
        if (actions == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }

        editText = (EditText)this.findCachedView(R.id.customSyncUrl);
        actions.saveCustomSyncUrl(editText.getText().toString());
        actions = this.presenter;
        if (actions == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }

        editText = (EditText)this.findCachedView(R.id.customOldLogin);
        Intrinsics.checkNotNullExpressionValue(editText, "customOldLogin");
        actions.saveCustomOldLogin(editText.getText().toString());
        super.onBackPressed();
    }

    /**
     * Throws the uninitialized-property exception instead of returning null.
     */
    public final DeveloperPresenter getPresenter() {
        DeveloperPresenter presenter = this.presenter;
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }

        return presenter;
    }


    @ProvidePresenter
    public DeveloperPresenter providePresenter() {
        // The MVP framework calls this to create the presenter, which is taken from the root DI
        // scope rather than constructed here.
        Object instance = Toothpick.openScope("ROOT_SCOPE").getInstance(DeveloperPresenter.class);
        Intrinsics.checkNotNullExpressionValue(instance, "Toothpick\n            .o…:class.java\n            )");
        return (DeveloperPresenter)instance;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(buttonView, "buttonView");
        // Only the four checkbox ids are handled; any other id is logged and ignored. (R ids are
        // not constants in this build, so the ids are compared in turn.)
        int id = buttonView.getId();
        DeveloperPresenter actions;
        // Each branch re-reads the presenter and throws if it is unset, then passes isChecked to
        // the matching handler.
        if (id == R.id.recognitionQualityDialogCB) {
                actions = this.presenter;
                if (actions == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }

                actions.onRecognitionQualityChanged(isChecked);
        } else if (id == R.id.debugFreezeTimeDialogCB) {
                actions = this.presenter;
                if (actions == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }

                actions.onFreezeTimeChanged(isChecked);
        } else if (id == R.id.forceCrashCB) {
                actions = this.presenter;
                if (actions == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }

                actions.onForceCrashChanged(isChecked);
        } else if (id == R.id.debugShowWhatsNewDialogCB) {
                actions = this.presenter;
                if (actions == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }

                actions.onShowWhatsNewChanged(isChecked);
        } else {
                Logger.warn("DeveloperActivity", "Необработанный onCheckedChange");
        }

    }

    /**
     * Memoizes findViewById: for a given id the first call searches the view tree and later calls
     * return the stored View. The int id is boxed as the map key.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View row = (View)this.viewCache.get(id);
        if (row == null) {
            row = this.findViewById(id);
            this.viewCache.put(id, row);
        }

        return row;
    }

    public static final class Companion {
        /**
         * Builds an explicit intent for CustomDeveloperActivity; the context must be non-null.
         */
        public final Intent newIntent(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            return new Intent(context, CustomDeveloperActivity.class);
        }

        public Companion() {
        }

        /**
         * Takes an ignored marker and delegates to the no-arg constructor; the static Companion
         * field is built through it.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
