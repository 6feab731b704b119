/*
 * Carries only a status string, which is null if the reply omits it.
 */
package app.fennetia.sdk.result;

public final class ConnectGameCenterResult {
    private String status;

    public final String getStatus() {
        return this.status;
    }
}
