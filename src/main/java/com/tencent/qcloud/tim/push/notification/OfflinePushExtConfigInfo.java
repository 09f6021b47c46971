package com.tencent.qcloud.tim.push.notification;

import java.io.Serializable;

/**
 * Config fields carried in an offline push extension.
 */
public class OfflinePushExtConfigInfo implements Serializable {
    /**
     * the type of fcm push message to send
     */
    public int fcmPushType = -1;// unset

    /**
     * the type of fcm notification
     */
    public int fcmNotificationType = -1;// unset

    /**
     * Valid values for fcmPushType. The field default of -1 means unset and matches no constant.
     */
    public static final int FCM_PUSH_TYPE_NORMAL = 0;

    public static final int FCM_PUSH_TYPE_CUSTOM = 1;

    /**
     * Valid values for fcmNotificationType. The setters store any int without checking it against
     * these constants.
     */
    public static final int FCM_NOTIFICATION_TYPE_NORMAL = 0;

    public static final int FCM_NOTIFICATION_TYPE_CUSTOM = 1;

    public void setFcmNotificationType(int fcmNotificationType) {
        this.fcmNotificationType = fcmNotificationType;
    }

    public void setFcmPushType(int fcmPushType) {
        this.fcmPushType = fcmPushType;
    }

    @Override
    public String toString() {
        return "OfflinePushExtConfigInfo{" +
                "fcmPushType=" + fcmPushType +
                ", fcmNotificationType='" + fcmNotificationType + '}';
    }

    public int getFcmNotificationType() {
        return fcmNotificationType;
    }
}
