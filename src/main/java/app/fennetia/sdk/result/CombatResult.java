/*
 * Holds a combat's outcome: the status, the quiz balances, the friend's result once it exists, and
 * the friend's nickname; quiz and final_result reuse CombatAnswerResult's types.
 */
package app.fennetia.sdk.result;

public final class CombatResult {
    private String status;
    private CombatAnswerResult.QuizBean quiz;
    /**
     * Null while the friend has not finished.
     */
    private CombatAnswerResult.ResultBean final_result;
    private String friend_nickname;

    public final String getStatus() {
        return this.status;
    }

    public final CombatAnswerResult.QuizBean getQuiz() {
        return this.quiz;
    }

    public final CombatAnswerResult.ResultBean getFinal_result() {
        return this.final_result;
    }

    public final String getFriend_nickname() {
        return this.friend_nickname;
    }
}
