/*
 * Carries a status and the gem count, which reads 0 when absent.
 */
package app.fennetia.sdk.result;

public final class GetGemsNumberResult {
    private String status;
    private int gems;

    public final String getStatus() {
        return this.status;
    }

    public final int getGems() {
        return this.gems;
    }
}
