/*
 * Caches views of this developer screen by id, in a map created on the first lookup.
 */
package com.mitavik.mobile.bcr.ui.view.activity.developer;

import android.view.View;

import java.util.HashMap;

import unnamed.DeveloperBaseActivity;

public final class CustomDeveloperActivity extends DeveloperBaseActivity {
    public HashMap developerViewCache;

    // Looks up a view by id once and caches it
    @Override
    public View findCachedView(int i) {
        if (developerViewCache == null) {
            developerViewCache = new HashMap();
        }
        View view = (View) developerViewCache.get(Integer.valueOf(i));
        // A null result counts as a miss, so an id with no view is searched again each call.
        if (view == null) {
            view = findViewById(i);
            developerViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
