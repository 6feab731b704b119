/*
 * Holds the reply to a combat answer: status, the submitted answer, whether it was correct,
 * counts, time taken, the user's quiz item amounts and an optional result with both players'
 * figures and a leaderboard entry. Several fields start at nonzero values (correct answer true, 1
 * of 10 correct, winner true, 5 correct each side, 300 friend entries), so fields left unset read
 * as those values, not as zeros.
 */
package app.fennetia.sdk.result;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class CombatAnswerResult {
    private String status;
    /**
     * Final and created eagerly, with no setter, so getQuiz never returns null.
     */
    private final QuizBean quiz = new QuizBean();
    private String answer = "";
    private boolean is_correct_answer = true;
    private int user_correct_num = 1;
    private int total_question_num = 10;
    private double user_time_taken;
    /**
     * Null until setResult is called. The setter also accepts null, so callers must check it.
     */
    private ResultBean result;

    public final String getAnswer() {
        return this.answer;
    }

    public final QuizBean getQuiz() {
        return this.quiz;
    }

    public final ResultBean getResult() {
        return this.result;
    }

    public final String getStatus() {
        return this.status;
    }

    public final int getTotal_question_num() {
        return this.total_question_num;
    }

    public final int getUser_correct_num() {
        return this.user_correct_num;
    }

    public final double getUser_time_taken() {
        return this.user_time_taken;
    }

    /**
     * The accessor pair is named is_correct_answer and set_correct_answer, not getX and setX.
     */
    public final boolean is_correct_answer() {
        return this.is_correct_answer;
    }

    public final void setAnswer(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.answer = str;
    }

    public final void setResult(ResultBean resultBean) {
        this.result = resultBean;
    }

    public final void setTotal_question_num(int i) {
        this.total_question_num = i;
    }

    public final void setUser_correct_num(int i) {
        this.user_correct_num = i;
    }

    public final void setUser_time_taken(double d) {
        this.user_time_taken = d;
    }

    public final void set_correct_answer(boolean z) {
        this.is_correct_answer = z;
    }

    /**
     * One leaderboard entry, with the current rank and score, their changes, and a date kept as a
     * string that starts empty.
     */
    public static final class CombatLeaderBoard {
        private String date = "";
        private int rank_current;
        private int rank_diff;
        private float score_current;
        private float score_diff;

        public final String getDate() {
            return this.date;
        }

        public final int getRank_current() {
            return this.rank_current;
        }

        public final int getRank_diff() {
            return this.rank_diff;
        }

        public final float getScore_current() {
            return this.score_current;
        }

        public final float getScore_diff() {
            return this.score_diff;
        }

        public final void setDate(String str) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            this.date = str;
        }

        public final void setRank_current(int i) {
            this.rank_current = i;
        }

        public final void setRank_diff(int i) {
            this.rank_diff = i;
        }

        public final void setScore_current(float f) {
            this.score_current = f;
        }

        public final void setScore_diff(float f) {
            this.score_diff = f;
        }
    }

    public static final class QuizBean {
        private int coin;
        private float dollar;
        /**
         * The JSON key "entry" is read into gem by Gson, as in CashOutResult.QuizItems.
         */
        @SerializedName("entry")
        private int gem;

        public final int getCoin() {
            return this.coin;
        }

        public final float getDollar() {
            return this.dollar;
        }

        public final int getGem() {
            return this.gem;
        }

        public final void setCoin(int i) {
            this.coin = i;
        }

        public final void setDollar(float f) {
            this.dollar = f;
        }

        public final void setGem(int i) {
            this.gem = i;
        }
    }

    /**
     * Both players' figures for a finished combat. The defaults differ by side: user_entries
     * starts at 0 while friend_entries starts at 300, and the combat leaderboard starts as an
     * empty entry whose setter rejects null.
     */
    public static final class ResultBean {
        private boolean is_winner = true;
        private int user_correct_num = 5;
        private int user_entries;
        private double user_using_time;
        private String friend_nickname = "";
        private int friend_correct_num = 5;
        private int friend_entries = 300;
        private double friend_using_time;
        private CombatLeaderBoard combat_leaderboard = new CombatLeaderBoard();

        public final CombatLeaderBoard getCombat_leaderboard() {
            return this.combat_leaderboard;
        }

        public final int getFriend_correct_num() {
            return this.friend_correct_num;
        }

        public final int getFriend_entries() {
            return this.friend_entries;
        }

        public final String getFriend_nickname() {
            return this.friend_nickname;
        }

        public final double getFriend_using_time() {
            return this.friend_using_time;
        }

        public final int getUser_correct_num() {
            return this.user_correct_num;
        }

        public final int getUser_entries() {
            return this.user_entries;
        }

        public final double getUser_using_time() {
            return this.user_using_time;
        }

        public final boolean is_winner() {
            return this.is_winner;
        }

        public final void setCombat_leaderboard(CombatLeaderBoard combatLeaderBoard) {
            Intrinsics.checkNotNullParameter(combatLeaderBoard, "<set-?>");
            this.combat_leaderboard = combatLeaderBoard;
        }

        public final void setFriend_correct_num(int i) {
            this.friend_correct_num = i;
        }

        public final void setFriend_entries(int i) {
            this.friend_entries = i;
        }

        public final void setFriend_nickname(String str) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            this.friend_nickname = str;
        }

        public final void setFriend_using_time(double d) {
            this.friend_using_time = d;
        }

        public final void setUser_correct_num(int i) {
            this.user_correct_num = i;
        }

        public final void setUser_entries(int i) {
            this.user_entries = i;
        }

        public final void setUser_using_time(double d) {
            this.user_using_time = d;
        }

        public final void set_winner(boolean z) {
            this.is_winner = z;
        }
    }
}
