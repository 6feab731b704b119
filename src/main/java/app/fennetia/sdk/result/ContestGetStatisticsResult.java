/*
 * Holds the statistics reply for one contest question: the correct choice as text, whether the
 * player answered right, the player's count of correct answers, and an optional Statistics block.
 * statistics has no initial value, so check it for null; inside it every list starts empty.
 * Because answer is text, compare it with a choice's text, not with an index.
 */
package app.fennetia.sdk.result;

import java.util.ArrayList;
import java.util.List;

public final class ContestGetStatisticsResult {
    private String status;
    private int user_contest_status;
    private int question_id;
    /**
     * The text of the correct choice.
     */
    private String answer;
    /**
     * 0 wrong, 1 correct.
     */
    private int user_answer_status;
    private int correct_answers_count;
    /**
     * Null when the contest has no statistics to give.
     */
    private Statistics statistics;

    public final String getStatus() {
        return this.status;
    }

    public final int getUser_contest_status() {
        return this.user_contest_status;
    }

    public final int getQuestion_id() {
        return this.question_id;
    }

    public final String getAnswer() {
        return this.answer;
    }

    public final int getUser_answer_status() {
        return this.user_answer_status;
    }

    public final int getCorrect_answers_count() {
        return this.correct_answers_count;
    }

    public final Statistics getStatistics() {
        return this.statistics;
    }

    /**
     * participants_distribution is read by position: [5, 12, 3] means five players had none right,
     * twelve had one and three had two.
     */
    public static final class Statistics {
        /**
         * Entry i is the number of players with i correct answers.
         */
        private List<Integer> participants_distribution = new ArrayList<>();
        /**
         * choices and choices_count line up by position, so count i belongs to choice i; nothing
         * here checks that their sizes match.
         */
        private List<String> choices = new ArrayList<>();
        /**
         * How many players took each of the four choices, in the order of choices.
         */
        private List<Integer> choices_count = new ArrayList<>();
        private boolean is_leader;
        private List<String> leader_list = new ArrayList<>();
        private float average_prize;

        public final List<Integer> getParticipants_distribution() {
            return this.participants_distribution;
        }

        public final List<String> getChoices() {
            return this.choices;
        }

        public final List<Integer> getChoices_count() {
            return this.choices_count;
        }

        public final boolean getIs_leader() {
            return this.is_leader;
        }

        public final List<String> getLeader_list() {
            return this.leader_list;
        }

        public final float getAverage_prize() {
            return this.average_prize;
        }
    }
}
