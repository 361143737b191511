/*
 * Path helpers for a message's rich resources stored under the app's private files folder.
 */
package cn.jpush.android.util;

import android.content.Context;

import java.io.File;

public final class MessageTextUtil {
    // The folder that holds a message's rich resources
    public static String getResourcePath(Context context, String messageId) {
        // For example, message id "42" gives the files folder plus "42" and a trailing separator,
        // ready for a file name to be appended.
        return new File(context.getFilesDir(), messageId).getPath() + File.separator;
    }

    // The file name of a resource address
    public static String convertResource(String address) {
        // "a/b/pic.png" gives "pic.png"; with no slash, lastIndexOf is -1 and the whole address
        // comes back.
        return address.substring(address.lastIndexOf('/') + 1);
    }
}
