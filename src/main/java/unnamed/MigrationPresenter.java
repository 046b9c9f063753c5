package unnamed;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

/**
 * Runs the plan's steps that the strategy's data version still needs, one after another off the
 * main thread. A failure the user can resolve is shown and, once resolved, the run goes on from
 * the failed step after the plan's retry delay; any other failure is shown as unknown. At the end
 * the screen dispatches the plan's events, after the rescan dialog when cards wait for a rescan.
 */
@InjectViewState
public final class MigrationPresenter extends MvpPresenter<MigrationView> {
    private final MigrationScheme scheme;
    private final RescanEmptyFieldsMigration rescanEmptyFieldsMigration;
    private final SchedulerProvider schedulerProvider;
    /** The index in the plan's steps of the next step to run. */
    private int nextStep;
    private MigrationOutcome.Events events;
    private Disposable running;

    public MigrationPresenter(MigrationScheme scheme, Migration.Strategy strategy,
                              RescanEmptyFieldsMigration rescanEmptyFieldsMigration, SchedulerProvider schedulerProvider) {
        this.scheme = scheme;
        this.rescanEmptyFieldsMigration = rescanEmptyFieldsMigration;
        this.schedulerProvider = schedulerProvider;
        // The first step starts from the version just under the plan's steps.
        int firstVersion = scheme.getVersion() - scheme.getSteps().size();
        this.nextStep = Math.max(0, strategy.getFromVersion() - firstVersion);
    }

    @Override
    protected void onFirstViewAttach() {
        run(0, TimeUnit.SECONDS);
    }

    public void onExceptionResolved(MigrationResolvableException exception) {
        MigrationScheme.RetryPolicy retryPolicy = scheme.getRetryPolicy();
        run(retryPolicy.getDelay(), retryPolicy.getUnit());
    }

    /** The rescan dialog's "open settings": the migration ends, then the settings open. */
    public void openSettings() {
        getViewState().onMigrationFinished(events);
        NavigationHolder.Companion.getInstance().getRouter().navigateTo("SETTINGS");
    }

    /** The rescan dialog closed without going to the settings. */
    public void onRescanLater() {
        getViewState().onMigrationFinished(events);
    }

    private void run(long delay, TimeUnit unit) {
        running = Completable.timer(delay, unit, schedulerProvider.io())
                .andThen(Single.fromCallable(this::runSteps))
                .observeOn(schedulerProvider.main())
                .subscribe(this::show);
    }

    private MigrationOutcome runSteps() {
        List<Migration> steps = scheme.getSteps();
        try {
            while (nextStep < steps.size()) {
                steps.get(nextStep).migrate();
                nextStep++;
            }
        } catch (MigrationResolvableException e) {
            return new MigrationOutcome.Resolvable(e);
        } catch (Exception e) {
            return new MigrationOutcome.Failed(e);
        }
        return new MigrationOutcome.Finished(new MigrationOutcome.Events(scheme.getEvents()));
    }

    private void show(MigrationOutcome outcome) {
        if (outcome instanceof MigrationOutcome.Resolvable) {
            getViewState().showResolvableError(((MigrationOutcome.Resolvable) outcome).exception);
        } else if (outcome instanceof MigrationOutcome.Failed) {
            getViewState().showUnknownError(((MigrationOutcome.Failed) outcome).throwable);
        } else {
            events = ((MigrationOutcome.Finished) outcome).events;
            if (rescanEmptyFieldsMigration.migrationRescanExists()) {
                getViewState().showRescanDialog();
            } else {
                getViewState().onMigrationFinished(events);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (running != null) {
            running.dispose();
        }
    }
}
