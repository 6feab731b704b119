/*
 * Holds two dimension resource ids: one literal, one copied from R.
 */
package app.fennetia.sdk;

public final class DimenResIds {

	public static final int DIMEN_7F0700C8 = 2131165384;

	public static final int ACTION_BAR_HEIGHT = R.dimen.action_bar_height;
}
