/*
 * Reply to starting a level: a status and one CombatNextQuestionResult, which holds both the first
 * question and the balances.
 */
package app.fennetia.sdk.result;

public final class QuizStartResult {
    private String status;
    /**
     * The level's first question, with the balances and chances after the start; null when the
     * start failed.
     */
    private CombatNextQuestionResult question;

    public final String getStatus() {
        return this.status;
    }

    public final CombatNextQuestionResult getQuestion() {
        return this.question;
    }
}
