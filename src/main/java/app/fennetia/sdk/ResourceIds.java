/*
 * Gathers int ids in one final class of public static fields, which other code reads as
 * ResourceIds.NAME. The first fields are written-out int literals in blocks of three or four. The
 * rest are named copies of R.string ids. The class has no methods and no state beyond these
 * fields, so every field is read directly.
 */
package app.fennetia.sdk;

/*
 * This file contains the resources used into this project
 * 
 * 
 */

public final class ResourceIds {

  /**
   * Each block holds three or four literals whose values rise down the block. Nothing in this
   * class says what each literal identifies, so search for callers before editing or removing one.
   */
  public static final int RES_7F10009E = 2131820702;
  public static final int RES_7F10010C = 2131820812;
  public static final int RES_7F1001D8 = 2131821016;
  public static final int RES_7F100232 = 2131821106;

  /**
   * These fields are static final ints set from literals, so they are compile-time constants. A
   * class that reads RES_7F10009F compiles 2131820703 into its own bytecode. It keeps that old
   * number until it is recompiled after a change here.
   */
  public static final int RES_7F10009F = 2131820703;
  public static final int RES_7F10010E = 2131820814;
  public static final int RES_7F1001D9 = 2131821017;
  public static final int RES_7F100233 = 2131821107;

  public static final int RES_7F1000A0 = 2131820704;
  public static final int RES_7F100115 = 2131820821;
  public static final int RES_7F1001DA = 2131821018;
  public static final int RES_7F100234 = 2131821108;

  public static final int RES_7F1000A1 = 2131820705;
  public static final int RES_7F100116 = 2131820822;
  public static final int RES_7F1001E2 = 2131821026;
  public static final int RES_7F100236 = 2131821110;

  /**
   * The literals are written out, so they stay the same when the generated R class is rebuilt. The
   * named fields further down follow whatever R.string holds at build time instead.
   */
  public static final int RES_7F1000A2 = 2131820706;
  public static final int RES_7F100117 = 2131820823;
  public static final int RES_7F1001E3 = 2131821027;
  public static final int RES_7F100238 = 2131821112;

  public static final int RES_7F1000A3 = 2131820707;
  public static final int RES_7F100121 = 2131820833;
  public static final int RES_7F1001E6 = 2131821030;
  public static final int RES_7F100239 = 2131821113;

  /**
   * From here each block has three fields instead of four. The blank lines only group them for
   * reading and mean nothing to the compiler.
   */
  public static final int RES_7F1000A4 = 2131820708;
  public static final int RES_7F100122 = 2131820834;
  public static final int RES_7F1001E8 = 2131821032;

  public static final int RES_7F1000A5 = 2131820709;
  public static final int RES_7F100123 = 2131820835;
  public static final int RES_7F1001E9 = 2131821033;

  public static final int RES_7F1000A7 = 2131820711;
  public static final int RES_7F100124 = 2131820836;
  public static final int RES_7F1001EA = 2131821034;

  public static final int RES_7F1000A8 = 2131820712;
  public static final int RES_7F100125 = 2131820837;
  public static final int RES_7F1001EB = 2131821035;

  public static final int RES_7F1000A9 = 2131820713;
  public static final int RES_7F10013A = 2131820858;
  public static final int RES_7F1001EC = 2131821036;

  public static final int RES_7F1000AA = 2131820714;
  public static final int RES_7F10013B = 2131820859;
  public static final int RES_7F1001ED = 2131821037;

  public static final int RES_7F1000AB = 2131820715;
  public static final int RES_7F10013C = 2131820860;
  public static final int RES_7F1001EE = 2131821038;

  public static final int RES_7F1000AC = 2131820716;
  public static final int RES_7F10013E = 2131820862;
  public static final int RES_7F1001EF = 2131821039;

  public static final int RES_7F1000AD = 2131820717;
  public static final int RES_7F100140 = 2131820864;
  public static final int RES_7F1001F0 = 2131821040;

  public static final int RES_7F1000AE = 2131820718;
  public static final int RES_7F100143 = 2131820867;
  public static final int RES_7F1001F1 = 2131821041;

  public static final int RES_7F1000AF = 2131820719;
  public static final int RES_7F100149 = 2131820873;
  public static final int RES_7F1001F2 = 2131821042;

  public static final int RES_7F1000B0 = 2131820720;
  public static final int RES_7F10014A = 2131820874;
  public static final int RES_7F1001F3 = 2131821043;

  public static final int RES_7F1000B1 = 2131820721;
  public static final int RES_7F10014B = 2131820875;
  public static final int RES_7F1001F4 = 2131821044;

  public static final int RES_7F1000B3 = 2131820723;
  public static final int RES_7F10014C = 2131820876;
  public static final int RES_7F1001F5 = 2131821045;

  public static final int RES_7F1000B6 = 2131820726;
  public static final int RES_7F10014D = 2131820877;
  public static final int RES_7F1001F6 = 2131821046;

  public static final int RES_7F1000B7 = 2131820727;
  public static final int RES_7F10014E = 2131820878;
  public static final int RES_7F1001F7 = 2131821047;

  public static final int RES_7F1000B8 = 2131820728;
  public static final int RES_7F10014F = 2131820879;
  public static final int RES_7F1001F8 = 2131821048;

  public static final int RES_7F1000BA = 2131820730;
  public static final int RES_7F100150 = 2131820880;
  public static final int RES_7F1001F9 = 2131821049;

  public static final int RES_7F1000C5 = 2131820741;
  public static final int RES_7F100167 = 2131820903;
  public static final int RES_7F1001FA = 2131821050;

  public static final int RES_7F1000C6 = 2131820742;
  public static final int RES_7F10016A = 2131820906;
  public static final int RES_7F1001FB = 2131821051;

  /**
   * Blocks return to four fields here. This block opens with 2131820544, the smallest literal in
   * the class.
   */
  public static final int RES_7F100000 = 2131820544;
  public static final int RES_7F1000C9 = 2131820745;
  public static final int RES_7F10016B = 2131820907;
  public static final int RES_7F1001FC = 2131821052;

  public static final int RES_7F100001 = 2131820545;
  public static final int RES_7F1000CA = 2131820746;
  public static final int RES_7F10016C = 2131820908;
  public static final int RES_7F1001FD = 2131821053;

  public static final int RES_7F10002D = 2131820589;
  public static final int RES_7F1000CB = 2131820747;
  public static final int RES_7F10016F = 2131820911;
  public static final int RES_7F1001FF = 2131821055;

  public static final int RES_7F100030 = 2131820592;
  public static final int RES_7F1000D4 = 2131820756;
  public static final int RES_7F100171 = 2131820913;
  public static final int RES_7F100201 = 2131821057;

  public static final int RES_7F100031 = 2131820593;
  public static final int RES_7F1000D9 = 2131820761;
  public static final int RES_7F100172 = 2131820914;
  public static final int RES_7F100202 = 2131821058;

  public static final int RES_7F100032 = 2131820594;
  public static final int RES_7F1000DB = 2131820763;
  public static final int RES_7F10017A = 2131820922;
  public static final int RES_7F100207 = 2131821063;

  public static final int RES_7F100051 = 2131820625;
  public static final int RES_7F1000DD = 2131820765;
  public static final int RES_7F100184 = 2131820932;
  public static final int RES_7F100208 = 2131821064;

  public static final int RES_7F100052 = 2131820626;
  public static final int RES_7F1000DE = 2131820766;
  public static final int RES_7F1001A9 = 2131820969;
  public static final int RES_7F100209 = 2131821065;

  public static final int RES_7F100053 = 2131820627;
  public static final int RES_7F1000DF = 2131820767;
  public static final int RES_7F1001AA = 2131820970;
  public static final int RES_7F10020A = 2131821066;

  public static final int RES_7F100054 = 2131820628;
  public static final int RES_7F1000E6 = 2131820774;
  public static final int RES_7F1001AB = 2131820971;
  public static final int RES_7F10020B = 2131821067;

  public static final int RES_7F10005A = 2131820634;
  public static final int RES_7F1000E8 = 2131820776;
  public static final int RES_7F1001AC = 2131820972;
  public static final int RES_7F10020C = 2131821068;

  public static final int RES_7F10005B = 2131820635;
  public static final int RES_7F1000E9 = 2131820777;
  public static final int RES_7F1001AE = 2131820974;
  public static final int RES_7F10020D = 2131821069;

  public static final int RES_7F10005C = 2131820636;
  public static final int RES_7F1000EA = 2131820778;
  public static final int RES_7F1001B2 = 2131820978;
  public static final int RES_7F10020E = 2131821070;

  public static final int RES_7F10005D = 2131820637;
  public static final int RES_7F1000F2 = 2131820786;
  public static final int RES_7F1001B3 = 2131820979;
  public static final int RES_7F10020F = 2131821071;

  public static final int RES_7F10005E = 2131820638;
  public static final int RES_7F1000FC = 2131820796;
  public static final int RES_7F1001B4 = 2131820980;
  public static final int RES_7F100210 = 2131821072;

  public static final int RES_7F10005F = 2131820639;
  public static final int RES_7F1000FD = 2131820797;
  public static final int RES_7F1001B5 = 2131820981;
  public static final int RES_7F100211 = 2131821073;

  public static final int RES_7F100063 = 2131820643;
  public static final int RES_7F1000FE = 2131820798;
  public static final int RES_7F1001B6 = 2131820982;
  public static final int RES_7F100212 = 2131821074;

  public static final int RES_7F100064 = 2131820644;
  public static final int RES_7F1000FF = 2131820799;
  public static final int RES_7F1001B7 = 2131820983;
  public static final int RES_7F100213 = 2131821075;

  public static final int RES_7F100065 = 2131820645;
  public static final int RES_7F100101 = 2131820801;
  public static final int RES_7F1001B8 = 2131820984;
  public static final int RES_7F100214 = 2131821076;

  public static final int RES_7F100066 = 2131820646;
  public static final int RES_7F100104 = 2131820804;
  public static final int RES_7F1001B9 = 2131820985;
  public static final int RES_7F100216 = 2131821078;

  public static final int RES_7F100069 = 2131820649;
  public static final int RES_7F100105 = 2131820805;
  public static final int RES_7F1001BA = 2131820986;
  public static final int RES_7F100217 = 2131821079;

  public static final int RES_7F10006B = 2131820651;
  public static final int RES_7F100106 = 2131820806;
  public static final int RES_7F1001BB = 2131820987;
  public static final int RES_7F100218 = 2131821080;

  public static final int RES_7F100098 = 2131820696;
  public static final int RES_7F100107 = 2131820807;
  public static final int RES_7F1001BC = 2131820988;
  public static final int RES_7F100219 = 2131821081;

  public static final int RES_7F100099 = 2131820697;
  public static final int RES_7F100109 = 2131820809;
  public static final int RES_7F1001BD = 2131820989;
  public static final int RES_7F10021A = 2131821082;

  public static final int RES_7F10009A = 2131820698;
  public static final int RES_7F10010A = 2131820810;
  public static final int RES_7F1001D4 = 2131821012;
  public static final int RES_7F10022D = 2131821101;

  /**
   * This is the last block of literals. Every field after it takes its value from R.string rather
   * than from a number written here.
   */
  public static final int RES_7F10009B = 2131820699;
  public static final int RES_7F10010B = 2131820811;
  public static final int RES_7F1001D5 = 2131821013;
  public static final int RES_7F100230 = 2131821104;

  // Named strings, each the generated R.string of the same name (an all-caps name in lower case).
  public static final int ADD_FRIEND_FAILED = R.string.add_friend_failed;
  /**
   * Each named field holds the same int as the R.string field it reads. For example,
   * context.getString(ResourceIds.app_name) and context.getString(R.string.app_name) return the
   * same text. This field keeps the R name unchanged, so field names here mix upper and lower case
   * exactly as declared.
   */
  public static final int app_name = R.string.app_name;
  public static final int bagRewardChosen = R.string.bagRewardChosen;
  public static final int bagRewardNotChosen = R.string.bagRewardNotChosen;
  public static final int connectionFailed = R.string.connectionFailed;
  public static final int contest_history_list_title = R.string.contest_history_list_title;
  public static final int contest_prize_in_average_text = R.string.contest_prize_in_average_text;
  public static final int contest_status_entry_closed = R.string.contest_status_entry_closed;
  public static final int contest_status_open = R.string.contest_status_open;
  public static final int contest_status_started = R.string.contest_status_started;
  /**
   * Java names are case-sensitive: ResourceIds.ERROR_GENERIC compiles, but
   * ResourceIds.error_generic does not. ERROR_GENERIC and errorMessage below read two different
   * R.string entries, so their texts can differ.
   */
  public static final int ERROR_GENERIC = R.string.error_generic;
  public static final int errorMessage = R.string.errorMessage;
  public static final int how_many_correct_answers = R.string.how_many_correct_answers;
  public static final int how_many_total_participants = R.string.how_many_total_participants;
  public static final int LOGIN_FAILED = R.string.login_failed;
  public static final int NO_REFILL_CHANCES = R.string.no_refill_chances;
  public static final int openTreasureFailed = R.string.openTreasureFailed;
  /**
   * The four openTreasureTitle fields are separate ids: Initial, Choosing, Chosen and Final.
   * Nothing here orders them, so any sequence between them is kept by the code that reads them.
   */
  public static final int openTreasureTitleChoosing = R.string.openTreasureTitleChoosing;
  public static final int openTreasureTitleChosen = R.string.openTreasureTitleChosen;
  public static final int openTreasureTitleFinal = R.string.openTreasureTitleFinal;
  public static final int openTreasureTitleInitial = R.string.openTreasureTitleInitial;
  public static final int PRESS_BACK_AGAIN = R.string.press_back_again;
  /**
   * The four promo code hints are separate fields with no array over them. Code that picks a hint
   * by number has to map 1 to 4 onto these names itself.
   */
  public static final int promo_code_hint_1 = R.string.promo_code_hint_1;
  public static final int promo_code_hint_2 = R.string.promo_code_hint_2;
  public static final int promo_code_hint_3 = R.string.promo_code_hint_3;
  public static final int promo_code_hint_4 = R.string.promo_code_hint_4;
  /**
   * promo_code_wrong and promotionCodeError read two distinct R.string entries, and neither field
   * depends on the other.
   */
  public static final int promo_code_wrong = R.string.promo_code_wrong;
  public static final int promotionCodeError = R.string.promotionCodeError;
  public static final int PURCHASE_FAILED = R.string.purchase_failed;
  /**
   * The ranking_fragment fields read nine distinct R.string entries: two class labels, the current
   * user, the last update time, four time ranges and the unranked text.
   */
  public static final int ranking_fragment_class_combat = R.string.ranking_fragment_class_combat;
  public static final int ranking_fragment_class_level = R.string.ranking_fragment_class_level;
  public static final int ranking_fragment_current_user = R.string.ranking_fragment_current_user;
  public static final int ranking_fragment_last_update_time = R.string.ranking_fragment_last_update_time;
  public static final int ranking_fragment_type_last_week = R.string.ranking_fragment_type_last_week;
  public static final int ranking_fragment_type_this_week = R.string.ranking_fragment_type_this_week;
  public static final int ranking_fragment_type_today = R.string.ranking_fragment_type_today;
  public static final int ranking_fragment_type_yesterday = R.string.ranking_fragment_type_yesterday;
  public static final int ranking_fragment_unranked = R.string.ranking_fragment_unranked;
  /**
   * requestFailed and requestFailedMessage are two separate ids, so a title and a message can each
   * be set from their own entry.
   */
  public static final int requestFailed = R.string.requestFailed;
  public static final int requestFailedMessage = R.string.requestFailedMessage;
  public static final int retryFailed = R.string.retryFailed;
  public static final int serverError = R.string.serverError;
  /**
   * The five text_slot_machine fields and text_spin_wheel_ratio below are plain ids like the rest.
   * Any formatting arguments their strings expect are defined by the resources, not here.
   */
  public static final int text_slot_machine_back_to_quiz = R.string.text_slot_machine_back_to_quiz;
  public static final int text_slot_machine_big_prize = R.string.text_slot_machine_big_prize;
  public static final int text_slot_machine_image_explanation = R.string.text_slot_machine_image_explanation;
  public static final int text_slot_machine_reward = R.string.text_slot_machine_reward;
  public static final int text_slot_machine_reward_big_prize = R.string.text_slot_machine_reward_big_prize;
  public static final int text_spin_wheel_ratio = R.string.text_spin_wheel_ratio;
  public static final int THEME_DEFAULT_NAME = R.string.theme_default_name;
  /**
   * The four update fields read separate entries for the available title, the later option, the
   * message and the required title.
   */
  public static final int UPDATE_AVAILABLE_TITLE = R.string.update_available_title;
  public static final int UPDATE_LATER = R.string.update_later;
  public static final int UPDATE_MESSAGE = R.string.update_message;
  public static final int UPDATE_REQUIRED_TITLE = R.string.update_required_title;
  public static final int VIDEO_NOT_READY = R.string.video_not_ready;
  /**
   * This is the last field. Adding a string means adding one line of the form NAME =
   * R.string.name, using the same int as the R field.
   */
  public static final int you_beat_how_many_players = R.string.you_beat_how_many_players;

}
