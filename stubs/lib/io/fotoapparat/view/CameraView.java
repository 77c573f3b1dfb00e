// Stand-in for Fotoapparat's CameraView (camera library; the camera is a device, not here): an empty FrameLayout that layouts can hold.
package io.fotoapparat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout implements CameraRenderer {
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
