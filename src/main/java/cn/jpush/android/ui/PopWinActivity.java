/*
 * A no-UI activity that hands its starting intent to PushReceiver and finishes at once; the tests
 * show it as the click target while the core's running flag is set.
 */
package cn.jpush.android.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.jpush.android.service.PushReceiver;

// Takes the click on a notification while the core runs, opens the app and goes
public class PopWinActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PushReceiver().onReceive(this, getIntent());
        finish();
    }
}
