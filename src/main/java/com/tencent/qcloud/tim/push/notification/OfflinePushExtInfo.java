/*
 * Pairs a config part and a business part of an offline push extension. Both are created eagerly,
 * so the getters return non-null objects unless the public fields are later assigned null
 * directly.
 */
package com.tencent.qcloud.tim.push.notification;

import java.io.Serializable;

/**
 * The Offline Push Extension
 */
public class OfflinePushExtInfo implements Serializable {
    public static final int TYPE_CHAT = 1;

    public static final int TYPE_GROUP = 2;

    public OfflinePushExtConfigInfo configInfo = new OfflinePushExtConfigInfo();
    public OfflinePushExtBusinessInfo businessInfo = new OfflinePushExtBusinessInfo();

    public void setBusinessInfo(OfflinePushExtBusinessInfo businessInfo) {
        // A null argument is replaced with a fresh default instance instead of being stored.
        this.businessInfo = businessInfo == null ? new OfflinePushExtBusinessInfo() : businessInfo;
    }

    public OfflinePushExtConfigInfo getConfigInfo() {
        return configInfo;
    }

    public OfflinePushExtBusinessInfo getBusinessInfo() {
        return businessInfo;
    }
}
