package app.resource;

/**
 * Styleable attribute sets of the custom views: the R values they name.
 */
public final class ResourceStyleable {
    /** RectFrameLayout's attributes; RectFrameLayout_corner is the index of "corner" in it. */
    public static final int[] RectFrameLayout = com.quadanix.eui.R.styleable.RectFrameLayout;
    public static final int RectFrameLayout_corner = com.quadanix.eui.R.styleable.RectFrameLayout_corner;
}
