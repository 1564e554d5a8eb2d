package com.daldetix.backwardsvideo.ads;

import com.google.firebase.remoteconfig.a_2;

/**
 * Holds the remote config that App sets at start, for every screen to read.
 */
public final class FbConfigs {
    private static final FbConfigs instance = new FbConfigs();
    private a_2 remoteConfig;

    public static FbConfigs getInstance() {
        return instance;
    }

    public void setRemoteConfig(a_2 remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    public a_2 getRemoteConfig() {
        return remoteConfig;
    }

    public a_2 getConfig() {
        return remoteConfig;
    }
}
