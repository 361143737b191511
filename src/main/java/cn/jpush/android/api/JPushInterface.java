/*
 * Entry point for apps. init stores the application context that the other classes read. A
 * registry maps builder ids to the app's own builders, and a ConcurrentHashMap shares it across
 * threads.
 */
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.PushConstants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class JPushInterface {
    private static final Map<Integer, PushNotificationBuilder> BUILDERS = new ConcurrentHashMap<>();
    private static final PushNotificationBuilder DEFAULT_BUILDER = new DefaultPushNotificationBuilder();

    public static void init(Context context) {
        PushConstants.appContext = context.getApplicationContext();
    }

    // Registers the app's own builder for the messages that name this builder id
    public static void setPushNotificationBuilder(Integer builderId, PushNotificationBuilder builder) {
        // ConcurrentHashMap takes no null key or value, so a null id or builder throws
        // NullPointerException; a second builder for the same id replaces the first.
        BUILDERS.put(builderId, builder);
    }

    /**
     * Unregistered ids, including 0 from a message that never set one, get the one shared default
     * builder.
     */
    static PushNotificationBuilder getPushNotificationBuilder(int builderId) {
        PushNotificationBuilder builder = BUILDERS.get(builderId);
        return builder == null ? DEFAULT_BUILDER : builder;
    }

    /**
     * True only for ids an app registered; the default builder never counts.
     */
    static boolean isCustomBuilder(int builderId) {
        return BUILDERS.containsKey(builderId);
    }
}
