/*
 * Shows contact photos in image views without blocking the UI. A cached bitmap is set at once;
 * otherwise the view is blanked and the photo is read from the database and decoded on a pool of
 * five threads, then set on the main thread. A weak map records which contact each view currently
 * wants, so a result is applied only to views still waiting for that contact. Loads in progress
 * are kept per contact id under a lock, so several views asking for the same contact share one
 * load.
 */
package com.mitavik.mobile.bcr.cardholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.mitavik.mobile.bcr.contentprovider.BcrDatabaseException;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader
{
    private final MemoryCache _memoryCache = new MemoryCache();
    /**
     * Weak keys let image views that are no longer referenced drop out without explicit removal;
     * the value is the contact each view was last asked to show.
     */
    private final Map<ImageView, String> _imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Map<String, PhotoLoadData> _runningTasks = new HashMap<String, PhotoLoadData>();
    private final ExecutorService _executorService = Executors.newFixedThreadPool(5);
    private final Handler _handler = new Handler(Looper.getMainLooper());

    public void displayImage(String contactId, ImageView imageView)
    {
        _imageViews.put(imageView, contactId);
        final Bitmap bitmap = _memoryCache.get(contactId);
        if (bitmap != null)
        	imageView.setImageBitmap(bitmap);
        else
        {
            queuePhoto(contactId, imageView);
            imageView.setImageBitmap(null);
        }
    }
 
    private void queuePhoto(String contactId, ImageView imageView) 
    {
    	Logger.d("ImageLoader", "queuePhoto() "+contactId);
    	synchronized (_runningTasks)
    	{
    		PhotoLoadData photoLoadData = _runningTasks.get(contactId);
    		if (photoLoadData != null)
    			photoLoadData.imageViews.add(imageView);
    		else
    		{
    			photoLoadData = new PhotoLoadData(contactId, imageView);
    			_runningTasks.put(contactId, photoLoadData);
    			// A second request for a contact that is already loading only adds its view to the
    			// running task, so each contact is read once at a time.
    			_executorService.submit(new PhotoLoader(photoLoadData));
    		}
    	}
    }
     
    private Bitmap getBitmap(String contactId)
    {
    	byte[] data;
		try 
		{
			data = DatabaseManager.getInstance().getContactPreviewData(contactId);
			if (data == null)
	    		return null;
		} 
		catch (BcrDatabaseException e) 
		{
			// A missing photo, a database error, or data BitmapFactory cannot decode all end as a
			// null bitmap, which clears the target views.
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
 
    private boolean imageViewReused(ImageView imageView, String rawContactId)
    {
    	String tag = _imageViews.get(imageView);
    	// True when the view was never recorded or has since been bound to another contact.
    	return tag == null || !tag.equals(rawContactId);
    }
    
    private boolean allImageViewsReused(List<ImageView> imageViews, String rawContactId)
    {
    	for (ImageView imageView : imageViews)
    	{
    		if (!imageViewReused(imageView, rawContactId))
    			return false;
    	}
    	return true;
    }
     
    private class PhotoLoader implements Runnable 
    {
        private final PhotoLoadData _photoToLoad;
         
        public PhotoLoader(PhotoLoadData photoToLoad)
        {
            _photoToLoad = photoToLoad;
        }
         
        @Override
        public void run() 
        {
        	synchronized (_runningTasks)
        	{
        		// If every waiting view has moved on to another contact, the load is dropped
        		// before it touches the database.
        		if (allImageViewsReused(_photoToLoad.imageViews, _photoToLoad.contactId))
        		{
        			_runningTasks.remove(_photoToLoad.contactId);
        			return;
        		}
        	}
             
            Bitmap bmp = _memoryCache.get(_photoToLoad.contactId);
            if (bmp == null)
            {
            	bmp = getBitmap(_photoToLoad.contactId);
                _memoryCache.put(_photoToLoad.contactId, bmp);
            }
             
            BitmapPublisher bitmapPublisher = new BitmapPublisher(bmp, _photoToLoad);
            _handler.post(bitmapPublisher);
        }
    }
     
    private class BitmapPublisher implements Runnable 
    {
        private final Bitmap _bitmap;
        private final PhotoLoadData _photoLoadData;
        
        public BitmapPublisher(Bitmap bmp, PhotoLoadData photoLoadData)
        {
        	_bitmap = bmp;
        	_photoLoadData = photoLoadData;
        }
         
        @Override
        public void run() 
        {
        	synchronized (_runningTasks)
        	{
        		// Removing the task first means no later queuePhoto can add to this list, so it
        		// can be walked below without the lock.
        		_runningTasks.remove(_photoLoadData.contactId);
        	}
        	for (ImageView imageView : _photoLoadData.imageViews)
        	{
        		if (!imageViewReused(imageView, _photoLoadData.contactId))
        			imageView.setImageBitmap(_bitmap);
        	}
        }
    }
    
    private static class PhotoLoadData
    {
    	public final String contactId;
    	public final List<ImageView> imageViews = new ArrayList<ImageView>();
    	
    	public PhotoLoadData(String contactId, ImageView imageView)
    	{
    		this.contactId = contactId;
    		this.imageViews.add(imageView);
    	}
    }
}
