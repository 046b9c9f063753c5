/*
 * Keeps sync progress in the app's default SharedPreferences behind one shared instance:
 * createInstance(Context) builds it, and getInstance throws before that. It stores data and image
 * timestamps, the last sync time, a scheduler counter, a backup flag and a set of card ids, and
 * each write commits synchronously. A timestamp of -1 means none and is also the default when
 * absent. Setting the image timestamp to -1 also empties the card id set.
 */
package com.mitavik.mobile.bcr.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SyncData {

    private static SyncData _instance = null;

    private SharedPreferences prefs;

    private SyncData(Context app) {
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Later calls ignore the given context and return the existing instance.
     */
    public static SyncData createInstance(Context app) {
        if (_instance == null)
            _instance = new SyncData(app);
        return _instance;
    }

    public static SyncData getInstance() {
        if (_instance == null)
            throw new NullPointerException("SyncData instance is null");
        return _instance;
    }

    public void putStartBackup(boolean start) {
        prefs.edit().putBoolean("com.mitavik.mobile.bcr.sync.STATE_BACKUP", start).commit();
    }

    public boolean getStartBackup() {
        return prefs.getBoolean("com.mitavik.mobile.bcr.sync.STATE_BACKUP", false);
    }

    public void putDataTs(long ts) {
        prefs.edit().putLong("com.mitavik.mobile.bcr.sync.DATA_TIMESTAMP", ts).commit();
    }

    public void putImageTs(long ts) {
        prefs.edit().putLong("com.mitavik.mobile.bcr.sync.IMAGE_TIMESTAMP", ts).commit();
        // A reset image timestamp also drops the stored card ids
        if (ts == -1L) {
            deleteAllCardsId();
        }
    }

    public long getDataTs() {
        return prefs.getLong("com.mitavik.mobile.bcr.sync.DATA_TIMESTAMP", -1L);
    }

    public long getImageTs() {
        return prefs.getLong("com.mitavik.mobile.bcr.sync.IMAGE_TIMESTAMP", -1L);
    }

    /**
     * Wall-clock milliseconds from putLastSyncTs, or -1 before it runs or after clearLastSyncTs.
     */
    public long getLastSyncTs() {
        return prefs.getLong("com.mitavik.mobile.bcr.sync.KEY_LAST_SYNC_TIMESTAMP", -1L);
    }

    public void putLastSyncTs() {
        prefs.edit().putLong("com.mitavik.mobile.bcr.sync.KEY_LAST_SYNC_TIMESTAMP", System.currentTimeMillis()).commit();
    }

    public void clearLastSyncTs() {
        prefs.edit().putLong("com.mitavik.mobile.bcr.sync.KEY_LAST_SYNC_TIMESTAMP", -1L).commit();
    }

    /**
     * Defaults to 0 when never stored.
     */
    public int getSyncSchedulerCount() {
        return prefs.getInt("com.mitavik.mobile.bcr.sync.KEY_SYNC_SCHEDULER_COUNT", 0);
    }

    public void putSyncSchedulerCount(int count) {
        prefs.edit().putInt("com.mitavik.mobile.bcr.sync.KEY_SYNC_SCHEDULER_COUNT", count).commit();
    }

    /**
     * Merges with the stored ids instead of replacing them: stored {a,b} plus [b,c] gives {a,b,c}.
     */
    public synchronized void putCardsId(List<String> listCardsId) {
        Set<String> set = new HashSet<>(getCardsId());
        set.addAll(listCardsId);
        prefs.edit().putStringSet("com.mitavik.mobile.bcr.sync.LIST_CARDS_ID", set).commit();
    }

    /**
     * Copies the set into a new list, so the order follows the set; when nothing is stored the
     * result is an empty list.
     */
    public synchronized List<String> getCardsId() {
        Set<String> set = prefs.getStringSet("com.mitavik.mobile.bcr.sync.LIST_CARDS_ID", new HashSet<String>());
        List<String> cardsId = new ArrayList<>(set);
        return cardsId;
    }

    public synchronized boolean deleteCardsId(String cardId) {
        Set<String> set = prefs.getStringSet("com.mitavik.mobile.bcr.sync.LIST_CARDS_ID", new HashSet<String>());
        // True only if the id was present; removing "x" from {a,b} returns false and writes {a,b}
        // back.
        boolean result = set.remove(cardId);
        prefs.edit().remove("com.mitavik.mobile.bcr.sync.LIST_CARDS_ID").commit();
        prefs.edit().putStringSet("com.mitavik.mobile.bcr.sync.LIST_CARDS_ID", set).commit();
        return result;
    }

    private synchronized void deleteAllCardsId() {
        // Leaves an empty set under the key, so getCardsId afterwards returns an empty list.
        prefs.edit().remove("com.mitavik.mobile.bcr.sync.LIST_CARDS_ID").commit();
        prefs.edit().putStringSet("com.mitavik.mobile.bcr.sync.LIST_CARDS_ID", new HashSet<String>()).commit();
    }

}
