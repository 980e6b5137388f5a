package io.agora.openvcall.model;

/**
 * Stand-in for the EngineConfig of Agora's OpenVCall sample: the local uid and the channel of the shared
 * WorkerThread's call (BaseActivity.config()).
 */
public class EngineConfig {
    public int mUid;
    public String mChannel;
}
