/*
 * Turns a message's extras map into a system notification for builder ids with no registered
 * builder. It reads the context from PushConstants.appContext, so JPushInterface.init must run
 * first. Title, text and the app's own icon are always set, at most one expanded style is chosen,
 * and priority and large icon are added only when their entries exist.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;

import cn.jpush.android.PushConstants;

import java.util.Map;

// The builder used for a message whose builder id has none registered
public class DefaultPushNotificationBuilder implements PushNotificationBuilder {
    @Override
    public String getDeveloperArg0() {
        return null;
    }

    @Override
    public Notification buildNotification(Map<String, String> extras) {
        Context context = PushConstants.appContext;
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(extras.get(NotificationHelper.STRINGS[21]))
                .setContentText(extras.get(NotificationHelper.STRINGS[28]))
                .setSmallIcon(context.getApplicationInfo().icon);
        // The styles are tried in a fixed order and only the first present key counts: a map with
        // both the STRINGS[15] and STRINGS[24] entries gets big text, and the inbox lines are
        // dropped.
        if (extras.containsKey(NotificationHelper.STRINGS[15])) {
            builder.setStyle(new Notification.BigTextStyle().bigText(extras.get(NotificationHelper.STRINGS[15])));
        } else if (extras.containsKey(NotificationHelper.STRINGS[24])) {
            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
            // Each newline-separated piece becomes one inbox line, so a text with one newline
            // gives two lines.
            for (String line : extras.get(NotificationHelper.STRINGS[24]).split("\n")) {
                inboxStyle.addLine(line);
            }
            builder.setStyle(inboxStyle);
        } else if (extras.containsKey(NotificationHelper.STRINGS[17])) {
            builder.setStyle(new Notification.BigPictureStyle()
                    .bigPicture(BitmapFactory.decodeFile(extras.get(NotificationHelper.STRINGS[17]))));
        }
        try {
            // A missing entry makes this parseInt(null), which throws NumberFormatException just
            // as a non-numeric value does, so both keep the default priority.
            builder.setPriority(Integer.parseInt(extras.get(NotificationHelper.STRINGS[33])));
        } catch (NumberFormatException e) {
            // No priority given: keep the default one
        }
        if (extras.containsKey(NotificationHelper.STRINGS[30])) {
            builder.setLargeIcon(BitmapFactory.decodeFile(extras.get(NotificationHelper.STRINGS[30])));
        }
        return builder.build();
    }
}
