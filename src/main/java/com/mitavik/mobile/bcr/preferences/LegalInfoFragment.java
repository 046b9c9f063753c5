/*
 * Fragment form of the legal screen: it inflates the same eula layout as LegalInfoActivity and
 * hands that view to LegalInfoHelper. The helper is set up in onActivityCreated, which runs after
 * onCreateView, so getView already returns the inflated layout holding the web view.
 */
package com.mitavik.mobile.bcr.preferences;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.log.Logger;

@SuppressWarnings("deprecation")
@TargetApi(11)
public class LegalInfoFragment extends Fragment {
    private LegalInfoHelper _helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.v("LegalInfoFragment", "onCreate()");
        super.onCreate(savedInstanceState);
        // The background is set on the host activity's window, not on the fragment's own view.
        getActivity().getWindow().setBackgroundDrawableResource(R.color.window_background);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v("LegalInfoFragment", "onCreateView()");
        return inflater.inflate(R.layout.eula, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.v("LegalInfoFragment", "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        _helper = new LegalInfoHelper(getView());
        _helper.setup();
    }
}
