/*
 * Gson builds the register reply from JSON, matching keys to field names except where
 * @SerializedName maps "entry" and its kin onto gem fields. The outer class adds only the new
 * account's credentials to what LoginRegisterConnectResult holds. The nested beans are plain
 * holders for parts of the replies. QuizBean is the hub: the open-treasure, answer, reward and
 * purchase replies each embed it, and it holds the levels, mail, chests, contest, daily quiz and
 * combat invitation. List fields start as empty lists, so a missing key leaves an empty list
 * rather than null, and only DailyQuizBean and CombatInvitation compute anything.
 */
package app.fennetia.sdk.result;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The register reply: the new account's username and password, and the beans that the login
 * replies share.
 */
public final class UserRegisterV4Result extends LoginRegisterConnectResult {
    /**
     * These two fields sit only on this type; LoginResult and its subtypes share the parent class
     * but not the credentials.
     */
    private String username;
    private String password;

    public final String getUsername() {
        return this.username;
    }

    public final String getPassword() {
        return this.password;
    }

    /**
     * Counts and rates as the server reports them; ctr is not computed here from impressions and
     * clicks.
     */
    public static final class AdInfoBean {
        private int impressions;
        private int clicks;
        private float ctr;
        private float last_500_ctr;

        public final int getImpressions() {
            return this.impressions;
        }

        public final int getClicks() {
            return this.clicks;
        }

        public final float getCtr() {
            return this.ctr;
        }

        public final float getLast_500_ctr() {
            return this.last_500_ctr;
        }
    }

    /**
     * One named string value. FormsBean and InAppDocsUrlsBean have the same shape but are distinct
     * types, so lists of them cannot be mixed.
     */
    public static final class StringsBean {
        private String name;
        private String value;

        public final String getName() {
            return this.name;
        }

        public final String getValue() {
            return this.value;
        }
    }

    /**
     * Pairs a name with an image string rather than with a value.
     */
    public static final class DrawablesBean {
        private String name;
        private String image;

        public final String getName() {
            return this.name;
        }

        public final String getImage() {
            return this.image;
        }
    }

    public static final class FormsBean {
        private String name;
        private String value;

        public final String getName() {
            return this.name;
        }

        public final String getValue() {
            return this.value;
        }
    }

    /**
     * The only name-value bean whose value is an int, which is 0 when the key is absent.
     */
    public static final class ConfigsBean {
        private String name;
        private int value;

        public final String getName() {
            return this.name;
        }

        public final int getValue() {
            return this.value;
        }
    }

    public static final class InAppDocsUrlsBean {
        private String name;
        private String value;

        public final String getName() {
            return this.name;
        }

        public final String getValue() {
            return this.value;
        }
    }

    /**
     * probabilities starts as an empty list, so a missing key gives no entries rather than null.
     */
    public static final class CcrConfigsBean {
        private String adunitid;
        private List<Integer> probabilities = new ArrayList<>();

        public final String getAdunitid() {
            return this.adunitid;
        }

        public final List<Integer> getProbabilities() {
            return this.probabilities;
        }
    }

    /**
     * Three ints under the names given; each is 0 when its key is missing.
     */
    public static final class StinkyTannerConfigsBean {
        private int no;
        private int fail_retry;
        private int dismiss_retry;

        public final int getNo() {
            return this.no;
        }

        public final int getFail_retry() {
            return this.fail_retry;
        }

        public final int getDismiss_retry() {
            return this.dismiss_retry;
        }
    }

    /**
     * Flags and group numbers as sent. Booleans default to false and ints to 0 when their keys are
     * absent, and the boolean getters use the is prefix.
     */
    public static final class QuizGroupAdsExpBean {
        private int period;
        private int offset;
        private boolean should_show_ads_in_newbie_quiz;
        private int newbie_enter_test_group;
        private boolean show_milking_dialog_cancel_button;
        private int level_picture_style;
        private int ads_free_video_dialog_group;
        private int enable_collection_animation;
        private int slot_machine_text_image_group;
        private int notify_new_combat_dialog_type;
        private int newbie_onboarding_group;

        public final int getPeriod() {
            return this.period;
        }

        public final int getOffset() {
            return this.offset;
        }

        public final boolean isShould_show_ads_in_newbie_quiz() {
            return this.should_show_ads_in_newbie_quiz;
        }

        public final int getNewbie_enter_test_group() {
            return this.newbie_enter_test_group;
        }

        public final boolean isShow_milking_dialog_cancel_button() {
            return this.show_milking_dialog_cancel_button;
        }

        public final int getLevel_picture_style() {
            return this.level_picture_style;
        }

        public final int getAds_free_video_dialog_group() {
            return this.ads_free_video_dialog_group;
        }

        public final int getEnable_collection_animation() {
            return this.enable_collection_animation;
        }

        public final int getSlot_machine_text_image_group() {
            return this.slot_machine_text_image_group;
        }

        public final int getNotify_new_combat_dialog_type() {
            return this.notify_new_combat_dialog_type;
        }

        public final int getNewbie_onboarding_group() {
            return this.newbie_onboarding_group;
        }
    }

    /**
     * The player's balances, chances and quiz content. The register, login, purchase, treasure and
     * combat replies all carry it; the lists start empty, as their readers do not check for null.
     */
    public static final class QuizBean {
        /**
         * Dollar is the one fractional balance; coin and gem are whole numbers.
         */
        private float dollar;
        private int coin;
        /**
         * Read from and written to the JSON key "entry", though exposed as gem.
         */
        @SerializedName("entry")
        private int gem;
        private int limited_chances;
        /**
         * In seconds.
         */
        private int remain_refill_time;
        /**
         * total_chances and used_chances arrive as separate numbers; nothing here derives what is
         * left from them.
         */
        private int total_chances;
        private int used_chances;
        /**
         * In seconds.
         */
        private int refill_period;
        /**
         * Null when the key is absent, as for every nested bean field in this class.
         */
        private DoubleRewardBean double_reward;
        private String special_reward_pic;
        private int remain_refill_chances_count;
        private CashOutBean cash_out;
        private DailyQuizBean daily_quiz;
        private ContestBean contest;
        /**
         * levels is private with a getter, while mail_list and treasure_chest below are public
         * fields; all three start empty.
         */
        private ArrayList<LevelsBean> levels = new ArrayList<>();
        /**
         * Public and mutable, so any holder of this bean can change the list that other readers
         * see.
         */
        public ArrayList<MailBean> mail_list = new ArrayList<>();
        public ArrayList<Treasure> treasure_chest = new ArrayList<>();
        /**
         * A plain flag; the invitation's details, when there are any, are in combat_invitation
         * below.
         */
        private boolean new_combats;
        private CombatInvitation combat_invitation;

        public final float getDollar() {
            return this.dollar;
        }

        public final int getCoin() {
            return this.coin;
        }

        public final int getGem() {
            return this.gem;
        }

        public final int getLimited_chances() {
            return this.limited_chances;
        }

        public final int getRemain_refill_time() {
            return this.remain_refill_time;
        }

        public final int getTotal_chances() {
            return this.total_chances;
        }

        public final int getUsed_chances() {
            return this.used_chances;
        }

        public final int getRefill_period() {
            return this.refill_period;
        }

        public final DoubleRewardBean getDouble_reward() {
            return this.double_reward;
        }

        public final String getSpecial_reward_pic() {
            return this.special_reward_pic;
        }

        public final int getRemain_refill_chances_count() {
            return this.remain_refill_chances_count;
        }

        public final CashOutBean getCash_out() {
            return this.cash_out;
        }

        public final DailyQuizBean getDaily_quiz() {
            return this.daily_quiz;
        }

        public final ContestBean getContest() {
            return this.contest;
        }

        /**
         * Returns the list itself, so changes made through it show in this bean.
         */
        public final ArrayList<LevelsBean> getLevels() {
            return this.levels;
        }

        public final boolean getNew_combats() {
            return this.new_combats;
        }

        public final CombatInvitation getCombat_invitation() {
            return this.combat_invitation;
        }

        public static final class DoubleRewardBean {
            private int remain_time;
            private boolean is_doubled;

            public final int getRemain_time() {
                return this.remain_time;
            }

            public final boolean isIs_doubled() {
                return this.is_doubled;
            }
        }

        /**
         * minimum is an int, so the threshold is whole dollars even though the dollar balance is a
         * float.
         */
        public static final class CashOutBean {
            /**
             * The smallest dollar amount that can be cashed out.
             */
            private int minimum;

            public final int getMinimum() {
                return this.minimum;
            }
        }

        /**
         * Both reward lists start empty, so the totals below are 0 when the reply has no lists.
         */
        public static final class DailyQuizBean {
            private int total;
            private int answered;
            private List<Integer> reward_coin_list = new ArrayList<>();
            @SerializedName("reward_entry_list")
            private List<Integer> rewardGemList = new ArrayList<>();

            public final int getTotal() {
                return this.total;
            }

            public final int getAnswered() {
                return this.answered;
            }

            public final List<Integer> getReward_coin_list() {
                return this.reward_coin_list;
            }

            public final List<Integer> getRewardGemList() {
                return this.rewardGemList;
            }

            /**
             * The coins of all days together, e.g. [10, 20, 30] gives 60.
             */
            public final int getTotalRewardCoin() {
                // Each element is unboxed as it is added, so a null entry would throw
                // NullPointerException; an empty list gives 0.
                int sum = 0;
                for (Integer coin : this.reward_coin_list) {
                    sum += coin;
                }
                return sum;
            }

            /**
             * The gems of all days together.
             */
            public final int getTotalRewardGem() {
                // Sums the gem list, which comes from "reward_entry_list", in the same way: [5, 5,
                // 10] gives 20.
                int sum = 0;
                for (Integer gem : this.rewardGemList) {
                    sum += gem;
                }
                return sum;
            }
        }

        /**
         * Read as public fields. Times are in seconds.
         */
        public static final class ContestBean {
            public int id;
            public int total_quiz;
            public int prize_type;
            public float total_prize;
            public int purchase_coin;
            public boolean has_purchased;
            public String picture_locked;
            /**
             * In seconds since 1970.
             */
            public long start_time;
            public long enter_time;
            /**
             * The remain_ fields are floats, so they can carry fractions of a second.
             */
            public float remain_start_time;
            public float remain_enter_time;
            public float remain_end_time;
        }

        /**
         * One level as listed in QuizBean.levels. Its status and its done and playable flags
         * arrive as separate keys, and nothing here reconciles them.
         */
        public static final class LevelsBean {
            private int id;
            private String name;
            private String nick_name;
            private String picture;
            private int picture_type;
            private int level_category_id;
            private String level_category_name;
            /**
             * 2 is a contest, 3 a combat, anything else a normal level.
             */
            private int level_type;
            /**
             * 1 playable, -1 completed, 0 locked.
             */
            private int status;
            private int purchase_coin;
            private int reward_coin;
            /**
             * Maps "reward_entry" onto rewardGem, the gem counterpart of reward_coin above.
             */
            @SerializedName("reward_entry")
            private int rewardGem;
            private boolean is_daily_quiz;
            private boolean is_event;
            /**
             * Null when the reply has no event object; is_event is a separate flag.
             */
            private EventBean event;
            private boolean done;
            /**
             * done and playable come straight from the reply and are not derived from status.
             */
            private boolean playable;

            public final int getId() {
                return this.id;
            }

            public final String getName() {
                return this.name;
            }

            /**
             * The name shown for the level.
             */
            public final String getNick_name(Context context) {
                return this.nick_name;
            }

            public final String getPicture() {
                return this.picture;
            }

            public final int getPicture_type() {
                return this.picture_type;
            }

            public final int getLevel_category_id() {
                return this.level_category_id;
            }

            public final String getLevel_category_name() {
                return this.level_category_name;
            }

            public final int getLevel_type() {
                return this.level_type;
            }

            public final int getStatus() {
                return this.status;
            }

            public final int getPurchase_coin() {
                return this.purchase_coin;
            }

            public final int getReward_coin() {
                return this.reward_coin;
            }

            public final int getRewardGem() {
                return this.rewardGem;
            }

            public final boolean getIs_daily_quiz() {
                return this.is_daily_quiz;
            }

            public final boolean isIs_event() {
                return this.is_event;
            }

            public final EventBean getEvent() {
                return this.event;
            }

            public final boolean isDone() {
                return this.done;
            }

            public final boolean isPlayable() {
                return this.playable;
            }

            public static final class EventBean {
                private int total;
                /**
                 * 2 is completed.
                 */
                private int status;
                private boolean is_allow_repeat;

                public final int getTotal() {
                    return this.total;
                }

                public final int getStatus() {
                    return this.status;
                }

                public final boolean isIs_allow_repeat() {
                    return this.is_allow_repeat;
                }
            }
        }

        /**
         * Only the id is kept; anything else about a mail in the reply is dropped.
         */
        public static final class MailBean {
            /**
             * Sent back as mail_id when the mail is read.
             */
            private int id;

            public final int getId() {
                return this.id;
            }
        }

        /**
         * remain_time is relative to arrival, so the object records its own creation time to turn
         * it into a countdown.
         */
        public static final class CombatInvitation {
            private String friend_nickname;
            /**
             * In seconds, counted from when this object was built.
             */
            private Float remain_time;
            /**
             * Set when the object is constructed. Gson runs field initializers through the
             * implicit no-argument constructor, so it marks the parse time.
             */
            private final Date createDate = new Date();
            @SerializedName("winner_total_entries")
            private int winnerTotalEntries;
            /**
             * participate_entries keeps its JSON name, while winnerTotalEntries is renamed from
             * "winner_total_entries".
             */
            private int participate_entries;

            public final String getFriend_nickname() {
                return this.friend_nickname;
            }

            /**
             * Milliseconds left, measured from when this object was built, as in CombatData; null
             * when remain_time is null.
             */
            public final Long getCurrentRemainTime() {
                // Read once into a local so that the null check and the arithmetic see the same
                // value.
                Float f = this.remain_time;
                // The float seconds are scaled and truncated to milliseconds, added to the
                // creation time and reduced by now. For example, remain_time 90.5 on an object
                // built 30 s ago gives 90500 + t − (t + 30000) = 60500. Once the time is past, the
                // result turns negative.
                return f != null ? Long.valueOf((((long) (f.floatValue() * 1000)) + this.createDate.getTime()) - new Date().getTime()) : null;
            }

            public final int getWinnerTotalEntries() {
                return this.winnerTotalEntries;
            }

            public final int getParticipate_entries() {
                return this.participate_entries;
            }
        }
    }
}
