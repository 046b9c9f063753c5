package com.mitavik.mobile.bcr.cardholder;

import toothpick.MemberInjector;
import toothpick.Scope;
import unnamed.AnalyticsTracker;
import unnamed.ContactRepository;
import unnamed.ContactsSettings;
import unnamed.SchedulerProvider;
import unnamed.SendMethodFilter;

/**
 * Fills the card screen's parts from its scope when it calls Injector.inject (Toothpick finds this
 * class by its name).
 */
public final class ContactCardActivity$$MemberInjector implements MemberInjector<ContactCardActivity> {

    @Override
    public void inject(ContactCardActivity target, Scope scope) {
        target.schedulerProvider = scope.getInstance(SchedulerProvider.class);
        target.deviceInfo = scope.getInstance(ContactsSettings.class);
        target.contactRepository = scope.getInstance(ContactRepository.class);
        target.sendMethodFilter = scope.getInstance(SendMethodFilter.class);
        target.analytics = scope.getInstance(AnalyticsTracker.class);
    }
}
