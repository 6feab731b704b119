/*
 * Holds the reply to entering a contest: whether the player plays or watches, the pending question
 * if any, its number and timers, and coin_used. question, choices and question_id are reference
 * types without initial values, so each is null when the reply omits it, while question_num, the
 * timers and coin_used read 0. The question and timer fields mirror ContestAnswerResult, so the
 * same handling fits both.
 */
package app.fennetia.sdk.result;

import java.util.List;

/**
 * Times are in seconds.
 */
public final class ContestStartResult {
    private String status;
    /**
     * 1 playing, 2 watching or catching up.
     */
    private int user_contest_status;
    /**
     * Null when no question is pending.
     */
    private String question;
    private List<String> choices;
    private Integer question_id;
    private int question_num;
    private float question_remain_start_time;
    private float question_remain_answer_time;
    private float question_allow_answer_time;
    private int coin_used;

    public final String getStatus() {
        return this.status;
    }

    public final int getUser_contest_status() {
        return this.user_contest_status;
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

    public final int getCoin_used() {
        return this.coin_used;
    }
}
