package io.agora.openvcall.model;

/**
 * Stand-in for the CurrentUserSettings of Agora's OpenVCall sample: the channel and encryption key a user picked
 * for the next call (MyApplication.userSettings, reached through BaseActivity.vSettings()).
 */
public class CurrentUserSettings {
    public String mChannelName;
    public String mEncryptionKey;
}
