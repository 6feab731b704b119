/*
 * Gathers what the register, login and connect replies share: the player's identity and points, ad
 * settings, seven remote lists of strings, drawables, forms, configs, in_app_docs_urls,
 * ccr_configs and stinky_tanner_configs, login-streak data, refill timing, region flags, an
 * optional promotion code, and gems-store and user-info prompts. Unlike the other result types
 * here the class is not final, so a reply type can extend it and inherit every getter. Fields
 * without an initializer hold null, 0 or false when the reply leaves them out.
 */
package app.fennetia.sdk.result;

import java.util.ArrayList;
import java.util.List;

/**
 * What the register, login and connect replies have in common. The remote lists start empty, as
 * the savers iterate them without a null check.
 */
public class LoginRegisterConnectResult {
    private String status;
    private int uid;
    private String nickname;
    private String avatar_picture;
    private int current_point;
    private UserRegisterV4Result.AdInfoBean ad_info;
    private List<UserRegisterV4Result.StringsBean> strings = new ArrayList<>();
    private List<UserRegisterV4Result.DrawablesBean> drawables = new ArrayList<>();
    private List<UserRegisterV4Result.FormsBean> forms = new ArrayList<>();
    private List<UserRegisterV4Result.ConfigsBean> configs = new ArrayList<>();
    private List<UserRegisterV4Result.InAppDocsUrlsBean> in_app_docs_urls = new ArrayList<>();
    private List<UserRegisterV4Result.CcrConfigsBean> ccr_configs = new ArrayList<>();
    private List<UserRegisterV4Result.StinkyTannerConfigsBean> stinky_tanner_configs = new ArrayList<>();
    private int continuous_login_days;
    private int discontinuous_login_days;
    private boolean continuous_login_completed;
    /**
     * One picture per login day; readers take the first four.
     */
    private List<String> continuous_login_days_pic = new ArrayList<>();
    private boolean utm_medium_needed;
    private boolean is_in_jp_server;
    /**
     * A primitive, so a missing value reads 0 and cannot be told apart from a sent 0, unlike the
     * boxed remain_refill_time, which reads null.
     */
    private int refill_period;
    /**
     * Null when the reply carries no remaining time.
     */
    private Integer remain_refill_time;
    /**
     * quiz and group are public and non-final, so any caller can read or replace them without a
     * getter, and neither has an initial value.
     */
    public UserRegisterV4Result.QuizBean quiz;
    public UserRegisterV4Result.QuizGroupAdsExpBean group;
    /**
     * Separate from is_in_jp_server; its getter is named is_in_jp_config() without a get prefix,
     * while the server flag's getter is getIs_in_jp_server().
     */
    private boolean is_in_jp_config;
    /**
     * Null when the reply has no promotion block, so check it before reading available or the
     * code.
     */
    private PromotionCode promotion_code;
    private boolean success_updated;
    private boolean gems_store_open;
    private String gems_store_equipments;
    private String gems_store_pre_string;
    private String gems_store_post_string;
    /**
     * The flag and the three user_info strings are read independently; nothing here requires the
     * strings to be set when the flag is true, so each can be null.
     */
    private boolean user_info_needed;
    private String user_info_button;
    private String user_info_string;
    private String user_info_img;

    public final String getStatus() {
        return this.status;
    }

    public final int getUid() {
        return this.uid;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final String getAvatar_picture() {
        return this.avatar_picture;
    }

    public final int getCurrent_point() {
        return this.current_point;
    }

    public final UserRegisterV4Result.AdInfoBean getAd_info() {
        return this.ad_info;
    }

    /**
     * Like the other list getters, this returns the stored list itself, so a caller's edits change
     * this result too.
     */
    public final List<UserRegisterV4Result.StringsBean> getStrings() {
        return this.strings;
    }

    public final List<UserRegisterV4Result.DrawablesBean> getDrawables() {
        return this.drawables;
    }

    public final List<UserRegisterV4Result.FormsBean> getForms() {
        return this.forms;
    }

    public final List<UserRegisterV4Result.ConfigsBean> getConfigs() {
        return this.configs;
    }

    public final List<UserRegisterV4Result.InAppDocsUrlsBean> getIn_app_docs_urls() {
        return this.in_app_docs_urls;
    }

    public final List<UserRegisterV4Result.CcrConfigsBean> getCcr_configs() {
        return this.ccr_configs;
    }

    public final List<UserRegisterV4Result.StinkyTannerConfigsBean> getStinky_tanner_configs() {
        return this.stinky_tanner_configs;
    }

    public final int getContinuous_login_days() {
        return this.continuous_login_days;
    }

    public final int getDiscontinuous_login_days() {
        return this.discontinuous_login_days;
    }

    public final boolean isContinuous_login_completed() {
        return this.continuous_login_completed;
    }

    /**
     * Starts empty, so a reader taking the first four must check size() first; with two entries,
     * get(3) throws IndexOutOfBoundsException.
     */
    public final List<String> getContinuous_login_days_pic() {
        return this.continuous_login_days_pic;
    }

    public final boolean isUtm_medium_needed() {
        return this.utm_medium_needed;
    }

    public final boolean getIs_in_jp_server() {
        return this.is_in_jp_server;
    }

    public final int getRefill_period() {
        return this.refill_period;
    }

    public final Integer getRemain_refill_time() {
        return this.remain_refill_time;
    }

    public final boolean is_in_jp_config() {
        return this.is_in_jp_config;
    }

    public final PromotionCode getPromotion_code() {
        return this.promotion_code;
    }

    public final boolean getSuccess_updated() {
        return this.success_updated;
    }

    public final boolean getGems_store_open() {
        return this.gems_store_open;
    }

    public final String getGems_store_equipments() {
        return this.gems_store_equipments;
    }

    public final String getGems_store_pre_string() {
        return this.gems_store_pre_string;
    }

    public final String getGems_store_post_string() {
        return this.gems_store_post_string;
    }

    public final boolean getUser_info_needed() {
        return this.user_info_needed;
    }

    public final String getUser_info_button() {
        return this.user_info_button;
    }

    public final String getUser_info_string() {
        return this.user_info_string;
    }

    public final String getUser_info_img() {
        return this.user_info_img;
    }

    /**
     * available, promotion_code and available_code_id read false, null and 0 when missing, and
     * earnings, typed as CashOutResult.QuizItems, is null when the reply has no earnings.
     */
    public static final class PromotionCode {
        private boolean available;
        private String promotion_code;
        private int available_code_id;
        /**
         * The gem and dollar amounts the code brings.
         */
        private CashOutResult.QuizItems earnings;

        public final boolean getAvailable() {
            return this.available;
        }

        public final String getPromotion_code() {
            return this.promotion_code;
        }

        public final int getAvailable_code_id() {
            return this.available_code_id;
        }

        public final CashOutResult.QuizItems getEarnings() {
            return this.earnings;
        }
    }
}
