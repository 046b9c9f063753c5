/*
 * Sets out the app's data migration: the version it reaches (4), three steps in order, a retry
 * policy, and the handler to use when it finishes. MigrationFinishHandler records that migration
 * is complete and then opens one of two screens as a new task, depending on whether onboarding is
 * still needed. Both constructors reject null arguments, so a plan or handler is never built with
 * a missing dependency.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.mitavik.mobile.bcr.ui.view.activity.onboarding.OnboardingActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MigrationPlan implements MigrationScheme {

    /**
     * Fixed at 4; the three step parameters name the hops 1→2, 2→3 and 3→4, so adding a step goes
     * with raising this value.
     */
    public final int version;
    public final MigrationFinishHandler events;
    /**
     * Holds the steps in the order of the constructor arguments, with the 1→2 step first.
     */
    public final List<Migration> steps;

    public MigrationPlan(
        NewCameraMigration from1To2MigrationNewCamera,
        Android10SupportMigration from2To3MigrationAndroid10Support,
        RescanEmptyFieldsMigration from3To4MigrationRescanEmptyFields,
        MigrationFinishHandler events
    ) {
        // Each check throws, naming the parameter, if that argument is null, so a missing
        // dependency fails here and not later in a step.
        Intrinsics.checkParameterIsNotNull(from1To2MigrationNewCamera, "from1To2MigrationNewCamera");
        Intrinsics.checkParameterIsNotNull(from2To3MigrationAndroid10Support, "from2To3MigrationAndroid10Support");
        Intrinsics.checkParameterIsNotNull(from3To4MigrationRescanEmptyFields, "from3To4MigrationRescanEmptyFields");
        Intrinsics.checkParameterIsNotNull(events, "events");
        this.events = events;


        version = 4;
        // The list order is what getSteps returns, so swapping arguments here would reorder the
        // migration.
        steps = CollectionsKt.listOf(new Migration[]{from1To2MigrationNewCamera, from2To3MigrationAndroid10Support,
                from3To4MigrationRescanEmptyFields});
    }

    @Override
    public List<Migration> getSteps() {
        return steps;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public MigrationScheme.RetryPolicy getRetryPolicy() {
        // Returns a new policy on every call, built from the value 2 and TimeUnit.SECONDS.
        return new MigrationScheme.RetryPolicy(2L, TimeUnit.SECONDS);
    }

    @Override
    public MigrationFinishHandler getEvents() {
        return events;
    }

    /**
     * Runs after migration: it takes the context used to start activities and the two interactors
     * that decide what happens next.
     */
    public static final class MigrationFinishHandler implements MigrationScheme.Events {

        public final Context context;
        public final MigrationCompleteInteractor migrationCompleteInteractor;
        public final OnboardingInteractor onboardingInteractor;

        public MigrationFinishHandler(
               Context context,
               MigrationCompleteInteractor migrationCompleteInteractor,
               OnboardingInteractor onboardingInteractor
        ) {

            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(migrationCompleteInteractor, "migrationCompleteInteractor");
            Intrinsics.checkParameterIsNotNull(onboardingInteractor, "onboardingInteractor");
            this.context = context;
            this.migrationCompleteInteractor = migrationCompleteInteractor;
            this.onboardingInteractor = onboardingInteractor;
        }

        @Override
        public void onMigrationComplete() {
            // Completion is stored before navigating, so it stays recorded even if starting an
            // activity throws.
            migrationCompleteInteractor.markCompleted();
            if (onboardingInteractor.isOnboardingNeeded()) {
                // FLAG_ACTIVITY_NEW_TASK is needed because this context need not be an Activity,
                // and Android rejects activity starts from other contexts without it.
                context.startActivity(OnboardingActivity.Companion.createIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                // When no onboarding is needed, the custom contacts screen from
                // BaseContactsActivity opens, also as a new task.
                context.startActivity(BaseContactsActivity.createCustomContactsIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
