/*
 * Stand-in for com.arellomobile.mvp.MvpAppCompatActivity from Moxy's moxy-app-compat add-on,
 * which no registry serves. Moxy core (com.arello-mobile:moxy:1.5.5) is the real library: this
 * activity owns one MvpDelegate and moves it through the activity lifecycle, so the presenters
 * that subclasses inject with @InjectPresenter are bound, attached, detached and dropped.
 * Callers (subclasses): KloudlessSignInActivity, GdprNewUserActivity, GdprDialogWrapperActivity,
 * SalesforceSettingsActivity, SalesforceExportActivity, PoorQualityActivity, IntroActivity,
 * OnboardingActivity, MigrationActivity, unnamed.DeveloperBaseActivity.
 */
package com.arellomobile.mvp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MvpAppCompatActivity extends AppCompatActivity {

    private MvpDelegate<? extends MvpAppCompatActivity> mvpDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getMvpDelegate().onAttach();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMvpDelegate().onAttach();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getMvpDelegate().onSaveInstanceState(outState);
        getMvpDelegate().onDetach();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getMvpDelegate().onDetach();
    }

    /**
     * The view goes away every time; the presenters go only when this activity (or an activity
     * it is embedded in) is finishing, not when it is recreated after a configuration change.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getMvpDelegate().onDestroyView();
        if (isFinishingHere()) {
            getMvpDelegate().onDestroy();
        }
    }

    @SuppressWarnings("deprecation") // getParent(): the activity-group chain the brief asks for
    private boolean isFinishingHere() {
        for (Activity activity = this; activity != null; activity = activity.getParent()) {
            if (activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /** The delegate that binds this activity's presenters; made on first use. */
    public MvpDelegate<? extends MvpAppCompatActivity> getMvpDelegate() {
        if (mvpDelegate == null) {
            mvpDelegate = new MvpDelegate<>(this);
        }
        return mvpDelegate;
    }
}
