/*
 * Adds rich-push data to a message; with richPush set, content type 2 makes a click open
 * richContent.
 */
package cn.jpush.android.data;

import java.util.List;

public class NotificationMessage extends PushMessage {
    public int contentType;
    public String richContent;
    public List<String> resourceList;
}
