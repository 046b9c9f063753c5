/*
 * Carries an int array through an Intent and hands it to the database to reorder records.
 * createTaskIntent stores the array under an action and an extra key, the constructor reads it
 * back by that same key, so the two must keep matching; doAction then runs the reorder.
 */
package com.mitavik.mobile.bcr.tasks;

import android.content.Context;
import android.content.Intent;

import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.log.Logger;

public class SetOrderTask implements GroupTask {

  private final int[] _indexesProxy;

  public static Intent createTaskIntent(final int[] indexesProxy) {
    final Intent intent = new Intent("com.mitavik.mobile.bcr.action.ACTION_SET_ORDER");
    intent.putExtra("com.mitavik.mobile.bcr.KEY_INDEXES_PROXY", indexesProxy);
    return intent;
  }

  public SetOrderTask(final Intent dataIntent) {
    _indexesProxy = dataIntent.getIntArrayExtra("com.mitavik.mobile.bcr.KEY_INDEXES_PROXY");
  }

  @Override
  public GroupTaskResult doAction(final Context context) throws BcrDatabaseException {
    Logger.d("SetOrderTask", "doAction()");
    final DatabaseManager databaseManager = DatabaseManager.getInstance();
    // Any BcrDatabaseException from the reorder propagates to the caller instead of producing a
    // result.
    databaseManager.changeOrder(_indexesProxy);
    return new GroupTaskResult(true, -1);
  }
}
