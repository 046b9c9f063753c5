/*
 * Collects content provider operations in insertion order and submits them as one batch to a given
 * authority through SafeContentResolver. The queue is emptied after every submission attempt, so
 * the same instance can be reused for another batch.
 */
package com.mitavik.mobile.bcr.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;

import com.mitavik.mobile.bcr.contentprovider.SafeContentResolver;
import com.mitavik.mobile.bcr.log.Logger;

import java.util.ArrayList;

public final class BatchOperation {
	ArrayList<ContentProviderOperation> _operations;

	public BatchOperation() {
		_operations = new ArrayList<ContentProviderOperation>();
	}

	public int size() {
		return _operations.size();
	}

	public void add(ContentProviderOperation operation) {

		_operations.add(operation);
	}

	public ContentProviderResult[] execute(SafeContentResolver safeContentResolver, String authority) {
		// An empty queue returns an empty array without calling the resolver, while a failed batch
		// returns null.
		if (_operations.size() == 0)
			return new ContentProviderResult[0];
		ContentProviderResult[] result = null;
		try {
			result = safeContentResolver.applyBatch(authority, _operations);
		} catch (Exception e) {
			Logger.e("BatchOperation", "Execution of the batch operation failed", e);
		} finally {

			// Clearing in finally also drops the operations of a batch that threw, so the next
			// execute does not resubmit them.
			_operations.clear();
		}
		return result;
	}
}
