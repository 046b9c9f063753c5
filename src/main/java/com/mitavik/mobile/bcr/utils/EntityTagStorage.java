/*
 * Keeps a map from URL to entity tag in memory and mirrors it to a JSON object file,
 * entity_tags.txt, in the app's temporary files directory. The constructor loads the file once. If
 * reading or parsing fails, it logs the error and continues with an empty or partly filled map.
 * getEntityTag answers from memory and returns null for unknown URLs. putEntityTag writes the
 * whole map back to disk only when a URL's tag actually changes.
 */
package com.mitavik.mobile.bcr.utils;

import android.content.Context;

import com.mitavik.mobile.bcr.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityTagStorage {
	public EntityTagStorage(final Context context) {
		_context = context;
		try{
			loadFromFile();
		}catch(IOException e){
			Logger.e("EntityTagStorage", "failed to open file. Ignoring", e);
		}catch(JSONException e){
			Logger.e("EntityTagStorage", "failed to open file. Ignoring", e);
		}
	}

	public String getEntityTag(final String url){
		return _urlToTag.get(url);
	}
	
	public void putEntityTag(final String url, final String tag){
		// Comparing with the stored value skips the file write when the tag is unchanged. tag must
		// not be null, or equals throws here.
		if(!tag.equals(_urlToTag.get(url))){
			_urlToTag.put(url, tag);
			saveToFile();
		}
	}

	
	private void loadFromFile() throws FileNotFoundException, IOException, JSONException{
		// Clearing first makes a load replace earlier entries instead of merging with them.
		_urlToTag.clear();
		
		PathUtils.createBcrTempFilesDir(_context);
		final File file = new File(PathUtils.getBcrTempFilesPath(_context), "entity_tags.txt");
		// A missing file leaves the map empty without any error.
		if (file.exists()) {
			final InputStream fileStream = new FileInputStream(file);
			try {
				final String buf = TextFile.readAsString(fileStream);
				final JSONObject root = new JSONObject(buf);
				final Iterator<String> keys = root.keys();
				while(keys.hasNext()){
					String key = keys.next();
					_urlToTag.put(key, root.getString(key));
				}
			} finally {
				CloseableUtils.close(fileStream);
			}
		}
	}
	
	private void saveToFile(){
		OutputStream stream = null;
		try{
			PathUtils.createBcrTempFilesDir(_context);
			// FileOutputStream truncates any existing file, so each save rewrites the full map as
			// a single JSON object.
			stream = new FileOutputStream(new File(PathUtils.getBcrTempFilesPath(_context), "entity_tags.txt"));
			TextFile.writeString(stream, new JSONObject(_urlToTag).toString());
		}catch(IOException e){
			Logger.e("EntityTagStorage", "saveToFile failed. ignoring", e);
		}finally{
			CloseableUtils.close(stream);
		}
	}
	
	private final Context _context;
	private final Map<String, String> _urlToTag = new HashMap<String, String>();
}
