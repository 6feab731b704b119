/*
 * Keeps one id in a process-wide static field; getCustomId returns 0 until setCustomId stores a
 * value.
 */
package app.fennetia.sdk.notification;

/**
 * The id that the host app gives to initialize for the notifications this SDK posts.
 */
public class NotificationConfig {
    private static int customId;

    public static void setCustomId(int id) {
        customId = id;
    }

    public static int getCustomId() {
        return customId;
    }
}
