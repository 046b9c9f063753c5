package com.mitavik.mobile.bcr.router;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.mitavik.mobile.bcr.store.StoreActivity;

import unnamed.AppNavigator;
import unnamed.BaseContactsActivity;

/**
 * The intro's navigator: the card list ("MAIN") and the store ("STORE"). It opens activities only;
 * the intro passes 0 as the container, having no fragment screens.
 */
public class Navigator extends AppNavigator {
    public static final String MAIN = "MAIN";
    public static final String STORE = "STORE";

    public Navigator(FragmentActivity activity, int containerId) {
        super(activity);
    }

    @Override
    protected Intent createIntent(Activity activity, String key, Object data) {
        if (MAIN.equals(key)) {
            return BaseContactsActivity.createCustomContactsIntent(activity);
        }
        return STORE.equals(key) ? StoreActivity.createIntent(activity, true) : null;
    }
}
