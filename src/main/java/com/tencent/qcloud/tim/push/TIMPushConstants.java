/*
 * Holds the string keys, method names, numeric codes and sizes shared by the push code as
 * compile-time constants, with no logic or state of its own. Top-level fields carry channel and
 * token types, error codes, registration status, report keys and runtime-platform ids. Nested
 * classes group device brand codes, device-ID lookup keys and push-service keys. Java inlines
 * static final primitives and strings into the classes that read them, so a changed value takes
 * effect only once every reader is recompiled.
 */
package com.tencent.qcloud.tim.push;

public class TIMPushConstants {

    public static final String TIM_PUSH_SDK_VERSION = "9.1.7824";

    /**
     * Declared long because this value is larger than Integer.MAX_VALUE, so an int field could not
     * hold it.
     */
    public static final long TIM_PUSH_SDK_ABILITY = 0x1000000000L;

    public static final long TIM_PUSH_ABILITY = 0x200;

    /**
     * The four channel-type codes are consecutive ints from 1 to 4, one per constant, with no
     * gaps.
     */
    public static final int PUSH_CHANNEL_TYPE_SPECIFIED_BY_APP = 0x1;

    public static final int PUSH_CHANNEL_TYPE_BUILT_IN_DEVICE = 0x2;

    public static final int PUSH_CHANNEL_TYPE_OTHERS = 0x3;

    public static final int PUSH_CHANNEL_TYPE_TRY_FCM = 0x4;

    /**
     * Token-type codes are longs: 11, 13 and 14 here, while the built-in-device token type
     * declared further down is 0xc, which is 12 and fills the gap between failed and others.
     */
    public static final long PUSH_TOKEN_TYPE_FAILED = 11;

    public static final long PUSH_TOKEN_TYPE_OTHERS = 13;

    public static final long PUSH_TOKEN_TYPE_FCM_DATA = 14;

    public static final String CUSTOM_TIMPUSH_CONFIGS = "custom_timpush_configs";

    /**
     * Push error codes form one consecutive run from 800000 to 800017, each one higher than the
     * last, so the next unused value in the run is 800018.
     */
    public static final int ERR_INVALID_PARAM = 800000;

    public static final int ERR_NOT_LOGINED = 800001;

    public static final int ERR_INVALID_SDK_APPID = 800002;

    public static final int ERR_REGISTER_PUSH_INIT_FAILED = 800003;

    public static final int ERR_REGISTER_PUSH_CONNECT_FAILED = 800004;

    public static final int ERR_REGISTER_PUSH_FAILED_BUILT_IN_DEVICE = 800005;

    public static final int ERR_REGISTER_PUSH_FAILED_TRY_FCM = 800006;

    public static final int ERR_REGISTER_PUSH_FAILED_DETECT_CHANNELS = 800007;

    public static final int ERR_REGISTER_PUSH_FAILED_TIMEOUT = 800008;

    public static final int ERR_REGISTER_TOKEN_EMPTY = 800009;
    public static final int ERR_SET_PUSH_TOKEN_FAILED = 800010;
    public static final int ERR_DISABLE_AUTO_REGISTER_PUSH_FAILED = 800011;
    public static final int ERR_DISABLE_REQUEST_POST_NOTIFICATION_PERMISSION_FAILED = 800012;
    public static final int ERR_CREATE_NOTIFICATION_CHANNEL_FAILED = 800013;
    public static final int ERR_SET_PUSH_CONFIG_FAILED = 800014;
    public static final int ERR_CALL_EXPERIMENTAL_API_FAILED = 800015;
    public static final int ERR_SET_APP_LANGUAGE_FAILED = 800016;
    public static final int ERR_HTTPS_REQUEST_FAILED = 800017;

    /**
     * Unregistered is -1, which keeps it apart from the 0 and 1 outcomes of a registration
     * attempt.
     */
    public static final int PUSH_STATUS_UNREGISTERED = -1;

    public static final int PUSH_STATUS_REGISTER_SUCCESS = 0;
    public static final int PUSH_STATUS_REGISTER_FAILED = 1;

    public static final String EMPTY_PUSH_TOKEN_KEY = "empty_token";
    public static final String PUSH_TOKEN_KEY = "pushTokenKey";

    public static final String TPUSH_PREFERENCE = "tpush_preference";
    public static final String PREFERENCE_PLATFORM = "preference_platform";
    /**
     * Same text as TIMPush.CONTEXT and DeviceID.PARAM_CONTEXT, so all three constants name the
     * same key in any string-keyed map or bundle.
     */
    public static final String CONTEXT = "context";

    /**
     * The event codes are not in declaration order: init is 1, channel is 2 and report-info is 4,
     * while the report-info type and subtype below are both 1.
     */
    public static final long PUSH_SDK_EVENT_CHANNEL = 2;

    public static final long PUSH_SDK_EVENT_INIT = 1;

    public static final long PUSH_SDK_EVENT_REPORT_INFO = 4;
    public static final long PUSH_SDK_EVENT_REPORT_INFO_TYPE = 1;
    public static final long PUSH_SDK_EVENT_REPORT_INFO_SUBTYPE = 1;


    public static final int PUSH_SDK_TYPE = 1;

    /**
     * Message event codes run 0, 1, 2: clicked, received, then online-message clicked.
     */
    public static final int PUSH_MESSAGE_CLICKED = 0;

    public static final int PUSH_MESSAGE_RECEIVED = 1;

    public static final int PUSH_ONLINE_MESSAGE_CLICKED = 2;

    /**
     * Running-scene values step by 2, and the mixed value 6 equals 2 | 4, the IM-app and push-app
     * values combined.
     */
    public static final int RUNNING_SCENE_UNKNOWN = 0;

    public static final int RUNNING_SCENE_IN_IM_APP = 2;

    public static final int RUNNING_SCENE_IN_PUSH_APP = 4;

    public static final int RUNNING_SCENE_IN_MIXED_APP = 6;

    public static final long PUSH_TOKEN_TYPE_BUILT_IN_DEVICE = 0xc;

    public static final String NOTIFICATION_FROM_ONLINE_MESSAGE  = "online_message";

    /**
     * Runtime-platform ids are consecutive longs from 1 to 7, with the React value at 5.
     */
    public static final long PUSH_SDK_RUN_ON_NATIVE = 1;

    public static final long PUSH_SDK_RUN_ON_UNIAPP = 2;

    public static final long PUSH_SDK_RUN_ON_DONUT = 3;

    public static final long PUSH_SDK_RUN_ON_FLUTTER = 4;

    public static final long PUSH_SDK_RUN_ON_REACT = 5;

    public static final long PUSH_SDK_RUN_ON_UNREAL_ENGINE = 6;

    public static final long PUSH_SDK_RUN_ON_UNITY = 7;

    public static final long  TUIVOIPEXTENSION_PUSH = 0x3;

    public static final String PUSH_REPORT_URL_KEY = "url";
    public static final String PUSH_REPORT_TIME_KEY = "time";
    public static final String PUSH_REPORT_PUSHID_KEY = "pushId";
    public static final String PUSH_REPORT_EVENT_TYPE_KEY = "type";
    public static final String PUSH_REPORT_EVENT_LIST_KEY = "eventList";
    public static final String PUSH_REPORT_FCM_NOTIFICATION_RECEIVED = "reportFCMNotificationReceived";
    public static final String FCM_METHOD_PARSE_PUSH_INTENT = "parseFCMPushIntent";
    public static final String FCM_PUSH_INTENT_KEY = "fcmPushIntentKey";
    public static final String FCM_PUSH_REPORT_URL_KEY = "IMReportURL";

    /**
     * Brand codes are consecutive ints from 2000 to 2006, one per constant, with BRAND_GOOGLE_ELSE
     * at 2002 between the first two commented brands and the rest.
     */
    public static final class DeviceInfo {

        /**
         * 小米手机。
         */
        public static final int BRAND_XIAOMI = 2000;

        /**
         * 华为手机。
         */
        public static final int BRAND_HUAWEI = 2001;

        public static final int BRAND_GOOGLE_ELSE = 2002;

        /**
         * 魅族手机。
         */
        public static final int BRAND_MEIZU = 2003;

        /**
         * OPPO 手机。
         */
        public static final int BRAND_OPPO = 2004;

        /**
         * vivo 手机。
         */
        public static final int BRAND_VIVO = 2005;

        /**
         * 荣耀手机。
         */
        public static final int BRAND_HONOR = 2006;
    }

    /**
     * Names a pair of lookup methods together with the argument and result keys that go with them.
     */
    public static final class DeviceID {

        /**
         * 判断设备是否支持 OAID 的方法名。
         */
        public static final String METHOD_IS_OAID_SUPPORTED = "isOAIDSupported";

        /**
         * 获取 OAID 的方法名。
         */
        public static final String METHOD_GET_OAID = "getOAID";

        /**
         * 参数: android.content.Context
         */
        public static final String PARAM_CONTEXT = "context";

        /**
         * 返回的 Bundle 中包含的 OAID。
         */
        public static final String RESULT_OAID = "oaid";

        public static final String RESULT_ERROR = "error";

        public static final String RESULT_LIMITED = "limited";

        /**
         * The private constructor stops this holder from being instantiated, unlike the other
         * nested holders here, which keep the default public constructor.
         */
        private DeviceID() {}
    }

    /**
     * Groups the keys used by the push service: broadcast action strings, intent and bundle keys,
     * method-name strings, and nested key sets per push channel.
     */
    public static final class TIMPush {

        public static final String SERVICE_NAME = "TIMPushService";

        /**
         * 消息接收的action
         */
        public static final String NOTIFICATION_BROADCAST_ACTION = "com.tencent.TIMPush.BROADCAST_PUSH_RECEIVER";

        /**
         * Both broadcast actions share the com.tencent.TIMPush.BROADCAST_ prefix, and a receiver
         * matches only on the exact full text.
         */
        public static final String BROADCAST_IM_LOGIN_AFTER_APP_WAKEUP = "com.tencent.TIMPush.BROADCAST_IM_LOGIN_AFTER_APP_WAKEUP";

        public static final String EVENT_IM_LOGIN_AFTER_APP_WAKEUP_PUSH_MESSAGE_KEY = "eventIMloginAfterAppWakeUpPushMessageKey";

        public static final String NOTIFICATION_CREATED_BY_IM_KEY = "notificationCreatedByIMKey";

        /**
         * 通知的 Id
         */
        public static final String NOTIFICATION_UI_ID = "notificationUIId";

        public static final String APP_UNREAD_COUNT_KEY = "appUnreadCountKey";

        public static final String CONTEXT = "context";
        /**
         * 厂商 ID key
         */
        public static final String PUSH_BRAND_ID_KEY = "TIMPushBrandIdKey";

        public static final String PUSH_MESSAGE_DATA_KEY = "pushMessageDataKey";

        public static final String XIAOMI_CLICK_INTENT_KEY = "xiaomiClickIntentKey";

        public static final String METHOD_ON_XIAOMI_NOTIFICATION_CLICKED = "onXiaomiNotificationClicked";
        public static final String METHOD_ON_FCM_NOTIFICATION_RECEIVED = "onFCMNotificationReceived";

        public static final String NOTIFICATION_EXT_KEY = "ext";

        /**
         * Method-name constants are matched as plain strings, so a caller and a handler must use
         * the same constant for a call to line up.
         */
        public static final String METHOD_REPORT_NOTIFICATION_CLICKED = "reportNotificationClicked";

        public static final String METHOD_REGISTER_PUSH = "registerTIMPush";

        public static final String METHOD_REGISTER = "register";

        public static final String METHOD_DO_FOREGROUND = "doForeground";

        public static final String METHOD_DO_BACKGROUND = "doBackground";
        public static final String ENABLE_TOKEN_REQUEST_TIMEOUT = "enableTokenRequestTimeout";

        /**
         * Most notification keys start with IM; ACTION and ENTITY do not, and PUSH_ID holds the
         * text clickExt, so any matching has to use the value, not the field name.
         */
        public static class NOTIFICATION {

            public static final String CHANNEL_ID = "IMChannelID";

            public static final String CHANNEL_NAME = "IMChannelName";

            public static final String DESCPTION = "IMDesc";

            public static final String SOUND = "IMSound";

            public static final String BIG_PICTURE = "IMBigPicture";

            public static final String SMALL_ICON = "IMSmallIcon";

            public static final String TITLE = "IMTitle";

            public static final String ACTION = "action";

            public static final String ENTITY = "entity";

            public static final String PUSH_ID = "clickExt";
            /**
             * These two keys carry the event time and event type alongside PUSH_ID under the same
             * notification key set.
             */
            public static final String PUSH_EVENT_TIME_KEY = "pushEventTime";
            public static final String PUSH_EVENT_TYPE_KEY = "pushEventType";

        }

        public static class FCM {

            public static final String FCM_CHANNEL_ID = "fcmChannelId";

            public static final String FCM_CHANNEL_SOUND_NAME = "fcmChannelSoundName";

            public static final String ENABLE_FCM_PRIVATE_RING = "enableFCMPrivateRing";

        }

        /**
         * The region ints below run from 0 to 3 with no gaps, and 3 covers every region not named
         * separately.
         */
        public static class XiaoMi {

            public static final String XIAOMI_APPID = "xiaoMiAppId";

            public static final String XIAOMI_APPKEY = "xiaomiAppKey";

            /**
             * 小米推送的区域
             */
            public static final String XIAOMI_PUSH_REGION_KEY = "xiaoMiPushRegionKey";

            public static final String METHOD_SET_XIAOMI_PUSH_REGION = "setXiaoMiPushRegion";

            /**
             * 欧洲区域。
             */
            public static final int XIAOMI_REGION_EUROPE = 0;

            /**
             * 俄罗斯区域。
             */
            public static final int XIAOMI_REGION_RUSSIA = 1;

            /**
             * 印度区域。
             */
            public static final int XIAOMI_REGION_INDIA = 2;

            /**
             * 其它区域。
             */
            public static final int XIAOMI_REGION_ELSE = 3;
        }


        public static class MeiZu {

            public static final String MEIZU_APPID = "meiZuAppId";

            public static final String MEIZU_APPKEY = "meiZuAppKey";

            public static final String METHOD_IS_MEIZU_DEVICE = "isMeiZuDeviceMethod";

        }

        public static class OPPO {

            public static final String OPPO_APPKEY = "OPPOAppKey";

            public static final String OPPO_APPSECRET = "OPPOAppSecret";
        }

        /**
         * Declares no members, so it adds no keys; the same holds for VIVO below.
         */
        public static class Honor {
        }

        public static class VIVO {
        }

        public static class HuaWei {

            public static final String METHOD_INIT_PUSH_FOR_UNI = "initPushForUni";

        }
    }
}
