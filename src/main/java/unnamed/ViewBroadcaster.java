/*
 * Fans each DebugSettingsView call out to attached views while recording it as a command. Every
 * interface method wraps its argument in a matching nested command, passes that command to
 * mViewCommands.if__2, calls the same method directly on each view in mViews, and, only when
 * mViews holds at least one view, then passes the command to mViewCommands.do__2. Each nested
 * command extends xZ with the view method's name and BZ.class, keeps the argument in a final
 * field, and in do__2 replays that one call on the view it is given. mViews and mViewCommands are
 * inherited from wZ.
 */
package unnamed;

import java.util.Iterator;

public class ViewBroadcaster extends wZ<DebugSettingsView> implements DebugSettingsView {

    public ViewBroadcaster() {
    }

    @Override
    public void changeStateShowWhatsNewDialog(boolean state) {
        // One command instance serves both mViewCommands calls, so if__2 and do__2 receive the
        // identical object.
        ShowWhatsNewDialogCommand command = new ShowWhatsNewDialogCommand(state);
        // if__2 runs before the null and empty check, so the command reaches it even when no view
        // is attached.
        mViewCommands.if__2(command);
        if (mViews != null && !mViews.isEmpty()) {
            DebugSettingsView view;
            // The body fetches the next view and the update clause then calls it, so each attached
            // view gets the call once, in iterator order.
            for (Iterator iterator = mViews.iterator(); iterator.hasNext(); view.changeStateShowWhatsNewDialog(state))
                view = (DebugSettingsView) iterator.next();

            // Skipped together with the loop when mViews is null or empty.
            mViewCommands.do__2(command);
        }
    }

    @Override
    public void updateGdpr(int gdpr) {
        // Example: updateGdpr(2) stores 2 in the command and each attached view receives
        // updateGdpr(2) directly.
        UpdateGdprCommand command = new UpdateGdprCommand(gdpr);
        mViewCommands.if__2(command);
        if (mViews != null && !mViews.isEmpty()) {
            DebugSettingsView view;
            // If a view throws, the loop stops there: later views miss the call and do__2 is not
            // reached.
            for (Iterator iterator = mViews.iterator(); iterator.hasNext(); view.updateGdpr(gdpr))
                view = (DebugSettingsView) iterator.next();

            mViewCommands.do__2(command);
        }
    }

    @Override
    public void updateCustomSyncUrl(String url) {
        // This method passes the url on unchecked, so a null url reaches the command and every
        // view.
        UpdateCustomSyncUrlCommand command = new UpdateCustomSyncUrlCommand(url);
        mViewCommands.if__2(command);
        if (mViews != null && !mViews.isEmpty()) {
            DebugSettingsView view;
            for (Iterator iterator = mViews.iterator(); iterator.hasNext(); view.updateCustomSyncUrl(url))
                view = (DebugSettingsView) iterator.next();

            mViewCommands.do__2(command);
        }
    }

    @Override
    public void updateCustomOcrUrl(String url) {
        // Same sequence as updateCustomSyncUrl; only the command type and the replayed view method
        // differ.
        UpdateCustomOcrUrlCommand command = new UpdateCustomOcrUrlCommand(url);
        mViewCommands.if__2(command);
        if (mViews != null && !mViews.isEmpty()) {
            DebugSettingsView view;
            for (Iterator iterator = mViews.iterator(); iterator.hasNext(); view.updateCustomOcrUrl(url))
                view = (DebugSettingsView) iterator.next();

            mViewCommands.do__2(command);
        }
    }

    @Override
    public void updateOcrPromoUrlMode(int mode) {
        // The mode is stored and forwarded unchanged; nothing in this class gives its values a
        // meaning or range.
        UpdateOcrPromoUrlModeCommand command = new UpdateOcrPromoUrlModeCommand(mode);
        mViewCommands.if__2(command);
        if (mViews != null && !mViews.isEmpty()) {
            DebugSettingsView view;
            for (Iterator iterator = mViews.iterator(); iterator.hasNext(); view.updateOcrPromoUrlMode(mode))
                view = (DebugSettingsView) iterator.next();

            mViewCommands.do__2(command);
        }
    }

    @Override
    public void changeStateForceCrashApp(boolean forced) {
        // This method only records and forwards the flag; it acts on nothing else.
        ForceCrashAppCommand command = new ForceCrashAppCommand(forced);
        mViewCommands.if__2(command);
        if (mViews != null && !mViews.isEmpty()) {
            DebugSettingsView view;
            for (Iterator iterator = mViews.iterator(); iterator.hasNext(); view.changeStateForceCrashApp(forced))
                view = (DebugSettingsView) iterator.next();

            mViewCommands.do__2(command);
        }
    }

    @Override
    public void changeStateDurationBetweenDialogs(boolean estimated) {
        // The boolean goes to the command and the views as passed, with no conversion.
        DurationBetweenDialogsCommand command = new DurationBetweenDialogsCommand(estimated);
        mViewCommands.if__2(command);
        if (mViews != null && !mViews.isEmpty()) {
            DebugSettingsView view;
            for (Iterator iterator = mViews.iterator(); iterator.hasNext(); view.changeStateDurationBetweenDialogs(estimated))
                view = (DebugSettingsView) iterator.next();

            mViewCommands.do__2(command);
        }
    }

    @Override
    public void updateSyncUrlMode(int mode) {
        UpdateSyncUrlModeCommand command = new UpdateSyncUrlModeCommand(mode);
        mViewCommands.if__2(command);
        // The check guards against both an unset and an empty view collection; either case leaves
        // only the if__2 call.
        if (mViews != null && !mViews.isEmpty()) {
            DebugSettingsView view;
            for (Iterator iterator = mViews.iterator(); iterator.hasNext(); view.updateSyncUrlMode(mode))
                view = (DebugSettingsView) iterator.next();

            mViewCommands.do__2(command);
        }
    }

    @Override
    public void changeStateShowRecognitionQualityDialog(boolean quality) {
        // The command class name does not mirror the view method; its do__2 still calls
        // changeStateShowRecognitionQualityDialog.
        ChangeRecognitionQualityDialogCommand command = new ChangeRecognitionQualityDialogCommand(quality);
        mViewCommands.if__2(command);
        if (mViews != null && !mViews.isEmpty()) {
            DebugSettingsView view;
            for (Iterator iterator = mViews.iterator(); iterator.hasNext(); view.changeStateShowRecognitionQualityDialog(quality))
                view = (DebugSettingsView) iterator.next();

            mViewCommands.do__2(command);
        }
    }

    @Override
    public void updateOldLogin(String oldLogin) {
        // An old login of null or empty text is forwarded as given; nothing here inspects it.
        UpdateOldLoginCommand command = new UpdateOldLoginCommand(oldLogin);
        mViewCommands.if__2(command);
        if (mViews != null && !mViews.isEmpty()) {
            DebugSettingsView view;
            for (Iterator iterator = mViews.iterator(); iterator.hasNext(); view.updateOldLogin(oldLogin))
                view = (DebugSettingsView) iterator.next();

            mViewCommands.do__2(command);
        }
    }

    /**
     * Captures one updateOldLogin call so it can be replayed through do__2 on any view it is
     * handed.
     */
    public class UpdateOldLoginCommand extends xZ<DebugSettingsView> {

        @Override
        public void do__2(DebugSettingsView view) {
            view.updateOldLogin(value);
        }

        /**
         * Final, so a replay always uses the login given at construction.
         */
        public final String value;

        public UpdateOldLoginCommand(String s) {
            // The first argument to xZ is the exact view method name; each command here passes
            // BZ.class as the second.
            super("updateOldLogin", BZ.class);
            value = s;
        }
    }

    public class ChangeRecognitionQualityDialogCommand extends xZ<DebugSettingsView> {

        @Override
        public void do__2(DebugSettingsView view) {
            view.changeStateShowRecognitionQualityDialog(value);
        }

        public final boolean value;

        public ChangeRecognitionQualityDialogCommand(boolean flag) {
            super("changeStateShowRecognitionQualityDialog", BZ.class);
            value = flag;
        }
    }

    public class UpdateSyncUrlModeCommand extends xZ<DebugSettingsView> {

        @Override
        public void do__2(DebugSettingsView view) {
            view.updateSyncUrlMode(value);
        }

        public final int value;

        public UpdateSyncUrlModeCommand(int i) {
            // Int commands hold the raw mode with no validation.
            super("updateSyncUrlMode", BZ.class);
            value = i;
        }
    }

    public class UpdateCustomSyncUrlCommand extends xZ<DebugSettingsView> {

        @Override
        public void do__2(DebugSettingsView view) {
            view.updateCustomSyncUrl(value);
        }

        public final String value;

        public UpdateCustomSyncUrlCommand(String s) {
            super("updateCustomSyncUrl", BZ.class);
            value = s;
        }
    }

    public class ForceCrashAppCommand extends xZ<DebugSettingsView> {

        @Override
        public void do__2(DebugSettingsView view) {
            view.changeStateForceCrashApp(value);
        }

        public final boolean value;

        public ForceCrashAppCommand(boolean flag) {
            super("changeStateForceCrashApp", BZ.class);
            value = flag;
        }
    }

    public class DurationBetweenDialogsCommand extends xZ<DebugSettingsView> {

        @Override
        public void do__2(DebugSettingsView view) {
            view.changeStateDurationBetweenDialogs(value);
        }

        public final boolean value;

        public DurationBetweenDialogsCommand(boolean flag) {
            super("changeStateDurationBetweenDialogs", BZ.class);
            value = flag;
        }
    }

    public class ShowWhatsNewDialogCommand extends xZ<DebugSettingsView> {

        @Override
        public void do__2(DebugSettingsView view) {
            view.changeStateShowWhatsNewDialog(value);
        }

        public final boolean value;

        public ShowWhatsNewDialogCommand(boolean flag) {
            // Replays with the flag captured at construction, so a later
            // changeStateShowWhatsNewDialog call with a new flag yields a separate command.
            super("changeStateShowWhatsNewDialog", BZ.class);
            value = flag;
        }
    }

    public class UpdateCustomOcrUrlCommand extends xZ<DebugSettingsView> {

        @Override
        public void do__2(DebugSettingsView view) {
            view.updateCustomOcrUrl(value);
        }

        public final String value;

        public UpdateCustomOcrUrlCommand(String s) {
            super("updateCustomOcrUrl", BZ.class);
            value = s;
        }
    }

    public class UpdateOcrPromoUrlModeCommand extends xZ<DebugSettingsView> {

        @Override
        public void do__2(DebugSettingsView view) {
            view.updateOcrPromoUrlMode(value);
        }

        public final int value;

        public UpdateOcrPromoUrlModeCommand(int i) {
            super("updateOcrPromoUrlMode", BZ.class);
            value = i;
        }
    }

    public class UpdateGdprCommand extends xZ<DebugSettingsView> {

        @Override
        public void do__2(DebugSettingsView view) {
            view.updateGdpr(value);
        }

        public final int value;

        public UpdateGdprCommand(int i) {
            super("updateGdpr", BZ.class);
            value = i;
        }
    }
}
