/*
 * Events about screen selection and sort order, each a final subclass with final fields set once
 * in its constructor, so consumers tell them apart by type. ScreenSelected carries a screen and
 * SortOrderChanged a sort order. ScreenSortChanged carries a screen with a count, a screen id, a
 * screen-in-set id and a ScanMode.
 */
package unnamed;

public abstract class ScreenSortState {

    public static final class ScreenSelected extends ScreenSortState {
        public final Screen screen;

        public ScreenSelected(Screen screen) {
            super();
            txa.byte_(screen, "screen");
            this.screen = screen;
        }
    }

    public static final class SortOrderChanged extends ScreenSortState {
        public final long sortOrder;

        public SortOrderChanged(long sortOrder) {
            super();
            this.sortOrder = sortOrder;
        }
    }

    public static final class ScreenSortChanged extends ScreenSortState {
        public final Screen screen;
        public final int count;
        public final long screenId;
        public final long screenInScreenSetId;
        public final ScanMode sortActivity;

        /**
         * The screen and the ScanMode go through txa.byte_ before they are stored; the count and
         * the two ids are stored as given.
         */
        public ScreenSortChanged(Screen screen, int count, long screenId, long screenInScreenSetId, ScanMode sortActivity) {
            super();
            txa.byte_(screen, "screen");
            txa.byte_(sortActivity, "sortActivity");
            this.screen = screen;
            this.count = count;
            this.screenId = screenId;
            this.screenInScreenSetId = screenInScreenSetId;
            this.sortActivity = sortActivity;
        }
    }

    /**
     * The constructor is public, so subclasses can also be declared outside this class.
     */
    public ScreenSortState() {
    }
}
