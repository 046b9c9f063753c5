/*
 * Drops contact data bundles whose mime type has already appeared as often as its entry kind
 * allows, keeping input order. Counts sit in a map local to each call, so separate calls share no
 * state.
 */
package com.mitavik.mobile.bcr.contacts.model;

import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.mitavik.mobile.bcr.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Removes duplicated bundles with the same mimetype according to {@link EntryKind} max items count
 */
public class BundleFilter {
    public static List<Bundle> filter(List<Bundle> bundleList) {
        Map<String, Integer> countMap = new HashMap<String, Integer>();
        List<Bundle> newBundleList = new ArrayList<Bundle>();
        for(Bundle bundle: bundleList) {
            String mimeType = bundle.getString(Phone.MIMETYPE);
            // Bundles lacking a mime type, or whose mime type has no registered kind, are kept
            // without being counted.
            if(mimeType == null) {
                newBundleList.add(bundle);
                continue;
            }
            EntryKind kind = ContactEntries.getKindForMimeType(mimeType);
            if(kind == null) {
                newBundleList.add(bundle);
                continue;
            }
            Integer value = countMap.get(mimeType);
            int currentCount;
            if(value == null) {
                currentCount = 0;
            } else {
                currentCount = value.intValue();
            }
            int maxItemsCount = kind.getMaxItemsCount();
            // A limit of -1 means unlimited. Example: with the organization limit of 2, three
            // organization bundles keep the first two (seen at counts 0 and 1) and the third is
            // dropped at count 2.
            if(currentCount >= maxItemsCount && maxItemsCount != -1) {
                Logger.w("BundleFilter", "skip bundle: " + mimeType);
                continue;
            }
            countMap.put(mimeType, currentCount+1);
            newBundleList.add(bundle);
        }
        return newBundleList;
    }
}
