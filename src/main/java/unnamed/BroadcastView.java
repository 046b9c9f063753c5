/*
 * Mirrors each MvpView2 call onto every view in the inherited mViews set and records it as a
 * ViewCommand. Each public method wraps its arguments in one of the nested command objects and
 * passes that object to mViewCommands.beforeApply. It then calls the same method on each attached
 * view. It calls afterApply only when at least one view is attached. The nested classes can replay
 * a single call on one view through execute, and each gives the ViewCommand constructor a name and
 * a strategy class.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Every override follows the same pattern, so a new MvpView2 method needs a matching command class
 * and the same beforeApply, loop and afterApply steps.
 */
public class BroadcastView extends ViewGroupBase<MvpView2> implements MvpView2 {
    @Override
    public void showSignOutConfirmDialog() {
        ViewCommand showSignOutConfirmDialogCommand =
                (ViewCommand)(new ShowSignOutDialogCommand());
        // beforeApply runs before the null and empty check, so the command is handed over even
        // when no view is attached yet.
        this.mViewCommands.beforeApply(showSignOutConfirmDialogCommand);
        Set<MvpView2> views = this.mViews;
        // A null or empty set skips both the fan-out and afterApply.
        if(views != null && !views.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MvpView2 it = (MvpView2)iterator.next();
                it.showSignOutConfirmDialog();
            }

            // afterApply is reached only after every view has been called, so an exception thrown
            // by one view also skips afterApply.
            this.mViewCommands.afterApply(showSignOutConfirmDialogCommand);
        }

    }

    @Override
    public void toggleProgressBarVisibility(boolean p0) {
        ViewCommand toggleProgressBarVisibilityCommand =
                (ViewCommand)(new ToggleProgressBarCommand(p0));
        this.mViewCommands.beforeApply(toggleProgressBarVisibilityCommand);
        Set<MvpView2> views = this.mViews;
        if(views != null && !views.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MvpView2 it = (MvpView2)iterator.next();
                it.toggleProgressBarVisibility(p0);
            }

            // As in the other methods, the same boolean goes both into the stored command and to
            // each live view.
            this.mViewCommands.afterApply(toggleProgressBarVisibilityCommand);
        }

    }

    @Override
    public void smoothScrollToLastPosition() {
        ViewCommand smoothScrollToLastPositionCommand =
                (ViewCommand)(new ScrollToLastPositionCommand());
        this.mViewCommands.beforeApply(smoothScrollToLastPositionCommand);
        Set<MvpView2> views = this.mViews;
        if(views != null && !views.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MvpView2 it = (MvpView2)iterator.next();
                it.smoothScrollToLastPosition();
            }

            this.mViewCommands.afterApply(smoothScrollToLastPositionCommand);
        }

    }

    @Override
    public void toggleListVisibility(boolean p0) {
        ViewCommand toggleListVisibilityCommand =
                (ViewCommand)(new ToggleListVisibilityCommand(p0));
        this.mViewCommands.beforeApply(toggleListVisibilityCommand);
        Set<MvpView2> views = this.mViews;
        if(views != null && !views.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MvpView2 it = (MvpView2)iterator.next();
                it.toggleListVisibility(p0);
            }

            this.mViewCommands.afterApply(toggleListVisibilityCommand);
        }

    }

    @Override
    public void showResetMappingConfirmDialog() {
        ViewCommand showResetMappingConfirmDialogCommand =
                (ViewCommand)(new ShowResetMappingDialogCommand());
        this.mViewCommands.beforeApply(showResetMappingConfirmDialogCommand);
        Set<MvpView2> views = this.mViews;
        if(views != null && !views.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MvpView2 it = (MvpView2)iterator.next();
                it.showResetMappingConfirmDialog();
            }

            this.mViewCommands.afterApply(showResetMappingConfirmDialogCommand);
        }

    }

    @Override
    public void showFieldAndValues(List<FieldAndValue> p0) {
        ViewCommand showFieldAndValuesCommand =
                (ViewCommand)(new ShowFieldAndValuesCommand(p0));
        this.mViewCommands.beforeApply(showFieldAndValuesCommand);
        Set<MvpView2> views = this.mViews;
        if(views != null && !views.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MvpView2 it = (MvpView2)iterator.next();
                it.showFieldAndValues(p0);
            }

            this.mViewCommands.afterApply(showFieldAndValuesCommand);
        }

    }

    /**
     * The two dialog commands and this scroll command pass OneExecutionStrategy, while the list,
     * field and progress commands pass AddToEndStrategy.
     */
    public class ScrollToLastPositionCommand
            extends ViewCommand<MvpView2> {
        public ScrollToLastPositionCommand() {
            super("smoothScrollToLastPosition", OneExecutionStrategy.class);
        }

        @Override
        public void execute(MvpView2 viewObject) {
            viewObject.smoothScrollToLastPosition();
        }
    }

    public class ShowResetMappingDialogCommand
            extends ViewCommand<MvpView2> {
        public ShowResetMappingDialogCommand() {
            super("showResetMappingConfirmDialog", OneExecutionStrategy.class);
        }

        @Override
        public void execute(MvpView2 viewObject) {
            viewObject.showResetMappingConfirmDialog();
        }
    }

    public class ShowFieldAndValuesCommand
            extends ViewCommand<MvpView2> {
        /**
         * The list is assigned as given, so changes the caller makes to it later are seen when
         * execute runs.
         */
        public final List<FieldAndValue> fields;

        public ShowFieldAndValuesCommand(List<FieldAndValue> fields) {
            super("showFieldAndValues", AddToEndStrategy.class);
            this.fields = fields;
        }

        @Override
        public void execute(MvpView2 viewObject) {
            viewObject.showFieldAndValues(this.fields);
        }
    }

    public class ToggleListVisibilityCommand
            extends ViewCommand<MvpView2> {
        /**
         * The flag stored here is what execute replays, so a replayed command shows the state from
         * when it was created.
         */
        public final boolean visible;

        public ToggleListVisibilityCommand(boolean visible) {
            super("toggleListVisibility", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void execute(MvpView2 viewObject) {
            viewObject.toggleListVisibility(this.visible);
        }
    }

    public class ToggleProgressBarCommand
            extends ViewCommand<MvpView2> {
        public final boolean visible;

        public ToggleProgressBarCommand(boolean visible) {
            super("toggleProgressBarVisibility", AddToEndStrategy.class);
            this.visible = visible;
        }

        @Override
        public void execute(MvpView2 viewObject) {
            viewObject.toggleProgressBarVisibility(this.visible);
        }
    }
    public class ShowSignOutDialogCommand extends ViewCommand<MvpView2> {
        public ShowSignOutDialogCommand() {
            super("showSalesforceSignOutConfirmDialog", OneExecutionStrategy.class);
        }

        @Override
        public void execute(MvpView2 viewObject) {
            viewObject.showSignOutConfirmDialog();
        }
    }
}
