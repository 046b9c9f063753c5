/*
 * Turns an array of cards into a JSON array with one object per card. A deleted card shrinks to
 * its id, creation date, delete flag and export flag, plus GeoGroup when that is non-empty. Any
 * other card gets Gson's full field mapping, minus any coordinate that is zero.
 */
package com.mitavik.mobile.bcr.contentprovider;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BcrCardItemSerializer implements JsonSerializer<BcrCardItem[]> {

	@Override
	public JsonElement serialize(BcrCardItem[] src, Type srcType, JsonSerializationContext context) throws JsonParseException {
		JsonArray array = new JsonArray();
		// src and every element in it must be non-null, or the loop throws NullPointerException.
		for(BcrCardItem card : src) {
		    JsonObject object = null;
		    if(card.isDelete) {
		        // deleted cards are sent with identifying fields only
		        object = new JsonObject();
		        object.addProperty("CardId", card.сardId);
		        object.addProperty("CreationDate", card.creationDate);
		        object.addProperty("IsDelete", card.isDelete);
                object.addProperty("IsExportedToSalesForce", card.isExportedToSalesForce);
		        if(!TextUtils.isEmpty(card.geoGroup)) {
		            object.addProperty("GeoGroup", card.geoGroup);
		        }
		    } else {
    			// Passing BcrCardItem.class uses the element type's mapping rather than this array
    			// serializer. For example, a card at latitude 0 and longitude 30.5 keeps only
    			// GeoLongitudeNumber.
    			JsonElement element = context.serialize(card, BcrCardItem.class);
    			object = element.getAsJsonObject();
    			if(card.geoLatitudeNumber == 0) {
    			    object.remove("GeoLatitudeNumber");
    			}
    			if(card.geoLongitudeNumber == 0) {
    			    object.remove("GeoLongitudeNumber");
    			}
		    }
			array.add(object);
		}
		return array;
	}

}
