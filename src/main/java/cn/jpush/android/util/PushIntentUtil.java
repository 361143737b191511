/*
 * Intent and environment helpers used when a notification is posted or clicked. They look up a
 * declared receiver, build the launch or rich-content intent, and decide whether sound and
 * vibration should be dropped.
 */
package cn.jpush.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;

import cn.jpush.android.data.NotificationMessage;
import cn.jpush.android.data.PushMessage;

public final class PushIntentUtil {
    // Whether the app's manifest declares the receiver of that class
    public static boolean isComponentDeclared(Context context, String className) {
        try {
            // Flags 0 only ask whether the receiver exists; the not-found exception is the only
            // path to false.
            context.getPackageManager().getReceiverInfo(new ComponentName(context, className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // The launch intent of the message's app
    public static Intent createContentIntent(Context context, PushMessage message, boolean newTask) {
        // A null or empty appPackage falls back to the caller's own package, which PushReceiver
        // relies on when it passes a blank message.
        String packageName = TextUtils.isEmpty(message.appPackage) ? context.getPackageName() : message.appPackage;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (newTask) {
            // Starting an activity from a non-activity context such as a receiver requires a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    // Opens the address of the message's rich content
    public static Intent createRichIntent(Context context, PushMessage message) {
        // The message must be a NotificationMessage, or the cast throws ClassCastException.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(((NotificationMessage) message).richContent));
    }

    public static boolean shouldMuteNotification(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // True for silent and vibrate modes; the tests show a muted message posted with defaults
        // 0.
        return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }
}
