/*
 * Runs one data-sync pass per queued start on the IntentService worker thread, moving through
 * phases: an optional backup phase, upload of changed cards in pages of 500, download of the card
 * changeset, upload of image changes, download of the changed-image id list, and per-image
 * downloads. Progress from 0 to 100 is kept in a static field and pushed to a registered client
 * through a Messenger, or as a package-scoped broadcast when no client has registered. A stop
 * request can arrive by Messenger, by broadcast or as an intent extra; it sets a flag that the
 * phases poll through isStopped. finishSync ends a pass: it cancels or schedules the retry alarm
 * in SyncShedulerReceiver based on the status, and decrements serviceCount, which
 * startSyncIfAllowed increments.
 */
package com.mitavik.mobile.bcr.sync;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.SyncDatabaseManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.sync.net.HttpEngine;
import com.mitavik.mobile.bcr.utils.NetworkConnectivity;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;
import com.mitavik.mobile.bcr.utils.Proc;
import com.mitavik.mobile.bcr.utils.ProcThree;
import com.mitavik.mobile.bcr.utils.ProcTwo;

public class SyncService extends IntentService {

    // Messages
    public static final String STOP_SYNC = "com.mitavik.mobile.bcr.action.STOP_SYNC";
    /**
     * Extra key for the progress value in the broadcast fallback of sendProgressMessage.
     */
    private static final String PROGRESS_SYNC = "com.mitavik.mobile.bcr.action.PROGRESS_SYNC";
    /**
     * Used in both directions: inbound it asks for a stop, outbound it reports the end of a pass
     * with the status code in arg1.
     */
    private static final int MSG_STOP_SYNC = 1;
    /**
     * Outbound only, with the progress value in arg1.
     */
    private static final int MSG_PROGRESS_SYNC = 2;
    private static final int MSG_REGISTER_CLIENT = 3;

    /**
     * Messenger that clients bind to.
     */
    private final Messenger serviceMessenger = new Messenger(new IncomingHandler());
    /**
     * replyTo of the most recent MSG_REGISTER_CLIENT; while it is non-null, progress and stop
     * reports go to it instead of being broadcast.
     */
    private Messenger clientMessenger;

    /**
     * Lives from onCreate to onDestroy, so STOP_SYNC broadcasts only reach a service instance that
     * currently exists.
     */
    private BroadcastReceiver stopReceiver;

    private static boolean syncEnabled = true;
    /**
     * Set by clearTimestampForce when the card database is created empty; the next pass then
     * resets both sync timestamps, so every card is downloaded again. Not persisted.
     */
    private static volatile boolean clearTimestamp;
    // -1 while no sync is running
    private static volatile int progress = -1;
    /**
     * Incremented by startSyncIfAllowed and decremented, never below 0, by finishSync;
     * onHandleIntent runs a pass only while it is above 0.
     */
    private static volatile int serviceCount;

    /**
     * Per-instance stop flag, cleared at the start of each pass and polled between steps by
     * isStopped.
     */
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);

    public SyncService() {
        super("SyncService");
        // With redelivery, a killed process gets its intent back, but static fields start fresh in
        // a new process, so serviceCount is 0 and that intent only reaches the logging branch of
        // onHandleIntent.
        setIntentRedelivery(true);
        Logger.debug("SyncService", "SyncService");
    }

    /**
     * Handler of incoming messages from clients.
     */
    private final class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that created the service, not on the worker thread
            // that runs the phases.
            switch (msg.what) {
                case MSG_STOP_SYNC:
                    Logger.debug("SyncService", "MSG_STOP_SYNC");
                    forceStop();
                    break;
                case MSG_REGISTER_CLIENT:
                    clientMessenger = msg.replyTo;
                    Logger.debug("SyncService", "MSG_REGISTER_CLIENT");
                    // A client that registers gets the current progress at once, or a stop message
                    // with status 200 when no pass is running.
                    if (progress != -1) {
                        sendProgressMessage(progress);
                    } else {
                        sendStopMessage(200);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("SyncService", "onBind");
        return serviceMessenger.getBinder();
    }

    public static int getProgress() {
        return progress;
    }

    public static boolean isRunning() {
        // Running means progress is not the -1 sentinel; finishSync and isStopped put it back to
        // -1.
        boolean isRun = progress != -1;
        Logger.debug("SyncService", "isRun " + isRun + " progress: " + progress);
        return isRun;
    }

    /**
     * Counts the start only after the service intent has been queued; returns true only when
     * canStartSync allowed the start.
     */
    public static boolean startSyncIfAllowed(Context context) {
        boolean result = false;
        if (canStartSync(context)) {
            context.startService(new Intent(context, SyncService.class));
            serviceCount++;
            Logger.debug("SyncService", "onHandleIntent incServices = " + serviceCount);
            result = true;
        }
        return result;
    }

    /**
     * The start that card edits, sign-in and app start ask for: a pass when canStartSync allows it.
     */
    public static void start(Context context) {
        startSyncIfAllowed(context);
    }

    /**
     * The backup flag is stored before the permission check, so even a refused start leaves the
     * next pass beginning with runBackupPhase.
     */
    public static boolean forceStartSync(Context context) {
        SyncData.getInstance().putStartBackup(true);
        return startSyncIfAllowed(context);
    }

    /**
     * Scoped to this package; it is handled by stopReceiver and calls forceStop.
     */
    public static void sendStopBroadcast(Context context) {
        context.sendBroadcast(new Intent(STOP_SYNC)
                .setPackage(context.getPackageName()));
    }

    public static void setEnabled(boolean enabled) {
        syncEnabled = enabled;
    }

    /**
     * False while a backup or restore holds sync off (setEnabled(false)).
     */
    public static boolean isSyncAvailable() {
        return syncEnabled;
    }

    public static void clearTimestampForce() {
        clearTimestamp = true;
    }

    /**
     * All conditions must hold; for example, on mobile data with the mobile preference off the
     * result is false, while on a non-mobile connection that preference is not consulted. A null
     * context gives false.
     */
    public static boolean canStartSync(Context context) {
        boolean result = false;
        if (context != null) {
            result = AuthData.getInstance().isLogIn() && syncEnabled && !isRunning()
                    && NetworkConnectivity.isConnected(context) && PreferenceUtils.getSyncOn(context)
                    && (!NetworkConnectivity.isMobileConnection(context) || PreferenceUtils
                    .getSyncMobileOn(context));
        }
        return result;
    }

    @Override
    public void onCreate() {
        Logger.debug("SyncService", "onCreate()");
        super.onCreate();
        stopReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                Logger.debug("SyncService", "onReceive(" + intent + ")");
                if (STOP_SYNC.equals(intent.getAction())) {
                    forceStop();
                } else {
                    Logger.warning("SyncService", "Unknown intent action");
                }
            }
        };
        registerReceiver(stopReceiver, new IntentFilter(STOP_SYNC));
    }

    @Override
    public void onDestroy() {
        Logger.debug("SyncService", "onDestroy()");
        super.onDestroy();
        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
        }
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Logger.debug("SyncService", "onHandleIntent: " + serviceCount);
        if (serviceCount > 0) {
            Logger.debug("SyncService", "onHandleIntent(" + workIntent + ") start");
            // A true boolean extra under the STOP_SYNC key turns this queued intent into a stop
            // request instead of a pass.
            if (workIntent.getBooleanExtra(STOP_SYNC, false)) {
                forceStop();
            } else {
                Logger.info("SyncService", "sync: start");
                // Cleared so the pass starts from the sentinel, before updateProgress reports 0.
                progress = -1;
                stopRequested.set(false);
                // A cleared timestamp resets both the timestamp and the page cursor to -1.
                if (clearTimestamp) {
                    clearTimestamp = false;
                    resetSyncState();
                }
                updateProgress(0, "phaseOne: start");
                try {
                    // The count is only logged, so a database error here is ignored and the pass
                    // goes on.
                    SyncDatabaseManager bcm = SyncDatabaseManager.getInstance();
                    Logger.info("SyncService", "count before: " + bcm.getCountContacts());
                } catch (BcrDatabaseException e) {
                }

                // The backup flag in SyncData prefs picks phase zero. Otherwise the pass starts
                // at the upload phase.
                if (SyncData.getInstance().getStartBackup()) {
                    runBackupPhase();
                } else {
                    runUploadPhase();
                }
            }
        } else {
            Logger.debug("SyncService", "onHandleIntent(" + workIntent + ") stop");
        }
    }

    /**
     * Both stored sync timestamps become -1, whereas a successful backup phase sets them to 0.
     */
    public static void resetSyncState() {
        SyncData.getInstance().putDataTs(-1);
        SyncData.getInstance().putImageTs(-1);
    }

    /**
     * The static progress is always stored, but the client is told only while no stop is pending,
     * so nothing is reported after forceStop has already sent its stop message.
     */
    final void updateProgress(int progress, String phase) {
        SyncService.progress = progress;
        if (!stopRequested.get()) {
            sendProgressMessage(progress);
        }
        Logger.debug("SyncService", phase + "progress=" + progress);
    }

    /**
     * Deletes the user's cards on the server, then re-marks every local card with new ids so the
     * upload phase sends them all. The backup flag is cleared only after both steps succeed, so a
     * failed backup is tried again on the next pass.
     */
    private void runBackupPhase() {
        Logger.info("SyncService", "phaseZero: start");
        if (!isStopped()) {
            updateProgress(3, "phaseZero: ");

            int status = HttpEngine.deleteUserCards();
            // On any non-200 status, checkResult has already ended the pass with that status,
            // which schedules a retry.
            if (checkResult(status, "phaseZero") == 200) {
                SyncData.getInstance().putDataTs(0);
                SyncData.getInstance().putImageTs(0);

                // mark all cards as CHANGED_ALL with new card ids
                try {
                    SyncDatabaseManager.getInstance().regenerateAllCardIdAndStatusChangedAll();
                } catch (BcrDatabaseException e) {
                    Logger.e("SyncService", e);
                    finishSync(404);
                    return;
                }

                SyncData.getInstance().putStartBackup(false);
                runUploadPhase();
            }
        }
    }

    /**
     * Uploads changed cards in pages and then starts the card download, whose callback continues
     * with the image phases; progress in this phase runs from 3 to 15.
     */
    private void runUploadPhase() {
        Logger.info("SyncService", "phaseOne: start");
        if (!isStopped()) {
            try {
                SyncDatabaseManager bcm = SyncDatabaseManager.getInstance();
                int contactCount = bcm.getCountChangedContacts();
                int contactCursor = 0;
                while (true) {
                    Logger.info("SyncService", "phaseOne: " + contactCursor + "/" + contactCount);
                    if (isStopped()) {
                        return;
                    }
                    int contactProgress;
                    if (contactCount == 0) {
                        contactProgress = 15;
                    } else {
                        // Example with 1200 changed cards: cursor 0 gives 3, cursor 500 gives
                        // 6000/1200+3 = 8, and cursor 1000 gives 13. With no changes, progress
                        // jumps straight to 15.
                        contactProgress = contactCursor * 12 / contactCount + 3;
                    }
                    updateProgress(contactProgress, "phaseOne: ");

                    int status = HttpEngine.uploadCardChangeset(contactCursor);
                    Logger.info("SyncService", "phaseOne uploadCardChangeset: " + status);
                    if (checkResult(status, "phaseOne") != 200) {
                        return;
                    }
                    // With 1200 cards the pages start at 0, 500 and 1000, and 1000+500 >= 1200
                    // ends the loop. With 0 cards a single upload at cursor 0 is still made.
                    if (contactCursor + 500 >= contactCount) {
                        break;
                    }
                    contactCursor += 500;
                }

                Logger.info("SyncService", "phaseTwo: start");
                if (!isStopped()) {
                    updateProgress(15, "phaseTwo: ");
                    // The first callback gets the status and a new data timestamp, and goes on to
                    // phase three; the second maps download percent onto progress.
                    HttpEngine.downloadCardChangeset(new ProcTwo<Integer, Long>() {
                        @Override
                        public final void invoke(Integer status, Long timestamp) {
                            Logger.info("SyncService", "phaseTwo downloadCardChangeset: " + status);
                            if (checkResult(status, "phaseTwo") == 200) {
                                // A timestamp of 0 leaves the stored data timestamp as it was.
                                if (timestamp != 0) {
                                    SyncData.getInstance().putDataTs(timestamp);
                                }
                                Logger.info("SyncService", "phaseThree: start");
                                if (!isStopped()) {
                                    updateProgress(30, "phaseThree: ");
                                    try {
                                        SyncDatabaseManager bcm = SyncDatabaseManager.getInstance();
                                        int contactCount = bcm.getCountChangedImageContacts();
                                        Logger.info("SyncService", "phaseThree: count = " + contactCount);
                                        uploadImageChanges(0, contactCount);
                                    } catch (BcrDatabaseException e) {
                                        Logger.error("SyncService", "getCountChangedImageCards failed", e);
                                        finishSync(404);
                                    }
                                }
                            }
                        }
                    }, new Proc<Integer>() {
                        @Override
                        public final Void invoke(Integer progress) {
                            Logger.info("SyncService", "phaseTwo progress: " + progress + "%");
                            // Maps 0 to 100 percent onto 15 to 30; for example, 50% gives 750/100
                            // + 15 = 22.
                            updateProgress((progress * 15 / 100) + 15, "phaseTwo: ");
                            return null;
                        }
                    });
                }
            } catch (BcrDatabaseException e) {
                Logger.error("SyncService", "getCountContacts failed", e);
                finishSync(404);
            }
        }
    }

    /**
     * cursor only drives the progress value and the loop end; uploadCardImageChangeset takes no
     * argument, so it is called count times, and once when count is 0. Example with count 3:
     * progress is 30, 40 and 51.
     */
    final void uploadImageChanges(int cursor, int count) {
        while (true) {
            Logger.info("SyncService", "phaseThree: " + cursor + "/" + count);
            if (isStopped()) {
                return;
            }
            int status = HttpEngine.uploadCardImageChangeset();
            int progress = count == 0 ? 100 : cursor * 100 / count;
            Logger.info("SyncService", "phaseThree progress: " + progress + "%");
            updateProgress((progress * 32 / 100) + 30, "phaseThree: ");

            Logger.info("SyncService", "phaseThree uploadCardImageChangeset: " + status);
            if (checkResult(status, "phaseThree") != 200) {
                return;
            }
            if (cursor + 1 >= count) {
                break;
            }
            cursor++;
        }

        Logger.info("SyncService", "phaseFour: start");
        if (!isStopped()) {
            updateProgress(62, "phaseFour: ");
            // The callback receives the status, the new image timestamp and the ids of cards whose
            // images changed on the server.
            HttpEngine.downloadCardImageChangesetList(new ProcThree<Integer, Long, List<String>>() {
                @Override
                public final void invoke(Integer status, Long cursor, List<String> changeCardsIds) {
                    Logger.info("SyncService", "phaseFour downloadCardImageChangesetList: " + status);
                    if (checkResult(status, "phaseFour") == 200) {
                        try {
                            SyncData syncState = SyncData.getInstance();
                            // The pending list is stored first and then read back from SyncData
                            // for phase five.
                            syncState.putCardsId(changeCardsIds);
                            syncState.putImageTs(cursor);

                            List<String> imageIds = syncState.getCardsId();
                            Logger.info("SyncService", "phaseFive: start");
                            if (!isStopped()) {
                                updateProgress(68, "phaseFive: ");
                                boolean ok = true;
                                int size = imageIds.size();
                                // A failed download is caught at the start of the next iteration,
                                // which reports 100 and finishes with 404; a failure on the last
                                // id leaves the loop and returns below.
                                if (size != 0) {
                                    for (int i = 0; i < size; i++) {
                                        final String id = imageIds.get(i);
                                        if (!ok) {
                                            updateProgress(100, "phaseFive: ");
                                            finishSync(404);
                                            return;
                                        }
                                        // Spreads 68 to 100 over the ids; with 4 ids, progress
                                        // goes 68, 76, 84, 92 and then 100 after the loop.
                                        updateProgress((i * 32 / size) + 68, "phaseFive: ");

                                        if (isStopped()) {
                                            return;
                                        }
                                        SyncDatabaseManager bcm = SyncDatabaseManager.getInstance();
                                        // Looks up the local card for the server id; -1 means no
                                        // local card has this id.
                                        long cardId = bcm.getContactsId(id);
                                        // -1 from getContactsId skips this image and leaves
                                        // ok unchanged.
                                        if (cardId != -1) {
                                            status = HttpEngine.downloadImage(id);
                                            Logger.info("SyncService", "phaseFive downloadImage: " + status);
                                            ok = checkResult(status, "phaseFive") == 200;
                                        }
                                    }
                                    if (!ok) {
                                        return;
                                    }
                                } else {
                                    Logger.info("SyncService", "phaseFive: ok");
                                }
                                updateProgress(100, "phaseFive");
                                // The last-sync time is stored only when every phase has reached
                                // this point.
                                SyncData.getInstance().putLastSyncTs();
                                finishSync(200);
                            }
                        } catch (BcrDatabaseException e) {
                            Logger.info("SyncService", "phaseFour: error");
                            finishSync(404);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the status unchanged so callers can compare it with 200. Any other status ends the
     * pass with that code, so the retry alarm is scheduled.
     */
    final int checkResult(int statusCode, String phase) {
        if (statusCode == 200) {
            Logger.info("SyncService", phase + ": ok");
        } else {
            Logger.info("SyncService", phase + ": error");
            finishSync(statusCode);
        }
        return statusCode;
    }

    /**
     * Has a side effect: when a stop is pending, progress is reset to -1, so isRunning reports
     * false from then on.
     */
    final boolean isStopped() {
        if (stopRequested.get()) {
            Logger.info("SyncService", "sync is stopped!");
            progress = -1;
            return true;
        }
        return false;
    }

    /**
     * The Messenger form carries the status in arg1, while the broadcast fallback carries only a
     * "stop" string extra, not the status. A RemoteException from a client that is gone is
     * ignored.
     */
    private void sendStopMessage(int statusCode) {
        Logger.debug("SyncService", "sendStopSync");
        if (clientMessenger != null) {
            try {
                Message msg = Message.obtain(null, MSG_STOP_SYNC);
                msg.arg1 = statusCode;
                clientMessenger.send(msg);
            } catch (RemoteException e) {
            }
        } else {
            Intent intent = new Intent("com.mitavik.mobile.bcr.action.SYNC").setPackage(getPackageName());
            intent.putExtra(SyncService.STOP_SYNC, "stop");
            sendBroadcast(intent);
        }
    }

    private void sendProgressMessage(int progress) {
        Logger.debug("SyncService", "sendProgressSync");
        if (clientMessenger != null) {
            try {
                Message msg = Message.obtain(null, MSG_PROGRESS_SYNC);
                msg.arg1 = progress;
                clientMessenger.send(msg);
            } catch (RemoteException e) {
            }
        } else {
            Intent intent = new Intent("com.mitavik.mobile.bcr.action.SYNC").setPackage(getPackageName());
            intent.putExtra(PROGRESS_SYNC, progress);
            sendBroadcast(intent);
        }
    }

    /**
     * Reports status 200, so a user stop cancels the retry alarm like a successful pass does.
     * Phases still running return at their next isStopped check.
     */
    private void forceStop() {
        Logger.info("SyncService", "sync: force stopped!");
        stopRequested.set(true);
        finishSync(200);
    }

    /**
     * Status 200 cancels the retry alarm and resets its count; any other status schedules a
     * repeating retry. Resetting progress to -1 makes isRunning false, so canStartSync can allow
     * the next start.
     */
    final void finishSync(int statusCode) {
        try {
            SyncDatabaseManager bcm = SyncDatabaseManager.getInstance();
            Logger.info("SyncService", "count after: " + bcm.getCountContacts());
        } catch (BcrDatabaseException e) {
        }

        if (statusCode == 200) {
            SyncShedulerReceiver.cancelRetryAlarm(this);
        } else {
            SyncShedulerReceiver.scheduleRetryAlarm(this);
        }

        // update UI activity
        sendStopMessage(statusCode);
        if (serviceCount > 0) {
            serviceCount--;
        }
        Logger.debug("SyncService", "onHandleIntent decServices = " + serviceCount);
        progress = -1;
        Logger.info("SyncService", "sync: stop");
    }
}
