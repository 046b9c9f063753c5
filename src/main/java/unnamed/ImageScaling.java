package unnamed;

/**
 * How an image shown on screen is scaled against its original size.
 */
public final class ImageScaling {
    private ImageScaling() {
    }

    /**
     * Shown size divided by original size, per axis.
     */
    public static final class ScaleFactor {
        private final float scaleX;
        private final float scaleY;

        public ScaleFactor(float scaleX, float scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        /**
         * The smaller of the two, so a distance in screen pixels never shrinks when it is turned
         * into image pixels.
         */
        public float getUniformScale() {
            return Math.min(scaleX, scaleY);
        }
    }
}
