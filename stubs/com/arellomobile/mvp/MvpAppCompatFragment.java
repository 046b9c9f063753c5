/*
 * Stand-in for com.arellomobile.mvp.MvpAppCompatFragment from Moxy's moxy-app-compat add-on,
 * which no registry serves. Moxy core (com.arello-mobile:moxy:1.5.5) is the real library: this
 * fragment owns one MvpDelegate and moves it through the fragment lifecycle, so the
 * presenters that subclasses inject with @InjectPresenter are bound, attached, detached and
 * dropped.
 * Caller (subclass): unnamed.SalesforceMappingFragment.
 */
package com.arellomobile.mvp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class MvpAppCompatFragment extends Fragment {

    private MvpDelegate<? extends MvpAppCompatFragment> mvpDelegate;

    /** Set once the state has been saved; the fragment will then come back, so its presenters stay. */
    private boolean stateSavedForMvp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateSavedForMvp = false;
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        stateSavedForMvp = false;
        getMvpDelegate().onAttach();
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSavedForMvp = false;
        getMvpDelegate().onAttach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSavedForMvp = true;
        getMvpDelegate().onSaveInstanceState(outState);
        getMvpDelegate().onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        getMvpDelegate().onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getMvpDelegate().onDetach();
        getMvpDelegate().onDestroyView();
    }

    /**
     * The presenters go when the activity is finishing, or when this fragment (or a parent
     * fragment) is being removed for good; not when the fragment is destroyed to be restored from
     * saved state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentActivity activity = getActivity();
        if (activity != null && activity.isFinishing()) {
            getMvpDelegate().onDestroy();
            return;
        }
        if (stateSavedForMvp) {
            stateSavedForMvp = false;
            return;
        }
        boolean removing = false;
        for (Fragment fragment = this; fragment != null && !removing; fragment = fragment.getParentFragment()) {
            removing = fragment.isRemoving();
        }
        if (removing) {
            getMvpDelegate().onDestroy();
        }
    }

    /** The delegate that binds this fragment's presenters; made on first use. */
    public MvpDelegate<? extends MvpAppCompatFragment> getMvpDelegate() {
        if (mvpDelegate == null) {
            mvpDelegate = new MvpDelegate<>(this);
        }
        return mvpDelegate;
    }
}
