package com.mitavik.mobile.bcr.ui.view.activity.recognition;

import toothpick.MemberInjector;
import toothpick.Scope;
import unnamed.AnalyticsTracker;

/**
 * Fills the poor-quality screen's tracker from ROOT_SCOPE when it calls Toothpick.inject
 * (Toothpick finds this class by its name).
 */
public final class PoorQualityActivity$$MemberInjector implements MemberInjector<PoorQualityActivity> {
    @Override
    public void inject(PoorQualityActivity target, Scope scope) {
        target.analyticsInteractor = scope.getInstance(AnalyticsTracker.class);
    }
}
