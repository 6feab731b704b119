/*
 * Looks up each of the activity's bound views by id in source and stores it in the matching field
 * of target, all within the constructor. Utils.findRequiredViewAsType throws an exception naming
 * the field when a view is missing or has another type. The layout must therefore hold every one
 * of these ids, each with a compatible class. The quoted field descriptions appear only in those
 * error messages. After construction the binding keeps no reference to target or source.
 */
package app.fennetia.sdk;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.fennetia.sdk.view.FallingView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Assigns the activity's bound views, found by ButterKnife.bind(activity) in the decor view.
 */
public class MainPageV4Activity_ViewBinding implements Unbinder {
  /**
   * The fields are assigned directly, so they cannot be private in MainPageV4Activity. The lookups
   * run in order, so the first missing view throws and the fields after it stay unset.
   */
  public MainPageV4Activity_ViewBinding(MainPageV4Activity target, View source) {
    // FallingView is the app's own view class, so the layout must declare that class for the cast
    // to pass.
    target.fallingView = Utils.findRequiredViewAsType(source, R.id.falling_view, "field 'fallingView'", FallingView.class);
    target.mRankingTab = Utils.findRequiredViewAsType(source, R.id.ranking_tab, "field 'mRankingTab'", ConstraintLayout.class);
    target.ivRankingTabRedCircleHint = Utils.findRequiredViewAsType(source, R.id.iv_ranking_tab_red_circle_hint, "field 'ivRankingTabRedCircleHint'", ImageView.class);
    target.mRankingTabIcon = Utils.findRequiredViewAsType(source, R.id.ranking_tab_icon, "field 'mRankingTabIcon'", ImageView.class);
    target.mGemStoreTab = Utils.findRequiredViewAsType(source, R.id.gem_store_tab, "field 'mGemStoreTab'", ConstraintLayout.class);
    target.mGemStoreTabIcon = Utils.findRequiredViewAsType(source, R.id.gem_store_tab_icon, "field 'mGemStoreTabIcon'", ImageView.class);
    // The combat, individual and quiz tabs are LinearLayouts, while the ranking and gem store tabs
    // are ConstraintLayouts; changing a tab's root in the layout means changing its class here
    // too.
    target.mCombatTab = Utils.findRequiredViewAsType(source, R.id.combat_tab, "field 'mCombatTab'", LinearLayout.class);
    target.mIndividualTab = Utils.findRequiredViewAsType(source, R.id.individual_tab, "field 'mIndividualTab'", LinearLayout.class);
    target.mIndividualTabIcon = Utils.findRequiredViewAsType(source, R.id.individual_tab_icon, "field 'mIndividualTabIcon'", ImageView.class);
    target.mIndividualTabText = Utils.findRequiredViewAsType(source, R.id.individual_tab_text, "field 'mIndividualTabText'", TextView.class);
    target.mQuizTab = Utils.findRequiredViewAsType(source, R.id.quiz_tab, "field 'mQuizTab'", LinearLayout.class);
    target.mQuizFullTab = Utils.findRequiredViewAsType(source, R.id.quiz_full_tab, "field 'mQuizFullTab'", ImageView.class);
    target.mCombatTabIcon = Utils.findRequiredViewAsType(source, R.id.combat_tab_icon, "field 'mCombatTabIcon'", ImageView.class);
    // The action bar and back button are bound with the other views, so the layout cannot drop
    // them even on screens where they stay hidden.
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mActionBar'", RelativeLayout.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBackButton'", ImageView.class);
    target.mMainPageActivity = Utils.findRequiredViewAsType(source, R.id.main_page_activity, "field 'mMainPageActivity'", LinearLayout.class);
    target.mLoginLandscape = Utils.findRequiredViewAsType(source, R.id.login_landscape, "field 'mLoginLandscape'", RelativeLayout.class);
    target.mOriginalLogo = Utils.findRequiredViewAsType(source, R.id.original_logo, "field 'mOriginalLogo'", ImageView.class);
    target.mLoginLandscapeLoading = Utils.findRequiredViewAsType(source, R.id.login_landscape_loading, "field 'mLoginLandscapeLoading'", ProgressBar.class);
    target.mTabBar = Utils.findRequiredViewAsType(source, R.id.tab_bar, "field 'mTabBar'", RelativeLayout.class);
    target.mTabBarShadow = Utils.findRequiredViewAsType(source, R.id.tab_bar_shadow, "field 'mTabBarShadow'", FrameLayout.class);
    target.mBannerTopLayout = Utils.findRequiredViewAsType(source, R.id.banner_top_layout, "field 'mBannerTopLayout'", RelativeLayout.class);
    target.mBannerBottomLayout = Utils.findRequiredViewAsType(source, R.id.banner_bottom_layout, "field 'mBannerBottomLayout'", RelativeLayout.class);
    target.mLogoTextTW = Utils.findRequiredViewAsType(source, R.id.logo_text_tw, "field 'mLogoTextTW'", TextView.class);
    target.mLuckyTimeLogo = Utils.findRequiredViewAsType(source, R.id.lucky_time_logo, "field 'mLuckyTimeLogo'", RelativeLayout.class);
    target.mLuckyTimeLogoCountdownText = Utils.findRequiredViewAsType(source, R.id.lucky_time_logo_countdown_text, "field 'mLuckyTimeLogoCountdownText'", TextView.class);
    // mLuckyTimeLogoText is bound as an ImageView, so code using it must treat it as an image and
    // not cast it to TextView.
    target.mLuckyTimeLogoText = Utils.findRequiredViewAsType(source, R.id.lucky_time_logo_text, "field 'mLuckyTimeLogoText'", ImageView.class);
  }

  /**
   * Clears nothing; the activity keeps its view references.
   */
  public void unbind() {
  }
}
