// Stand-in for ZBar's Config (native barcode library, Android-only): the scan-density setting names the app passes.
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
