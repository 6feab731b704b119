/*
 * Gson fills this reply to opening a treasure from JSON keys that match the field names, except
 * gem, which comes from "entry". The updated balances sit in the shared QuizBean. The bag list,
 * the bag won and its index describe the draw itself.
 */
package app.fennetia.sdk.result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class OpenTreasureResult {
    private String status;
    /**
     * The balances, chances and treasure chests after the opening.
     */
    private UserRegisterV4Result.QuizBean quiz;
    /**
     * What each of the three bags held.
     */
    private List<TreasureBagBean> treasure_bags = new ArrayList<>();
    /**
     * The bag the player got, with the same four amounts as the entries of treasure_bags.
     */
    private TreasureBagBean treasure_won;
    /**
     * Boxed, so it stays null when the reply has no index, unlike the int fields, which fall back
     * to 0.
     */
    private Integer treasure_bag_index;

    public final String getStatus() {
        return this.status;
    }

    public final UserRegisterV4Result.QuizBean getQuiz() {
        return this.quiz;
    }

    public final List<TreasureBagBean> getTreasure_bags() {
        return this.treasure_bags;
    }

    public final TreasureBagBean getTreasure_won() {
        return this.treasure_won;
    }

    public final Integer getTreasure_bag_index() {
        return this.treasure_bag_index;
    }

    public static final class TreasureBagBean {
        private int free_refill;
        private int coin;
        /**
         * Read from and written to the JSON key "entry", though exposed as gem.
         */
        @SerializedName("entry")
        private int gem;
        private float dollar;

        public final int getFree_refill() {
            return this.free_refill;
        }

        public final int getCoin() {
            return this.coin;
        }

        public final int getGem() {
            return this.gem;
        }

        public final float getDollar() {
            return this.dollar;
        }
    }
}
