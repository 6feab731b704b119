/*
 * Carries one combat question as the reply gave it: the combat, level and question ids, the
 * question text or picture, the choices with the index of the right one, the question's place
 * among the total, the timers and the quiz balances. Nothing here checks the values: answer is not
 * compared with the size of choices, and current_question_index is not compared with
 * total_question_num. A key missing from the reply leaves 0, false or null.
 */
package app.fennetia.sdk.result;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of a combat, with the player's balances.
 */
public final class CombatNextQuestionResult {
    private String status;
    /**
     * Why the question could not start: 1 the friend reached the daily limit, 2 the combat must be
     * started again, 3 no chances left.
     */
    private int fail_code;
    private int combat_id;
    private int level_id;
    private int question_id;
    /**
     * 0 or 2 text only, 1 a picture or a colour grid.
     */
    private int level_type;
    private int question_type;
    private String question;
    /**
     * Starts non-null, unlike question; a reply without a picture leaves this initial value in
     * place.
     */
    private String question_pic = "";
    /**
     * Four choices; colours or counts as text for the grid questions.
     */
    private List<String> choices = new ArrayList<>();
    /**
     * Index of the correct choice.
     */
    private int answer;
    private int current_question_index;
    private int total_question_num;
    /**
     * In seconds.
     */
    private int time_allowed;
    private int time_remain;
    private boolean is_math_level;
    /**
     * Uses the QuizBean type of UserRegisterV4Result, so these balances have the same shape as the
     * ones from registration.
     */
    private UserRegisterV4Result.QuizBean quiz;

    public final String getStatus() {
        return this.status;
    }

    public final int getFail_code() {
        return this.fail_code;
    }

    public final int getCombat_id() {
        return this.combat_id;
    }

    public final int getLevel_id() {
        return this.level_id;
    }

    public final int getQuestion_id() {
        return this.question_id;
    }

    public final int getLevel_type() {
        return this.level_type;
    }

    public final int getQuestion_type() {
        return this.question_type;
    }

    public final String getQuestion() {
        return this.question;
    }

    public final String getQuestion_pic() {
        return this.question_pic;
    }

    public final List<String> getChoices() {
        return this.choices;
    }

    public final int getAnswer() {
        return this.answer;
    }

    public final int getCurrent_question_index() {
        return this.current_question_index;
    }

    public final int getTotal_question_num() {
        return this.total_question_num;
    }

    public final int getTime_allowed() {
        return this.time_allowed;
    }

    public final int getTime_remain() {
        return this.time_remain;
    }

    /**
     * Whether the question is of a math level, whose short questions get larger text.
     */
    public final boolean isMathLevel(Context context) {
        return this.is_math_level;
    }

    public final UserRegisterV4Result.QuizBean getQuiz() {
        return this.quiz;
    }
}
