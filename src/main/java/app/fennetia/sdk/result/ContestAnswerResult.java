/*
 * Holds the contest reply sent after an answer: the next question, its choices and number, and its
 * timers. question_id and previous_question_remain_reveal_time are boxed so that "none" reads as
 * null rather than 0; test question_id before reading question or choices, which have no initial
 * value and stay null when the reply leaves them out.
 */
package app.fennetia.sdk.result;

import java.util.List;

/**
 * The next question of the contest, if any. Times are in seconds.
 */
public final class ContestAnswerResult {
    private String status;
    private String question;
    private List<String> choices;
    /**
     * Null when no question follows.
     */
    private Integer question_id;
    private int question_num;
    /**
     * Timers are floats, so fractional seconds such as 2.5 are kept, unlike the int timers of a
     * combat question.
     */
    private float question_remain_start_time;
    private float question_remain_answer_time;
    private float question_allow_answer_time;
    /**
     * Time until the statistics of the answered question can be fetched; null means none.
     */
    private Float previous_question_remain_reveal_time;

    public final String getStatus() {
        return this.status;
    }

    public final String getQuestion() {
        return this.question;
    }

    public final List<String> getChoices() {
        return this.choices;
    }

    public final Integer getQuestion_id() {
        return this.question_id;
    }

    public final int getQuestion_num() {
        return this.question_num;
    }

    public final float getQuestion_remain_start_time() {
        return this.question_remain_start_time;
    }

    public final float getQuestion_remain_answer_time() {
        return this.question_remain_answer_time;
    }

    public final float getQuestion_allow_answer_time() {
        return this.question_allow_answer_time;
    }

    public final Float getPrevious_question_remain_reveal_time() {
        return this.previous_question_remain_reveal_time;
    }
}
