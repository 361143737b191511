/*
 * Robolectric tests of NotificationHelper's show and cancel paths. They read the results through
 * the shadow notification manager, the recorded broadcasts and the actions JCoreInterface keeps. A
 * message id doubles as its notification id: numeric ids are posted as themselves, other ids under
 * their Adler32 checksum, and overrideMessageId takes precedence. The id store, the builder map
 * and the JCoreInterface flags are static, so setUp resets what it can before each test.
 */
package cn.jpush.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.PushConstants;
import cn.jpush.android.PushSettings;
import cn.jpush.android.common.NotificationIdStore;
import cn.jpush.android.common.StatisticsReporter;
import cn.jpush.android.data.NotificationMessage;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.ui.PopWinActivity;

import java.util.Map;
import java.util.zip.Adler32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    /**
     * The launcher activity that setUp registers, so that getLaunchIntentForPackage resolves to it
     * and click assertions can compare against it.
     */
    private static final ComponentName MAIN = new ComponentName("cn.jpush.android", "cn.jpush.android.Main");

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(app).setSystemService("", manager);
        notifications = shadowOf(manager);
        // getLaunchIntentForPackage finds only activities with a MAIN/LAUNCHER filter, so the app
        // needs this filter to have a launch intent.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(MAIN);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(MAIN, launcher);
        // Drains the static store, which outlives a single test; pollId returns 0 once the store
        // is empty, which ends the loop.
        while (NotificationIdStore.pollId() != 0) {
            // Forget what earlier tests showed
        }
        JCoreInterface.SENT_ACTIONS.clear();
        // These are the flag states most tests expect; single tests flip them afterwards.
        JCoreInterface.directCall = true;
        JCoreInterface.runningFlag = false;
        // Sets PushConstants.appContext, which the default builder and the null-context cancel
        // calls read.
        JPushInterface.init(app);
    }

    private static NotificationMessage message(String messageId) {
        NotificationMessage message = new NotificationMessage();
        message.messageId = messageId;
        message.isNotification = true;
        message.isDisplayable = true;
        message.notificationTitle = "Title";
        message.notificationContent = "Content";
        return message;
    }

    private Intent clickIntent(int id) {
        // The PendingIntent's saved intent shows where a click on that notification id would be
        // delivered.
        return shadowOf(notifications.getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void showNotificationPostsRemembersReportsAndBroadcasts() {
        NotificationHelper.showNotification(app, message("101"));

        Notification notification = notifications.getNotification(101);
        // A default message gets only FLAG_SHOW_LIGHTS, and it gets sound plus vibration because
        // the ringer is normal.
        assertEquals(Notification.FLAG_SHOW_LIGHTS, notification.flags);
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
        assertEquals(PushReceiver.class.getName(), clickIntent(101).getComponent().getClassName());
        assertTrue(NotificationIdStore.containsId(101));
        // Besides posting, showing a message sends one broadcast and one report, with code 1018
        // and the push sdk type.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        Bundle report = JCoreInterface.SENT_ACTIONS.get(0);
        assertEquals("101", report.getString(StatisticsReporter.MESSAGE_ID));
        assertEquals(1018, report.getInt(StatisticsReporter.CODE));
        assertEquals(PushConstants.sdkType, report.getString(JCoreInterface.SDK_TYPE));
    }

    @Test
    public void flagsFollowFlagModeAndNotificationType() {
        NotificationMessage ongoing = message("1");
        // flagMode 2 makes the notification non-clearable, and notificationType 1 makes it cancel
        // on click.
        ongoing.flagMode = 2;
        NotificationMessage autoCancel = message("2");
        autoCancel.notificationType = 1;
        NotificationHelper.showNotification(app, ongoing);
        NotificationHelper.showNotification(app, autoCancel);

        assertEquals(Notification.FLAG_NO_CLEAR, notifications.getNotification(1).flags);
        assertEquals(Notification.FLAG_AUTO_CANCEL, notifications.getNotification(2).flags);
        // Type 1 is neither remembered nor reported
        assertFalse(NotificationIdStore.containsId(2));
        // Only message "1" was reported; type 1 skips both the id store and the report.
        assertEquals(1, JCoreInterface.SENT_ACTIONS.size());
    }

    @Test
    public void oldestIsCancelledAboveTheMaximumCount() {
        // With a cap of 2, posting the third id cancels the oldest, 1, and the store keeps 2 and
        // 3.
        PushSettings.setMaxNotificationCount(app, 2);
        show("1", "2", "3");

        assertNull(notifications.getNotification(1));
        assertNotNull(notifications.getNotification(3));
        assertEquals(2, NotificationIdStore.count());
    }

    @Test
    public void mutedWhenTheRingerIsNotNormal() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        NotificationHelper.showNotification(app, message("5"));

        assertEquals(0, notifications.getNotification(5).defaults);
    }

    @Test
    public void emptyContentIsOnlyBroadcast() {
        NotificationMessage message = message("6");
        message.notificationContent = "";
        NotificationHelper.showNotification(app, message);

        // Empty content posts nothing, but the broadcast still goes out.
        assertEquals(0, notifications.size());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void customBuilderKeepsItsFlags() {
        // Registering a builder makes id 7 custom, and the helper keeps the flags that builder
        // set. The registration stays in the static map; the other tests keep builder id 0 and
        // never reach it.
        JPushInterface.setPushNotificationBuilder(7, new PushNotificationBuilder() {
            @Override
            public String getDeveloperArg0() {
                return null;
            }

            @Override
            public Notification buildNotification(Map<String, String> extras) {
                Notification notification = new Notification();
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                return notification;
            }
        });
        NotificationMessage message = message("7");
        message.builderId = 7;
        NotificationHelper.showNotification(app, message);

        assertEquals(Notification.FLAG_ONGOING_EVENT, notifications.getNotification(7).flags);
    }

    @Test
    public void richPushOpensItsRichOrContentIntent() {
        NotificationMessage rich = message("8");
        rich.richPush = true;
        // Content type 2 makes the click a view of richContent; message 9 keeps type 0 and opens
        // the launcher activity.
        rich.contentType = 2;
        rich.richContent = "http://localhost/page.html";
        NotificationMessage content = message("9");
        content.richPush = true;
        NotificationHelper.showNotification(app, rich);
        NotificationHelper.showNotification(app, content);

        assertEquals(Intent.ACTION_VIEW, clickIntent(8).getAction());
        assertEquals(rich.richContent, clickIntent(8).getDataString());
        assertEquals(MAIN, clickIntent(9).getComponent());
    }

    @Test
    public void showNotificationAsyncPostsFromAnotherThread() throws Exception {
        NotificationHelper.showNotificationAsync(app, message("10"));

        // Polls up to 100 times at 50 ms each, so the worker thread has about 5 seconds to post.
        for (int wait = 0; wait < 100 && notifications.getNotification(10) == null; wait++) {
            Thread.sleep(50);
        }
        assertNotNull(notifications.getNotification(10));
    }

    @Test
    public void clickOpensTheApp() throws Exception {
        NotificationHelper.showNotification(app, message("11"));
        // Sending the PendingIntent queues a broadcast to PushReceiver; idling the main looper
        // delivers it, and the receiver starts the launcher activity.
        notifications.getNotification(11).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MAIN, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void clickWhileTheCoreRunsGoesThroughPopWinActivity() {
        // With the core running, the click targets PopWinActivity instead of PushReceiver.
        JCoreInterface.runningFlag = true;
        NotificationHelper.showNotification(app, message("12"));
        assertEquals(PopWinActivity.class.getName(), clickIntent(12).getComponent().getClassName());

        // Creating the activity with the click intent runs PushReceiver on it, and the activity
        // finishes right away.
        PopWinActivity activity = Robolectric.buildActivity(PopWinActivity.class, clickIntent(12)).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(MAIN, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    private void show(String... messageIds) {
        for (String messageId : messageIds) {
            NotificationHelper.showNotification(app, message(messageId));
        }
    }

    /**
     * Adler32 yields an unsigned 32-bit value in a long; the int cast keeps the low 32 bits, so
     * large checksums come out negative, matching the ids the helper posts for non-numeric message
     * ids.
     */
    private static int checksum(String key) {
        Adler32 adler32 = new Adler32();
        adler32.update(key.getBytes());
        return (int) adler32.getValue();
    }

    @Test
    public void cancelNotificationFallsBackToTheAppContext() {
        show("1", "2", "3");
        // A null context works too, because the helper falls back to the PushConstants.appContext
        // that setUp set.
        NotificationHelper.cancelNotification(app, 1);
        NotificationHelper.cancelNotification(null, 2);

        assertNull(notifications.getNotification(1));
        assertNull(notifications.getNotification(2));
        assertNotNull(notifications.getNotification(3));
    }

    @Test
    public void cancelMessageNotificationTakesTheOverrideOrChecksumId() {
        NotificationMessage overridden = message("20");
        overridden.overrideMessageId = "21";
        NotificationHelper.showNotification(app, overridden);
        // "abc" is not numeric, so it is posted under its checksum.
        show("abc");
        assertNotNull(notifications.getNotification(21));
        assertNotNull(notifications.getNotification(checksum("abc")));

        // Cancelling by message uses the same id the show used: 21 for the override, and the
        // checksum for "abc".
        NotificationHelper.cancelMessageNotification(app, overridden, 0);
        NotificationHelper.cancelMessageNotification(null, message("abc"), 0);
        assertEquals(0, notifications.size());
    }

    @Test
    public void cancelNotificationByKeyCancelsBothIds() {
        // The second message's numeric id equals the key's checksum plus 13889152, which is the
        // second id cancelNotificationByKey cancels for a key, so only "3" survives.
        show("key", String.valueOf(checksum("key") + 13889152), "3");
        NotificationHelper.cancelNotificationByKey(app, "key");

        assertEquals(1, notifications.size());
        assertNotNull(notifications.getNotification(3));
    }

    @Test
    public void clearNotificationsCountCancelsTheOldest() {
        show("1", "2", "3");
        // A count of 2 cancels the two oldest remembered ids, 1 and 2, and leaves 3.
        NotificationHelper.clearNotificationsCount(app, 2);

        assertEquals(1, notifications.size());
        assertNotNull(notifications.getNotification(3));
    }

    @Test
    public void clearAllNotificationsCancelsEveryRememberedId() {
        show("1", "2");
        // With true, every remembered id is cancelled and the store is emptied.
        NotificationHelper.clearAllNotifications(app, true);

        assertEquals(0, notifications.size());
        assertEquals(0, NotificationIdStore.count());
    }

    @Test
    public void clearAllNotificationsGoesToTheCoreWhenNoDirectCallIsAllowed() {
        show("1");
        JCoreInterface.directCall = false;
        // With false and direct calls off, nothing is cancelled here. Instead an action without a
        // message id goes to the core, at index 1 after message 1's report.
        NotificationHelper.clearAllNotifications(app, false);

        assertEquals(1, notifications.size());
        assertEquals(2, JCoreInterface.SENT_ACTIONS.size());
        Bundle action = JCoreInterface.SENT_ACTIONS.get(1);
        assertEquals(PushConstants.sdkType, action.getString(JCoreInterface.SDK_TYPE));
        assertFalse(action.containsKey(StatisticsReporter.MESSAGE_ID));
    }

    @Test
    public void getIconResIdGivesEachTypeItsIcon() {
        // Types 0 to 3 each have their own icon; any other type, such as 99, falls back to the
        // same icon as type 1.
        assertEquals(android.R.drawable.sym_action_email, NotificationHelper.getIconResId(0));
        assertEquals(android.R.drawable.ic_menu_share, NotificationHelper.getIconResId(1));
        assertEquals(android.R.drawable.star_big_on, NotificationHelper.getIconResId(2));
        assertEquals(android.R.drawable.ic_menu_gallery, NotificationHelper.getIconResId(3));
        assertEquals(android.R.drawable.ic_menu_share, NotificationHelper.getIconResId(99));
    }
}
