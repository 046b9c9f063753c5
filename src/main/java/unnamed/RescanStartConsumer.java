package unnamed;

import android.widget.Toast;

import com.mitavik.mobile.bcr.R;

import io.reactivex.functions.Consumer;

/**
 * The settings' rescan item, told whether the rescan runs: a running rescan is left alone, else it
 * is started. Either way a toast says so.
 */
public final class RescanStartConsumer<T> implements Consumer<T> {
    private final RescanPreferenceListener listener;

    public RescanStartConsumer(RescanPreferenceListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(T isRunning) {
        if (Boolean.TRUE.equals(isRunning)) {
            Toast.makeText(listener.activity, R.string.rescan_already_running, Toast.LENGTH_LONG).show();
        } else {
            RescanStates.start();
            Toast.makeText(listener.activity, R.string.rescan_started, Toast.LENGTH_LONG).show();
        }
    }
}
