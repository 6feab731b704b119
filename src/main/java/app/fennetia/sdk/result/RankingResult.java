/*
 * A leaderboard reply: the leaders, the player just above the current one, the current player and
 * the time of the last update as a string. All entries share the Player type, so rank, score and
 * flags read the same way for each.
 */
package app.fennetia.sdk.result;

import java.util.ArrayList;

public final class RankingResult {
    private String status;
    /**
     * Starts empty, so a reply without the key gives an empty list rather than null.
     */
    private ArrayList<Player> leaders = new ArrayList<>();
    private Player higher_ranked_user;
    private Player current_user;
    /**
     * Kept as the string the server sent; nothing here parses it.
     */
    private String last_update_time;

    public final String getStatus() {
        return this.status;
    }

    public final ArrayList<Player> getLeaders() {
        return this.leaders;
    }

    public final Player getHigher_ranked_user() {
        return this.higher_ranked_user;
    }

    public final Player getCurrent_user() {
        return this.current_user;
    }

    public final String getLast_update_time() {
        return this.last_update_time;
    }

    public static final class Player {
        /**
         * 0 means unranked.
         */
        private int rank;
        private String nickname;
        private float score;
        private boolean challengable;
        private int user_id;
        private boolean consume_chances;

        public final int getRank() {
            return this.rank;
        }

        public final String getNickname() {
            return this.nickname;
        }

        public final float getScore() {
            return this.score;
        }

        public final boolean getChallengable() {
            return this.challengable;
        }

        public final int getUser_id() {
            return this.user_id;
        }

        public final boolean getConsume_chances() {
            return this.consume_chances;
        }
    }
}
