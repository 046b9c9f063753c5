package com.mitavik.mobile.bcr.ui.view.activity.onboarding;

import toothpick.MemberInjector;
import toothpick.Scope;
import unnamed.DevicePropertiesInteractor;

/**
 * Fills the onboarding screen's device properties from ROOT_SCOPE when it calls Toothpick.inject
 * (Toothpick finds this class by its name).
 */
public final class OnboardingActivity$$MemberInjector implements MemberInjector<OnboardingActivity> {
    @Override
    public void inject(OnboardingActivity target, Scope scope) {
        target.devicePropertiesInteractor = scope.getInstance(DevicePropertiesInteractor.class);
    }
}
