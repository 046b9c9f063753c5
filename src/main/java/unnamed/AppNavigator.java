package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Carries out the router's commands on the screen that is in front: opens the screen a key names
 * (createIntent says which), or closes the current one with a result.
 */
public abstract class AppNavigator {
    private final Activity activity;

    public AppNavigator(Activity activity) {
        this.activity = activity;
    }

    /**
     * The intent that opens the screen named by key, with its data; null for an unknown key.
     */
    protected abstract Intent createIntent(Activity activity, String key, Object data);

    public void navigateTo(String key, Object data) {
        Intent intent = createIntent(activity, key, data);
        if (intent == null) {
            throw new IllegalArgumentException("Unknown screen: " + key);
        }
        activity.startActivity(intent);
    }

    public void replaceScreen(String key, Object data) {
        navigateTo(key, data);
        activity.finish();
    }

    public void goBack() {
        activity.finish();
    }

    public void exitWithResult(int resultCode, Object result) {
        activity.setResult(resultCode);
        activity.finish();
    }
}
