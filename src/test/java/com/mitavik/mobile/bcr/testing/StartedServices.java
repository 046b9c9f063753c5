package com.mitavik.mobile.bcr.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

/**
 * The next start of one service; starts of others in between (a card change also asks for a
 * sync) are passed over.
 */
public final class StartedServices {

    private StartedServices() {
    }

    public static Intent next(Application app, Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }
}
