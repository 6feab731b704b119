/*
 * Provides ignore, which accepts an int and does nothing with it.
 */
package app.fennetia.sdk.util;

public class HelperUtil {
    public static void ignore(int value) {
    }
}
