/*
 * Loads a preference screen whose XML resource name comes from the fragment's resource argument,
 * and sets the host window's background. getIdentifier resolves the name against the host's
 * package, so it must name an xml resource without its extension, such as settings for
 * res/xml/settings.xml.
 */
package com.mitavik.mobile.bcr.preferences;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.mitavik.mobile.bcr.R;

/**
 * Fragment for PreferenceActivities with xml as a resource.
 */
@TargetApi(11)
public class StockPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setBackgroundDrawableResource(R.color.window_background);
        String resourceName = getArguments().getString("resource");
        String packageName = getActivity().getPackageName();
        int id = getActivity().getResources().getIdentifier(resourceName, "xml", packageName);
        addPreferencesFromResource(id);
    }

}
