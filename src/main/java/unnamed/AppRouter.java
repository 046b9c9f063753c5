package unnamed;

/**
 * The screens' way to move on: commands go to the navigator of the screen in front, or wait until
 * a screen sets its navigator (NavigationHolder).
 */
public class AppRouter {
    private final NavigationHolder holder;

    AppRouter(NavigationHolder holder) {
        this.holder = holder;
    }

    public void navigateTo(final String key, final Object data) {
        holder.execute(navigator -> navigator.navigateTo(key, data));
    }

    public void navigateTo(String key) {
        navigateTo(key, null);
    }

    /** The screen in front gives way to the screen named by key. */
    public void replaceScreen(final String key, final Object data) {
        holder.execute(navigator -> navigator.replaceScreen(key, data));
    }

    public void goBack() {
        holder.execute(AppNavigator::goBack);
    }

    public void exitWithResult(final int resultCode, final Object result) {
        holder.execute(navigator -> navigator.exitWithResult(resultCode, result));
    }
}
