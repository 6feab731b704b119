/*
 * Gathers the commonlib's string resource ids under short names, so its code refers to them in one
 * place. Every field is an int copied from the generated R class. The text behind an id, whether a
 * key or a message, can only be read through a Context. The fields are sorted alphabetically
 * rather than by use. The config and iaa groups mostly have a pref-prefixed twin below with the
 * same suffix.
 */
package com.synelix.commonlib;

import app.fennetia.sdk.R;

/**
 * String resources of the commonlib: JSON field names, preference keys and dialog texts.
 */
public final class StringIds {
    /**
     * Button captions; okButton sits further down only because of the alphabetical order.
     */
    public static final int cancelButton = R.string.commonlib_cancel_button;
    /**
     * Three rate thresholds, then a reason and version pair for update and another for upgrade.
     * The thresholds have pref twins below, but the update and upgrade entries have none.
     */
    public static final int configFirstRateThreshold = R.string.commonlib_config_first_rate_threshold;
    public static final int configSecondRateThreshold = R.string.commonlib_config_second_rate_threshold;
    public static final int configThirdRateThreshold = R.string.commonlib_config_third_rate_threshold;
    public static final int configUpdateReason = R.string.commonlib_config_update_reason;
    public static final int configUpdateVersion = R.string.commonlib_config_update_version;
    public static final int configUpgradeReason = R.string.commonlib_config_upgrade_reason;
    public static final int configUpgradeVersion = R.string.commonlib_config_upgrade_version;
    /**
     * Eleven iaa entries covering the app range, button, image url, name, title and variant name.
     * Each has a prefIaa twin with the same suffix.
     */
    public static final int iaaAppFrom = R.string.commonlib_iaa_app_from;
    public static final int iaaAppTo = R.string.commonlib_iaa_app_to;
    public static final int iaaButtonBackground = R.string.commonlib_iaa_button_background;
    public static final int iaaButtonText = R.string.commonlib_iaa_button_text;
    public static final int iaaButtonTextColor = R.string.commonlib_iaa_button_text_color;
    public static final int iaaImageUrl = R.string.commonlib_iaa_image_url;
    public static final int iaaName = R.string.commonlib_iaa_name;
    public static final int iaaTitle = R.string.commonlib_iaa_title;
    public static final int iaaTitleBackground = R.string.commonlib_iaa_title_background;
    public static final int iaaTitleColor = R.string.commonlib_iaa_title_color;
    public static final int iaaVariantName = R.string.commonlib_iaa_variant_name;
    public static final int okButton = R.string.commonlib_ok_button;
    /**
     * Preference keys. Apart from the thresholds and iaa entries that mirror the names above, they
     * also cover rate condition, rate show count, rated version, user rated and uuid.
     */
    public static final int prefFirstRateThreshold = R.string.commonlib_pref_first_rate_threshold;
    public static final int prefIaaAppFrom = R.string.commonlib_pref_iaa_app_from;
    public static final int prefIaaAppTo = R.string.commonlib_pref_iaa_app_to;
    public static final int prefIaaButtonBackground = R.string.commonlib_pref_iaa_button_background;
    public static final int prefIaaButtonText = R.string.commonlib_pref_iaa_button_text;
    public static final int prefIaaButtonTextColor = R.string.commonlib_pref_iaa_button_text_color;
    public static final int prefIaaImageUrl = R.string.commonlib_pref_iaa_image_url;
    public static final int prefIaaName = R.string.commonlib_pref_iaa_name;
    public static final int prefIaaTitle = R.string.commonlib_pref_iaa_title;
    public static final int prefIaaTitleBackground = R.string.commonlib_pref_iaa_title_background;
    public static final int prefIaaTitleColor = R.string.commonlib_pref_iaa_title_color;
    public static final int prefIaaVariantName = R.string.commonlib_pref_iaa_variant_name;
    public static final int prefRateCondition = R.string.commonlib_pref_rate_condition;
    public static final int prefRateShowCount = R.string.commonlib_pref_rate_show_count;
    public static final int prefRatedVersion = R.string.commonlib_pref_rated_version;
    public static final int prefSecondRateThreshold = R.string.commonlib_pref_second_rate_threshold;
    public static final int prefThirdRateThreshold = R.string.commonlib_pref_third_rate_threshold;
    public static final int prefUserRated = R.string.commonlib_pref_user_rated;
    public static final int prefUuid = R.string.commonlib_pref_uuid;
    /**
     * prefsName is the only pref-like entry without a field suffix, set apart from the keys.
     */
    public static final int prefsName = R.string.commonlib_prefs_name;
    /**
     * Message bodies for the rate, update and upgrade dialogs.
     */
    public static final int rateMessage = R.string.commonlib_rate_message;
    public static final int updateMessage = R.string.commonlib_update_message;
    public static final int upgradeMessage = R.string.commonlib_upgrade_message;
}
