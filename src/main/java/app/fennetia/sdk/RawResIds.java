/*
 * Holds a single raw resource id as an int constant.
 */
package app.fennetia.sdk;

public final class RawResIds {

	public static final int RAW_7F0D0001 = 2131558401;
}
