/*
 * No fields, so only the reply's arrival is known, not its content.
 */
package app.fennetia.sdk.result;

public final class UserFacebookConnectV4Result {
}
