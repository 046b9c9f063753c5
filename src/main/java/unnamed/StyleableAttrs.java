package unnamed;

import com.mitavik.mobile.bcr.R;

/**
 * Attribute sets of the crop widgets. The widgets read them by index, so the order here is fixed;
 * res/values/attrs.xml declares these attributes in the same order, which keeps their ids
 * ascending as obtainStyledAttributes needs.
 */
public final class StyleableAttrs {
    private StyleableAttrs() {
    }

    /**
     * 0 edge width, 1 edge colors, 2 draw vertices, 3 shade color, 4 vertex stroke width,
     * 5 vertex colors, 6 vertex radius.
     */
    public static final int[] CropEdgesView = {R.attr.cropEdgeWidth, R.attr.cropEdgeColor,
            R.attr.cropDrawVertices, R.attr.cropShadeColor, R.attr.cropVertexStrokeWidth,
            R.attr.cropVertexColor, R.attr.cropVertexRadius};

    /**
     * The edge view's first five, then 5 the minimum touch radius of a vertex.
     */
    public static final int[] CropImageView = {R.attr.cropEdgeWidth, R.attr.cropEdgeColor,
            R.attr.cropDrawVertices, R.attr.cropShadeColor, R.attr.cropVertexStrokeWidth,
            R.attr.cropMinVertexTouchRadius};
}
