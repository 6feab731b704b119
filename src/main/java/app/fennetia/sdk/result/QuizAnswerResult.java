/*
 * Reply to one quiz answer, filled by Gson from keys of the same names. It carries the count and
 * reward so far, the next question (or null at the level's end), the shared QuizBean balances and
 * an optional wheel.
 */
package app.fennetia.sdk.result;

import java.util.ArrayList;

public final class QuizAnswerResult {
    private String status;
    /**
     * Answers judged right so far in this level.
     */
    private int correct_count;
    /**
     * Coins the level gave; 0 until its last answer.
     */
    private int reward_coin;
    /**
     * The next question; null once the level is over.
     */
    private CombatNextQuestionResult question;
    /**
     * The balances, chances and levels after this answer.
     */
    private UserRegisterV4Result.QuizBean quiz;
    /**
     * The spin wheel offered when the level is over: four slices of [question count, ratio]; null
     * when none is offered.
     */
    private ArrayList<ArrayList<Integer>> wheel;

    public final String getStatus() {
        return this.status;
    }

    public final int getCorrect_count() {
        return this.correct_count;
    }

    public final int getReward_coin() {
        return this.reward_coin;
    }

    public final CombatNextQuestionResult getQuestion() {
        return this.question;
    }

    public final UserRegisterV4Result.QuizBean getQuiz() {
        return this.quiz;
    }

    /**
     * Each inner list is one slice, with the question count at index 0 and the ratio at index 1,
     * such as [5, 2]; the lists are returned as parsed.
     */
    public final ArrayList<ArrayList<Integer>> getWheel() {
        return this.wheel;
    }
}
