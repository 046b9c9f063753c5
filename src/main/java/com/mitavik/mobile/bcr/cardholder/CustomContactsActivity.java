/*
 * A contact list screen that hands its work to a ContactsPresenter taken from the root injection
 * scope. onCreate attaches this view to the presenter before the base class sets up its list, then
 * asks the presenter to load. onDestroy detaches the view. Refresh, reload and list actions all go
 * to the presenter, and presenter events choose which sync indicator is shown.
 */
package com.mitavik.mobile.bcr.cardholder;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import unnamed.ActionHandler;
import unnamed.BaseContactsActivity;
import unnamed.ContactsPresenter;
import unnamed.ContactsView;
import unnamed.Injector;

public class CustomContactsActivity extends BaseContactsActivity implements ContactsView {

    public ContactsPresenter presenter;

    public ContactsPresenter resolvePresenter() {
        return Injector.openScope("ROOT_SCOPE").getInstance(ContactsPresenter.class);
    }

    /**
     * The presenter is taken and attached before the list is set up, whose actions go to it; once
     * the list is up, it loads its data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        presenter = resolvePresenter();
        presenter.attachView(this);
        super.onCreate(savedInstanceState);
        loadPresenterData();
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    /**
     * Pull-to-refresh asks for a sync pass.
     */
    @Override
    public void onRefreshRequested() {
        presenter.startSync();
    }

    @Override
    public void loadPresenterData() {
        presenter.load();
    }

    @Override
    public ActionHandler getActionHandler() {
        return presenter;
    }

    @Override
    public void onActionEvent(ActionHandler.Event event) {
        // Events other than ShowStatus and ShowProgress are ignored.
        if(event instanceof ActionHandler.Event.ShowStatus){
            showSyncStatus();
        } else if(event instanceof ActionHandler.Event.ShowProgress){
            showSyncProgress();
        }
    }

    @Override
    public void reloadContacts() {
        presenter.reload();
    }

    @Override
    public void updateEmptyState(boolean isEmptyGroupSelected, boolean active) {
    }

    @Override
    public void onPromoEntered(String message) {
        super.applyPromoCode(message);
        // After the code is applied, the sync status view is made visible.
        getSyncStatusView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog) {
        super.onDialogDismissed(dialog);
    }

}
