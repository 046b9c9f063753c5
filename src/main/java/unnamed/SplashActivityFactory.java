/*
 * Creates a SplashActivity with its constructor and passes it with the given service locator to
 * SplashActivityPopulator; do__3 and if__2 always return false.
 */
package unnamed;

import com.mitavik.mobile.bcr.ui.view.activity.splash.SplashActivity;

/**
 * Injection factory.
 */
public final class SplashActivityFactory implements VIa<SplashActivity> {
    public ZIa<SplashActivity> injector = new SplashActivityPopulator();
    @Override
    public SplashActivity do__2(_Ia serviceLocator) {
        // if__3 returns the locator unchanged and its result is dropped, so the same locator
        // reaches the injector.
        if__3(serviceLocator);
        SplashActivity splashActivity = new SplashActivity();
        injector.do__2(splashActivity, serviceLocator);
        return splashActivity;
    }

    @Override
    public boolean do__3() {
        return false;
    }

    @Override
    public boolean if__2() {
        return false;
    }

    @Override
    public _Ia if__3(_Ia locator) {
        return locator;
    }
}
