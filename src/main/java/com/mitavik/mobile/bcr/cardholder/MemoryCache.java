/*
 * Holds decoded bitmaps by id in least-recently-used order and tracks their total byte size. When
 * a new bitmap would push the total past the limit, the oldest entries are evicted.
 */
package com.mitavik.mobile.bcr.cardholder;

import android.graphics.Bitmap;

import com.mitavik.mobile.bcr.log.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache 
{
	private final Map<String, Bitmap> _cache = new LinkedHashMap<String, Bitmap>(10, 1.5f, true);// Last argument true for LRU ordering
	private long _size = 0;// Current allocated size
	private long _limit;// Max memory in bytes
	 
	/**
	 * With a 64 MiB heap the limit is 67108864/100*25 = 16777200 bytes, because the integer
	 * division truncates first.
	 */
	public MemoryCache()
	{
		// Use 25% of the maximum heap size
		setLimit(Runtime.getRuntime().maxMemory()/100*25);
	}
	 
	private void setLimit(long new_limit)
	{
		_limit = new_limit;
		Logger.i("MemoryCache", "MemoryCache will use up to " + _limit/1024./1024. + "MB");
	}
	 
	public synchronized Bitmap get(String id)
	{
		if(!_cache.containsKey(id))
			return null;
		return _cache.get(id);
	}
	 
	public synchronized void put(String id, Bitmap bitmap)
	{
		try
		{
			Bitmap childObject = _cache.get(id);
			if (childObject != null)
			{
				_size -= getSizeInBytes(childObject);
				_cache.remove(id);
			}
			long newObjectSize = getSizeInBytes(bitmap);
			// A bitmap larger than the whole limit makes requestSize throw after it has emptied
			// the cache; the catch below logs it, and the bitmap is not stored.
			if (_size + newObjectSize > _limit)
				requestSize(newObjectSize);
			_cache.put(id, bitmap);
			_size += getSizeInBytes(bitmap);
		}
		catch (Exception throwable)
		{
			Logger.w("MemoryCache", "cache put failed", throwable);
	    }
	}
	 
	private void requestSize(long newObjectSize)
	{
		Logger.i("MemoryCache", "cache size=" + _size + " length=" + _cache.size());
	    Iterator<Map.Entry<String, Bitmap>> iterator = _cache.entrySet().iterator();// Least recently accessed item will be the first one iterated  
	    while (iterator.hasNext()) 
	    {
	        Map.Entry<String, Bitmap> entry = iterator.next();
	        _size -= getSizeInBytes(entry.getValue());
	        iterator.remove();
	        if (_size + newObjectSize <= _limit)
	        	break;
	    }
	    if (_size + newObjectSize > _limit)
	    	throw new IllegalArgumentException("newObjectSize is more than cache limit");
	    Logger.i("MemoryCache", "Clean cache. New size " + _cache.size());
	}
	 
	private long getSizeInBytes(Bitmap bitmap) 
	{
		if (bitmap == null)
	    	return 0;
	    // Estimated as row stride times height, so 400 row bytes over 100 rows count as 40000; a
	    // null bitmap counts as zero.
	    return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
