/*
 * Base class for commands applied to an MvpView. Each command carries a tag and a CommandStrategy
 * class fixed at construction, and subclasses define what apply does to the view.
 */
package unnamed;

import com.arellomobile.mvp.MvpView;

public abstract class ViewCommand<View extends MvpView> {
    public final String tag;
    public final Class<? extends CommandStrategy> strategy;

    public ViewCommand(String tag, Class<? extends CommandStrategy> strategy) {
        this.tag = tag;
        this.strategy = strategy;
    }

    public Class<? extends CommandStrategy> getStrategy() {
        return strategy;
    }

    public abstract void apply(View t);
}
