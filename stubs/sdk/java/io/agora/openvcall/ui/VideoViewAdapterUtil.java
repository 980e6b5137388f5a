package io.agora.openvcall.ui;

import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Stand-in for the VideoViewAdapterUtil of Agora's OpenVCall sample: detaches a video view from its parent so
 * that it can be added to another container.
 */
public class VideoViewAdapterUtil {

    public static void stripView(SurfaceView view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
