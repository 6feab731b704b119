/*
 * Persists the SDK's state in Android SharedPreferences, where each static String serves either as
 * a preference file name or as a key inside one of those files. Server responses from registration
 * and the login flows pass through the save*Result methods. These write identity fields into the
 * user file, then fan out to helpers that store ad statistics, remote strings, drawables, forms,
 * configs and retry tables in their own files, and finish with a push-tag sync. Every other getter
 * and setter goes through a small set of private read/write helpers keyed by file and key, and
 * every write uses apply, so later reads in the same process see new values at once. The quiz
 * chance refill in updateLife shares its stored total, used count, refill time and last-update
 * stamp with the matching setters, so those values have to be changed together.
 */
package app.fennetia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.fennetia.sdk.control.LogRevenueControl;
import app.fennetia.sdk.result.UserFacebookLoginV4Result;
import app.fennetia.sdk.result.UserLoginV4Result;
import app.fennetia.sdk.result.UserRegisterV4Result;
import app.fennetia.sdk.result.UserSetBasicInformationResult;
import app.fennetia.sdk.result.UserTwitterConnectV4Result;
import app.fennetia.sdk.result.UserTwitterLoginV4Result;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkPrefs {
    /**
     * Names a preference file holding the user code and the new-combat and combat-rules flags; it
     * is public, so other classes can open that file directly.
     */
    public static String combat = "Combat";

    /**
     * Ad statistics file written by saveAdInfo; the four private names below are its keys (two
     * ints, two floats), and syncOneSignalTags reads three of them back as push tags.
     */
    public static String fenneTiaAdInformation = "FenneTia_AdInformation";
    private static String impressions = "Impressions";
    private static String clicks = "Clicks";
    private static String ctr = "CTR";
    private static String last500Ctr = "Last500CTR";

    /**
     * File where saveCcrConfigs stores one space-separated probability string per ad unit id.
     */
    public static String fenneTiaCcrConfigs = "FenneTia_CcrConfigs";

    /**
     * A key, not a file: it lives in the Quiz file and holds the remaining refill chance count.
     */
    public static String remainRefillChancesCount = "RemainRefillChancesCount";

    /**
     * Two parallel files filled by saveStinkyTannerConfigs, both keyed by the same config number
     * rendered as a string; one holds fail retry counts, the other dismiss retry counts.
     */
    public static String stinkyTannerFailConfigs = "FenneTia_StinkyTannerFailConfigs";
    public static String stinkyTannerDismissConfigs = "FenneTia_StinkyTannerDismissConfigs";

    /**
     * Install-referrer file; the keys below hold attribution names, a promo code, the raw referrer
     * text and a pending-send flag that saveReferrer raises together with the referrer.
     */
    public static String fenneTiaInstallReferrer = "FenneTia_InstallReferrer";
    private static String sourceName = "SourceName";
    private static String mediumName = "MediumName";
    private static String campaignName = "CampaignName";
    private static String shouldSend = "ShouldSend";
    private static String promoCode = "PromoCode";

    /**
     * File for individual-page settings; SoundOn is its key here and reads as true when never
     * written.
     */
    public static String fenneTiaIndividualPage = "FenneTia_IndividualPage";
    public static String soundOn = "SoundOn";

    /**
     * File filled by saveInAppDocsUrls, mapping document names to URL strings.
     */
    public static String fenneTiaInAppDocsUrls = "FenneTia_InAppDocsUrls";

    /**
     * File for the back-press dialog, keyed by a shown count and a last-shown time stamp.
     */
    public static String fenneTiaOnBackDialog = "FenneTia_OnBackDialog";
    private static String onBackShownTimes = "OnBackShownTimes";
    private static String onBackShownTimeStamp = "OnBackShownTimeStamp";

    /**
     * Remote config file; its values are ints written by saveConfigs and read through
     * getRemoteConfigInt and getRemoteConfigIntOrDefault.
     */
    public static String fenneTiaRemoteConfigs = "FenneTia_RemoteConfigs";

    /**
     * Remote forms file mapping names to string values; saveForms merges into it rather than
     * replacing it.
     */
    public static String fenneTiaRemoteForms = "FenneTia_RemoteForms";

    /**
     * Remote drawables file mapping names to image strings, written by saveDrawables.
     */
    public static String fenneTiaRemoteDrawables = "FenneTia_RemoteDrawables";

    /**
     * Remote strings file; saveRemoteStrings empties it before each write, so it holds exactly the
     * last response's strings.
     */
    public static String fenneTiaRemoteStrings = "FenneTia_RemoteStrings";

    /**
     * Main user file. Most keys below live in it, but token, appInstanceId, accumulatePrice,
     * gameCenterSyncCheck and the UserInfo* keys are stored in the separate file named by
     * gameCenterRelated.
     */
    public static String fenneTiaUserInformation = "FenneTia_UserInformation";
    private static String userId = "Id";
    private static String appInstanceId = "app_instance_id";
    private static String accumulatePrice = "accumulate_price";
    private static String token = "Token";
    private static String point = "Point";
    private static String nickname = "Nickname";
    private static String avatar = "Avatar";
    private static String username = "Username";
    private static String password = "Password";
    /**
     * Used as a file name, not a key: the token, app instance id, accumulated price, sync check,
     * success flag, user-info prompt fields and gems store entries are stored there.
     */
    private static String gameCenterRelated = "GameCenterRelated";
    private static String gameCenterSyncCheck = "GameCenterSyncCheck";
    private static String registerTime = "RegisterTime";
    private static String returningUser = "ReturningUser";

    /**
     * Theme id key in the user file; reads as 0 when unset.
     */
    private static String selectedThemeId = "SelectedThemeId";

    /**
     * Social-login keys in the user file; hasFacebookLogin and hasTwitterLogin require both keys
     * of a pair to be present.
     */
    private static String facebookId = "FacebookId";
    private static String facebookToken = "FacebookToken";
    private static String twitterId = "TwitterId";
    private static String twitterToken = "TwitterToken";

    /**
     * Used as a file name; it holds only the last-updated stamp from which updateLife measures
     * elapsed time.
     */
    private static String life = "Life";
    private static String lifeLastUpdatedTimeStamp = "LifeLastUpdatedTimeStamp";
    /**
     * These keys are stored in the gameCenterRelated file; the strings default to empty and the
     * needed flag defaults to false.
     */
    private static String userInfoString = "UserInfoString";
    private static String userInfoImg = "UserInfoImg";
    private static String userInfoButton = "UserInfoButton";
    private static String userInfoNeeded = "UserInfoNeeded";

    /**
     * The OneSignal file holds the push-entry flag and level id; the Set file holds int values
     * under keys chosen by the caller.
     */
    public static String fenneTiaOneSignal = "FenneTia_OneSignal";
    public static String fenneTiaOneSignalSet = "FenneTia_OneSignalSet";

    /**
     * File name for the new-user view flags below, each false until set.
     */
    private static String newUserLog = "NewUserLog";
    private static String hasViewedCombatFragment = "HasViewedCombatFragment";
    private static String hasViewedIndividualFragment = "HasViewedIndividualFragment";
    private static String hasViewedRankingFragment = "HasViewedRankingFragment";


    /**
     * Extras file drained by popSdkExtras; every value in it must be a String for that method's
     * cast to succeed.
     */
    public static String fenneTiaSdkExtras = "FenneTia_SDKExtras";

    /**
     * These keys are spread across files: RemainTime in AutoCover, the login-day counts and
     * basic-information flag in the user file, QuizCoin in Quiz.
     */
    private static String remainTime = "RemainTime";
    private static String hasClickTabQ = "HasClickTabQ";
    private static String disContinuousLoginDays = "DisContinuousLoginDays";
    private static String continuousLoginDays = "ContinuousLoginDays";
    private static String quizCoin = "QuizCoin";
    private static String isSetBasicInformation = "IsSetBasicInformation";

    private static String newbieEnterTestGroup = "NewbieEnterTestGroup";

    private static String gemsStoreEquipments = "GemsStoreEquipments";
    private static String gemsStoreOpen = "GemsStoreOpen";

    private static String newbieOnboardingGroup = "NewbieOnboardingGroup";

    private static String gemsStorePostString = "GemsStorePostString";
    private static String gemsStorePreString = "GemsStorePreString";

    private static String currentApplicationId = "CurrentApplicationId";
    private static String referrer = "Referrer";

    private static String successUpdated = "SuccessUpdated";

    private static String utmResourceNeeded = "UtmResourceNeeded";

    private static String notifyNewCombatDialogType = "NotifyNewCombatDialogType";
    private static String enableCollectionAnimation = "EnableCollectionAnimation";

    private static String slotMachineTextImageGroup = "SlotMachineTextImageGroup";
    private static String helpersLetter = "HelpersLetter";
    private static String helpersLetterWord = "HelpersLetterWord";
    private static String helpersLetterUrl = "HelpersLetterUrl";
    private static String helpersLetterHasShown = "HelpersLetterHasShown";
    private static String helpersLetterTimeStamp = "HelpersLetterTimeStamp";

    /**
     * Settings file for init mode, tester flag, country, server URLs, application id and ad unit
     * ids; serverUrl is public so callers can refer to that key.
     */
    public static String sdkSettings = "FenneTia_SDKSettings";
    private static String initMode = "InitMode";
    private static String markAsTester = "MarkAsTester";
    private static String adColonyEnabled = "AdColonyEnabled";
    private static String initialized = "Initialized";
    private static String countryCode = "CountryCode";
    public static String serverUrl = "ServerUrl";
    private static String serverListUrl = "ServerListUrl";

    /**
     * Ad unit id keys in the settings file; getters return null when a key is absent, and each
     * clear* method removes its key so later reads return null again.
     */
    private static String moPubInterstitialQuizAdUnitId = "MoPubInterstitialQuizAdUnitId";
    private static String moPubInterstitialQuizAdUnitId2 = "MoPubInterstitialQuizAdUnitId2";
    private static String moPubInterstitialQuizAdUnitId3 = "MoPubInterstitialQuizAdUnitId3";
    private static String moPubInterstitialQuizAdUnitId4 = "MoPubInterstitialQuizAdUnitId4";
    private static String moPubInterstitialQuizAdUnitId5 = "MoPubInterstitialQuizAdUnitId5";
    private static String moPubRewardedVideoQuizAdUnitId = "MoPubRewardedVideoQuizAdUnitId";
    private static String moPubRewardedVideoQuizAdUnitId2 = "MoPubRewardedVideoQuizAdUnitId2";
    private static String moPubBannerQuizAdUnitId = "MoPubBannerQuizAdUnitId";
    private static String moPubInterstitialAdUnitId = "MoPubInterstitialAdUnitId";
    private static String moPubChristmasInterstitialAdUnitId = "MoPubChristmasInterstitialAdUnitId";
    private static String moPubHasInMobiInterstitialAdUnitId = "MoPubHasInMobiInterstitialAdUnitId";
    private static String moPubInterstitial4thAdUnitId = "MoPubInterstitial4ThAdUnitId";
    private static String moPubInterstitial4thNimbusAdUnitId = "MoPubInterstitial4ThNimbusAdUnitId";
    private static String moPubInterstitial5thAdUnitId = "MoPubInterstitial5ThAdUnitId";
    private static String moPubInterstitial6thAdUnitId = "MoPubInterstitial6ThAdUnitId";
    private static String moPubInterstitial7thAdUnitId = "MoPubInterstitial7ThAdUnitId";
    private static String moPubInterstitial8thAdUnitId = "MoPubInterstitial8ThAdUnitId";
    private static String moPubInterstitial9thAdUnitId = "MoPubInterstitial9ThAdUnitId";
    private static String moPubInterstitial10thAdUnitId = "MoPubInterstitial10ThAdUnitId";
    private static String moPubInterstitial11thAdUnitId = "MoPubInterstitial11ThAdUnitId";
    private static String moPubInterstitialHighAdUnitId = "MoPubInterstitialHighAdUnitId";
    private static String mopubInterstitialLowAdUnitId = "MoPubInterstitialLowAdUnitId";

    /**
     * Base URLs that getServerUrl returns when no URL is stored; both end with a slash.
     */
    public static String devServerBaseUrl = "https://api-dev.example/dev/";
    public static String jpServerBaseUrl = "https://api-jp.example/jp/";

    /**
     * From here on, most keys are stored in the file named by the quiz field below.
     */
    private static String hasSeenCombatRank = "HasSeenCombatRank";
    private static String quizShowMilkingDialogCancelButton = "QuizShowMilkingDialogCancelButton";
    private static String hasShownTreasureFirstGetDollarDialog = "HasShownTreasureFirstGetDollarDialog";
    private static String hasShownOnboarding = "HasShownOnboarding";
    private static String adsFreeNum = "AdsFreeNum";
    private static String adsFreeTotal = "AdsFreeTotal";
    private static String adsFreeVideoDialogGroup = "AdsFreeVideoDialogGroup";
    private static String quizLevelPictureStyle = "QuizLevelPictureStyle";
    private static String quizShowAdsOffset = "QuizShowAdsOffset";
    private static String quizDoubleRewardBuffRemainTime = "QuizDoubleRewardBuffRemainTime";
    private static String quizDoubleRewardBuffTimeStamp = "QuizDoubleRewardBuffTimeStamp";
    private static String quizShowAdsPeriod = "QuizShowAdsPeriod";
    private static String quizLastLevelId = "QuizLastLevelId";
    private static String quizNumberOfProblem = "QuizNumberOfProblem";
    private static String quizLimitedChances = "QuizLimitedChances";
    private static String quizUsedChances = "QuizUsedChances";
    private static String quizTotalChances = "QuizTotalChances";
    /**
     * File name for the quiz currencies, chance counts, refill time and quiz flags.
     */
    private static String quiz = "Quiz";
    private static String quizGem = "QuizGem";
    private static String quizDollar = "QuizDollar";
    private static String quizHasFinishNewbieQuiz = "QuizHasFinishNewbieQuiz";
    private static String quizShouldShowAdsInNewbieQuiz = "QuizShouldShowAdsInNewbieQuiz";
    private static String quizRemainRefillTime1 = "QuizRemainRefillTime1";
    /**
     * Key in the AutoCover file; setTimeStamp writes it each time a login or register result is
     * saved.
     */
    private static String timeStamp = "TimeStamp";
    private static String remoteShowingAds = "RemoteShowingAds";
    private static String shouldShowAds = "ShouldShowAds";

    /**
     * Key in the Quiz file read by isSubscribed, which defaults to false.
     */
    public static String subscriptionStatus = "SubscriptionStatus";

    /**
     * File for ad and problem counters (today, day 1, day 3, day 7 and totals) plus a related time
     * stamp.
     */
    private static String quizUac = "QuizUac";
    private static String quizUacRelatedTimeStamp = "QuizUacRelatedTimeStamp";
    private static String todayInterstitialShowTimes = "TodayInsterstitialShowTimes";
    private static String todayProblemCompleteTimes = "TodayProblemCompleteTimes";
    private static String day1InterstitialClickTimes = "Day1InterstitialClickTimes";
    private static String totalInterstitialClickTimes = "TotalInterstitialClickTimes";
    private static String day3InterstitialClickTimes = "Day3InterstitialClickTimes";
    private static String day7InterstitialClickTimes = "Day7InterstitialClickTimes";

    private static String day1RewardedVideoShowTimes = "Day1RewardedVideoShowTimes";
    private static String totalRewardedVideoShowTimes = "TotalRewardedVideoShowTimes";
    private static String todayRewardedVideoShowTimes = "TodayRewardedVideoShowTimes";
    private static String day3RewardedVideoShowTimes = "Day3RewardedVideoShowTimes";
    private static String day7RewardedVideoShowTimes = "Day7RewardedVideoShowTimes";
    private static String totalProblemCompleteTimes = "TotalProblemCompleteTimes";

    /**
     * File for daily login reward data: completed flag, date string, day count, four pictures, and
     * daily coin and gem amounts.
     */
    private static String quizContinueLogin = "QuizContinueLogin";
    private static String quizContinueLoginPicture1 = "QuizContinueLoginPicture1";
    private static String quizContinueLoginPicture2 = "QuizContinueLoginPicture2";
    private static String quizContinueLoginPicture3 = "QuizContinueLoginPicture3";
    private static String quizContinueLoginPicture4 = "QuizContinueLoginPicture4";
    private static String quizContinueLoginDailyCoin = "QuizContinueLoginDailyCoin";
    private static String quizContinueLoginDailyGem = "QuizContinueLoginDailyGem";
    private static String quizContinueLoginDate = "QuizContinueLoginDate";
    private static String quizContinueLoginCompleted = "QuizContinueLoginCompleted";
    private static String quizContinueLoginDays = "QuizContinueLoginDays";

    /**
     * Keys in the OneSignal file that mark levels as opened from a push and record which level id
     * to open.
     */
    private static String enterLevelsFromPush = "EnterLevelsFromPush";
    private static String enterLevelsFromPushLevelId = "EnterLevelsFromPushLevelId";
    public static String userCodeCombat = "UserCodeCombat";

    /**
     * File holding the newbie onboarding group number.
     */
    private static String group = "group";
    public static String hasNewCombats = "HasNewCombats";
    public static String hasShownCombatRules = "HasShownCombatRules";

    /**
     * File for running ad impression and price sums; only the add* methods change them.
     */
    private static String adStream = "AdStream";
    private static String userImpression = "UserImpression";
    private static String userRewardedImpressionSum = "UserRewardedImpressionSum";
    private static String userPriceSum = "UserPriceSum";
    private static String userRewardedPriceSum = "UserRewardedPriceSum";

    /**
     * Two separate files: AutoCover holds the period, remain time and stamp written at login,
     * while AutoCoverQuiz holds the quiz refill period that updateLife reads and a quiz stamp.
     */
    private static String autoCover = "AutoCover";
    private static String autoCoverQuiz = "AutoCoverQuiz";
    private static String timePeriod = "TimePeriod";
    private static String timePeriodQuiz = "TimePeriodQuiz";
    private static String timeStampQuiz = "TimeStampQuiz";

    /**
     * Stores a fresh registration: identity goes into the user file, each response section goes to
     * its own file, then come the login-day counters, the UTM flag, and both the login stamp and
     * the register time from one Date. The ad info and every list in the result must be non-null,
     * because saveAdInfo and the save loops dereference them. syncOneSignalTags runs last, so its
     * callback reads the id and nickname just written.
     */
    public static void saveRegisterResult(Context context, UserRegisterV4Result result) {
        SharedPreferences.Editor userInfoEditor = context.getSharedPreferences(SdkPrefs.fenneTiaUserInformation, Context.MODE_PRIVATE).edit();
        userInfoEditor.putInt(SdkPrefs.userId, result.getUid());
        userInfoEditor.putString(SdkPrefs.nickname, result.getNickname());
        userInfoEditor.putString(SdkPrefs.username, result.getUsername());
        // Username and password are the two keys hasUsernameAndPassword checks for.
        userInfoEditor.putString(SdkPrefs.password, result.getPassword());
        userInfoEditor.putString(SdkPrefs.avatar, result.getAvatar_picture());
        userInfoEditor.putInt(SdkPrefs.point, result.getCurrent_point());
        // apply updates the in-memory map before returning, so the helper calls below and the
        // OneSignal callback read these values while the disk write is still pending.
        userInfoEditor.apply();

        // ad info
        UserRegisterV4Result.AdInfoBean adInfo = result.getAd_info();
        SdkPrefs.saveAdInfo(context, adInfo);

        // remote string
        List<UserRegisterV4Result.StringsBean> strings = result.getStrings();
        SdkPrefs.saveRemoteStrings(context, strings);

        // remote drawable
        List<UserRegisterV4Result.DrawablesBean> drawables = result.getDrawables();
        SdkPrefs.saveDrawables(context, drawables);

        // remote form
        List<UserRegisterV4Result.FormsBean> forms = result.getForms();
        SdkPrefs.saveForms(context, forms);

        // remote config
        List<UserRegisterV4Result.ConfigsBean> configs = result.getConfigs();
        SdkPrefs.saveConfigs(context, configs);

        // in app docs urls
        List<UserRegisterV4Result.InAppDocsUrlsBean> urlsBeans = result.getIn_app_docs_urls();
        SdkPrefs.saveInAppDocsUrls(context, urlsBeans);

        // ccr configs
        List<UserRegisterV4Result.CcrConfigsBean> ccrConfigsBeans = result.getCcr_configs();
        SdkPrefs.saveCcrConfigs(context, ccrConfigsBeans);

        // stinky tanner configs
        List<UserRegisterV4Result.StinkyTannerConfigsBean> stinkyTannerConfigsBeans = result.getStinky_tanner_configs();
        SdkPrefs.saveStinkyTannerConfigs(context, stinkyTannerConfigsBeans);

        // login logging related information
        int continuousLoginDays = result.getContinuous_login_days();
        SdkPrefs.setContinuousLoginDays(context, continuousLoginDays);
        int disContinuousLoginDays = result.getDiscontinuous_login_days();
        SdkPrefs.setDisContinuousLoginDays(context, disContinuousLoginDays);

        // some special flags
        boolean utmResourceNeeded = result.isUtm_medium_needed();
        SdkPrefs.setUtmResourceNeeded(context, utmResourceNeeded);

        // One Date feeds both stamps, so the register time and the AutoCover time stamp hold the
        // same millisecond value.
        Date date = new Date();
        SdkPrefs.setTimeStamp(context, date.getTime());

        SdkPrefs.setRegisterTime(context, date.getTime());

        SdkPrefs.syncOneSignalTags(context);
    }

    /**
     * Follows the same flow as saveRegisterResult but writes no username, password or register
     * time, so getTimeSinceRegister keeps counting from the original registration. Identity, ad
     * info, remote resources, configs, login-day counters and the UTM flag are all overwritten
     * from the response, and the same non-null requirements on the result's lists and ad info
     * apply.
     */
    public static void saveLoginResult(Context context, UserLoginV4Result result) {
        SharedPreferences.Editor userInfoEditor = context.getSharedPreferences(SdkPrefs.fenneTiaUserInformation, Context.MODE_PRIVATE).edit();
        userInfoEditor.putInt(SdkPrefs.userId, result.getUid());
        userInfoEditor.putInt(SdkPrefs.point, result.getCurrent_point());
        userInfoEditor.putString(SdkPrefs.nickname, result.getNickname());
        userInfoEditor.putString(SdkPrefs.avatar, result.getAvatar_picture());
        userInfoEditor.apply();

        // ad info
        UserRegisterV4Result.AdInfoBean adInfo = result.getAd_info();
        SdkPrefs.saveAdInfo(context, adInfo);

        // remote string
        List<UserRegisterV4Result.StringsBean> strings = result.getStrings();
        SdkPrefs.saveRemoteStrings(context, strings);

        // remote drawable
        List<UserRegisterV4Result.DrawablesBean> drawables = result.getDrawables();
        SdkPrefs.saveDrawables(context, drawables);

        // remote form
        List<UserRegisterV4Result.FormsBean> forms = result.getForms();
        SdkPrefs.saveForms(context, forms);

        // remote config
        List<UserRegisterV4Result.ConfigsBean> configs = result.getConfigs();
        SdkPrefs.saveConfigs(context, configs);

        // in app docs urls
        List<UserRegisterV4Result.InAppDocsUrlsBean> urlsBeans = result.getIn_app_docs_urls();
        SdkPrefs.saveInAppDocsUrls(context, urlsBeans);

        // ccr configs
        List<UserRegisterV4Result.CcrConfigsBean> ccrConfigsBeans = result.getCcr_configs();
        SdkPrefs.saveCcrConfigs(context, ccrConfigsBeans);

        // stinky tanner configs
        List<UserRegisterV4Result.StinkyTannerConfigsBean> stinkyTannerConfigsBeans = result.getStinky_tanner_configs();
        SdkPrefs.saveStinkyTannerConfigs(context, stinkyTannerConfigsBeans);

        // login logging related information
        int continuousLoginDays = result.getContinuous_login_days();
        SdkPrefs.setContinuousLoginDays(context, continuousLoginDays);
        int disContinuousLoginDays = result.getDiscontinuous_login_days();
        SdkPrefs.setDisContinuousLoginDays(context, disContinuousLoginDays);

        // some special flags
        boolean utmResourceNeeded = result.isUtm_medium_needed();
        SdkPrefs.setUtmResourceNeeded(context, utmResourceNeeded);

        Date date = new Date();
        // Stamps the AutoCover file with the moment this login was saved.
        SdkPrefs.setTimeStamp(context, date.getTime());

        SdkPrefs.syncOneSignalTags(context);
    }

    /**
     * Updates only nickname and avatar; it neither sets the basic-information flag nor resyncs
     * push tags, so the Nickname tag keeps its old value until the next save*Result call.
     */
    public static void saveBasicInformation(Context context, UserSetBasicInformationResult result) {
        SharedPreferences.Editor userInfoEditor = context.getSharedPreferences(SdkPrefs.fenneTiaUserInformation, Context.MODE_PRIVATE).edit();
        userInfoEditor.putString(SdkPrefs.nickname, result.getNickname());
        userInfoEditor.putString(SdkPrefs.avatar, result.getAvatar_picture());
        userInfoEditor.apply();
    }

    /**
     * Adds the price to a stored running total and reports the total once it reaches 0.01.
     * Example: a stored 0.004 plus 0.007 gives 0.011. If an app instance id is known, that 0.011
     * goes to LogRevenueControl and the store resets to 0; otherwise 0.011 stays stored and a
     * later call reports it.
     */
    public static void addPriceAndReportRevenue(Context context, float price) {
        float accumulatePrice = SdkPrefs.getAccumulatePrice(context);
        accumulatePrice += price;

        // Totals below the threshold are kept, so small prices add up across calls until they
        // cross it.
        if (accumulatePrice >= 0.01) {
            // An empty app instance id, which is also the default before one is set, keeps the
            // total pending instead of reporting it.
            if (!SdkPrefs.getAppInstanceId(context).equals("")) {
                LogRevenueControl.INSTANCE.start(
                        context,
                        SdkPrefs.getAppInstanceId(context),
                        accumulatePrice,
                        null, null
                );
                // The reset comes only after start returns; if start throws, the stored total is
                // left as it was.
                SdkPrefs.setAccumulatePrice(context, 0f);
            } else {
                SdkPrefs.setAccumulatePrice(context, accumulatePrice);
            }
        } else {
            SdkPrefs.setAccumulatePrice(context, accumulatePrice);
        }
    }

    /**
     * Private read helpers open the named file in private mode on every call; the plain read*
     * defaults are 0, null or false, and the OrDefault variants take the caller's fallback
     * instead.
     */
    private static Float readFloat(Context context, String filename, String key) {
        SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return pref.getFloat(key, 0);
    }

    private static Float readFloatOrDefault(Context context, String filename, String key, float defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return pref.getFloat(key, defaultValue);
    }

    /**
     * Write helpers use apply, which updates memory at once and writes to disk asynchronously
     * without reporting failures.
     */
    private static void writeFloat(Context context, String filename, String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    private static String readString(Context context, String filename, String key) {
        SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }

    private static String readStringOrDefault(Context context, String filename, String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    private static void writeString(Context context, String filename, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static Boolean readBoolean(Context context, String filename, String key) {
        SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    private static Boolean readBooleanOrDefault(Context context, String filename, String key, boolean defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultValue);
    }


    private static void writeBoolean(Context context, String filename, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * After removal, reads fall back to their defaults and contains checks on the key return
     * false.
     */
    private static void removeKey(Context context, String filename, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    private static int readInt(Context context, String filename, String key) {
        SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return pref.getInt(key, 0);
    }

    private static int readIntOrDefault(Context context, String filename, String key, int defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }

    private static void writeInt(Context context, String filename, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Reads 0 when no id is stored; syncOneSignalTags sends that value as the external id.
     */
    public static int getUserId(Context context) {
        return readInt(context, fenneTiaUserInformation, userId);
    }

    /**
     * Kept in the GameCenterRelated file, not the user file; an absent value reads as 0.
     */
    public static float getAccumulatePrice(Context context) {return readFloatOrDefault(context, gameCenterRelated, accumulatePrice, 0);}

    public static void setAccumulatePrice(Context context, float value) {writeFloat(context, gameCenterRelated, accumulatePrice, value);}


    /**
     * Returns an empty string when absent, unlike the user-file string getters below, which return
     * null.
     */
    public static String getToken(Context context) {
        return readStringOrDefault(context, gameCenterRelated, token, "");
    }

    public static void setToken(Context context, String input) {
        writeString(context, gameCenterRelated, token, input);
    }

    /**
     * Returns an empty string when absent; addPriceAndReportRevenue treats an empty id as not yet
     * known.
     */
    public static String getAppInstanceId(Context context) {
        return readStringOrDefault(context, gameCenterRelated, appInstanceId, "");
    }

    public static void setAppInstanceId(Context context, String input) {
        writeString(context, gameCenterRelated, appInstanceId, input);
    }

    /**
     * Returns null when no nickname is stored.
     */
    public static String getNickname(Context context) {
        return readString(context, fenneTiaUserInformation, nickname);
    }

    public static String getAvatar(Context context) {
        return readString(context, fenneTiaUserInformation, avatar);
    }

    public static String getUsername(Context context) {
        return readString(context, fenneTiaUserInformation, username);
    }

    public static void setUsername(Context context, String input) {
        writeString(context, fenneTiaUserInformation, username, input);
    }

    public static String getPassword(Context context) {
        return readString(context, fenneTiaUserInformation, password);
    }

    public static void setPassword(Context context, String input) {
        writeString(context, fenneTiaUserInformation, password, input);
    }

    public static String getGameCenterSyncCheck(Context context) {
        return readString(context, gameCenterRelated, gameCenterSyncCheck);
    }

    public static void setGameCenterSyncCheck(Context context, String input) {
        writeString(context, gameCenterRelated, gameCenterSyncCheck, input);
    }

    public static void setSuccessUpdated(Context context, boolean input) {
        writeBoolean(context, gameCenterRelated, successUpdated, input);
    }

    /**
     * Returns 0 when unset, which makes getTimeSinceRegister equal the current epoch time.
     */
    public static long getRegisterTime(Context context) {
        return readLongOrDefault(context, fenneTiaUserInformation, registerTime, 0);
    }

    public static void setRegisterTime(Context context, long input) {
        writeLong(context, fenneTiaUserInformation, registerTime, input);
    }

    public static int getSelectedThemeId(Context context) {
        return readInt(context, fenneTiaUserInformation, selectedThemeId);
    }

    /**
     * Has the same effect as writeInt on the user file.
     */
    public static void setSelectedThemeId(Context context, int input) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fenneTiaUserInformation, Context.MODE_PRIVATE).edit();
        editor.putInt(selectedThemeId, input);
        editor.apply();
    }

    public static void setIsSetBasicInformation(Context context, boolean input) {
        writeBoolean(context, fenneTiaUserInformation, isSetBasicInformation, input);
    }

    /**
     * Saves a Facebook login. Besides the shared sections (ad info, remote resources, configs, ccr
     * and retry tables, login days, UTM flag), it stores the refill period and the remaining
     * refill time from the response, widening both from int to long. The remaining time is read
     * into an int here with no null check, unlike the two Twitter saves.
     */
    public static void saveFacebookLoginResult(Context context, UserFacebookLoginV4Result result) {
        SharedPreferences.Editor userInfoEditor = context.getSharedPreferences(SdkPrefs.fenneTiaUserInformation, Context.MODE_PRIVATE).edit();
        userInfoEditor.putInt(SdkPrefs.userId, result.getUid());
        userInfoEditor.putInt(SdkPrefs.point, result.getCurrent_point());
        userInfoEditor.putString(SdkPrefs.nickname, result.getNickname());
        userInfoEditor.putString(SdkPrefs.avatar, result.getAvatar_picture());

        userInfoEditor.apply();

        // ad info
        UserRegisterV4Result.AdInfoBean adInfo = result.getAd_info();
        SdkPrefs.saveAdInfo(context, adInfo);

        // remote string
        List<UserRegisterV4Result.StringsBean> strings = result.getStrings();
        SdkPrefs.saveRemoteStrings(context, strings);

        // remote drawable
        List<UserRegisterV4Result.DrawablesBean> drawables = result.getDrawables();
        SdkPrefs.saveDrawables(context, drawables);

        // remote form
        List<UserRegisterV4Result.FormsBean> forms = result.getForms();
        SdkPrefs.saveForms(context, forms);

        // remote config
        List<UserRegisterV4Result.ConfigsBean> configs = result.getConfigs();
        SdkPrefs.saveConfigs(context, configs);

        // in app docs urls
        List<UserRegisterV4Result.InAppDocsUrlsBean> urlsBeans = result.getIn_app_docs_urls();
        SdkPrefs.saveInAppDocsUrls(context, urlsBeans);

        // ccr configs
        List<UserRegisterV4Result.CcrConfigsBean> ccrConfigsBeans = result.getCcr_configs();
        SdkPrefs.saveCcrConfigs(context, ccrConfigsBeans);

        // stinky tanner configs
        List<UserRegisterV4Result.StinkyTannerConfigsBean> stinkyTannerConfigsBeans = result.getStinky_tanner_configs();
        SdkPrefs.saveStinkyTannerConfigs(context, stinkyTannerConfigsBeans);

        // login logging related information
        int continuousLoginDays = result.getContinuous_login_days();
        SdkPrefs.setContinuousLoginDays(context, continuousLoginDays);
        int disContinuousLoginDays = result.getDiscontinuous_login_days();
        SdkPrefs.setDisContinuousLoginDays(context, disContinuousLoginDays);

        // some special flags
        boolean utmResourceNeeded = result.isUtm_medium_needed();
        SdkPrefs.setUtmResourceNeeded(context, utmResourceNeeded);

        // refill information
        int refillPeriod = result.getRefill_period();
        // The period is stored in the AutoCover file through setTimePeriod.
        SdkPrefs.setTimePeriod(context, (long) refillPeriod);

        int remainTime = result.getRemain_refill_time();
        SdkPrefs.setRemainTime(context, (long) remainTime);

        Date date = new Date();
        SdkPrefs.setTimeStamp(context, date.getTime());

        SdkPrefs.syncOneSignalTags(context);
    }

    public static String getFacebookId(Context context) {
        return readString(context, fenneTiaUserInformation, facebookId);
    }

    public static void setFacebookId(Context context, String input) {
        writeString(context, fenneTiaUserInformation, facebookId, input);
    }

    public static String getFacebookToken(Context context) {
        return readString(context, fenneTiaUserInformation, facebookToken);
    }

    public static void setFacebookToken(Context context, String input) {
        writeString(context, fenneTiaUserInformation, facebookToken, input);
    }

    /**
     * Saves a Twitter connect: identity plus Twitter id and token, the login-day counters, the
     * completion flag and four reward pictures; ad info and remote resources are not touched. The
     * picture list must hold at least four entries; otherwise get throws after the identity fields
     * were already applied, and the remain time, stamp and tags are not written.
     */
    public static void saveTwitterConnectResult(Context context, UserTwitterConnectV4Result result) {
        SharedPreferences.Editor userInfoEditor = context.getSharedPreferences(SdkPrefs.fenneTiaUserInformation, Context.MODE_PRIVATE).edit();
        userInfoEditor.putInt(SdkPrefs.userId, result.getUid());
        userInfoEditor.putString(SdkPrefs.nickname, result.getNickname());
        userInfoEditor.putString(SdkPrefs.twitterId, result.getTwitter_id());
        userInfoEditor.putString(SdkPrefs.twitterToken, result.getTwitter_token());
        userInfoEditor.putString(SdkPrefs.avatar, result.getAvatar());
        userInfoEditor.apply();

        // login logging related information
        int continuousLoginDays = result.getContinuous_login_days();
        SdkPrefs.setContinuousLoginDays(context, continuousLoginDays);
        int disContinuousLoginDays = result.getDiscontinuous_login_days();
        SdkPrefs.setDisContinuousLoginDays(context, disContinuousLoginDays);
        boolean continuousLoginCompleted = result.isContinuous_login_completed();
        SdkPrefs.setQuizContinueLoginCompleted(context, continuousLoginCompleted);
        String picture1 = result.getContinuous_login_days_pic().get(0);
        SdkPrefs.setQuizContinueLoginPicture1(context, picture1);
        String picture2 = result.getContinuous_login_days_pic().get(1);
        SdkPrefs.setQuizContinueLoginPicture2(context, picture2);
        String picture3 = result.getContinuous_login_days_pic().get(2);
        SdkPrefs.setQuizContinueLoginPicture3(context, picture3);
        String picture4 = result.getContinuous_login_days_pic().get(3);
        SdkPrefs.setQuizContinueLoginPicture4(context, picture4);

        // refill information
        Integer remainTime = result.getRemain_refill_time();
        // The response's remain time may be null, in which case the stored value is kept.
        if (remainTime != null) {
            SdkPrefs.setRemainTime(context, (long) remainTime.intValue());
        }

        Date date = new Date();
        SdkPrefs.setTimeStamp(context, date.getTime());

        SdkPrefs.syncOneSignalTags(context);
    }

    public static String getTwitterId(Context context) {
        return readString(context, fenneTiaUserInformation, twitterId);
    }

    public static void setTwitterId(Context context, String input) {
        writeString(context, fenneTiaUserInformation, twitterId, input);
    }

    public static String getTwitterToken(Context context) {
        return readString(context, fenneTiaUserInformation, twitterToken);
    }

    public static void setTwitterToken(Context context, String input) {
        writeString(context, fenneTiaUserInformation, twitterToken, input);
    }

    /**
     * True only when both keys exist; the stored values themselves are not examined.
     */
    public static boolean hasFacebookLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(fenneTiaUserInformation, Context.MODE_PRIVATE);
        return pref.contains(facebookId) && pref.contains(facebookToken);
    }

    public static boolean hasTwitterLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(fenneTiaUserInformation, Context.MODE_PRIVATE);
        return pref.contains(twitterId) && pref.contains(twitterToken);
    }

    /**
     * Same key-presence test for the username and password pair written by saveRegisterResult or
     * the setters.
     */
    public static boolean hasUsernameAndPassword(Context context) {
        SharedPreferences pref = context.getSharedPreferences(fenneTiaUserInformation, Context.MODE_PRIVATE);
        return pref.contains(username) && pref.contains(password);
    }

    /**
     * Read from the Life file; it is 0 when never stamped, which would make updateLife's elapsed
     * time the whole epoch time.
     */
    public static long getLifeLastUpdatedTimeStamp(Context context) {
        return readLong(context, life, lifeLastUpdatedTimeStamp);
    }

    /**
     * setQuizRemainRefillTime writes this every time the refill time changes.
     */
    public static void setLifeLastUpdatedTimeStamp(Context context, long input) {
        writeLong(context, life, lifeLastUpdatedTimeStamp, input);
    }

    /**
     * The key literal appears only here and in incrementGoToStoreCount, so the two must stay in
     * agreement.
     */
    public static int getGoToStoreCount(Context context) {
        return readIntOrDefault(context, fenneTiaUserInformation, "GoToStoreCount", 0);
    }

    /**
     * A missing key counts as 0, so the first call stores 1; a stored 4 becomes 5.
     */
    public static void incrementGoToStoreCount(Context context) {
        int count = SdkPrefs.getGoToStoreCount(context);
        SdkPrefs.writeInt(context, fenneTiaUserInformation, "GoToStoreCount", count + 1);
    }

    public static void setReturningUser(Context context, boolean input) {
        SdkPrefs.writeBoolean(context, fenneTiaUserInformation, returningUser, input);
    }

    /**
     * The UserInfo* fields live in the GameCenterRelated file and default to an empty string.
     */
    public static String getUserInfoString(Context context) {
        return readStringOrDefault(context, gameCenterRelated, userInfoString, "");
    }

    public static void setUserInfoString(Context context, String input) {
        writeString(context, gameCenterRelated, userInfoString, input);
    }

    public static String getUserInfoImg(Context context) {
        return readStringOrDefault(context, gameCenterRelated, userInfoImg, "");
    }

    public static void setUserInfoImg(Context context, String input) {
        writeString(context, gameCenterRelated, userInfoImg, input);
    }

    public static String getUserInfoButton(Context context) {
        return readStringOrDefault(context, gameCenterRelated, userInfoButton, "");
    }

    public static void setUserInfoButton(Context context, String input) {
        writeString(context, gameCenterRelated, userInfoButton, input);
    }

    /**
     * Defaults to false until setUserInfoNeeded stores a value.
     */
    public static boolean isUserInfoNeeded(Context context) {
        return readBooleanOrDefault(context, gameCenterRelated, userInfoNeeded, false);
    }

    public static void setUserInfoNeeded(Context context, boolean input) {
        writeBoolean(context, gameCenterRelated, userInfoNeeded, input);
    }

    /**
     * Saves a Twitter login: identity plus remote resources, login-day counters, UTM flag and
     * refill info. Ad info and ccr configs are not touched, so those files keep the values from an
     * earlier save. Every list in the result must be non-null.
     */
    public static void saveTwitterLoginResult(Context context, UserTwitterLoginV4Result result) {
        SharedPreferences.Editor userInfoEditor = context.getSharedPreferences(SdkPrefs.fenneTiaUserInformation, Context.MODE_PRIVATE).edit();
        userInfoEditor.putInt(SdkPrefs.userId, result.getUid());
        userInfoEditor.putString(SdkPrefs.nickname, result.getNickname());
        userInfoEditor.putString(SdkPrefs.avatar, result.getAvatar_picture());
        userInfoEditor.apply();

        // remote string
        List<UserRegisterV4Result.StringsBean> strings = result.getStrings();
        SdkPrefs.saveRemoteStrings(context, strings);

        // remote drawable
        List<UserRegisterV4Result.DrawablesBean> drawables = result.getDrawables();
        SdkPrefs.saveDrawables(context, drawables);

        // remote form
        List<UserRegisterV4Result.FormsBean> forms = result.getForms();
        SdkPrefs.saveForms(context, forms);

        // remote config
        List<UserRegisterV4Result.ConfigsBean> configs = result.getConfigs();
        SdkPrefs.saveConfigs(context, configs);

        // in app docs urls
        List<UserRegisterV4Result.InAppDocsUrlsBean> urlsBeans = result.getIn_app_docs_urls();
        SdkPrefs.saveInAppDocsUrls(context, urlsBeans);

        // stinky tanner configs
        List<UserRegisterV4Result.StinkyTannerConfigsBean> stinkyTannerConfigsBeans = result.getStinky_tanner_configs();
        SdkPrefs.saveStinkyTannerConfigs(context, stinkyTannerConfigsBeans);

        // login logging related information
        int continuousLoginDays = result.getContinuous_login_days();
        SdkPrefs.setContinuousLoginDays(context, continuousLoginDays);
        int disContinuousLoginDays = result.getDiscontinuous_login_days();
        SdkPrefs.setDisContinuousLoginDays(context, disContinuousLoginDays);

        // some special flags
        boolean utmResourceNeeded = result.isUtm_medium_needed();
        SdkPrefs.setUtmResourceNeeded(context, utmResourceNeeded);

        // refill information
        int refillPeriod = result.getRefill_period();
        SdkPrefs.setTimePeriod(context, (long) refillPeriod);

        // refill information
        Integer remainTime = result.getRemain_refill_time();
        if (remainTime != null) {
            SdkPrefs.setRemainTime(context, (long) remainTime.intValue());
        }

        Date date = new Date();
        SdkPrefs.setTimeStamp(context, date.getTime());

        SdkPrefs.syncOneSignalTags(context);
    }

    /**
     * Overwrites the four ad statistics in one apply; adInfo must be non-null.
     */
    private static void saveAdInfo(Context context, UserRegisterV4Result.AdInfoBean adInfo) {
        SharedPreferences.Editor adInfoEditor = context.getSharedPreferences(SdkPrefs.fenneTiaAdInformation, Context.MODE_PRIVATE).edit();
        adInfoEditor.putInt(SdkPrefs.impressions, adInfo.getImpressions());
        adInfoEditor.putInt(SdkPrefs.clicks, adInfo.getClicks());
        adInfoEditor.putFloat(SdkPrefs.ctr, adInfo.getCtr());
        adInfoEditor.putFloat(SdkPrefs.last500Ctr, adInfo.getLast_500_ctr());
        adInfoEditor.apply();
    }

    /**
     * Writes one string per ad unit id. The probabilities are formatted with Locale.ENGLISH, so
     * digits stay ASCII under any device locale, and joined with spaces; for example, [10, 30, 60]
     * becomes "10 30 60". Ids not in the list keep their old strings, and a repeated id keeps its
     * last entry.
     */
    private static void saveCcrConfigs(Context context, List<UserRegisterV4Result.CcrConfigsBean> ccrConfigs) {
        SharedPreferences.Editor ccrConfigsEditor = context.getSharedPreferences(SdkPrefs.fenneTiaCcrConfigs, Context.MODE_PRIVATE).edit();
        for (UserRegisterV4Result.CcrConfigsBean ccrConfig : ccrConfigs) {

            ArrayList<String> stringArray = new ArrayList<String>();
            for (Integer probability : ccrConfig.getProbabilities()) {
                stringArray.add(String.format(Locale.ENGLISH, "%d", probability));
            }

            ccrConfigsEditor.putString(ccrConfig.getAdunitid(), TextUtils.join(" ", stringArray));
        }
        ccrConfigsEditor.apply();
    }

    /**
     * Public. For each config number n, writes the fail retry under String.valueOf(n) in the fail
     * file and the dismiss retry under the same key in the dismiss file. Example: number 2 with
     * fail 3 and dismiss 1 stores "2" → 3 in one file and "2" → 1 in the other. Numbers missing
     * from the list keep their previous values.
     */
    public static void saveStinkyTannerConfigs(Context context, List<UserRegisterV4Result.StinkyTannerConfigsBean> configsBeans) {
        SharedPreferences stinkyTannerFailPref = context.getSharedPreferences(SdkPrefs.stinkyTannerFailConfigs, Context.MODE_PRIVATE);
        SharedPreferences stinkyTannerDismissPref = context.getSharedPreferences(SdkPrefs.stinkyTannerDismissConfigs, Context.MODE_PRIVATE);
        SharedPreferences.Editor failEditor = stinkyTannerFailPref.edit();
        SharedPreferences.Editor dismissEditor = stinkyTannerDismissPref.edit();
        for (UserRegisterV4Result.StinkyTannerConfigsBean configsBean : configsBeans) {
            failEditor.putInt(String.valueOf(configsBean.getNo()), configsBean.getFail_retry());
            dismissEditor.putInt(String.valueOf(configsBean.getNo()), configsBean.getDismiss_retry());
        }
        failEditor.apply();
        dismissEditor.apply();
    }

    // in app docs urls only
    private static void saveInAppDocsUrls(Context context, List<UserRegisterV4Result.InAppDocsUrlsBean> urlBeans) {
        // Adds or overwrites entries by name; names missing from the response stay in the file.
        SharedPreferences.Editor urlEditor = context.getSharedPreferences(SdkPrefs.fenneTiaInAppDocsUrls, Context.MODE_PRIVATE).edit();
        for (UserRegisterV4Result.InAppDocsUrlsBean urlBean : urlBeans) {
            urlEditor.putString(urlBean.getName(), urlBean.getValue());
        }
        urlEditor.apply();
    }

    /**
     * Replaces the whole remote strings file with the given list; an empty list leaves the file
     * empty.
     */
    private static void saveRemoteStrings(Context context, List<UserRegisterV4Result.StringsBean> stringsBeans) {
        SharedPreferences remoteStringPref = context.getSharedPreferences(SdkPrefs.fenneTiaRemoteStrings, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = remoteStringPref.edit();

        // Every existing key is queued for removal first. A name that also appears in the new list
        // is put back by the same editor, so only names absent from the response disappear.
        Map<String,?> keys = remoteStringPref.getAll();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            editor.remove(entry.getKey());
        }
        for (UserRegisterV4Result.StringsBean stringsBean : stringsBeans) {
            editor.putString(stringsBean.getName(), stringsBean.getValue());
        }
        editor.apply();
    }

    /**
     * Merges forms by name; old names not in the response keep their values.
     */
    private static void saveForms(Context context, List<UserRegisterV4Result.FormsBean> formsBeans) {
        SharedPreferences.Editor formsEditor = context.getSharedPreferences(SdkPrefs.fenneTiaRemoteForms, Context.MODE_PRIVATE).edit();
        for (UserRegisterV4Result.FormsBean formsBean : formsBeans) {
            formsEditor.putString(formsBean.getName(), formsBean.getValue());
        }
        formsEditor.apply();
    }

    /**
     * Merges drawables by name, storing the image string; entries missing from the response are
     * kept.
     */
    private static void saveDrawables(Context context, List<UserRegisterV4Result.DrawablesBean> drawablesBeans) {
        SharedPreferences.Editor drawablesEditor = context.getSharedPreferences(SdkPrefs.fenneTiaRemoteDrawables, Context.MODE_PRIVATE).edit();
        for (UserRegisterV4Result.DrawablesBean drawablesBean : drawablesBeans) {
            drawablesEditor.putString(drawablesBean.getName(), drawablesBean.getImage());
        }
        drawablesEditor.apply();
    }

    /**
     * Stores config values as ints, which getRemoteConfigInt reads; names not sent keep their old
     * values.
     */
    private static void saveConfigs(Context context, List<UserRegisterV4Result.ConfigsBean> configsBeans) {
        SharedPreferences.Editor configsEditor = context.getSharedPreferences(SdkPrefs.fenneTiaRemoteConfigs, Context.MODE_PRIVATE).edit();
        for (UserRegisterV4Result.ConfigsBean configsBean : configsBeans) {
            configsEditor.putInt(configsBean.getName(), configsBean.getValue());
        }
        configsEditor.apply();
    }

    // returns all stored SDK extras and clears them
    public static Map<String, String> popSdkExtras(Context context) {
        SharedPreferences pref = context.getSharedPreferences(fenneTiaSdkExtras, Context.MODE_PRIVATE);
        // Each value is cast to String, so a non-String value in this file throws
        // ClassCastException before anything is cleared.
        Map<String, ?> all = pref.getAll();
        Map<String, String> extras = new HashMap<>();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            extras.put(entry.getKey(), (String) entry.getValue());
        }
        // Clearing after the copy means an immediate second call returns an empty map.
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
        return extras;
    }

    // on back dialog
    public static int getOnBackShownTimes(Context context) {
        // Returns 0 when the dialog has never been counted.
        return SdkPrefs.readInt(context, fenneTiaOnBackDialog, onBackShownTimes);
    }

    public static long getOnBackShownTimeStamp(Context context) {
        return SdkPrefs.readLongOrDefault(context, fenneTiaOnBackDialog, onBackShownTimeStamp, 0);
    }

    public static void setOnBackShownTimeStamp(Context context, long input) {
        SdkPrefs.writeLong(context, fenneTiaOnBackDialog, onBackShownTimeStamp, input);
    }

    // milking dialog
    public static boolean isQuizShowMilkingDialogCancelButton(Context context) {
        // Defaults to false, so the cancel button stays hidden until enabled.
        return SdkPrefs.readBooleanOrDefault(context, quiz, quizShowMilkingDialogCancelButton, false);
    }

    public static void setQuizShowMilkingDialogCancelButton(Context context, Boolean input) {
        SdkPrefs.writeBoolean(context, quiz, quizShowMilkingDialogCancelButton, input);
    }

    // combat rank
    public static boolean hasSeenCombatRank(Context context) {
        return SdkPrefs.readBooleanOrDefault(context, quiz, hasSeenCombatRank, false);
    }

    public static void setHasSeenCombatRank(Context context, boolean input) {
        SdkPrefs.writeBoolean(context, quiz, hasSeenCombatRank, input);
    }

    // new user log
    static boolean hasViewedCombatFragmentOfNewUserLog(Context context) {
        return SdkPrefs.readBooleanOrDefault(context, newUserLog, hasViewedCombatFragment, false);
    }

    public static void setHasViewedCombatFragment(Context context, boolean input) {
        SdkPrefs.writeBoolean(context, newUserLog, hasViewedCombatFragment, input);
    }

    static boolean hasViewedIndividualFragmentOfNewUserLog(Context context) {
        return SdkPrefs.readBooleanOrDefault(context, newUserLog, hasViewedIndividualFragment, false);
    }

    public static void setHasViewedIndividualFragment(Context context, boolean input) {
        SdkPrefs.writeBoolean(context, newUserLog, hasViewedIndividualFragment, input);
    }

    static boolean hasViewedRankingFragment(Context context) {
        return SdkPrefs.readBooleanOrDefault(context, newUserLog, hasViewedRankingFragment, false);
    }

    public static void setHasViewedRankingFragment(Context context, boolean input) {
        SdkPrefs.writeBoolean(context, newUserLog, hasViewedRankingFragment, input);
    }

    // get from remote config
    public static int getRemoteConfigInt(Context context, String key) {
        return readInt(context, fenneTiaRemoteConfigs, key);
    }

    public static int getRemoteConfigIntOrDefault(Context context, String key, int defaultValue) {
        return SdkPrefs.readIntOrDefault(context, fenneTiaRemoteConfigs, key, defaultValue);
    }

    /**
     * Returns defaultValue when the name was not in the last saveRemoteStrings response, because
     * that save removed every other key.
     */
    public static String getRemoteString(Context context, String key, String defaultValue) {
        return readStringOrDefault(context, fenneTiaRemoteStrings, key, defaultValue);
    }

    /**
     * A remote "game_privacy_policy" string takes priority; otherwise the default URL depends on
     * isQuizAppPackage. Every "#APP_NAME" in the chosen URL, including a remote one, is then
     * replaced by the app name.
     */
    public static String getPrivacyPolicyUrl(Context context) {
        return getRemoteString(context, "game_privacy_policy",
                isQuizAppPackage(context)
                ? "https://docs.example/DOC/Privacy+Policy.revised.pdf"
                : "https://privacy.example/casual.privacy-policy.html?app=#APP_NAME")
                .replaceAll("#APP_NAME", ViewUtils.getAppName(context));
    }

    public static void setEnterLevelsFromPush(Context context, Boolean input) {
        SdkPrefs.writeBoolean(context, fenneTiaOneSignal, enterLevelsFromPush, input);
    }

    public static Boolean isEnterLevelsFromPush(Context context) {
        return SdkPrefs.readBooleanOrDefault(context, fenneTiaOneSignal, enterLevelsFromPush, false);
    }

    public static void setEnterLevelsFromPushLevelId(Context context, int input) {
        SdkPrefs.writeInt(context, fenneTiaOneSignal, enterLevelsFromPushLevelId, input);
    }

    /**
     * Returns -1 when no level id was stored.
     */
    public static int getEnterLevelsFromPushLevelId(Context context) {
        return SdkPrefs.readIntOrDefault(context, fenneTiaOneSignal, enterLevelsFromPushLevelId, -1);
    }

    /**
     * Total minus used; for example, total 5 and used 2 give 3. The result is negative if used
     * exceeds total.
     */
    public static int getRemainingChances(Context context) {
        return getQuizTotalChances(context) - getQuizUsedChances(context);
    }

    /**
     * Same computation as getRemainingChances.
     */
    public static int getQuizAvailableChances(Context context) {
        return getQuizTotalChances(context) - getQuizUsedChances(context);
    }

    public static int getSlotMachineTextImageGroup(Context context) {
        return SdkPrefs.readIntOrDefault(context, quiz, slotMachineTextImageGroup, 0);
    }

    public static void setSlotMachineTextImageGroup(Context context, int input) {
        SdkPrefs.writeInt(context, quiz, slotMachineTextImageGroup, input);
    }

    /**
     * True when the remaining chances reach the limit; total 5, used 2 and limit 3 give 3 ≥ 3, so
     * true. With nothing stored, all three values are 0 and the result is true.
     */
    public static boolean hasEnoughQuizChances(Context context) {
        return getRemainingChances(context) >= getQuizLimitedChances(context);
    }

    /**
     * Recomputes the chance total from elapsed time. If remaining chances already meet the limit,
     * the refill timer is set to 0 and the stamp renewed. Otherwise one chance is credited per
     * refill period passed beyond the stored remaining time, the total is capped so refills never
     * push remaining chances above the limit, and the time until the next chance is stored. The
     * refill period must be non-zero because it is a divisor.
     */
    public static void updateLife(Context context) {
        if (SdkPrefs.getQuizTotalChances(context) - SdkPrefs.getQuizUsedChances(context) >= SdkPrefs.getQuizLimitedChances(context)) {
            setQuizRemainRefillTime(context, 0L);
        } else {
            // Elapsed time since setQuizRemainRefillTime last stamped the Life file.
            long timeDiffAfterLastUpdated = new Date().getTime() - SdkPrefs.getLifeLastUpdatedTimeStamp(context);
            long remainRefillTime = SdkPrefs.getQuizRemainRefillTime(context);
            long refillPeriod = SdkPrefs.getTimePeriodQuiz(context);

            // Example with elapsed 250, remaining 30 and period 120: 250 + 120 - 30 = 340, and 340
            // / 120 = 2 new chances, because the first lands at 30 and the second at 150.
            long timeRemainForRefill = timeDiffAfterLastUpdated + refillPeriod - remainRefillTime;
            int newChances = (int) (timeRemainForRefill / refillPeriod);
            // Caps the total at used + limit. Continuing the example with used 2, limit 3 and
            // total 3: min(5, 3 + 2) = 5, so remaining becomes 3, the limit; with 3 new chances
            // the result would still be 5.
            int newChancesFixed = Math.min(SdkPrefs.getQuizUsedChances(context) + SdkPrefs.getQuizLimitedChances(context), SdkPrefs.getQuizTotalChances(context) + newChances);
            // Time until the next chance: (30 - 250 % 120 + 120) % 120 = (30 - 10 + 120) % 120 =
            // 20. Adding the period before the modulo keeps the value non-negative for
            // non-negative inputs.
            long newRemainRefillTime = (remainRefillTime - timeDiffAfterLastUpdated % refillPeriod + refillPeriod) % refillPeriod;
            // a full period remains when the refill lands exactly on the boundary
            if (newRemainRefillTime == 0L) {
                // Example: elapsed 30 and remaining 30 give (30 - 30 + 120) % 120 = 0, which is
                // stored as 120.
                newRemainRefillTime = newRemainRefillTime + refillPeriod;
            }

            // setQuizRemainRefillTime also stamps the Life file with the current time, so the next
            // updateLife measures elapsed time from this call; the total and the refill time have
            // to be written together to stay consistent.
            setQuizTotalChances(context, newChancesFixed);
            setQuizRemainRefillTime(context, newRemainRefillTime);
        }
    }

    /**
     * Ad unit id getters return null when the key is unset; setters overwrite the key in the
     * settings file.
     */
    public static String getMopubBannerQuizAdUnitId(Context context) {
        return readString(context, sdkSettings, moPubBannerQuizAdUnitId);
    }

    public static void setMopubBannerQuizAdUnitId(Context context, String input) {
        writeString(context, sdkSettings, moPubBannerQuizAdUnitId, input);
    }

    public static void setMopubInterstitialAdUnitId(Context context, String input) {
        writeString(context, sdkSettings, moPubInterstitialAdUnitId, input);
    }

    public static String getMopubInterstitialQuizAdUnitId(Context context) {
        return readString(context, sdkSettings, moPubInterstitialQuizAdUnitId);
    }

    public static void setMopubInterstitialQuizAdUnitId(Context context, String input) {
        writeString(context, sdkSettings, moPubInterstitialQuizAdUnitId, input);
    }

    public static String getMopubInterstitialQuizAdUnitId2(Context context) {
        return readString(context, sdkSettings, moPubInterstitialQuizAdUnitId2);
    }

    public static void setMopubInterstitialQuizAdUnitId2(Context context, String input) {
        writeString(context, sdkSettings, moPubInterstitialQuizAdUnitId2, input);
    }

    public static String getMopubInterstitialQuizAdUnitId3(Context context) {
        return readString(context, sdkSettings, moPubInterstitialQuizAdUnitId3);
    }

    public static void setMopubInterstitialQuizAdUnitId3(Context context, String input) {
        writeString(context, sdkSettings, moPubInterstitialQuizAdUnitId3, input);
    }

    public static String getMopubInterstitialQuizAdUnitId4(Context context) {
        return readString(context, sdkSettings, moPubInterstitialQuizAdUnitId4);
    }

    public static void setMopubInterstitialQuizAdUnitId4(Context context, String input) {
        writeString(context, sdkSettings, moPubInterstitialQuizAdUnitId4, input);
    }

    public static String getMopubInterstitialQuizAdUnitId5(Context context) {
        return readString(context, sdkSettings, moPubInterstitialQuizAdUnitId5);
    }

    public static void setMopubInterstitialQuizAdUnitId5(Context context, String input) {
        writeString(context, sdkSettings, moPubInterstitialQuizAdUnitId5, input);
    }

    public static String getMopubRewardedVideoQuizAdUnitId(Context context) {
        return readString(context, sdkSettings, moPubRewardedVideoQuizAdUnitId);
    }

    public static void setMopubRewardedVideoQuizAdUnitId(Context context, String input) {
        writeString(context, sdkSettings, moPubRewardedVideoQuizAdUnitId, input);
    }

    public static String getMopubRewardedVideoQuizAdUnitId2(Context context) {
        return readString(context, sdkSettings, moPubRewardedVideoQuizAdUnitId2);
    }

    public static void setMopubRewardedVideoQuizAdUnitId2(Context context, String input) {
        writeString(context, sdkSettings, moPubRewardedVideoQuizAdUnitId2, input);
    }

    public static String getMopubInterstitialHighAdUnitId(Context context) {
        return readString(context, sdkSettings, moPubInterstitialHighAdUnitId);
    }

    public static void setMopubInterstitialHighAdUnitId(Context context, String input) {
        writeString(context, sdkSettings, moPubInterstitialHighAdUnitId, input);
    }

    public static String getMopubInterstitialLowAdUnitId(Context context) {
        return readString(context, sdkSettings, mopubInterstitialLowAdUnitId);
    }

    public static void setMopubInterstitialLowAdUnitId(Context context, String input) {
        writeString(context, sdkSettings, mopubInterstitialLowAdUnitId, input);
    }

    public static void setMopubChristmasInterstitialAdUnitId(Context context, String input) {
        writeString(context, sdkSettings, moPubChristmasInterstitialAdUnitId, input);
    }

    /**
     * Removes the key rather than writing an empty string, so readers see it as absent and get
     * null.
     */
    public static void clearMopubChristmasInterstitialAdUnitId(Context context) {
        removeKey(context, sdkSettings, moPubChristmasInterstitialAdUnitId);
    }

    public static void setMopubHasInMobiInterstitialAdUnitId(Context context, String input) {
        writeString(context, sdkSettings, moPubHasInMobiInterstitialAdUnitId, input);
    }

    public static void clearMopubHasInMobiInterstitialAdUnitId(Context context) {
        removeKey(context, sdkSettings, moPubHasInMobiInterstitialAdUnitId);
    }

    public static void setMopubInterstitial4thAdUnitId(Context context, String input) {
        writeString(context, sdkSettings, moPubInterstitial4thAdUnitId, input);
    }

    public static void clearMopubInterstitial4thAdUnitId(Context context) {
        removeKey(context, sdkSettings, moPubInterstitial4thAdUnitId);
    }

    public static void setMopubInterstitial4thNimbusAdUnitId(Context context, String input) {
        writeString(context, sdkSettings, moPubInterstitial4thNimbusAdUnitId, input);
    }

    public static void clearMopubInterstitial4thNimbusAdUnitId(Context context) {
        removeKey(context, sdkSettings, moPubInterstitial4thNimbusAdUnitId);
    }

    public static void setMopubInterstitial5thAdUnitId(Context context, String input) {
        writeString(context, sdkSettings, moPubInterstitial5thAdUnitId, input);
    }

    public static void clearMopubInterstitial5thAdUnitId(Context context) {
        removeKey(context, sdkSettings, moPubInterstitial5thAdUnitId);
    }

    public static void setMopubInterstitial6thAdUnitId(Context context, String input) {
        writeString(context, sdkSettings, moPubInterstitial6thAdUnitId, input);
    }

    public static void clearMopubInterstitial6thAdUnitId(Context context) {
        removeKey(context, sdkSettings, moPubInterstitial6thAdUnitId);
    }

    public static void setMopubInterstitial7thAdUnitId(Context context, String input) {
        writeString(context, sdkSettings, moPubInterstitial7thAdUnitId, input);
    }

    public static void clearMopubInterstitial7thAdUnitId(Context context) {
        removeKey(context, sdkSettings, moPubInterstitial7thAdUnitId);
    }

    public static void setMopubInterstitial8thAdUnitId(Context context, String input) {
        writeString(context, sdkSettings, moPubInterstitial8thAdUnitId, input);
    }

    public static void clearMopubInterstitial8thAdUnitId(Context context) {
        removeKey(context, sdkSettings, moPubInterstitial8thAdUnitId);
    }

    public static void setMopubInterstitial9thAdUnitId(Context context, String input) {
        writeString(context, sdkSettings, moPubInterstitial9thAdUnitId, input);
    }

    public static void clearMopubInterstitial9thAdUnitId(Context context) {
        removeKey(context, sdkSettings, moPubInterstitial9thAdUnitId);
    }

    public static void setMopubInterstitial10thAdUnitId(Context context, String input) {
        writeString(context, sdkSettings, moPubInterstitial10thAdUnitId, input);
    }

    public static void clearMopubInterstitial10thAdUnitId(Context context) {
        removeKey(context, sdkSettings, moPubInterstitial10thAdUnitId);
    }

    public static void setMopubInterstitial11thAdUnitId(Context context, String input) {
        writeString(context, sdkSettings, moPubInterstitial11thAdUnitId, input);
    }

    public static void clearMopubInterstitial11thAdUnitId(Context context) {
        removeKey(context, sdkSettings, moPubInterstitial11thAdUnitId);
    }

    /**
     * Uses a boxed Float; passing null to setQuizDollar fails when it is unboxed for writeFloat's
     * primitive parameter.
     */
    public static Float getQuizDollar(Context context) {
        return SdkPrefs.readFloatOrDefault(context, quiz, quizDollar, 0);
    }

    public static void setQuizDollar(Context context, Float inp) {
        SdkPrefs.writeFloat(context, quiz, quizDollar, inp);
    }

    public static int getQuizCoin(Context context) {
        return SdkPrefs.readIntOrDefault(context, quiz, quizCoin, 0);
    }

    public static void setQuizCoin(Context context, int inp) {
        SdkPrefs.writeInt(context, quiz, quizCoin, inp);
    }

    public static int getQuizGem(Context context) {
        return SdkPrefs.readIntOrDefault(context, quiz, quizGem, 0);
    }

    public static void setQuizGem(Context context, int inp) {
        SdkPrefs.writeInt(context, quiz, quizGem, inp);
    }

    /**
     * Compares the package name with a fixed id; because the literal is on the left, a null
     * package name gives false instead of throwing.
     */
    public static boolean isJpGiftQuizApp(Context context) {
        return "app.free.gift.quiz.jp".equals(ViewUtils.getPackageName(context));
    }

    public static boolean isQuizJpApp(Context context) {
        return "app.quiz.jp".equals(ViewUtils.getPackageName(context));
    }

    public static boolean isTriviaJpApp(Context context) {
        return "app.trivia.jp".equals(ViewUtils.getPackageName(context));
    }

    /**
     * True for any of the three quiz packages; getServerUrl, getPrivacyPolicyUrl,
     * isLegacyLayoutApp and shouldShowRankImage all branch on it.
     */
    public static boolean isQuizAppPackage(Context context) {
        return isJpGiftQuizApp(context) || isQuizJpApp(context) || isTriviaJpApp(context);
    }

    public static boolean isLuckyQuizUsApp(Context context) {
        return "app.free.lucky.quiz.us".equals(ViewUtils.getPackageName(context));
    }

    public static boolean isLegacyLayoutApp(Context context) {
        return isQuizAppPackage(context);
    }

    public static boolean shouldShowRankImage(Context context) {
        return isQuizAppPackage(context);
    }

    /**
     * Returns 0 when unset; updateLife reads this value.
     */
    public static long getQuizRemainRefillTime(Context context) {
        return SdkPrefs.readLongOrDefault(context, quiz, quizRemainRefillTime1, 0);
    }

    /**
     * Stamps the Life file with the current time before storing the refill time, so every change
     * to the refill time also moves the point from which updateLife measures.
     */
    public static void setQuizRemainRefillTime(Context context, long inp) {
        setLifeLastUpdatedTimeStamp(context, new Date().getTime());
        SdkPrefs.writeLong(context, quiz, quizRemainRefillTime1, inp);
    }

    public static int getQuizNumberOfProblem(Context context) {
        return SdkPrefs.readIntOrDefault(context, quiz, quizNumberOfProblem, 0);
    }

    public static void setQuizNumberOfProblem(Context context, int inp) {
        SdkPrefs.writeInt(context, quiz, quizNumberOfProblem, inp);
    }

    /**
     * The chance limit, default 0; hasEnoughQuizChances and updateLife compare remaining chances
     * against it.
     */
    public static int getQuizLimitedChances(Context context) {
        return SdkPrefs.readIntOrDefault(context, quiz, quizLimitedChances, 0);
    }

    public static void setQuizLimitedChances(Context context, int inp) {
        SdkPrefs.writeInt(context, quiz, quizLimitedChances, inp);
    }

    public static int getQuizUsedChances(Context context) {
        return SdkPrefs.readIntOrDefault(context, quiz, quizUsedChances, 0);
    }

    public static void setQuizUsedChances(Context context, int inp) {
        SdkPrefs.writeInt(context, quiz, quizUsedChances, inp);
    }

    public static int getQuizTotalChances(Context context) {
        return SdkPrefs.readIntOrDefault(context, quiz, quizTotalChances, 0);
    }

    /**
     * updateLife writes the capped total through this setter.
     */
    public static void setQuizTotalChances(Context context, int inp) {
        SdkPrefs.writeInt(context, quiz, quizTotalChances, inp);
    }

    public static void setQuizHasFinishNewbieQuiz(Context context, boolean input) {
        SdkPrefs.writeBoolean(context, quiz, quizHasFinishNewbieQuiz, input);
    }

    public static boolean isQuizNewbieQuizFinished(Context context) {
        return SdkPrefs.readBooleanOrDefault(context, quiz, quizHasFinishNewbieQuiz, false);
    }

    /**
     * Uses readBoolean, so this flag defaults to false.
     */
    public static boolean isQuizShouldShowAdsInNewbieQuiz(Context context) {
        return SdkPrefs.readBoolean(context, quiz, quizShouldShowAdsInNewbieQuiz);
    }

    public static void setQuizShouldShowAdsInNewbieQuiz(Context context, boolean input) {
        SdkPrefs.writeBoolean(context, quiz, quizShouldShowAdsInNewbieQuiz, input);
    }

    public static void setHasShownTreasureFirstGetDollarDialog(Context context, boolean input) {
        SdkPrefs.writeBoolean(context, quiz, hasShownTreasureFirstGetDollarDialog, input);
    }

    public static boolean hasShownTreasureFirstGetDollarDialog(Context context) {
        return SdkPrefs.readBooleanOrDefault(context, quiz, hasShownTreasureFirstGetDollarDialog, false);
    }

    /**
     * Stored in the user file, not the Quiz file like the other shown flags.
     */
    public static void setHasShownOnboarding(Context context, boolean input) {
        SdkPrefs.writeBoolean(context, fenneTiaUserInformation, hasShownOnboarding, input);
    }

    public static int getQuizShowAdsOffset(Context context) {
        return SdkPrefs.readIntOrDefault(context, quiz, quizShowAdsOffset, 0);
    }

    public static void setQuizShowAdsOffset(Context context, int inp) {
        SdkPrefs.writeInt(context, quiz, quizShowAdsOffset, inp);
    }

    public static int getAdsFreeNum(Context context) {
        return SdkPrefs.readIntOrDefault(context, quiz, adsFreeNum, 0);
    }

    public static void setAdsFreeNum(Context context, int inp) {
        SdkPrefs.writeInt(context, quiz, adsFreeNum, inp);
    }

    public static int getAdsFreeTotal(Context context) {
        return SdkPrefs.readIntOrDefault(context, quiz, adsFreeTotal, 0);
    }

    public static void setAdsFreeTotal(Context context, int inp) {
        SdkPrefs.writeInt(context, quiz, adsFreeTotal, inp);
    }

    public static int getAdsFreeVideoDialogGroup(Context context) {
        return SdkPrefs.readIntOrDefault(context, quiz, adsFreeVideoDialogGroup, 0);
    }

    public static void setAdsFreeVideoDialogGroup(Context context, int inp) {
        SdkPrefs.writeInt(context, quiz, adsFreeVideoDialogGroup, inp);
    }

    /**
     * Defaults to picture style 1.
     */
    public static int getQuizLevelPictureStyle(Context context) {
        return SdkPrefs.readIntOrDefault(context, quiz, quizLevelPictureStyle, 1);
    }

    public static void setQuizLevelPictureStyle(Context context, int inp) {
        SdkPrefs.writeInt(context, quiz, quizLevelPictureStyle, inp);
    }

    /**
     * Remaining buff seconds: the stored value minus whole seconds since the buff was set.
     * Example: set to 600, then 90,500 ms later it returns 600 - 90 = 510. The result is not
     * clamped, so it goes negative after expiry; with nothing stored it returns 0 minus the
     * seconds since the epoch.
     */
    public static int getQuizDoubleRewardBuffRemainTime(Context context) {
        long timeDiffAfterLastUpdated = new Date().getTime() - SdkPrefs.getQuizDoubleRewardBuffTimeStamp(context);
        int remainTime = SdkPrefs.readIntOrDefault(context, quiz, quizDoubleRewardBuffRemainTime, 0);
        return remainTime - (int) (timeDiffAfterLastUpdated / 1000);
    }

    /**
     * Stores the seconds and then stamps the current time, so the countdown starts at this call.
     */
    public static void setQuizDoubleRewardBuffRemainTime(Context context, int inp) {
        SdkPrefs.writeInt(context, quiz, quizDoubleRewardBuffRemainTime, inp);
        setQuizDoubleRewardBuffTimeStamp(context, new Date().getTime());
    }

    private static long getQuizDoubleRewardBuffTimeStamp(Context context) {
        return SdkPrefs.readLong(context, quiz, quizDoubleRewardBuffTimeStamp);
    }

    private static void setQuizDoubleRewardBuffTimeStamp(Context context, long inp) {
        SdkPrefs.writeLong(context, quiz, quizDoubleRewardBuffTimeStamp, inp);
    }

    /**
     * Defaults to a period of 6.
     */
    public static int getQuizShowAdsPeriod(Context context) {
        return SdkPrefs.readIntOrDefault(context, quiz, quizShowAdsPeriod, 6);
    }

    public static void setQuizShowAdsPeriod(Context context, int inp) {
        SdkPrefs.writeInt(context, quiz, quizShowAdsPeriod, inp);
    }

    /**
     * Defaults to level id 1.
     */
    public static int getQuizLastLevelId(Context context) {
        return SdkPrefs.readIntOrDefault(context, quiz, quizLastLevelId, 1);
    }

    public static void setQuizLastLevelId(Context context, int id) {
        SdkPrefs.writeInt(context, quiz, quizLastLevelId, id);
    }

    /**
     * Written to AutoCover, the file the login saves use; the quiz refill period is a separate key
     * in AutoCoverQuiz.
     */
    public static void setTimePeriod(Context context, Long inp) {
        SdkPrefs.writeLong(context, autoCover, timePeriod, inp);
    }

    /**
     * Defaults to 120; this value is the divisor in updateLife.
     */
    public static long getTimePeriodQuiz(Context context) {
        return SdkPrefs.readLongOrDefault(context, autoCoverQuiz, timePeriodQuiz, 120L);
    }

    public static void setTimePeriodQuiz(Context context, Long inp) {
        SdkPrefs.writeLong(context, autoCoverQuiz, timePeriodQuiz, inp);
    }

    public static void setTimeStampQuiz(Context context, Long inp) {
        SdkPrefs.writeLong(context, autoCoverQuiz, timeStampQuiz, inp);
    }

    /**
     * Takes a Long, so passing null fails when it is unboxed for writeLong.
     */
    public static void setTimeStamp(Context context, Long inp) {
        SdkPrefs.writeLong(context, autoCover, timeStamp, inp);
    }

    public static void setShouldShowAds(Context context, boolean inp) {
        SdkPrefs.writeBoolean(context, remoteShowingAds, shouldShowAds, inp);
    }

    public static void setSoundOn(Context context, boolean inp) {
        SdkPrefs.writeBoolean(context, fenneTiaIndividualPage, soundOn, inp);
    }

    /**
     * Defaults to true, so sound is on until turned off.
     */
    public static boolean isSoundOn(Context context) {
        return SdkPrefs.readBooleanOrDefault(context, fenneTiaIndividualPage, soundOn, true);
    }

    public static boolean isSubscribed(Context context) {
        return SdkPrefs.readBooleanOrDefault(context, quiz, subscriptionStatus, false);
    }

    /**
     * Counters live in the QuizUac file; their getters default to 0.
     */
    public static void setTodayInterstitialShowTimes(Context context, int inp) {
        SdkPrefs.writeInt(context, quizUac, todayInterstitialShowTimes, inp);
    }

    public static void setTodayProblemCompleteTimes(Context context, int inp) {
        SdkPrefs.writeInt(context, quizUac, todayProblemCompleteTimes, inp);
    }

    public static int getTodayProblemCompleteTimes(Context context) {
        return SdkPrefs.readIntOrDefault(context, quizUac, todayProblemCompleteTimes, 0);
    }

    public static void setDay1InterstitialClickTimes(Context context, int inp) {
        SdkPrefs.writeInt(context, quizUac, day1InterstitialClickTimes, inp);
    }

    public static int getDay1InterstitialClickTimes(Context context) {
        return SdkPrefs.readIntOrDefault(context, quizUac, day1InterstitialClickTimes, 0);
    }

    public static void setTotalInterstitialClickTimes(Context context, int inp) {
        SdkPrefs.writeInt(context, quizUac, totalInterstitialClickTimes, inp);
    }

    /**
     * readInt uses the same 0 default as the other counters' readIntOrDefault calls.
     */
    public static int getTotalInterstitialClickTimes(Context context) {
        return SdkPrefs.readInt(context, quizUac, totalInterstitialClickTimes);
    }

    public static void setDay3InterstitialClickTimes(Context context, int inp) {
        SdkPrefs.writeInt(context, quizUac, day3InterstitialClickTimes, inp);
    }

    public static int getDay3InterstitialClickTimes(Context context) {
        return SdkPrefs.readIntOrDefault(context, quizUac, day3InterstitialClickTimes, 0);
    }

    public static void setDay7InterstitialClickTimes(Context context, int inp) {
        SdkPrefs.writeInt(context, quizUac, day7InterstitialClickTimes, inp);
    }

    public static int getDay7InterstitialClickTimes(Context context) {
        return SdkPrefs.readIntOrDefault(context, quizUac, day7InterstitialClickTimes, 0);
    }

    public static void setDay1RewardedVideoShowTimes(Context context, int inp) {
        SdkPrefs.writeInt(context, quizUac, day1RewardedVideoShowTimes, inp);
    }

    public static int getDay1RewardedVideoShowTimes(Context context) {
        return SdkPrefs.readIntOrDefault(context, quizUac, day1RewardedVideoShowTimes, 0);
    }

    public static void setTotalRewardedVideoShowTimes(Context context, int inp) {
        SdkPrefs.writeInt(context, quizUac, totalRewardedVideoShowTimes, inp);
    }

    public static int getTotalRewardedVideoShowTimes(Context context) {
        return SdkPrefs.readIntOrDefault(context, quizUac, totalRewardedVideoShowTimes, 0);
    }

    public static void setTodayRewardedVideoShowTimes(Context context, int inp) {
        SdkPrefs.writeInt(context, quizUac, todayRewardedVideoShowTimes, inp);
    }

    public static int getTodayRewardedVideoShowTimes(Context context) {
        return SdkPrefs.readIntOrDefault(context, quizUac, todayRewardedVideoShowTimes, 0);
    }

    public static void setDay3RewardedVideoShowTimes(Context context, int inp) {
        SdkPrefs.writeInt(context, quizUac, day3RewardedVideoShowTimes, inp);
    }

    public static int getDay3RewardedVideoShowTimes(Context context) {
        return SdkPrefs.readIntOrDefault(context, quizUac, day3RewardedVideoShowTimes, 0);
    }

    public static void setDay7RewardedVideoShowTimes(Context context, int inp) {
        SdkPrefs.writeInt(context, quizUac, day7RewardedVideoShowTimes, inp);
    }

    public static int getDay7RewardedVideoShowTimes(Context context) {
        return SdkPrefs.readIntOrDefault(context, quizUac, day7RewardedVideoShowTimes, 0);
    }

    public static void setTotalProblemCompleteTimes(Context context, int inp) {
        SdkPrefs.writeInt(context, quizUac, totalProblemCompleteTimes, inp);
    }

    public static int getTotalProblemCompleteTimes(Context context) {
        return SdkPrefs.readIntOrDefault(context, quizUac, totalProblemCompleteTimes, 0);
    }

    public static void setQuizUacRelatedTimeStamp(Context context, long inp) {
        SdkPrefs.writeLong(context, quizUac, quizUacRelatedTimeStamp, inp);
    }

    public static long getQuizUacRelatedTimeStamp(Context context) {
        return SdkPrefs.readLongOrDefault(context, quizUac, quizUacRelatedTimeStamp, 0L);
    }

    /**
     * Zeros only the three today counters; the day 1, day 3, day 7 and total counters and the
     * related stamp are left as they are.
     */
    public static void resetTodayCounters(Context context) {
        setTodayInterstitialShowTimes(context, 0);
        setTodayProblemCompleteTimes(context, 0);
        setTodayRewardedVideoShowTimes(context, 0);
    }

    public static boolean isQuizContinueLoginCompleted(Context context) {
        return SdkPrefs.readBooleanOrDefault(context, quizContinueLogin, quizContinueLoginCompleted, false);
    }

    public static void setQuizContinueLoginCompleted(Context context, boolean inp) {
        SdkPrefs.writeBoolean(context, quizContinueLogin, quizContinueLoginCompleted, inp);
    }

    /**
     * A date string that is empty when unset; its format is whatever the caller stores.
     */
    public static String getQuizContinueLoginDate(Context context) {
        return SdkPrefs.readStringOrDefault(context, quizContinueLogin, quizContinueLoginDate, "");
    }

    public static void setQuizContinueLoginDate(Context context, String inp) {
        SdkPrefs.writeString(context, quizContinueLogin, quizContinueLoginDate, inp);
    }

    public static int getQuizContinueLoginDays(Context context) {
        return SdkPrefs.readIntOrDefault(context, quizContinueLogin, quizContinueLoginDays, 0);
    }

    public static void setQuizContinueLoginDays(Context context, int inp) {
        SdkPrefs.writeInt(context, quizContinueLogin, quizContinueLoginDays, inp);
    }

    public static String getQuizContinueLoginPicture1(Context context) {
        return SdkPrefs.readStringOrDefault(context, quizContinueLogin, quizContinueLoginPicture1, "");
    }

    public static void setQuizContinueLoginPicture1(Context context, String inp) {
        SdkPrefs.writeString(context, quizContinueLogin, quizContinueLoginPicture1, inp);
    }

    public static String getQuizContinueLoginPicture2(Context context) {
        return SdkPrefs.readStringOrDefault(context, quizContinueLogin, quizContinueLoginPicture2, "");
    }

    public static void setQuizContinueLoginPicture2(Context context, String inp) {
        SdkPrefs.writeString(context, quizContinueLogin, quizContinueLoginPicture2, inp);
    }

    public static String getQuizContinueLoginPicture3(Context context) {
        return SdkPrefs.readStringOrDefault(context, quizContinueLogin, quizContinueLoginPicture3, "");
    }

    public static void setQuizContinueLoginPicture3(Context context, String inp) {
        SdkPrefs.writeString(context, quizContinueLogin, quizContinueLoginPicture3, inp);
    }

    public static String getQuizContinueLoginPicture4(Context context) {
        return SdkPrefs.readStringOrDefault(context, quizContinueLogin, quizContinueLoginPicture4, "");
    }

    public static void setQuizContinueLoginPicture4(Context context, String inp) {
        SdkPrefs.writeString(context, quizContinueLogin, quizContinueLoginPicture4, inp);
    }

    public static int getQuizContinueLoginDailyCoin(Context context) {
        return SdkPrefs.readIntOrDefault(context, quizContinueLogin, quizContinueLoginDailyCoin, 0);
    }

    public static void setQuizContinueLoginDailyCoin(Context context, int inp) {
        SdkPrefs.writeInt(context, quizContinueLogin, quizContinueLoginDailyCoin, inp);
    }

    public static int getQuizContinueLoginDailyGem(Context context) {
        return SdkPrefs.readIntOrDefault(context, quizContinueLogin, quizContinueLoginDailyGem, 0);
    }

    public static void setQuizContinueLoginDailyGem(Context context, int inp) {
        SdkPrefs.writeInt(context, quizContinueLogin, quizContinueLoginDailyGem, inp);
    }

    public static void setRemainRefillChancesCount(Context context, int input) {
        SdkPrefs.writeInt(context, quiz, remainRefillChancesCount, input);
    }

    /**
     * Defaults to 0 refill chances when unset.
     */
    public static int getRemainRefillChancesCount(Context context) {
        return SdkPrefs.readIntOrDefault(context, quiz, remainRefillChancesCount, 0);
    }

    public static void setDisContinuousLoginDays(Context context, int value) {
        SdkPrefs.writeInt(context, fenneTiaUserInformation, disContinuousLoginDays, value);
    }

    public static int getDisContinuousLoginDays(Context context) {
        return SdkPrefs.readIntOrDefault(context, fenneTiaUserInformation, disContinuousLoginDays, 0);
    }

    public static void setHasClickTabQ(Context context, boolean input) {
        SdkPrefs.writeBoolean(context, fenneTiaUserInformation, hasClickTabQ, input);
    }

    /**
     * Takes a Long, so a null input fails when it is unboxed for writeLong.
     */
    public static void setRemainTime(Context context, Long input) {
        SdkPrefs.writeLong(context, autoCover, remainTime, input);
    }


    public static void setContinuousLoginDays(Context context, int value) {
        SdkPrefs.writeInt(context, fenneTiaUserInformation, continuousLoginDays, value);
    }


    /**
     * The test group defaults to 1.
     */
    public static int getNewbieEnterTestGroup(Context context) {
        return SdkPrefs.readIntOrDefault(context, quiz, newbieEnterTestGroup, 1);
    }

    public static void setNewbieEnterTestGroup(Context context, int value) {
        SdkPrefs.writeInt(context, quiz, newbieEnterTestGroup, value);
    }


    /**
     * Defaults to "_" rather than an empty string.
     */
    public static String getGemsStoreEquipments(Context context) {
        return SdkPrefs.readStringOrDefault(context, gameCenterRelated, gemsStoreEquipments, "_");
    }


    public static void setGemsStoreEquipments(Context context, String input) {
        SdkPrefs.writeString(context, gameCenterRelated, gemsStoreEquipments, input);
    }


    public static boolean isGemsStoreOpen(Context context) {
        return SdkPrefs.readBooleanOrDefault(context, gameCenterRelated, gemsStoreOpen, false);
    }

    public static void setGemsStoreOpen(Context context, boolean input) {
        SdkPrefs.writeBoolean(context, gameCenterRelated, gemsStoreOpen, input);
    }

    /**
     * Kept in the "group" file and defaults to 0.
     */
    public static int getNewbieOnboardingGroup(Context context) {
        return SdkPrefs.readIntOrDefault(context, group, newbieOnboardingGroup, 0);
    }

    public static void setNewbieOnboardingGroup(Context context, int value) {
        SdkPrefs.writeInt(context, group, newbieOnboardingGroup, value);
    }


    public static void setGemsStorePostString(Context context, String input) {
        SdkPrefs.writeString(context, gameCenterRelated, gemsStorePostString, input);
    }

    public static void setGemsStorePreString(Context context, String input) {
        SdkPrefs.writeString(context, gameCenterRelated, gemsStorePreString, input);
    }

    public static void setCurrentApplicationId(Context context, String input) {
        SdkPrefs.writeString(context, sdkSettings, currentApplicationId, input);
    }

    public static void setHelpersLetterWord(Context context, String input) {
        SdkPrefs.writeString(context, helpersLetter, helpersLetterWord, input);
    }

    /**
     * Helpers-letter values default to an empty string, false or 0 when unset.
     */
    public static String getHelpersLetterWord(Context context) {
        return SdkPrefs.readStringOrDefault(context, helpersLetter, helpersLetterWord, "");
    }

    public static void setHelpersLetterHasShown(Context context, Boolean input) {
        SdkPrefs.writeBoolean(context, helpersLetter, helpersLetterHasShown, input);
    }

    public static Boolean isHelpersLetterHasShown(Context context) {
        return SdkPrefs.readBooleanOrDefault(context, helpersLetter, helpersLetterHasShown, false);
    }

    public static void setHelpersLetterTimeStamp(Context context, long input) {
        SdkPrefs.writeLong(context, helpersLetter, helpersLetterTimeStamp, input);
    }

    public static long getHelpersLetterTimeStamp(Context context) {
        return SdkPrefs.readLongOrDefault(context, helpersLetter, helpersLetterTimeStamp, 0L);
    }

    public static void setHelpersLetterUrl(Context context, String input) {
        SdkPrefs.writeString(context, helpersLetter, helpersLetterUrl, input);
    }

    public static String getHelpersLetterUrl(Context context) {
        return SdkPrefs.readStringOrDefault(context, helpersLetter, helpersLetterUrl, "");
    }

    /**
     * Reads, adds and writes back, with a missing key counting as 0; adding 3 to an unset count
     * stores 3, and a later add of 2 stores 5. The matching setters are private, so only these add
     * methods change the sums.
     */
    public static void addUserImpression(Context context, int delta) {
        int now = SdkPrefs.getUserImpression(context);
        SdkPrefs.setUserImpression(context, now+delta);
    }

    public static void addUserRewardedImpressionSum(Context context, int delta) {
        int now = SdkPrefs.getUserRewardedImpressionSum(context);
        SdkPrefs.setUserRewardedImpressionSum(context, now+delta);
    }

    /**
     * A float sum, so many small additions accumulate float rounding.
     */
    public static void addUserPriceSum(Context context, float delta) {
        float now = SdkPrefs.getUserPriceSum(context);
        SdkPrefs.setUserPriceSum(context, now+delta);
    }

    public static void addUserRewardedPriceSum(Context context, float delta) {
        float now = SdkPrefs.getUserRewardedPriceSum(context);
        SdkPrefs.setUserRewardedPriceSum(context, now+delta);
    }

    public static int getUserImpression(Context context) {
        return SdkPrefs.readIntOrDefault(context, adStream, userImpression, 0);
    }

    private static void setUserImpression(Context context, int input) {
        SdkPrefs.writeInt(context, adStream, userImpression, input);
    }

    public static int getUserRewardedImpressionSum(Context context) {
        return SdkPrefs.readIntOrDefault(context, adStream, userRewardedImpressionSum, 0);
    }

    private static void setUserRewardedImpressionSum(Context context, int input) {
        SdkPrefs.writeInt(context, adStream, userRewardedImpressionSum, input);
    }

    public static float getUserPriceSum(Context context) {
        return SdkPrefs.readFloatOrDefault(context, adStream, userPriceSum, 0);
    }

    private static void setUserPriceSum(Context context, float input) {
        SdkPrefs.writeFloat(context, adStream, userPriceSum, input);
    }

    public static float getUserRewardedPriceSum(Context context) {
        return SdkPrefs.readFloatOrDefault(context, adStream, userRewardedPriceSum, 0);
    }

    private static void setUserRewardedPriceSum(Context context, float input) {
        SdkPrefs.writeFloat(context, adStream, userRewardedPriceSum, input);
    }

    public static void setCountryCode(Context context, String input) {
        SdkPrefs.writeString(context, sdkSettings, countryCode, input);
    }

    /**
     * Returns null when unset; syncOneSignalTags sends this value as the Country tag.
     */
    public static String getCountryCode(Context context) {
        return SdkPrefs.readStringOrDefault(context, sdkSettings, countryCode, null);
    }

    public static void setServerUrl(Context context, String input) {
        SdkPrefs.writeString(context, sdkSettings, serverUrl, input);
    }

    /**
     * A stored URL takes priority. Without one, dev mode gives the dev base URL, a quiz app
     * package gives the jp base URL, and every other case gives the dev base URL.
     */
    public static String getServerUrl(Context context) {
        SharedPreferences pref = context.getSharedPreferences(sdkSettings, Context.MODE_PRIVATE);
        if (pref.contains(SdkPrefs.serverUrl)) {
            return pref.getString(SdkPrefs.serverUrl, SdkPrefs.devServerBaseUrl);
        } else {
            if (ViewUtils.isDevMode(context)) {
                return SdkPrefs.devServerBaseUrl;
            } else if (SdkPrefs.isQuizAppPackage(context)) {
                return SdkPrefs.jpServerBaseUrl;
            } else if (SdkPrefs.isLuckyQuizUsApp(context)) {
                return SdkPrefs.devServerBaseUrl;
            } else {
                return SdkPrefs.devServerBaseUrl;
            }
        }
    }

    public static void setServerListUrl(Context context, String input) {
        SdkPrefs.writeString(context, sdkSettings, serverListUrl, input);
    }

    public static String getServerListUrl(Context context) {
        // Falls back to FenneTiaSdk.SERVER_LIST_URL when no list URL is stored.
        return SdkPrefs.readStringOrDefault(context, sdkSettings, serverListUrl, FenneTiaSdk.SERVER_LIST_URL);
    }

    public static void setInitMode(Context context, String input) {
        SdkPrefs.writeString(context, sdkSettings, initMode, input);
    }

    public static String getInitMode(Context context) {
        // Returns "unknown" when no init mode was stored.
        return SdkPrefs.readStringOrDefault(context, sdkSettings, initMode, "unknown");
    }

    public static void setInitialized(Context context, boolean input) {
        SdkPrefs.writeBoolean(context, sdkSettings, initialized, input);
    }

    public static boolean isInitialized(Context context) {
        // False until setInitialized(true) is called.
        return SdkPrefs.readBoolean(context, sdkSettings, initialized);
    }

    public static void setMarkAsTester(Context context, boolean input) {
        SdkPrefs.writeBoolean(context, sdkSettings, markAsTester, input);
    }

    public static boolean isMarkAsTester(Context context) {
        return SdkPrefs.readBoolean(context, sdkSettings, markAsTester);
    }

    public static boolean isAdColonyEnabled(Context context) {
        return SdkPrefs.readBooleanOrDefault(context, sdkSettings, adColonyEnabled, false);
    }

    /**
     * Stores ints under caller-chosen keys in the OneSignalSet file; the getter defaults to 0.
     */
    public static void setOneSignalSetValue(Context context, String key, int value) {
        SdkPrefs.writeInt(context, fenneTiaOneSignalSet, key, value);
    }

    public static int getOneSignalSetValue(Context context, String key) {
        return SdkPrefs.readIntOrDefault(context, SdkPrefs.fenneTiaOneSignalSet, key, 0);
    }

    public static String getUserCodeCombat(Context context) {
        // Returns an empty string when no combat code is stored.
        return SdkPrefs.readStringOrDefault(context, combat, userCodeCombat, "");
    }

    public static void setUserCodeCombat(Context context, String input) {
        SdkPrefs.writeString(context, combat, userCodeCombat, input);
    }

    public static boolean hasNewCombats(Context context) {
        // Uses readBoolean, so this is false until set.
        return SdkPrefs.readBoolean(context, combat, hasNewCombats);
    }

    public static void setHasNewCombats(Context context, boolean input) {
        SdkPrefs.writeBoolean(context, combat, hasNewCombats, input);
    }

    public static boolean hasShownCombatRules(Context context) {
        return SdkPrefs.readBooleanOrDefault(context, combat, hasShownCombatRules, false);
    }

    public static void setHasShownCombatRules(Context context, boolean input) {
        SdkPrefs.writeBoolean(context, combat, hasShownCombatRules, input);
    }

    public static void setSourceName(Context context, String input) {
        SdkPrefs.writeString(context, fenneTiaInstallReferrer, sourceName, input);
    }

    public static String getSourceName(Context context) {
        // The attribution strings default to an empty string.
        return SdkPrefs.readStringOrDefault(context, fenneTiaInstallReferrer, sourceName, "");
    }

    public static void setMediumName(Context context, String input) {
        SdkPrefs.writeString(context, fenneTiaInstallReferrer, mediumName, input);
    }

    public static String getMediumName(Context context) {
        return SdkPrefs.readStringOrDefault(context, fenneTiaInstallReferrer, mediumName, "");
    }

    public static String getCampaignName(Context context) {
        return SdkPrefs.readStringOrDefault(context, SdkPrefs.fenneTiaInstallReferrer, campaignName, "");
    }

    public static void setCampaignName(Context context, String input) {
        SdkPrefs.writeString(context, fenneTiaInstallReferrer, campaignName, input);
    }

    public static void setPromoCode(Context context, String input) {
        SdkPrefs.writeString(context, fenneTiaInstallReferrer, promoCode, input);
    }

    public static String getReferrer(Context context) {
        // Returns null when unset; hasInstallReferrer tests for the presence of this key.
        return SdkPrefs.readString(context, fenneTiaInstallReferrer, referrer);
    }

    public static boolean isShouldSend(Context context) {
        // False unless saveReferrer or setShouldSend(true) has run.
        return SdkPrefs.readBoolean(context, fenneTiaInstallReferrer, shouldSend);
    }

    public static void setShouldSend(Context context, boolean input) {
        SdkPrefs.writeBoolean(context, fenneTiaInstallReferrer, shouldSend, input);
    }

    /**
     * Writes the referrer and raises ShouldSend in one apply, so readers in this process see both
     * changes at the same moment.
     */
    public static void saveReferrer(Context context, String referrerText) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SdkPrefs.fenneTiaInstallReferrer, Context.MODE_PRIVATE).edit();
        editor.putString(SdkPrefs.referrer, referrerText);
        editor.putBoolean(SdkPrefs.shouldSend, true);
        editor.apply();
    }

    public static boolean hasInstallReferrer(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SdkPrefs.fenneTiaInstallReferrer, Context.MODE_PRIVATE);
        return pref.contains(SdkPrefs.referrer);
    }

    /**
     * Same write as writeBoolean on the user file; the getter below defaults to false.
     */
    public static void setUtmResourceNeeded(Context context, boolean utmResourceNeeded) {
        SharedPreferences.Editor userInfoEditor = context.getSharedPreferences(SdkPrefs.fenneTiaUserInformation, Context.MODE_PRIVATE).edit();
        userInfoEditor.putBoolean(SdkPrefs.utmResourceNeeded, utmResourceNeeded);
        userInfoEditor.apply();
    }

    public static boolean isUtmResourceNeeded(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SdkPrefs.fenneTiaUserInformation, Context.MODE_PRIVATE);
        return pref.getBoolean(SdkPrefs.utmResourceNeeded, false);
    }

    public static void setNotifyNewCombatDialogType(Context context, int notifyNewCombatDialogType) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SdkPrefs.quiz, Context.MODE_PRIVATE).edit();
        editor.putInt(SdkPrefs.notifyNewCombatDialogType, notifyNewCombatDialogType);
        editor.apply();
    }

    public static int getNotifyNewCombatDialogType(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SdkPrefs.quiz, Context.MODE_PRIVATE);
        // Defaults to dialog type 1.
        return pref.getInt(SdkPrefs.notifyNewCombatDialogType, 1);
    }

    public static void setEnableCollectionAnimation(Context context, int enableCollectionAnimation) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SdkPrefs.quiz, Context.MODE_PRIVATE).edit();
        editor.putInt(SdkPrefs.enableCollectionAnimation, enableCollectionAnimation);
        editor.apply();
    }

    public static int getEnableCollectionAnimation(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SdkPrefs.quiz, Context.MODE_PRIVATE);
        // An int flag that defaults to 0.
        return pref.getInt(SdkPrefs.enableCollectionAnimation, 0);
    }

    /**
     * Returns false during the first 24 hours after registration (24 * 60 * 60 * 1000 = 86,400,000
     * ms); after that, returns true only when the remote config "show_give_us_five_stars_button"
     * equals 1. With no register time stored, the elapsed time is the whole epoch time, so the
     * first check passes.
     */
    public static boolean readyToGoGiveUsFiveStars(Context context) {
        if (getTimeSinceRegister(context) < 24 * 60 * 60 * 1000) {
            return false;
        }
        int shouldShow = getRemoteConfigIntOrDefault(context, "show_give_us_five_stars_button", 0);
        if (shouldShow == 1) {
            return true;
        }

        return false;
    }

    public static void markInviteRatingTime(final Context context) {
        long now = System.currentTimeMillis();
        // Stored in a "Dialog" file under a key literal that only getTimeSinceInviteRating shares.
        writeLong(context, "Dialog", "InviteRatingTimeStamp", now);
    }

    /**
     * When rating was never marked, the stamp is 0 and the result equals the current epoch
     * milliseconds.
     */
    public static long getTimeSinceInviteRating(final Context context) {
        final long timeStamp = readLong(context,"Dialog", "InviteRatingTimeStamp");
        final long now = System.currentTimeMillis();
        return now - timeStamp;
    }

    /**
     * Example: registered at 1,000,000 ms and now at 87,400,000 ms gives 86,400,000, exactly the
     * threshold in readyToGoGiveUsFiveStars.
     */
    public static long getTimeSinceRegister(Context context) {
        return System.currentTimeMillis() - getRegisterTime(context);
    }

    /**
     * Long helpers follow the same pattern as the others: read defaults to 0, and writes use
     * apply.
     */
    private static long readLong(Context context, String filename, String key) {
        SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return pref.getLong(key, 0);
    }

    private static long readLongOrDefault(Context context, String filename, String key, long defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return pref.getLong(key, defaultValue);
    }

    private static void writeLong(Context context, String filename, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Sends the user's identity and ad statistics as push tags once OneSignal reports its ids,
     * then sets the Crashlytics user id. Values are read inside the callback, so they reflect the
     * preferences when the callback fires rather than when this method was called.
     */
    private static void syncOneSignalTags(final Context context) {
        try {
            // This only registers a callback; the tags are built when it fires.
            OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                @Override
                public void idsAvailable(String userId, String registrationId) {
                    JSONObject tag = new JSONObject();
                    try {
                        // The external id is the stored user id as a string, which is "0" when
                        // none is stored.
                        OneSignal.setExternalUserId(String.valueOf(SdkPrefs.getUserId(context)));
                        tag.put("UserId", SdkPrefs.getUserId(context));
                        tag.put("Nickname", SdkPrefs.getNickname(context));
                        tag.put("AndroidId", ViewUtils.getAndroidId(context));
                        tag.put("Impressions", SdkPrefs.readInt(context, fenneTiaAdInformation, impressions));
                        tag.put("Clicks", SdkPrefs.readInt(context, fenneTiaAdInformation, clicks));
                        tag.put("Last500CTR", SdkPrefs.readFloat(context, fenneTiaAdInformation, last500Ctr));
                        tag.put("Country", SdkPrefs.getCountryCode(context));
                        tag.put("PackageName", context.getPackageName());
                        tag.put("Username", SdkPrefs.getUsername(context));
                    } catch (JSONException e) {  }

                    // A JSONException stops filling at the failing put, and the tags collected up
                    // to that point are still sent.
                    OneSignal.sendTags(tag);
                }
            });
        } catch (Exception e) {

        }

        // Runs whether or not the OneSignal call above threw, because that exception is swallowed;
        // errors here are ignored too.
        try {
            FirebaseCrashlytics.getInstance().setUserId(String.valueOf(SdkPrefs.getUserId(context)));
        } catch (Exception e) {
        }
    }

}
