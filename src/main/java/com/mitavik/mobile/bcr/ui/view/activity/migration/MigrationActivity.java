/*
 * Hosts a migration driven by MigrationPresenter and turns its errors and the back key into
 * AlertDialogFragment dialogs. Each dialog carries a request code: 1 for a resolvable error, 2 for
 * an unknown error, 3 for a back press. onActivityResult maps each code back to
 * handleExceptionResult, close or handleResultCode. onCreate injects from ROOT_SCOPE before the
 * orientation policy runs. The presenter is built in a MIGRATION_SCOPE child scope that is closed
 * only when the activity really finishes. When migration ends, the outcome events are dispatched
 * and the screen closes.
 */
package com.mitavik.mobile.bcr.ui.view.activity.migration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.mitavik.mobile.bcr.R;
import com.arellomobile.mvp.MvpAppCompatActivity;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

import javax.inject.Inject;

import unnamed.ActivityResultListener;
import unnamed.AlertDialogFragment;
import unnamed.AppNavigator;
import unnamed.ClickOwner;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.DevicePropertiesInteractor;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;
import unnamed.MigrationNavigatorFactory;
import unnamed.MigrationOutcome;
import unnamed.Migration;
import unnamed.MigrationPresenter;
import unnamed.MigrationResolvableException;
import unnamed.MigrationStrategyPresenter;
import unnamed.MigrationView;
import unnamed.NavigationHolder;
import toothpick.Scope;
import toothpick.Toothpick;
import android.support.v4.app.DialogFragment;

public final class MigrationActivity extends MvpAppCompatActivity implements ActivityResultListener, MigrationView {

    /**
     * Filled by the MVP library through createPresenter. Reading it while null throws an
     * uninitialized-property exception.
     */
    @InjectPresenter
    public MigrationPresenter presenter;

    /**
     * Set by Toothpick.inject in onCreate. applyOrientationPolicy reads it, so that call must come
     * after injection.
     */
    @Inject
    public DevicePropertiesInteractor devicePropertiesInteractor;

    public final Lazy navigatorLazy = LazyKt.lazy(new MigrationNavigatorFactory(this));

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent createIntent(Context context, Migration.Strategy migrationStrategy) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(migrationStrategy, "migrationStrategy");
            Intent intent = new Intent(context, MigrationActivity.class);
            // The strategy travels in the intent under the key EXTRA_MIGRATION_STRATEGY.
            Intent putExtra = intent.putExtra("EXTRA_MIGRATION_STRATEGY", migrationStrategy);
            Intrinsics.checkExpressionValueIsNotNull(putExtra, "Intent(context, Migratio\u2026ATEGY, migrationStrategy)");
            return putExtra;
        }
    }

    public final AppNavigator getNavigator() {
        return (AppNavigator) navigatorLazy.getValue();
    }

    /**
     * Any result other than RESULT_OK closes the screen. On OK, the resolved exception must
     * be in the result under "exception", otherwise this throws.
     */
    public final void handleExceptionResult(int resultCode, Intent intent) {
        if (resultCode != RESULT_OK) {
            finishAfterTransition();
        } else {
            // A null intent and a missing extra both end up as null here, and either one throws
            // below.
            MigrationResolvableException exception = (MigrationResolvableException) (intent != null ? intent.getSerializableExtra("exception") : null);
            if (exception == null) {
                throw new IllegalArgumentException("Result intent should contain EXTRA_EXCEPTION");
            }
            MigrationPresenter migrationPresenter = this.presenter;
            if (migrationPresenter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("presenter");
                throw null;
            }
            // The exception comes back under the same "exception" key that showResolvableError
            // puts into the dialog arguments.
            migrationPresenter.onExceptionResolved(exception);
        }
    }

    /**
     * For the back-press dialog, a result other than RESULT_OK sends the user to the home screen.
     * RESULT_OK leaves migration running.
     */
    public final void handleResultCode(int resultCode) {
        if (resultCode != RESULT_OK) {
            navigateToHome();
        }
    }

    public final void navigateToHome() {
        // The launcher is started on top of this screen, which is not finished here. Migration
        // keeps its scope because onDestroy has not run.
        Intent addCategory = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        Intrinsics.checkExpressionValueIsNotNull(addCategory, "Intent(Intent.ACTION_MAI\u2026ory(Intent.CATEGORY_HOME)");
        startActivity(addCategory);
    }

    @Override
    public void showUnknownError(Throwable throwable) {
        Intrinsics.checkParameterIsNotNull(throwable, "throwable");
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        // Request code 2 makes onActivityResult call close() for any result code. This dialog has
        // only a negative button.
        builder.setRequestCode(2);
        builder.setTitle(R.string.activity_migration_unknown_error_dialog_title);
        builder.setMessage(R.string.activity_migration_unknown_error_dialog_message);
        builder.setNegativeButton(R.string.activity_migration_unknown_error_dialog_button_negative);
        DialogFragment dialog = builder.build();
        Intrinsics.checkExpressionValueIsNotNull(dialog, "AlertDialogFragment.Buil\u2026ive)\n            .build()");
        dialog.show(getSupportFragmentManager().beginTransaction(), "migration_unknown_error_dialog");
    }

    @Override
    public void onBackPressed() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        // Request code 3 sends the dialog's result to handleResultCode.
        builder.setRequestCode(3);
        builder.setCancelable(true);
        builder.setMessage(R.string.activity_migration_back_pressed_dialog_message);
        builder.setTitleVisible(false);
        builder.setNegativeButton(R.string.activity_migration_back_pressed_dialog_button_negative);
        builder.setPositiveButton(R.string.activity_migration_back_pressed_dialog_button_positive);
        DialogFragment dialog = builder.build();
        Intrinsics.checkExpressionValueIsNotNull(dialog, "AlertDialogFragment.Buil\u2026ive)\n            .build()");
        dialog.show(getSupportFragmentManager().beginTransaction(), "back_pressed_dialog");
    }

    @Override
    public void showResolvableError(MigrationResolvableException exception) {
        Intrinsics.checkParameterIsNotNull(exception, "exception");
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        // Request code 1 routes the result to handleExceptionResult, which expects the exception
        // put in below to come back.
        builder.setRequestCode(1);
        builder.setTitle(R.string.activity_migration_resolvable_error_dialog_title);
        builder.setMessage(R.string.activity_migration_resolvable_error_dialog_message);
        builder.setNegativeButton(R.string.activity_migration_resolvable_error_dialog_button_negative);
        builder.setPositiveButton(R.string.activity_migration_resolvable_error_dialog_button_positive);
        builder.putArgument("exception", exception);
        DialogFragment dialog = builder.build();
        Intrinsics.checkExpressionValueIsNotNull(dialog, "AlertDialogFragment.Buil\u2026ion)\n            .build()");
        dialog.show(getSupportFragmentManager().beginTransaction(), "migration_resolvable_error_dialog");
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Injection must come first, because applyOrientationPolicy throws if
        // devicePropertiesInteractor is still null.
        Toothpick.inject(this, Toothpick.openScope("ROOT_SCOPE"));
        applyOrientationPolicy();
        super.onCreate(bundle);
        setContentView(R.layout.activity_migration);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scope closes only when the activity is finishing. A recreation such as a rotation
        // keeps MIGRATION_SCOPE, and with it the presenter's dependencies.
        if (isFinishing()) {
            Toothpick.closeScope("MIGRATION_SCOPE");
        }
    }

    @Override
    public void onPause() {
        // The navigator is in the shared holder only between onResumeFragments and onPause.
        NavigationHolder.Companion.getInstance().removeNavigator();
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        NavigationHolder.Companion.getInstance().setNavigator(getNavigator());
    }

    @Override
    public void onMigrationFinished(MigrationOutcome.Events events) {
        Intrinsics.checkParameterIsNotNull(events, "events");
        // Events are dispatched before the finish starts.
        events.dispatch();
        finishAfterTransition();
    }

    @Override
    public void showRescanDialog() {
        ClickOwner.Companion.newInstance().show(getSupportFragmentManager(), "rescan");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 goes to handleExceptionResult, 2 to close, and 3 to handleResultCode. Any other
        // code goes to the superclass, so fragment results still reach their fragments.
        if (requestCode == 1) {
            handleExceptionResult(resultCode, data);
        } else if (requestCode == 2) {
            close();
        } else if (requestCode != 3) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            handleResultCode(resultCode);
        }
    }

    /**
     * Portrait is forced only on small screens that do not support landscape. Otherwise
     * orientation is left alone.
     */
    public final void applyOrientationPolicy() {
        DevicePropertiesInteractor interactor = this.devicePropertiesInteractor;
        if (interactor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("devicePropertiesInteractor");
            throw null;
        } else if (interactor.isSmallScreen()) {
            if (!interactor.supportsLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    public final void close() {
        finishAfterTransition();
    }

    @ProvidePresenter
    public final MigrationPresenter createPresenter() {
        // Opens MIGRATION_SCOPE under ROOT_SCOPE and installs a module built with this activity
        // before the presenter is fetched, so the presenter's dependencies come from that child
        // scope. onDestroy closes the scope by the same name.
        Scope scope = Toothpick.openScopes("ROOT_SCOPE", "MIGRATION_SCOPE");
        scope.installModules(new MigrationStrategyPresenter(this));
        Object service = scope.getInstance(MigrationPresenter.class);
        Intrinsics.checkExpressionValueIsNotNull(service, "scope.getInstance(MigrationPresenter::class.java)");
        return (MigrationPresenter) service;
    }
}
