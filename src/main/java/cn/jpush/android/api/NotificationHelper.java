/*
 * Turns incoming push messages into system notifications, cancels them again, and tells the app
 * about each one through a broadcast. showNotification builds the notification's extras, picks a
 * builder and a tap intent, then posts the notification under an id from getNotificationId. Every
 * id posted for a message whose notificationType is not 1 goes into NotificationIdStore, a queue
 * it shares with the clear methods; those methods drain it through pollId until it returns the
 * sentinel 0. All log tags, extra keys, actions and messages come from the STRINGS table, which is
 * filled when the class loads.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.PushConstants;
import cn.jpush.android.PushSettings;
import cn.jpush.android.common.NotificationIdStore;
import cn.jpush.android.common.StatisticsReporter;
import cn.jpush.android.data.NotificationMessage;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.ui.PopWinActivity;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.MessageTextUtil;
import cn.jpush.android.util.PushIntentUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Adler32;

public final class NotificationHelper {
    /**
     * Holds every string constant the class uses, looked up by index; the table has 47 entries,
     * and code elsewhere relies on those index positions staying fixed.
     */
    static final String[] STRINGS;

    static {
        // Encoded literals, decoded once when the class is loaded
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        // The table has the same length and order as the encoded array, so each index refers to
        // the same literal before and after decoding.
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    // XORs each character with a key that repeats every five characters
    private static String decode(String encoded) {
        // Works on a copy of the characters, so the argument string is left unchanged; applying
        // the same XOR twice gives back the input.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key depends only on position modulo 5, so the character at index 6 is XORed with
            // 120, the same key as index 1.
            switch (index % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // The result is interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }

    public static void clearAllNotifications(Context context, boolean direct) {
        // Clears in this process when the caller asks for it or the core allows direct calls;
        // otherwise it hands the work to the core service through sendAction.
        if (direct || JCoreInterface.canCallDirect()) {
            // pollId removes one stored id per call, and 0 means the store is empty, so the loop
            // cancels every tracked notification and stops.
            for (int notificationId = NotificationIdStore.pollId(); notificationId != 0; notificationId = NotificationIdStore.pollId()) {
                cancelNotification(context, notificationId);
            }

        } else {
            // Let the core service perform the clearing
            Bundle bundle = new Bundle();
            bundle.putString(STRINGS[13], STRINGS[12]);
            // The action code 10 goes in the bundle with the keys STRINGS[13] and STRINGS[14]; the
            // core service reads it on the other side.
            bundle.putInt(STRINGS[14], 10);
            JCoreInterface.sendAction(context, PushConstants.sdkType, bundle);
        }
    }

    public static void clearNotificationsCount(Context context, int count) {
        // A count of zero or less does nothing.
        if (count > 0) {
            for(int index = 0; index < count; ++index) {
                int notificationId = NotificationIdStore.pollId();
                // An empty store gives 0, which is skipped, but it still uses up one of the count
                // iterations, so fewer than count notifications may be cancelled.
                if (notificationId != 0) {
                    cancelNotification(context, notificationId);
                }
            }
        }

    }

    public static void cancelNotification(Context context, int notificationId) {
        Logger.debug(STRINGS[7], STRINGS[44] + notificationId);
        // A null context falls back to the shared application context, so callers without a
        // Context can still cancel.
        if (context == null) {
            context = PushConstants.appContext;
        }

        ((NotificationManager)context.getSystemService(STRINGS[10])).cancel(notificationId);
    }

    /**
     * The third parameter is ignored; the id always comes from offset 0, the same id
     * showNotification posts under.
     */
    public static void cancelMessageNotification(Context context, PushMessage message, int unused) {
        Logger.debug(STRINGS[7], STRINGS[11] + message.messageId);
        if (context == null) {
            context = PushConstants.appContext;
        }

        ((NotificationManager)context.getSystemService(STRINGS[10])).cancel(getNotificationId(message, 0));
    }

    public static void cancelNotificationByKey(Context context, String key) {
        Logger.debug(STRINGS[7], STRINGS[35] + key);
        if (context == null) {
            context = PushConstants.appContext;
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(STRINGS[10]);
        // Cancels both ids a key can map to. For a numeric key both calls give the same parsed
        // number, so one notification is cancelled twice; for any other key the two ids differ by
        // 13889152.
        notificationManager.cancel(toNotificationId(key, 0));
        notificationManager.cancel(toNotificationId(key, 1));
    }

    public static void showNotificationAsync(Context context, PushMessage message) {
        // Each call starts a new thread; ShowNotificationTask runs the posting work there instead
        // of on the caller's thread.
        Logger.info(STRINGS[7], STRINGS[36]);
        (new Thread(new ShowNotificationTask(context, message))).start();
    }

    public static void showNotification(Context context, PushMessage message) {
        Logger.verbose(STRINGS[7], STRINGS[22]);
        // The id is worked out before the checks below, so the override id rule in
        // getNotificationId applies to both posting and the broadcast.
        int id = getNotificationId(message, 0);
        if (!message.isNotification) {
            return;
        }

        // Only displayable NotificationMessage instances reach posting; all other messages return
        // without doing anything.
        if (message.isDisplayable) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(STRINGS[10]);
            if (message instanceof NotificationMessage) {
                String content = message.notificationContent;
                String title = message.notificationTitle;
                int style = message.notificationStyle;
                int priority = message.notificationPriority;
                String bigText = message.bigText;
                String bigPicPath = message.bigPicPath;
                String inbox = message.inbox;
                String extras = message.extras;
                String iconUri = message.iconUri;
                // An empty target package falls back to this app's own package, which is then used
                // for the intent category and the broadcast permission.
                String packageName = TextUtils.isEmpty(message.appPackage) ? context.getPackageName() : message.appPackage;
                HashMap<String, String> notificationExtras = new HashMap<>();
                notificationExtras.put(STRINGS[25], message.messageId);
                notificationExtras.put(STRINGS[28], content);
                if (!TextUtils.isEmpty(title)) {
                    notificationExtras.put(STRINGS[21], title);
                }
                if (!TextUtils.isEmpty(iconUri)) {
                    notificationExtras.put(STRINGS[30], iconUri);
                }
                // At most one style payload is added: style 1 adds big text, 2 adds the inbox, 3
                // adds the picture path, each only when non-empty. Any other style adds none of
                // them.
                if (style == 1 && !TextUtils.isEmpty(bigText)) {
                    notificationExtras.put(STRINGS[15], bigText);
                } else if (style == 2 && !TextUtils.isEmpty(inbox)) {
                    notificationExtras.put(STRINGS[24], inbox);
                } else if (style == 3 && !TextUtils.isEmpty(bigPicPath)) {
                    notificationExtras.put(STRINGS[17], bigPicPath);
                }
                // A priority of 0 leaves the key out, so the builder sees no priority at all.
                if (priority != 0) {
                    notificationExtras.put(STRINGS[33], priority + "");
                }
                if (!TextUtils.isEmpty(extras)) {
                    notificationExtras.put(STRINGS[19], extras);
                }
                if (TextUtils.isEmpty(content)) {
                    // Nothing to display: only forward the message to the app
                    sendNotificationBroadcast(context, notificationExtras, 0, "", packageName, message);
                    return;
                }

                // The builder is chosen by the message's builderId; developerArg0 is read from it
                // so it can go into both the tap intent and the broadcast.
                PushNotificationBuilder pushNotificationBuilder = JPushInterface.getPushNotificationBuilder(message.builderId);
                String developerArg0 = pushNotificationBuilder.getDeveloperArg0();
                Notification notification = pushNotificationBuilder.buildNotification(notificationExtras);
                if (notification == null || TextUtils.isEmpty(content)) {
                    Logger.warnAlways(STRINGS[7], STRINGS[18]);
                    return;
                }

                PendingIntent contentIntent;
                // Plain messages open through the SDK's own receiver or activity; rich messages go
                // straight to an activity built by PushIntentUtil.
                if (!message.isRichPush()) {
                    Intent intent;
                    Logger.debugAlways(STRINGS[7], STRINGS[27] + JCoreInterface.getRuningFlag());
                    // The SDK's receiver is used only if it is declared in the app manifest;
                    // otherwise a generic action with the package as category is sent.
                    if (PushIntentUtil.isComponentDeclared(context, PushReceiver.class.getCanonicalName())) {
                        int notificationType = message.notificationType;
                        // A random UUID in the action makes each intent distinct, so
                        // PendingIntents that all use request code 0 do not replace one another.
                        intent = new Intent(STRINGS[29] + UUID.randomUUID().toString());
                        intent.putExtra(STRINGS[32], notificationType + "");
                        // While the running flag is set, a tap opens PopWinActivity; otherwise it
                        // goes to PushReceiver. The check below uses the same flag to pick
                        // getActivity or getBroadcast to match.
                        if (JCoreInterface.getRuningFlag()) {
                            intent.setClass(context, PopWinActivity.class);
                            intent.putExtra(STRINGS[23], true);
                        } else {
                            intent.setClass(context, PushReceiver.class);
                        }
                    } else {
                        Logger.info(STRINGS[7], STRINGS[16]);
                        Intent fallbackIntent = new Intent(STRINGS[26]);
                        fallbackIntent.addCategory(packageName);
                        intent = fallbackIntent;
                    }
                    intent.putExtra(STRINGS[31], PushConstants.sdkType);
                    putNotificationExtras(intent, notificationExtras, id);
                    intent.putExtra(STRINGS[20], packageName);
                    if (!TextUtils.isEmpty(developerArg0)) {
                        intent.putExtra(STRINGS[4], developerArg0);
                    }
                    if (JCoreInterface.getRuningFlag()) {
                        contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    } else {
                        contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    }
                } else {
                    Logger.info(STRINGS[7], STRINGS[34] + ((NotificationMessage) message).contentType);
                    // Only contentType 2 uses createRichIntent; types 0, 3, 4 and any other value
                    // all use createContentIntent without the extra flag.
                    Intent richIntent = (3 == ((NotificationMessage) message).contentType || 4 == ((NotificationMessage) message).contentType || 0 == ((NotificationMessage) message).contentType) ? PushIntentUtil.createContentIntent(context, message, false) : 2 == ((NotificationMessage) message).contentType ? PushIntentUtil.createRichIntent(context, message) : PushIntentUtil.createContentIntent(context, message, false);
                    // Using the notification id as request code with FLAG_UPDATE_CURRENT keeps one
                    // PendingIntent per notification id and refreshes its extras on a repost.
                    contentIntent = PendingIntent.getActivity(context, id, richIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                notification.contentIntent = contentIntent;
                // Custom builders keep their own flags and defaults; only default builders get the
                // flag mode applied.
                if (!JPushInterface.isCustomBuilder(message.builderId)) {
                    // notificationType 1 forces flagMode 1, so such notifications always
                    // auto-cancel when tapped. This also changes the message object.
                    if (1 == message.notificationType) {
                        message.flagMode = 1;
                    }
                    switch (message.flagMode) {
                        case 1:
                            // Each case assigns instead of OR-ing, so any flags the builder set
                            // are replaced.
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            break;
                        case 2:
                            notification.flags = Notification.FLAG_NO_CLEAR;
                            break;
                        default:
                            notification.flags = Notification.FLAG_SHOW_LIGHTS;
                            break;
                    }
                    if (notification.defaults == 0) {
                        // 3 is DEFAULT_SOUND plus DEFAULT_VIBRATE, applied only when the builder
                        // set no defaults.
                        notification.defaults = 3;
                    }
                }

                // Muting runs after the builder branch, so it clears sound and vibration for
                // custom builders too.
                if (PushIntentUtil.shouldMuteNotification(context)) {
                    notification.defaults = 0;
                }


                if (notification != null) {
                    notificationManager.notify(id, notification);
                }
                // Notifications of type 1 are never stored, so the clear methods and the count
                // limit never reach them.
                if (1 != message.notificationType) {
                    // Remember the id and drop the oldest one once the limit is exceeded
                    if (!NotificationIdStore.containsId(id)) {
                        NotificationIdStore.addId(id);
                    }
                    // At most one id is dropped per post, so the store shrinks back to the limit
                    // only if it was over by one.
                    if (NotificationIdStore.count() > PushSettings.getMaxNotificationCount(context)) {
                        int oldestId = NotificationIdStore.pollId();
                        if (oldestId != 0) {
                            cancelNotification(context, oldestId);
                        }
                    }
                    // Reports code 1018 for this message id, only for notifications that were
                    // tracked.
                    StatisticsReporter.report(message.messageId, 1018, context);
                }
                // The broadcast goes out after notify, carrying the id the notification was posted
                // under.
                sendNotificationBroadcast(context, notificationExtras, id, developerArg0, packageName, message);
            }
        }
    }

    private static int getNotificationId(PushMessage message, int offset) {
        String key = message.messageId;
        // A non-empty overrideMessageId wins, so a message carrying another message's id replaces
        // that notification instead of adding a new one.
        if (!TextUtils.isEmpty(message.overrideMessageId)) {
            key = message.overrideMessageId;
        }

        return toNotificationId(key, offset);
    }

    private static void sendNotificationBroadcast(Context context, Map<String, String> extras, int notificationId, String developerArg0, String packageName, PushMessage message) {
        // Any Throwable is caught and only logged, so a broadcast failure never stops the
        // notification from showing.
        try {
            Logger.debugAlways(STRINGS[7], STRINGS[1]);
            Intent intent = new Intent(STRINGS[6]);
            putNotificationExtras(intent, extras, notificationId);
            if (!TextUtils.isEmpty(developerArg0)) {
                intent.putExtra(STRINGS[4], developerArg0);
            }

            if (message.isRichPush() && message instanceof NotificationMessage) {
                NotificationMessage notificationMessage = (NotificationMessage) message;
                // Rich content and resource paths are added only for rich types other than 0 and
                // 4.
                if (0 != notificationMessage.contentType && 4 != notificationMessage.contentType) {
                    if (notificationMessage.richContent != null && notificationMessage.richContent.startsWith(STRINGS[3])) {
                        // replaceFirst takes its first argument as a regular expression, and the
                        // stripped text is written back into the message object, so later readers
                        // see it without the prefix.
                        notificationMessage.richContent = notificationMessage.richContent.replaceFirst(STRINGS[3], "");
                        intent.putExtra(STRINGS[9], notificationMessage.richContent);
                    }

                    if (notificationMessage.resourceList != null && notificationMessage.resourceList.size() > 0) {
                        StringBuilder builder = new StringBuilder();
                        // Each resource is prefixed with this message's resource path from
                        // MessageTextUtil, so receivers get locations rather than bare names.
                        String prefix = MessageTextUtil.getResourcePath(context, message.messageId);

                        for (String item : notificationMessage.resourceList) {
                            if (item.startsWith(STRINGS[5])) {
                                item = MessageTextUtil.convertResource(item);
                            }
                            if (TextUtils.isEmpty(builder.toString())) {
                                builder.append(prefix).append(item);
                            } else {
                                // The separator is an empty string, so the second and later
                                // entries are joined straight onto the previous one.
                                builder.append("").append(prefix).append(item);
                            }
                        }

                        intent.putExtra(STRINGS[0], builder.toString());
                    }
                }
            }
            // The category limits matching receivers to the target package, and the permission
            // named after that package limits who may receive the broadcast.
            intent.addCategory(packageName);
            context.sendBroadcast(intent, packageName + STRINGS[8]);
        } catch (Throwable e) {
            Logger.warnAlways(STRINGS[7], STRINGS[2] + e.getMessage());
        }
    }

    private static void putNotificationExtras(Intent intent, Map<String, String> extras, int notificationId) {
        for (String key : extras.keySet()) {
            intent.putExtra(key, extras.get(key));
        }

        // Id 0 is the no-notification marker, so it is never written into the intent.
        if (notificationId != 0) {
            intent.putExtra(STRINGS[37], notificationId);
        }

    }

    private static int toNotificationId(String key, int offset) {
        // An empty key gives 0, the same value the id store uses for empty, so such a message is
        // never tracked.
        if (TextUtils.isEmpty(key)) {
            Logger.debug(STRINGS[7], STRINGS[46]);
            return 0;
        } else {
            try {
                // A numeric key is used as the id directly, and the offset is ignored in this
                // case.
                return Integer.parseInt(key);
            } catch (Exception e) {
                // Non-numeric key: derive the id from its checksum
                Logger.warn(STRINGS[7], STRINGS[45]);
                Adler32 checksum = new Adler32();
                // getBytes uses the platform default charset. Adler32 yields a value up to 2^32-1,
                // so the int cast can come out negative, which is why it is made positive.
                checksum.update(key.getBytes());
                int hash = (int) checksum.getValue();
                if (hash < 0) {
                    hash = Math.abs(hash);
                }
                // The offset moves the second id far from the first. For example, hash 2140000000
                // with offset 1 overflows to -2141078144, and the check below returns 2141078144.
                int result = hash + 13889152 * offset;
                if (result < 0) {
                    return Math.abs(result);
                } else {
                    return result;
                }
            }
        }
    }

    public static int getIconResId(int type) {
        switch(type) {
            // -1 asks the app's own generated resource class for an icon and falls back to a
            // system star when none is found.
            case -1:
                HashMap<String, Integer> resourceIds = getResourceIds(STRINGS[41], new String[]{STRINGS[42]});
                int resId = 0;

                try {
                    // A missing entry unboxes null and throws; the catch logs it, and resId stays
                    // 0 so the fallback applies.
                    resId = resourceIds.get(STRINGS[42]);
                } catch (Exception e) {
                    Logger.error(STRINGS[7], STRINGS[43]);
                }

                if (resId > 0) {
                    return resId;
                }

                return android.R.drawable.star_big_on;
            case 0:
                return android.R.drawable.sym_action_email;
            case 1:
                return android.R.drawable.ic_menu_share;
            case 2:
                return android.R.drawable.star_big_on;
            case 3:
                return android.R.drawable.ic_menu_gallery;
            // Unknown types get the same share icon as type 1.
            default:
                return android.R.drawable.ic_menu_share;
        }
    }

    private static HashMap<String, Integer> getResourceIds(String className, String[] fieldNames) {
        if (TextUtils.isEmpty(className)) {
            // An empty class name is rejected with a NullPointerException instead of matching
            // every nested class.
            throw new NullPointerException(STRINGS[40]);
        } else {
            HashMap<String, Integer> result = new HashMap<>();

            try {
                // Loads the app's generated resource class by name and scans its nested classes; a
                // class whose name contains className is treated as the match.
                for (Class<?> resourceClass : Class.forName(PushConstants.appContext.getPackageName() + STRINGS[38]).getDeclaredClasses()) {
                    if (resourceClass.getName().contains(className)) {
                        // Only the first requested field is looked up
                        String fieldName = fieldNames[0];
                        // getInt on a static field ignores its argument, so passing the field name
                        // there has no effect. Only fieldNames[0] is read, even if more names are
                        // passed.
                        result.put(fieldName, resourceClass.getDeclaredField(fieldName).getInt(fieldName));

                        // Stops at the first nested class whose name matches.
                        return result;
                    }
                }
            } catch (Exception e) {
                Logger.logThrowable(STRINGS[7], STRINGS[39], e);
            }

            // An empty map means nothing matched or reflection failed.
            return result;
        }
    }
}
