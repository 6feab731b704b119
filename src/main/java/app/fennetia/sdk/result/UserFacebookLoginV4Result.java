/*
 * Adds nothing to LoginResult; it only gives the Facebook login reply a type of its own.
 */
package app.fennetia.sdk.result;

public final class UserFacebookLoginV4Result extends LoginResult {
}
