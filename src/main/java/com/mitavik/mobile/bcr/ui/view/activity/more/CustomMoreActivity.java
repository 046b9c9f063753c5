package com.mitavik.mobile.bcr.ui.view.activity.more;

import android.view.View;

import java.util.HashMap;

import unnamed.MoreBaseActivity;

public final class CustomMoreActivity extends MoreBaseActivity {
    public HashMap viewCache;

    // Looks up a view by id once and caches it
    @Override
    public View findCachedView(int i) {
        // A null result is cached too, but it reads back as a miss, so a missing id is looked up
        // again each call.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
