/*
 * Stand-in for the maker's core library (cn.jiguang.api.JCoreInterface), which can't be had here.
 * No core service runs: each action sent to it is kept, in order, for a caller to read back,
 * and its two flags are its own state, which a caller may change.
 */
package cn.jiguang.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class JCoreInterface {
    public static final String SDK_TYPE = "sdk_type";

    // The actions sent so far, each with the sender's sdk type under SDK_TYPE
    public static final List<Bundle> SENT_ACTIONS = Collections.synchronizedList(new ArrayList<Bundle>());

    // The core runs in this process here, so direct calls are on
    public static volatile boolean directCall = true;

    public static volatile boolean runningFlag = false;

    public static boolean canCallDirect() {
        return directCall;
    }

    public static boolean getRuningFlag() {
        return runningFlag;
    }

    public static void sendAction(Context context, String sdkType, Bundle bundle) {
        Bundle action = new Bundle(bundle);
        action.putString(SDK_TYPE, sdkType);
        SENT_ACTIONS.add(action);
    }
}
