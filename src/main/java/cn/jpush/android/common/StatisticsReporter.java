/*
 * Packs a message id and a result code into a Bundle and hands it to the core under the push sdk
 * type; the tests expect code 1018 after a notification is shown.
 */
package cn.jpush.android.common;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.PushConstants;

public final class StatisticsReporter {
    public static final String MESSAGE_ID = "message_id";
    public static final String CODE = "code";

    // Hands what happened to a message to the core, which reports it
    public static void report(String messageId, int code, Context context) {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_ID, messageId);
        bundle.putInt(CODE, code);
        JCoreInterface.sendAction(context, PushConstants.sdkType, bundle);
    }
}
