package app.fennetia.sdk.result;

/**
 * The reply of any of the login calls (username, Facebook or Twitter).
 */
public class LoginResult extends LoginRegisterConnectResult {
}
