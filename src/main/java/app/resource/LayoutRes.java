package app.resource;

/**
 * Integer handles for layouts: each is the R value of the layout it names, so it stays a
 * compile-time constant.
 */
public final class LayoutRes {
    public static final int activity_arc_scan_n = com.quadanix.eui.R.layout.activity_arc_scan_n;
    public static final int activity_arc_scan_regist = com.quadanix.eui.R.layout.activity_arc_scan_regist;
}
