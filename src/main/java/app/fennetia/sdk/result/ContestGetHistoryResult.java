/*
 * Holds the player's past contests, one ContestHistoryBean per contest with the player's result,
 * the winners, the prize and the field size. The outer list and each winner_list start empty, so
 * both can be iterated without a null check when the reply omits them. start_time counts seconds,
 * while java.util.Date and System.currentTimeMillis use milliseconds, so multiply by 1000 first:
 * 86400 becomes 86400000.
 */
package app.fennetia.sdk.result;

import java.util.ArrayList;
import java.util.List;

public final class ContestGetHistoryResult {
    private String status;
    private List<ContestHistoryBean> contest_history = new ArrayList<>();

    public final String getStatus() {
        return this.status;
    }

    public final List<ContestHistoryBean> getContest_history() {
        return this.contest_history;
    }

    public static final class ContestHistoryBean {
        private boolean user_participated;
        private int user_correct_answers;
        private int user_beaten_participants;
        /**
         * Counts for the winners only; set it against user_correct_answers to compare the player
         * with them.
         */
        private int winner_correct_answers;
        private List<String> winner_list = new ArrayList<>();
        /**
         * Float, so a prize such as 0.1 is held only approximately; round it when formatting for
         * display.
         */
        private float winner_prize;
        private int total_participants;
        /**
         * 0 no dollar prize, 1 a dollar prize.
         */
        private int prize_type;
        /**
         * In seconds since 1970.
         */
        private long start_time;

        public final boolean getUser_participated() {
            return this.user_participated;
        }

        public final int getUser_correct_answers() {
            return this.user_correct_answers;
        }

        public final int getUser_beaten_participants() {
            return this.user_beaten_participants;
        }

        public final int getWinner_correct_answers() {
            return this.winner_correct_answers;
        }

        public final List<String> getWinner_list() {
            return this.winner_list;
        }

        public final float getWinner_prize() {
            return this.winner_prize;
        }

        public final int getTotal_participants() {
            return this.total_participants;
        }

        public final int getPrize_type() {
            return this.prize_type;
        }

        public final long getStart_time() {
            return this.start_time;
        }
    }
}
