/*
 * Passes conversion data from the tracker to the callback held by the ConversionManager. The
 * callback is looked up on every call, so one set later still receives data, and a null callback
 * drops it.
 */
package unnamed;

import java.util.Map;

/**
 * Forwards loaded conversion data to the manager's callback, if one is set.
 */
public final class ConversionDataListener implements Tracker.ConversionListener {

    @Override
    public void onConversionDataLoaded(Map<String, String> conversionData) {
        ConversionHandler.ConversionCallback callback = ConversionManager.getConversionCallback(this.host);
        if (callback != null)
            callback.onConversionDataLoaded(conversionData);
    }

    public final ConversionManager host;

    public ConversionDataListener(final ConversionManager manager) {
        super();
        this.host = manager;
    }
}
