/*
 * Adds no field to LoginResult; it gives the username login reply its own type.
 */
package app.fennetia.sdk.result;

public final class UserLoginV4Result extends LoginResult {
}
