package io.agora.videoprp;

import android.content.Context;

/**
 * Stand-in for Agora's AgoraYuvEnhancer (a native beauty filter applied to the local camera frames). There are
 * no camera frames here: it keeps the factors it is given and whether pre-processing runs.
 */
public class AgoraYuvEnhancer {
    private float lighteningFactor;
    private float smoothnessFactor;
    private boolean processing;

    public AgoraYuvEnhancer(Context context) {
    }

    public void SetLighteningFactor(float factor) {
        lighteningFactor = factor;
    }

    public void SetSmoothnessFactor(float factor) {
        smoothnessFactor = factor;
    }

    public void StartPreProcess() {
        processing = true;
    }

    public void StopPreProcess() {
        processing = false;
    }
}
