/*
 * Wraps a ContentResolver. Each method forwards its arguments unchanged and returns the result as
 * is, but turns the unchecked android.database.SQLException into the checked BcrDatabaseException,
 * so callers must handle database failures. Any other exception, including FileNotFoundException,
 * RemoteException and OperationApplicationException, passes through unwrapped.
 */
package com.mitavik.mobile.bcr.contentprovider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class SafeContentResolver
{
    /**
     * Every call is delegated to this resolver, which is fixed at construction.
     */
    private final ContentResolver _contentResolver;
    
    public SafeContentResolver(ContentResolver contentResolver)
    {
        _contentResolver = contentResolver;
    }
        
    public Cursor query(
        Uri uri,
        String[] projection,
        String selection,
        String[] selectionArgs,
        String sortOrder )
        throws BcrDatabaseException
    {
        try
        {
            // ContentResolver.query can return null, and that null is passed through to the
            // caller.
            return _contentResolver.query( uri, projection, selection, selectionArgs, sortOrder );
        }
        catch ( SQLException e )
        {
            throw new BcrDatabaseException( e );
        }
    }
    
    public Uri insert (Uri uri, ContentValues values) throws BcrDatabaseException
    {
        try
        {
            return _contentResolver.insert( uri, values );
        }
        catch ( SQLException e )
        {
            throw new BcrDatabaseException( e );
        }
    }
    
    public int update(
        Uri uri,
        ContentValues values,
        String where,
        String[] selectionArgs )
        throws BcrDatabaseException
    {
        try
        {
            return _contentResolver.update( uri, values, where, selectionArgs );
        }
        catch ( SQLException e )
        {
            throw new BcrDatabaseException( e );
        }
    }
    
    public int delete (Uri uri, String where, String[] selectionArgs) throws BcrDatabaseException
    {
        try
        {
            return _contentResolver.delete( uri, where, selectionArgs );
        }
        catch ( SQLException e )
        {
            throw new BcrDatabaseException( e );
        }        
    }
    
    /**
     * FileNotFoundException from the resolver is not wrapped; only SQLException is converted.
     */
    public InputStream openInputStream(Uri uri) throws FileNotFoundException, BcrDatabaseException
    {
        try
        {
            return _contentResolver.openInputStream( uri );
        }
        catch ( SQLException e )
        {
            throw new BcrDatabaseException( e );
        }
    }

    /**
     * RemoteException and OperationApplicationException escape as they are; only SQLException
     * raised while the batch runs is wrapped.
     */
    public ContentProviderResult[] applyBatch(
        String authority,
        ArrayList<ContentProviderOperation> operations )
        throws BcrDatabaseException, RemoteException, OperationApplicationException
    {
        try
        {
            return _contentResolver.applyBatch( authority, operations );
        }
        catch ( SQLException e )
        {
            throw new BcrDatabaseException( e );
        }
    }
}
