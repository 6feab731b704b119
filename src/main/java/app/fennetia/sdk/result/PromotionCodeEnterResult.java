/*
 * Status of a promotion-code entry plus the balances it left, in the QuizItems type that
 * CashOutResult declares.
 */
package app.fennetia.sdk.result;

public final class PromotionCodeEnterResult {
    private String status;
    /**
     * The player's gem and dollar balances after the code.
     */
    private CashOutResult.QuizItems user_items;

    public final String getStatus() {
        return this.status;
    }

    public final CashOutResult.QuizItems getUser_items() {
        return this.user_items;
    }
}
