/*
 * Keeps the cap on shown notifications in the app's private preferences, where it reads as 5 until
 * set.
 */
package cn.jpush.android;

import android.content.Context;
import android.content.SharedPreferences;

public final class PushSettings {
    private static final String PREFERENCES = "cn.jpush.android.settings";
    private static final String MAX_NOTIFICATION_COUNT = "max_notification_count";

    public static int getMaxNotificationCount(Context context) {
        return preferences(context).getInt(MAX_NOTIFICATION_COUNT, 5);
    }

    public static void setMaxNotificationCount(Context context, int count) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next getMaxNotificationCount in this process already sees the new count.
        preferences(context).edit().putInt(MAX_NOTIFICATION_COUNT, count).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
