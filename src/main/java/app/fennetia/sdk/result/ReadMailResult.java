/*
 * Status of reading a mail and the three balances after it: coin, gem read from "entry", and
 * dollar, all filled by Gson.
 */
package app.fennetia.sdk.result;

import com.google.gson.annotations.SerializedName;

/**
 * The balances after the mail's reward.
 */
public final class ReadMailResult {
    private String status;
    private int coin;
    /**
     * Read from and written to the JSON key "entry", though exposed as gem.
     */
    @SerializedName("entry")
    private int gem;
    /**
     * A float, unlike the whole-number coin and gem.
     */
    private float dollar;

    public final String getStatus() {
        return this.status;
    }

    public final int getCoin() {
        return this.coin;
    }

    public final int getGem() {
        return this.gem;
    }

    public final float getDollar() {
        return this.dollar;
    }
}
