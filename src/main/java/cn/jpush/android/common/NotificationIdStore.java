/*
 * A process-wide first-in, first-out list of posted notification ids. The class lock guards every
 * call, so the show and clear paths may use it from several threads.
 */
package cn.jpush.android.common;

import java.util.LinkedList;

// The ids of the shown notifications, oldest first
public final class NotificationIdStore {
    private static final LinkedList<Integer> IDS = new LinkedList<>();

    // Removes and returns the oldest id, 0 when none is left
    public static synchronized int pollId() {
        // 0 doubles as the empty signal, so callers drain the store by looping until 0; a stored
        // id of 0 would end such a loop early.
        Integer id = IDS.poll();
        return id == null ? 0 : id;
    }

    public static synchronized boolean containsId(int id) {
        return IDS.contains(id);
    }

    public static synchronized void addId(int id) {
        IDS.add(id);
    }

    public static synchronized int count() {
        return IDS.size();
    }
}
