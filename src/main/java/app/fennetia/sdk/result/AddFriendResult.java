/*
 * Holds the add-friend reply: a status and two CombatData lists that start empty, so they are
 * non-null unless the reply sets them; the getters hand out the stored lists themselves.
 */
package app.fennetia.sdk.result;

import java.util.ArrayList;

public final class AddFriendResult {
    /**
     * "SUCCESS", "FAILED" or another failure.
     */
    private String status;
    private ArrayList<CombatData> combat_list = new ArrayList<>();
    private ArrayList<CombatData> other_friend_list = new ArrayList<>();

    public final String getStatus() {
        return this.status;
    }

    public final ArrayList<CombatData> getCombat_list() {
        return this.combat_list;
    }

    public final ArrayList<CombatData> getOther_friend_list() {
        return this.other_friend_list;
    }
}
