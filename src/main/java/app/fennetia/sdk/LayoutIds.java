/*
 * Gives layout resource ids int names that other code can pass to an inflater. Each field copies
 * one R.layout value when LayoutIds is first loaded, so it holds exactly the id that the resource
 * system uses. The fields mix upper case, camel case and snake case, and callers must use each
 * name exactly as it is declared here. Nothing in the class holds state beyond these constants.
 */
package app.fennetia.sdk;

/**
 * Layouts, each the generated R.layout of its name in lower-case snake case.
 */
public final class LayoutIds {

	public static final int ACTIVITY_MAIN_PAGE_V4 = R.layout.activity_main_page_v4;
	public static final int CATEGORY = R.layout.category;
	public static final int CHOOSER = R.layout.chooser;
	public static final int LEVEL_COMPACT = R.layout.level_compact;
	public static final int LEVEL_ITEM = R.layout.level_item;
	public static final int dialogRating = R.layout.dialog_rating;
	public static final int dialogRatingQuiz = R.layout.dialog_rating_quiz;
	public static final int dialog_promo_code = R.layout.dialog_promo_code;
	public static final int dialog_quiz_number = R.layout.dialog_quiz_number;
	public static final int dialog_quiz_result = R.layout.dialog_quiz_result;
	public static final int dialog_quiz_result_with_video = R.layout.dialog_quiz_result_with_video;
	public static final int dialog_quiz_rewarded_list_us = R.layout.dialog_quiz_rewarded_list_us;
	public static final int dialog_quiz_start = R.layout.dialog_quiz_start;
	/**
	 * The fragment layouts: the combat, contest history, ranking and spin wheel ones use snake
	 * case names, and the others use camel case.
	 */
	public static final int fragmentCashOutHistory = R.layout.fragment_cash_out_history;
	public static final int fragmentGemStore = R.layout.fragment_gem_store;
	public static final int fragmentOpenTreasure = R.layout.fragment_open_treasure;
	public static final int fragmentQuizCategory = R.layout.fragment_quiz_category;
	public static final int fragment_combat = R.layout.fragment_combat;
	public static final int fragment_contest_history_detail = R.layout.fragment_contest_history_detail;
	public static final int fragment_contest_history_list = R.layout.fragment_contest_history_list;
	public static final int fragment_ranking = R.layout.fragment_ranking;
	public static final int fragment_spin_wheel = R.layout.fragment_spin_wheel;
	/**
	 * Five row layouts for quiz levels, one for each of the combat, completed, contest, normal and
	 * old states.
	 */
	public static final int item_quiz_level_combat = R.layout.item_quiz_level_combat;
	public static final int item_quiz_level_completed = R.layout.item_quiz_level_completed;
	public static final int item_quiz_level_contest = R.layout.item_quiz_level_contest;
	public static final int item_quiz_level_normal = R.layout.item_quiz_level_normal;
	public static final int item_quiz_level_old = R.layout.item_quiz_level_old;
	public static final int item_ranking_page = R.layout.item_ranking_page;
	/**
	 * The ranking tab has two layouts, one selected and one unselected, kept as separate ids.
	 */
	public static final int tab_ranking_selected = R.layout.tab_ranking_selected;
	public static final int tab_ranking_unselected = R.layout.tab_ranking_unselected;
}
