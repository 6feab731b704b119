/*
 * Holds drawable resource ids as int fields: a long run of numbered literals, one field copied
 * from R for the notification icon, and a block of named fields copied from R.drawable. The class
 * has no state and no methods, and its fields can be read in any order. Callers read the fields
 * directly; for example, the quiz notification helper uses DRAWABLE_NOTIFICATION_ICON as its small
 * icon.
 */
package app.fennetia.sdk;

/**
 * Each name's hex suffix equals its value, for example 0x7F0800D1 = 2131230929. Only
 * DRAWABLE_NOTIFICATION_ICON and the named drawables at the end break this naming. All of these are compile-time constants, so the
 * compiler copies the value into every class that reads it, and a changed value takes effect there
 * only after those classes are rebuilt. The order in which the constants are declared has no
 * meaning.
 */
public final class DrawableIds {

	/**
	 * Worked check of the naming: 0x7F080000 is 2131230720 and 0xD1 is 209, so the value is
	 * 2131230720 + 209 = 2131230929. The examples below add their own low digits to the same base.
	 */
	public static final int DRAWABLE_7F0800D1 = 2131230929;

	/**
	 * 0x18F is 399, and 2131230720 + 399 = 2131231119.
	 */
	public static final int DRAWABLE_7F08018F = 2131231119;

	/**
	 * 0x1EA is 490, giving 2131231210. DRAWABLE_7F0801E9 near the end of the numbered run holds
	 * 2131231209, one less, so neighbouring values can sit far apart in the file.
	 */
	public static final int DRAWABLE_7F0801EA = 2131231210;

	/**
	 * 0x25F is 607, giving 2131231327. That is one more than DRAWABLE_7F08025E, the last numbered
	 * field.
	 */
	public static final int DRAWABLE_7F08025F = 2131231327;

	/**
	 * 0xD2 is 210, giving 2131230930, exactly one above DRAWABLE_7F0800D1.
	 */
	public static final int DRAWABLE_7F0800D2 = 2131230930;

	public static final int DRAWABLE_7F080190 = 2131231120;

	public static final int DRAWABLE_7F0801EB = 2131231211;

	public static final int DRAWABLE_7F080260 = 2131231328;

	/**
	 * 0xD6 is 214, giving 2131230934. No field here uses 0x7F0800D3 to 0x7F0800D5, so the numbered
	 * set has gaps.
	 */
	public static final int DRAWABLE_7F0800D6 = 2131230934;

	public static final int DRAWABLE_7F080191 = 2131231121;

	public static final int DRAWABLE_7F0801EC = 2131231212;

	public static final int DRAWABLE_7F080261 = 2131231329;

	public static final int DRAWABLE_7F0800D7 = 2131230935;

	/**
	 * 0x193 is 403, giving 2131231123; no field is declared for 0x7F080192.
	 */
	public static final int DRAWABLE_7F080193 = 2131231123;

	public static final int DRAWABLE_7F0801ED = 2131231213;

	public static final int DRAWABLE_7F080262 = 2131231330;

	public static final int DRAWABLE_7F0800D8 = 2131230936;

	public static final int DRAWABLE_7F080195 = 2131231125;

	public static final int DRAWABLE_7F0801EE = 2131231214;

	public static final int DRAWABLE_7F080264 = 2131231332;

	public static final int DRAWABLE_7F0800DF = 2131230943;

	public static final int DRAWABLE_7F080199 = 2131231129;

	public static final int DRAWABLE_7F0801EF = 2131231215;

	public static final int DRAWABLE_7F080265 = 2131231333;

	public static final int DRAWABLE_7F0800E0 = 2131230944;

	public static final int DRAWABLE_7F08019A = 2131231130;

	public static final int DRAWABLE_7F0801F0 = 2131231216;

	public static final int DRAWABLE_7F080266 = 2131231334;

	public static final int DRAWABLE_7F0800E1 = 2131230945;

	public static final int DRAWABLE_7F08019B = 2131231131;

	public static final int DRAWABLE_7F0801F1 = 2131231217;

	public static final int DRAWABLE_7F080267 = 2131231335;

	public static final int DRAWABLE_7F0800E2 = 2131230946;

	public static final int DRAWABLE_7F08019C = 2131231132;

	public static final int DRAWABLE_7F0801F2 = 2131231218;

	/**
	 * 0x272 is 626, giving 2131231346. The suffixes jump here from 0x267 just above, leaving 0x268
	 * to 0x271 without fields.
	 */
	public static final int DRAWABLE_7F080272 = 2131231346;

	public static final int DRAWABLE_7F0800E3 = 2131230947;

	public static final int DRAWABLE_7F08019D = 2131231133;

	public static final int DRAWABLE_7F0801F3 = 2131231219;

	public static final int DRAWABLE_7F080273 = 2131231347;

	public static final int DRAWABLE_7F0800E6 = 2131230950;

	public static final int DRAWABLE_7F0801A3 = 2131231139;

	public static final int DRAWABLE_7F0801F4 = 2131231220;

	public static final int DRAWABLE_7F080274 = 2131231348;

	public static final int DRAWABLE_7F0800E8 = 2131230952;

	public static final int DRAWABLE_7F0801AE = 2131231150;

	public static final int DRAWABLE_7F0801F5 = 2131231221;

	public static final int DRAWABLE_7F080275 = 2131231349;

	public static final int DRAWABLE_7F0800E9 = 2131230953;

	public static final int DRAWABLE_7F0801AF = 2131231151;

	public static final int DRAWABLE_7F0801F6 = 2131231222;

	/**
	 * Highest numbered value: 0x27C is 636, giving 2131231356. The lowest is DRAWABLE_7F08008B at
	 * 2131230859, so the numbered values span 497. All of them stay below Integer.MAX_VALUE
	 * (2147483647) and remain positive ints.
	 */
	public static final int DRAWABLE_7F08027C = 2131231356;

	/**
	 * 0x121 is 289, giving 2131231009.
	 */
	public static final int DRAWABLE_7F080121 = 2131231009;

	public static final int DRAWABLE_7F0801B4 = 2131231156;

	public static final int DRAWABLE_7F0801F7 = 2131231223;

	public static final int DRAWABLE_7F080122 = 2131231010;

	public static final int DRAWABLE_7F0801BC = 2131231164;

	public static final int DRAWABLE_7F0801F8 = 2131231224;

	public static final int DRAWABLE_7F080129 = 2131231017;

	public static final int DRAWABLE_7F0801BD = 2131231165;

	public static final int DRAWABLE_7F0801F9 = 2131231225;

	public static final int DRAWABLE_7F08012E = 2131231022;

	public static final int DRAWABLE_7F0801BE = 2131231166;

	public static final int DRAWABLE_7F0801FA = 2131231226;

	public static final int DRAWABLE_7F08012F = 2131231023;

	public static final int DRAWABLE_7F0801BF = 2131231167;

	public static final int DRAWABLE_7F080237 = 2131231287;

	public static final int DRAWABLE_7F080130 = 2131231024;

	public static final int DRAWABLE_7F0801C2 = 2131231170;

	public static final int DRAWABLE_7F080238 = 2131231288;

	public static final int DRAWABLE_7F08014C = 2131231052;

	public static final int DRAWABLE_7F0801C3 = 2131231171;

	public static final int DRAWABLE_7F080239 = 2131231289;

	public static final int DRAWABLE_7F080153 = 2131231059;

	/**
	 * Unlike the numbered fields, this value is read from R, so it follows whatever id the
	 * resource build assigns. QuizNotificationHelper passes it to setSmallIcon for the quiz
	 * notification.
	 */
	public static final int DRAWABLE_NOTIFICATION_ICON = R.drawable.notification_icon;

	public static final int DRAWABLE_7F08023A = 2131231290;

	public static final int DRAWABLE_7F080154 = 2131231060;

	public static final int DRAWABLE_7F0801C8 = 2131231176;

	public static final int DRAWABLE_7F08023B = 2131231291;

	public static final int DRAWABLE_7F080161 = 2131231073;

	public static final int DRAWABLE_7F0801C9 = 2131231177;

	public static final int DRAWABLE_7F08023C = 2131231292;

	public static final int DRAWABLE_7F080162 = 2131231074;

	public static final int DRAWABLE_7F0801CA = 2131231178;

	public static final int DRAWABLE_7F08023D = 2131231293;

	public static final int DRAWABLE_7F080163 = 2131231075;

	public static final int DRAWABLE_7F0801CB = 2131231179;

	public static final int DRAWABLE_7F08023E = 2131231294;

	public static final int DRAWABLE_7F080164 = 2131231076;

	public static final int DRAWABLE_7F0801CC = 2131231180;

	public static final int DRAWABLE_7F08023F = 2131231295;

	/**
	 * Lowest numbered value: 0x08B is 139, giving 2131230859.
	 */
	public static final int DRAWABLE_7F08008B = 2131230859;

	public static final int DRAWABLE_7F080165 = 2131231077;

	public static final int DRAWABLE_7F0801CD = 2131231181;

	public static final int DRAWABLE_7F080240 = 2131231296;

	public static final int DRAWABLE_7F08008C = 2131230860;

	public static final int DRAWABLE_7F080166 = 2131231078;

	public static final int DRAWABLE_7F0801CF = 2131231183;

	public static final int DRAWABLE_7F080245 = 2131231301;

	public static final int DRAWABLE_7F08008D = 2131230861;

	public static final int DRAWABLE_7F080169 = 2131231081;

	public static final int DRAWABLE_7F0801D0 = 2131231184;

	public static final int DRAWABLE_7F080246 = 2131231302;

	public static final int DRAWABLE_7F08008E = 2131230862;

	public static final int DRAWABLE_7F08016A = 2131231082;

	public static final int DRAWABLE_7F0801D1 = 2131231185;

	public static final int DRAWABLE_7F080247 = 2131231303;

	public static final int DRAWABLE_7F08008F = 2131230863;

	public static final int DRAWABLE_7F08016B = 2131231083;

	public static final int DRAWABLE_7F0801D2 = 2131231186;

	public static final int DRAWABLE_7F080248 = 2131231304;

	public static final int DRAWABLE_7F080090 = 2131230864;

	public static final int DRAWABLE_7F08016C = 2131231084;

	public static final int DRAWABLE_7F0801D3 = 2131231187;

	public static final int DRAWABLE_7F080249 = 2131231305;

	public static final int DRAWABLE_7F080093 = 2131230867;

	public static final int DRAWABLE_7F08016D = 2131231085;

	public static final int DRAWABLE_7F0801D4 = 2131231188;

	public static final int DRAWABLE_7F08024A = 2131231306;

	public static final int DRAWABLE_7F080095 = 2131230869;

	public static final int DRAWABLE_7F08016E = 2131231086;

	public static final int DRAWABLE_7F0801D5 = 2131231189;

	public static final int DRAWABLE_7F08024B = 2131231307;

	public static final int DRAWABLE_7F080096 = 2131230870;

	public static final int DRAWABLE_7F08016F = 2131231087;

	public static final int DRAWABLE_7F0801D6 = 2131231190;

	public static final int DRAWABLE_7F08024D = 2131231309;

	public static final int DRAWABLE_7F080097 = 2131230871;

	public static final int DRAWABLE_7F080170 = 2131231088;

	public static final int DRAWABLE_7F0801D7 = 2131231191;

	public static final int DRAWABLE_7F08024E = 2131231310;

	public static final int DRAWABLE_7F080098 = 2131230872;

	public static final int DRAWABLE_7F080171 = 2131231089;

	public static final int DRAWABLE_7F0801D8 = 2131231192;

	public static final int DRAWABLE_7F08024F = 2131231311;

	public static final int DRAWABLE_7F080099 = 2131230873;

	public static final int DRAWABLE_7F080172 = 2131231090;

	public static final int DRAWABLE_7F0801D9 = 2131231193;

	/**
	 * 0x250 is 592, giving 2131231312.
	 */
	public static final int DRAWABLE_7F080250 = 2131231312;

	public static final int DRAWABLE_7F08009C = 2131230876;

	public static final int DRAWABLE_7F080174 = 2131231092;

	public static final int DRAWABLE_7F0801DA = 2131231194;

	public static final int DRAWABLE_7F080251 = 2131231313;

	public static final int DRAWABLE_7F08009D = 2131230877;

	public static final int DRAWABLE_7F08017A = 2131231098;

	public static final int DRAWABLE_7F0801DB = 2131231195;

	public static final int DRAWABLE_7F080252 = 2131231314;

	public static final int DRAWABLE_7F0800A0 = 2131230880;

	public static final int DRAWABLE_7F08017B = 2131231099;

	public static final int DRAWABLE_7F0801DC = 2131231196;

	public static final int DRAWABLE_7F080253 = 2131231315;

	public static final int DRAWABLE_7F0800A1 = 2131230881;

	public static final int DRAWABLE_7F08017C = 2131231100;

	public static final int DRAWABLE_7F0801DD = 2131231197;

	public static final int DRAWABLE_7F080254 = 2131231316;

	public static final int DRAWABLE_7F0800A3 = 2131230883;

	public static final int DRAWABLE_7F080181 = 2131231105;

	public static final int DRAWABLE_7F0801DF = 2131231199;

	public static final int DRAWABLE_7F080255 = 2131231317;

	public static final int DRAWABLE_7F0800A4 = 2131230884;

	public static final int DRAWABLE_7F080182 = 2131231106;

	public static final int DRAWABLE_7F0801E0 = 2131231200;

	public static final int DRAWABLE_7F080256 = 2131231318;

	public static final int DRAWABLE_7F0800A5 = 2131230885;

	public static final int DRAWABLE_7F080183 = 2131231107;

	public static final int DRAWABLE_7F0801E1 = 2131231201;

	public static final int DRAWABLE_7F080257 = 2131231319;

	public static final int DRAWABLE_7F0800A6 = 2131230886;

	public static final int DRAWABLE_7F080184 = 2131231108;

	public static final int DRAWABLE_7F0801E2 = 2131231202;

	public static final int DRAWABLE_7F080258 = 2131231320;

	public static final int DRAWABLE_7F0800A7 = 2131230887;

	public static final int DRAWABLE_7F080185 = 2131231109;

	public static final int DRAWABLE_7F0801E4 = 2131231204;

	public static final int DRAWABLE_7F080259 = 2131231321;

	public static final int DRAWABLE_7F0800CB = 2131230923;

	public static final int DRAWABLE_7F080186 = 2131231110;

	public static final int DRAWABLE_7F0801E5 = 2131231205;

	public static final int DRAWABLE_7F08025A = 2131231322;

	public static final int DRAWABLE_7F0800CC = 2131230924;

	public static final int DRAWABLE_7F080189 = 2131231113;

	public static final int DRAWABLE_7F0801E6 = 2131231206;

	public static final int DRAWABLE_7F08025B = 2131231323;

	public static final int DRAWABLE_7F0800CD = 2131230925;

	public static final int DRAWABLE_7F08018A = 2131231114;

	public static final int DRAWABLE_7F0801E7 = 2131231207;

	public static final int DRAWABLE_7F08025C = 2131231324;

	public static final int DRAWABLE_7F0800CE = 2131230926;

	public static final int DRAWABLE_7F08018D = 2131231117;

	public static final int DRAWABLE_7F0801E8 = 2131231208;

	public static final int DRAWABLE_7F08025D = 2131231325;

	public static final int DRAWABLE_7F0800D0 = 2131230928;

	public static final int DRAWABLE_7F08018E = 2131231118;

	public static final int DRAWABLE_7F0801E9 = 2131231209;

	/**
	 * Last numbered field: 0x25E is 606, giving 2131231326.
	 */
	public static final int DRAWABLE_7F08025E = 2131231326;

	// Named drawables, each R.drawable.<name in lowercase snake_case>.
	public static final int bagBackChosen = R.drawable.bag_back_chosen;
	/**
	 * bagBackChosen and this field form a chosen/not-chosen pair, as do the two bagRewardText
	 * fields below. The class only holds the ids and never picks between them.
	 */
	public static final int bagBackNotChosen = R.drawable.bag_back_not_chosen;
	public static final int bagRewardTextChosen = R.drawable.bag_reward_text_chosen;
	public static final int bagRewardTextNotChosen = R.drawable.bag_reward_text_not_chosen;
	/**
	 * Two back-button backgrounds: a plain one and a big-prize one.
	 */
	public static final int bg_button_back = R.drawable.bg_button_back;
	public static final int bg_button_back_big_prize = R.drawable.bg_button_back_big_prize;
	public static final int button_cancel = R.drawable.button_cancel;
	public static final int button_confirm = R.drawable.button_confirm;
	public static final int button_ok = R.drawable.button_ok;
	public static final int button_start = R.drawable.button_start;
	public static final int cancelButtonBackground = R.drawable.cancel_button_background;
	public static final int combat_background = R.drawable.combat_background;
	public static final int combat_level_background = R.drawable.combat_level_background;
	public static final int contest_lost = R.drawable.contest_lost;
	public static final int contest_not_participated = R.drawable.contest_not_participated;
	public static final int contest_won = R.drawable.contest_won;
	public static final int daily_quiz_check = R.drawable.daily_quiz_check;
	public static final int icon_reward = R.drawable.icon_reward;
	public static final int image_placeholder = R.drawable.image_placeholder;
	/**
	 * The landscape login image exists as a default and a JA variant in two separate fields;
	 * nothing here chooses one by locale.
	 */
	public static final int LOGIN_LANDSCAPE_DEFAULT = R.drawable.login_landscape_default;
	public static final int LOGIN_LANDSCAPE_JA = R.drawable.login_landscape_ja;
	public static final int PLACEHOLDER = R.drawable.placeholder;
	public static final int prize_icon_type_one = R.drawable.prize_icon_type_one;
	public static final int prize_icon_type_zero = R.drawable.prize_icon_type_zero;
	public static final int quiz_number_content = R.drawable.quiz_number_content;
	public static final int quiz_result_content = R.drawable.quiz_result_content;
	public static final int quiz_start_content = R.drawable.quiz_start_content;
	/**
	 * Three rank images (default, good, top); which rank maps to which image is not decided here.
	 */
	public static final int rank_default = R.drawable.rank_default;
	public static final int rank_good = R.drawable.rank_good;
	public static final int rank_top = R.drawable.rank_top;
	public static final int ranking_banner = R.drawable.ranking_banner;
	/**
	 * Four rating pictures (default, high, low, medium) as separate fields, with no ordering or
	 * lookup between them.
	 */
	public static final int ratingPictureDefault = R.drawable.rating_picture_default;
	public static final int ratingPictureHigh = R.drawable.rating_picture_high;
	public static final int ratingPictureLow = R.drawable.rating_picture_low;
	public static final int ratingPictureMedium = R.drawable.rating_picture_medium;
	public static final int slot_decor_bottom = R.drawable.slot_decor_bottom;
	public static final int slot_decor_middle = R.drawable.slot_decor_middle;
	public static final int slot_decor_top = R.drawable.slot_decor_top;
	/**
	 * The slot slices are separate fields rather than an array, so code that picks a slice by
	 * number must map that number to a field itself. slot_slice_3_questions is a fifth, distinct
	 * resource.
	 */
	public static final int slot_slice_0 = R.drawable.slot_slice_0;
	public static final int slot_slice_1 = R.drawable.slot_slice_1;
	public static final int slot_slice_2 = R.drawable.slot_slice_2;
	public static final int slot_slice_3 = R.drawable.slot_slice_3;
	public static final int slot_slice_3_questions = R.drawable.slot_slice_3_questions;
	/**
	 * Empty and filled star images form a pair for showing on/off states.
	 */
	public static final int starEmpty = R.drawable.star_empty;
	public static final int starFilled = R.drawable.star_filled;
	/**
	 * Each tab has a normal and a _SELECTED field, except TAB_GEM_STORE, which has no selected
	 * counterpart here.
	 */
	public static final int TAB_COMBAT = R.drawable.tab_combat;
	public static final int TAB_COMBAT_SELECTED = R.drawable.tab_combat_selected;
	public static final int TAB_GEM_STORE = R.drawable.tab_gem_store;
	public static final int TAB_INDIVIDUAL = R.drawable.tab_individual;
	public static final int TAB_INDIVIDUAL_SELECTED = R.drawable.tab_individual_selected;
	public static final int TAB_QUIZ = R.drawable.tab_quiz;
	public static final int TAB_QUIZ_SELECTED = R.drawable.tab_quiz_selected;
	public static final int TAB_RANKING = R.drawable.tab_ranking;
	public static final int TAB_RANKING_SELECTED = R.drawable.tab_ranking_selected;
	/**
	 * Five default-theme resources: three ranked icons, an individual icon and a preview.
	 */
	public static final int THEME_DEFAULT_FIRST_ICON = R.drawable.theme_default_first_icon;
	public static final int THEME_DEFAULT_INDIVIDUAL_ICON = R.drawable.theme_default_individual_icon;
	public static final int THEME_DEFAULT_PREVIEW = R.drawable.theme_default_preview;
	public static final int THEME_DEFAULT_SECOND_ICON = R.drawable.theme_default_second_icon;
	public static final int THEME_DEFAULT_THIRD_ICON = R.drawable.theme_default_third_icon;
}
