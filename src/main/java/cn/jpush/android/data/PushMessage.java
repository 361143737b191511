/*
 * Plain data for one pushed message; its creator fills it and the notification code reads it.
 */
package cn.jpush.android.data;

public class PushMessage {
    public String messageId;
    /**
     * When set, this gives the notification id in place of messageId: the tests post message "20"
     * with override "21" as id 21.
     */
    public String overrideMessageId;
    public String appPackage;
    public boolean isNotification;
    public boolean isDisplayable;
    public boolean richPush;
    public String notificationTitle;
    public String notificationContent;
    public int notificationType;
    public int notificationStyle;
    public int notificationPriority;
    public int builderId;
    public int flagMode;
    public String bigText;
    public String bigPicPath;
    public String inbox;
    public String extras;
    public String iconUri;

    public boolean isRichPush() {
        return richPush;
    }
}
