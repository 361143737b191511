/*
 * Shared library state: the application context, null until JPushInterface.init runs, and the sdk
 * type sent to the core.
 */
package cn.jpush.android;

import android.content.Context;

public final class PushConstants {
    // Set by JPushInterface.init; used where a caller hands no context
    public static Context appContext;

    // The name this library goes by when it talks to the core
    public static final String sdkType = "push";
}
