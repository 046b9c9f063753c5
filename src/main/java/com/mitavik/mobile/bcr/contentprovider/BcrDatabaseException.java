/*
 * Checked wrapper that carries an Android SQLException as its cause.
 */
package com.mitavik.mobile.bcr.contentprovider;

import android.database.SQLException;

public class BcrDatabaseException extends Exception {
	
	public BcrDatabaseException(SQLException e) {
		super(e);
	}
}
