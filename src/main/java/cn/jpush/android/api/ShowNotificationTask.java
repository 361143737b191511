/*
 * Wraps one context and message so that NotificationHelper.showNotification can run on another
 * thread, as showNotificationAsync does in the tests.
 */
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.data.PushMessage;

// Shows a message's notification off the caller's thread
final class ShowNotificationTask implements Runnable {
    private final Context context;
    private final PushMessage message;

    ShowNotificationTask(Context context, PushMessage message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        NotificationHelper.showNotification(context, message);
    }
}
