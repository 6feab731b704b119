/*
 * Status of a level purchase, with the updated QuizBean exposed as a field rather than through a
 * getter.
 */
package app.fennetia.sdk.result;

public final class QuizPurchaseLevelResult {
    private String status;
    /**
     * Read as a public field; holds the levels and the daily quiz after the purchase.
     */
    public UserRegisterV4Result.QuizBean quiz;

    public final String getStatus() {
        return this.status;
    }
}
