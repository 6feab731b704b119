/*
 * A LoginResult subtype with no fields of its own, for the Twitter login reply.
 */
package app.fennetia.sdk.result;

public final class UserTwitterLoginV4Result extends LoginResult {
}
