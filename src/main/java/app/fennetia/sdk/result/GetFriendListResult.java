/*
 * Holds the friend-list reply: the player's own code, the same two CombatData lists that
 * AddFriendResult carries, and three counters. Both lists start empty so they can be iterated
 * without a null check, while user_code stays null and the counters read 0 when the reply omits
 * them.
 */
package app.fennetia.sdk.result;

import java.util.ArrayList;

public final class GetFriendListResult {
    private String status;
    /**
     * The player's own code, which friends enter to add them.
     */
    private String user_code;
    private ArrayList<CombatData> combat_list = new ArrayList<>();
    private ArrayList<CombatData> other_friend_list = new ArrayList<>();
    private int participate_entries;
    private int winner_entries;
    private int total_question_num;

    public final String getStatus() {
        return this.status;
    }

    public final String getUser_code() {
        return this.user_code;
    }

    public final ArrayList<CombatData> getCombat_list() {
        return this.combat_list;
    }

    public final ArrayList<CombatData> getOther_friend_list() {
        return this.other_friend_list;
    }

    public final int getParticipate_entries() {
        return this.participate_entries;
    }

    public final int getWinner_entries() {
        return this.winner_entries;
    }

    public final int getTotal_question_num() {
        return this.total_question_num;
    }
}
