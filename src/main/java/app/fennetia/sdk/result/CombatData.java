/*
 * Describes one combat between two users: the participants' ids, a status from the three
 * constants, win and loss counts, and an optional remaining time in seconds. createDate is taken
 * when the object is built, and getCurrentRemainTime measures the remaining time from that moment
 * against the current clock.
 */
package app.fennetia.sdk.result;

import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CombatData {
    /**
     * Combat status values: 0 ongoing, 1 ended normally, 2 ended by deadline.
     */
    public static final int COMBAT_STATUS_END_BY_DEADLINE = 2;
    public static final int COMBAT_STATUS_END_IN_NORMAL = 1;
    public static final int COMBAT_STATUS_ONGOING = 0;
    /**
     * The companion has no members beyond its constructors; it only exists as the static holder.
     */
    public static final Companion Companion = new Companion(null);
    private int challenger_id;
    private int combat_id;
    private int combat_status;
    private boolean consume_chances = true;
    /**
     * Taken from the device clock when this object is constructed. It is the reference point for
     * getCurrentRemainTime.
     */
    private final Date createDate = new Date();
    private int defender_id;
    private int friend_id = 123;
    private String friend_nickname = "";
    private int looses;
    /**
     * Seconds left at creation time, or null when none was given.
     */
    private Float remain_time;
    private boolean user_finished;
    private int wins;

    public static final class Companion {
        private Companion() {

        }

        /**
         * The marker argument is unused; this constructor only delegates to the private one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final int getChallenger_id() {
        return this.challenger_id;
    }

    public final int getCombat_id() {
        return this.combat_id;
    }

    public final int getCombat_status() {
        return this.combat_status;
    }

    public final boolean getConsume_chances() {
        return this.consume_chances;
    }

    public final Date getCreateDate() {
        return this.createDate;
    }

    public final Long getCurrentRemainTime() {
        Float f = this.remain_time;
        // Computes milliseconds left as remain_time × 1000, truncated to long, plus the creation
        // time minus now. Example: remain_time 30.5 and 10 000 ms elapsed since creation gives 30
        // 500 − 10 000 = 20 500. The value goes negative once the time has run out, and null is
        // returned when remain_time is null.
        return f != null ? Long.valueOf((((long) (f.floatValue() * 1000)) + this.createDate.getTime()) - new Date().getTime()) : null;
    }

    public final int getDefender_id() {
        return this.defender_id;
    }

    public final int getFriend_id() {
        return this.friend_id;
    }

    public final String getFriend_nickname() {
        return this.friend_nickname;
    }

    public final int getLooses() {
        return this.looses;
    }

    public final Float getRemain_time() {
        return this.remain_time;
    }

    public final boolean getUser_finished() {
        return this.user_finished;
    }

    public final int getWins() {
        return this.wins;
    }

    public final void setChallenger_id(int i) {
        this.challenger_id = i;
    }

    public final void setCombat_id(int i) {
        this.combat_id = i;
    }

    public final void setCombat_status(int i) {
        this.combat_status = i;
    }

    public final void setConsume_chances(boolean z) {
        this.consume_chances = z;
    }

    public final void setDefender_id(int i) {
        this.defender_id = i;
    }

    public final void setFriend_id(int i) {
        this.friend_id = i;
    }

    public final void setFriend_nickname(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.friend_nickname = str;
    }

    public final void setLooses(int i) {
        this.looses = i;
    }

    public final void setRemain_time(Float f) {
        this.remain_time = f;
    }

    public final void setUser_finished(boolean z) {
        this.user_finished = z;
    }

    public final void setWins(int i) {
        this.wins = i;
    }
}
