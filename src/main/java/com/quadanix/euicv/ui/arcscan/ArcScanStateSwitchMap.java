/*
 * Gives each ArcScanViewModel.ScanState a case number for switch statements: the array is indexed
 * by ordinal, and the four states get 1 to 4.
 */
package com.quadanix.euicv.ui.arcscan;

// Maps scan state ordinals to switch case indices.
public final class ArcScanStateSwitchMap {
    /**
     * Sized to the enum's constant count; any constant not set in the static block keeps 0.
     */
    public static final int[] $SwitchMap$com$quadanix$euicv$ui$arcscan$ArcScanViewModel$ScanState = new int[ArcScanViewModel.ScanState.values().length];

    static {
        $SwitchMap$com$quadanix$euicv$ui$arcscan$ArcScanViewModel$ScanState[ArcScanViewModel.ScanState.STATE_PENDING.ordinal()] = 1;
        $SwitchMap$com$quadanix$euicv$ui$arcscan$ArcScanViewModel$ScanState[ArcScanViewModel.ScanState.STATE_FRONT_SIDE.ordinal()] = 2;
        $SwitchMap$com$quadanix$euicv$ui$arcscan$ArcScanViewModel$ScanState[ArcScanViewModel.ScanState.STATE_BACK_SIDE.ordinal()] = 3;
        $SwitchMap$com$quadanix$euicv$ui$arcscan$ArcScanViewModel$ScanState[ArcScanViewModel.ScanState.STATE_COMPLETE.ordinal()] = 4;
    }
}
