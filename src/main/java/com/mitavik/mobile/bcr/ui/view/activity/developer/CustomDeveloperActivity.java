package com.mitavik.mobile.bcr.ui.view.activity.developer;

import android.view.View;

import java.util.HashMap;

import unnamed.DeveloperBaseActivity;

public final class CustomDeveloperActivity extends DeveloperBaseActivity {
    public HashMap viewCache2;

    // Looks up a view by id once and caches it
    @Override
    public View findCachedView(int i) {
        // A null result is stored too, but reads back as a miss, so an id with no view is searched
        // for again on every call.
        if (viewCache2 == null) {
            viewCache2 = new HashMap();
        }
        View view = (View) viewCache2.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            viewCache2.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
