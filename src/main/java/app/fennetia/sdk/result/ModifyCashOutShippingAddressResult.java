/*
 * Holds only the status string that the reply to changing the cash-out shipping address sends
 * back.
 */
package app.fennetia.sdk.result;

public final class ModifyCashOutShippingAddressResult {
    private String status;

    public final String getStatus() {
        return this.status;
    }
}
