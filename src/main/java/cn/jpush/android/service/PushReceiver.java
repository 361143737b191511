/*
 * Handles the click on a shown notification by opening the app and passing the click intent's
 * extras on to it.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.util.PushIntentUtil;

// Receives the click on a shown notification and opens the app with its extras
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A blank message has no appPackage, so this is the app's own launch intent; NEW_TASK is
        // needed to start an activity from a receiver context.
        Intent launchIntent = PushIntentUtil.createContentIntent(context, new PushMessage(), true);
        // Copies the click intent's extras into the launch intent, so the opened activity gets
        // them.
        launchIntent.putExtras(intent);
        context.startActivity(launchIntent);
    }
}
