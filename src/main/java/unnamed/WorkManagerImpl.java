/*
 * Holds the process-wide work manager: a static instance guarded by sLock, created from the
 * application context. setup wires that instance to its database, executor, schedulers, processor
 * and trackers. Work is started and stopped by posting runnables to the task executor's background
 * thread. A broadcast PendingResult can be parked and is finished once the manager is marked
 * stopped, whichever of the two calls comes first. rescheduleAndInitialize cancels platform jobs
 * on API 23 and up, runs a database step, then schedules work again.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;

import androidx.work.WorkerParameters;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.utils.ForceStopRunnable;

import java.util.Arrays;
import java.util.List;

public class WorkManagerImpl extends WorkManager {

    public static WorkManagerImpl sDelegate = null;

    public static WorkManagerImpl sFallback = null;

    public static final Object sLock = new Object();

    public Context appContext;

    public Configuration configuration;

    public WorkDatabase workDatabase;

    public TaskExecutor taskExecutor;

    public List<Scheduler> schedulers;

    public Processor processor;

    public Trackers workTrackers;

    public boolean stopped;

    public BroadcastReceiver.PendingResult pendingResult;

    public final WorkManagerState state = new WorkManagerState();

    public static WorkManagerImpl getInstance() {
        synchronized (sLock) {
            // Both fields start null, so this returns null until initialize or another assignment
            // sets one.
            return sDelegate != null ? sDelegate : sFallback;
        }
    }

    public static void initialize(Context applicationContext, Configuration configuration) {
        synchronized (sLock) {
            // Throws only when both are set. After a first initialize both point to the same
            // instance, so a second call throws.
            if (sDelegate != null && sFallback != null) {
                throw new IllegalStateException("WorkManager is already initialized.  Did you try to initialize it manually without disabling WorkManagerInitializer? See WorkManager#initialize(Context, Configuration) or the class levelJavadoc for more information.");
            } else {
                if (sDelegate == null) {
                    // The application context is stored so the singleton keeps no shorter-lived
                    // caller context.
                    applicationContext = applicationContext.getApplicationContext();
                    // An existing fallback instance is reused rather than replaced.
                    if (sFallback == null) {
                        sFallback = new WorkManagerImpl(applicationContext, configuration, new WorkManagerTaskExecutor());
                    }

                    sDelegate = sFallback;
                }

            }
        }
    }

    public WorkManagerImpl(Context context, Configuration configuration, TaskExecutor workTaskExecutor) {
        // Whether the test database is used comes from a boolean resource.
        this(context, configuration, workTaskExecutor, context.getResources().getBoolean(BoolResources.workmanager_test_configuration));
    }

    public WorkManagerImpl(Context context, Configuration configuration, TaskExecutor workTaskExecutor, boolean useTestDatabase) {
        Context applicationContext = context.getApplicationContext();
        // The database is built from the app context before the schedulers. The Processor is given
        // the same database and scheduler list as this manager.
        WorkDatabase database = WorkDatabase.do__5(applicationContext, useTestDatabase);
        // Update log level
        EntryPoint.setLogger(new EntryPoint.LogcatLogger(configuration.getMinimumLoggingLevel()));
        // this is handed to the schedulers before setup has filled in any field.
        List<Scheduler> schedulers = this.createSchedulers(applicationContext);
        this.setup(context, configuration, workTaskExecutor, database, schedulers, new Processor(context, configuration, workTaskExecutor, database, schedulers));

    }

    public Context getApplicationContext() {
        return this.appContext;
    }

    public Configuration getConfiguration() {
        return this.configuration;
    }

    public Trackers getWorkTrackers() {
        return this.workTrackers;
    }

    public Processor getProcessor() {
        return this.processor;
    }

    public List<Scheduler> getSchedulers() {
        return this.schedulers;
    }

    public WorkDatabase getWorkDatabase() {
        return this.workDatabase;
    }

    public TaskExecutor getTaskExecutor() {
        return this.taskExecutor;
    }

    public void startWork(String workSpecId, WorkerParameters.RuntimeExtras runtimeExtras) {
        // Runs asynchronously: the call returns before the work has started.
        this.taskExecutor.executeOnBackgroundThread(new StartWorkRunnable(this, workSpecId, runtimeExtras));
    }

    public void startWorkByName(String name) {
        // Starts with no runtime extras, using the name as the work spec id.
        this.startWork(name, null);
    }

    public void stopWorkByName(String name) {
        this.taskExecutor.executeOnBackgroundThread(new StopWorkRunnable(this, name));
    }

    public void setPendingResult(BroadcastReceiver.PendingResult result) {
        // Shares the static lock with finishPendingResult, so storing the result and checking
        // stopped cannot interleave with it.
        synchronized (sLock) {
            this.pendingResult = result;
            // If stopping already happened, the result is finished at once and not kept, so it is
            // finished once either way.
            if (this.stopped) {
                this.pendingResult.finish();
                this.pendingResult = null;
            }

        }
    }

    public void finishPendingResult() {
        synchronized (sLock) {
            // Sets stopped first, so a later setPendingResult finishes immediately; a result
            // already parked is finished and cleared.
            this.stopped = true;
            if (this.pendingResult != null) {
                this.pendingResult.finish();
                this.pendingResult = null;
            }

        }
    }

    public void rescheduleAndInitialize() {
        // Platform JobScheduler exists from API 23, so jobs are cancelled only there.
        if (Build.VERSION.SDK_INT >= 23) {
            SystemJobScheduler.cancelAll(this.getApplicationContext());
        }

        this.getWorkDatabase().o().int_();
        // Scheduling follows the database step and uses the current configuration and the same
        // scheduler list.
        Schedulers.schedule(this.getConfiguration(), this.getWorkDatabase(), this.getSchedulers());
    }

    public final void setup(Context context, Configuration configuration, TaskExecutor workTaskExecutor, WorkDatabase workDatabase, List<Scheduler> schedulers, Processor processor) {
        // The application context is stored even when another context is passed.
        this.appContext = context.getApplicationContext();
        this.configuration = configuration;
        this.taskExecutor = workTaskExecutor;
        this.workDatabase = workDatabase;
        this.schedulers = schedulers;
        this.processor = processor;
        this.workTrackers = new Trackers(this.appContext);
        // A fresh setup starts not stopped, so a pending result set before finishPendingResult is
        // held.
        this.stopped = false;
        // Queued as the last setup step, after every field it may read has been assigned.
        this.taskExecutor.executeOnBackgroundThread(new ForceStopRunnable(this.appContext, this));
    }

    public List<Scheduler> createSchedulers(Context context) {
        // Order: best available background scheduler first, then GreedyScheduler; both receive
        // this manager.
        return Arrays.asList(Schedulers.createBestAvailableBackgroundScheduler(context, this), new GreedyScheduler(context, this));
    }
}
