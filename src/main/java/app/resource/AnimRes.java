package app.resource;

/**
 * Integer handles for animations: each is the R value of the animation it names, so it stays a
 * compile-time constant.
 */
public final class AnimRes {
    public static final int slide_out_right = com.quadanix.eui.R.anim.slide_out_right;
    public static final int slide_out_bottom = com.quadanix.eui.R.anim.slide_out_bottom;
}
