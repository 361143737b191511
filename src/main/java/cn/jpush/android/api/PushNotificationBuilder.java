/*
 * Contract for turning a message's extras into a Notification; JPushInterface picks the
 * implementation by builder id.
 */
package cn.jpush.android.api;

import android.app.Notification;

import java.util.Map;

// Builds the notification of a message; an app may register its own with JPushInterface
public interface PushNotificationBuilder {
    // What the app wants handed back with the message, or null
    String getDeveloperArg0();

    Notification buildNotification(Map<String, String> extras);
}
