/*
 * Holds four color resource ids as int constants; nothing here reads or changes them.
 */
package app.fennetia.sdk;

public final class ColorResIds {

	public static final int COLOR_7F060038 = 2131099704;

	public static final int COLOR_7F06008F = 2131099791;

	public static final int COLOR_7F0600A0 = 2131099808;

	public static final int COLOR_7F06010B = 2131099915;
}
