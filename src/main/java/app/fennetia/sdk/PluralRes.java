/*
 * Holds the plurals resource id for the winners count text.
 */
package app.fennetia.sdk;

public final class PluralRes {

	public static final int winners_count = R.plurals.winners_count;
}
