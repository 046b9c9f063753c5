package unnamed;

import com.mitavik.mobile.bcr.R;

/**
 * Attribute sets of the camera overlays and the app rows. The widgets read them by index, so the order here is
 * fixed; res/values/attrs.xml declares these attributes in the same order.
 */
public final class Styleables {
    private Styleables() {
    }

    public static final class Attrs {
        private Attrs() {
        }

        /**
         * 0 alpha, 1 crop color, 2 stroke color, 3 grid color, 4 width ratio, 5 height ratio,
         * 6 corner size ratio, 7 animation duration, 8 stroke width.
         */
        public static final int[] AutoCropHelpView = {R.attr.autoCropAlpha, R.attr.autoCropColor,
                R.attr.autoCropStrokeColor, R.attr.autoCropGridColor, R.attr.autoCropWidthRatio,
                R.attr.autoCropHeightRatio, R.attr.autoCropCornerSizeRatio,
                R.attr.autoCropAnimationDuration, R.attr.autoCropStrokeWidth};

        /**
         * 0 text color, 1 "on" color, 2 "off" color, 3 text size.
         */
        public static final int[] CropModeChangedView = {R.attr.cropModeTextColor,
                R.attr.cropModeTurnedOnColor, R.attr.cropModeTurnedOffColor, R.attr.cropModeTextSize};

        /**
         * 0 label, 1 icon, 2 link.
         */
        public static final int[] AppsWidget = {R.attr.appsWidgetLabel, R.attr.appsWidgetIcon,
                R.attr.appsWidgetLink};
    }
}
