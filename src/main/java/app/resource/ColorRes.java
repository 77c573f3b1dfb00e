package app.resource;

/**
 * Integer handles for colours: each is the R value of the colour it names, so it stays a
 * compile-time constant.
 */
public final class ColorRes {
    public static final int text_yellow_ffd21f = com.quadanix.eui.R.color.text_yellow_ffd21f;
    public static final int text_blue_4ac5fd = com.quadanix.eui.R.color.text_blue_4ac5fd;
    public static final int colorCameraOverlay = com.quadanix.eui.R.color.colorCameraOverlay;
}
