/*
 * Feeds a RecyclerView of quiz levels, choosing one of five row layouts per level and binding
 * rewards, titles, pictures and a tap action: select the level, open an unlock, quiz or contest
 * purchase dialog, open the contest screen or switch to the combat tab. Contest state is a number
 * from 0 to 4 kept on the quiz fragment; the constructor derives it from activity.contest and
 * starts up to three CountDownTimers that advance it. The timers update the last bound contest row
 * directly and rebind its recorded position. onQuizPurchased swaps in the sorted level list and
 * refreshes every row.
 */
package app.fennetia.sdk.adapter;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.fennetia.sdk.DrawableIds;
import app.fennetia.sdk.LayoutIds;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.ResourceIds;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.ViewIds;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.click.DebouncedClickListener;
import app.fennetia.sdk.dialog.CashOutDialog;
import app.fennetia.sdk.dialog.DialogFactory;
import app.fennetia.sdk.dialog.QuizDialogHelper;
import app.fennetia.sdk.fragment.ContestFragment;
import app.fennetia.sdk.fragment.QuizFragment;
import app.fennetia.sdk.result.QuizPurchaseLevelResult;
import app.fennetia.sdk.result.UserRegisterV4Result;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads activity.contest and activity.dailyQuiz at bind and tap time rather than copying them, so
 * rows show whatever the activity holds when they are next bound.
 */
public class QuizChooseAdapter extends RecyclerView.Adapter<QuizChooseAdapter.BaseViewHolder> {


    /**
     * Rows are bound by index into this list; setLevels and onQuizPurchased replace the reference,
     * and getItemCount requires it to be non-null.
     */
    private ArrayList<UserRegisterV4Result.QuizBean.LevelsBean> levels;
    private QuizFragment quizFragment;
    private MainPageV4Activity activity;

    /**
     * Position of the last bound contest row, which each timer finish rebinds with
     * notifyItemChanged; it stays 0 until such a row is bound.
     */
    private int selectedPosition = 0;
    /**
     * Holder of the last bound contest row; the entry timer writes its countdown text every second
     * without a rebind. It stays null until a contest row binds.
     */
    private BaseViewHolder currentHolder;
    /**
     * Whole seconds left until entry closes, refreshed by each entry-timer tick so a contest row
     * bound later in state 0 starts from the current value instead of the full time.
     */
    private long remainingSeconds = 0;

    /**
     * Timers start as soon as the adapter is built, so activity.contest must already be set; each
     * new adapter starts its own set of timers.
     */
    public QuizChooseAdapter(ArrayList<UserRegisterV4Result.QuizBean.LevelsBean> levels, QuizFragment quizFragment, MainPageV4Activity activity) {
        this.levels = levels;
        this.quizFragment = quizFragment;
        this.activity = activity;

        startCountdowns();
    }

    /**
     * Derives the contest state from the contest's remaining seconds, then starts the entry, start
     * and end timers that apply to that state. Example: remain_enter_time 7200 and
     * remain_start_time 90000 give state 4; about an hour in, the start timer sees under
     * 86,400,000 ms left and moves to 0 if a new-layout contest row is bound, the entry timer ends
     * at 7200 s with 1, the start timer at 90000 s with 2, and the end timer with 3.
     */
    private void startCountdowns() {
        // Prepare countdowns
        // Contest states: 0 entry open, 1 entry closed, 2 started, 3 no contest, 4 starts in a day or more
        if(activity.contest == null) {
            // With no contest the state is 3, and every timer guard below excludes 3, so the
            // activity.contest reads inside them are never reached with a null contest.
            quizFragment.setContestState(3);
        } else{
            // Checks run in order, so a zero start time wins: start 0 gives 2 even if entry is
            // also 0, entry 0 with start 50 gives 1, otherwise at least 86400 seconds (a day) to
            // start gives 4, else 0.
            if(activity.contest.remain_start_time == 0) {
                quizFragment.setContestState(2);
            } else if(activity.contest.remain_enter_time == 0) {
                quizFragment.setContestState(1);
            } else if(activity.contest.remain_start_time >= 86400) {
                quizFragment.setContestState(4);
            }else {
                quizFragment.setContestState(0);
            }
        }

        // The entry countdown runs only while entry is open or the contest is a day or more away;
        // it ticks once a second for remain_enter_time seconds.
        if(quizFragment.getContestState() == 0 || quizFragment.getContestState() == 4) {
            new CountDownTimer((long) (activity.contest.remain_enter_time * 1000), 1000) {

                public void onTick(long millisUntilFinished) {
                    // Integer division drops the partial second, e.g. 5999 ms gives 5.
                    remainingSeconds = millisUntilFinished / 1000;

                    // Ticks before any contest row is bound only keep remainingSeconds current.
                    if(currentHolder != null) {
                        // formatElapsedTime gives MM:SS or H:MM:SS, e.g. 3725 seconds becomes
                        // 1:02:05.
                        String remainingTime = DateUtils.formatElapsedTime(remainingSeconds);
                        if(currentHolder instanceof QuizChooseAdapter.ViewHolderOld) {
                            // The legacy row has one status text, so the open-status label is
                            // prefixed; the new contest row has a separate countdown view.
                            String remainingTimeStr = activity.getString(ResourceIds.contest_status_open) + remainingTime;
                            ((QuizChooseAdapter.ViewHolderOld)currentHolder).mContestStatusText.setText(remainingTimeStr);
                        }else if(currentHolder instanceof QuizChooseAdapter.ViewHolderContestNew) {
                            ((QuizChooseAdapter.ViewHolderContestNew)currentHolder).tvCountdown.setText(remainingTime);
                        }
                    }

                }

                // Entry closed: the rebind replaces the countdown with the closed label.
                public void onFinish() {
                    quizFragment.setContestState(1);
                    notifyItemChanged(selectedPosition);
                }
            }.start();
        }

        if(quizFragment.getContestState() == 0 || quizFragment.getContestState() == 1 || quizFragment.getContestState() == 4) {
            // The start timer runs in every state before the contest has started.
            new CountDownTimer((long) (activity.contest.remain_start_time * 1000), 1000) {

                public void onTick(long millisUntilFinished) {
                    // Moves from showing a date to the open countdown once less than a day
                    // remains, e.g. at 86,399,000 ms. It also requires the last bound contest
                    // holder to be a ViewHolderContestNew, so with the legacy layout state 4 holds
                    // until the entry or start timer finishes.
                    if(quizFragment.getContestState() == 4 && millisUntilFinished < 86400000 && currentHolder instanceof ViewHolderContestNew) {
                        quizFragment.setContestState(0);
                        notifyItemChanged(selectedPosition);

                    }
                }

                // Start reached: state 2 shows the started label on rebind.
                public void onFinish() {
                    quizFragment.setContestState(2);
                    notifyItemChanged(selectedPosition);
                }
            }.start();
        }

        if(quizFragment.getContestState() == 0 || quizFragment.getContestState() == 1 || quizFragment.getContestState() == 2 || quizFragment.getContestState() == 4) {
            // The end timer runs in every state but 3, and only its finish matters.
            new CountDownTimer((long) (activity.contest.remain_end_time * 1000), 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // State 3 makes the rebound contest row show no status and ignore taps.
                    quizFragment.setContestState(3);
                    notifyItemChanged(selectedPosition);
                }
            }.start();
        }
    }


    /**
     * Shows only the purchase price for a locked level; the tap opens the unlock dialog, which
     * gets this adapter and the holder, so it can reach the public onQuizPurchased and
     * hideUnlockNumber.
     */
    private void bindUnlockLevel(ViewHolderOld holder, UserRegisterV4Result.QuizBean.LevelsBean level){
        holder.mContestStatusText.setVisibility(View.GONE);
        holder.mCoinNumber.setVisibility(View.GONE);
        holder.mGemNumber.setVisibility(View.GONE);
        holder.mUnlockNumber.setVisibility(View.VISIBLE);
        // String concatenation prints the price without the locale formatting used by the
        // String.format calls.
        holder.mUnlockNumber.setText(""+level.getPurchase_coin());

        ViewUtils.setClickListener(holder.mMainContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = DialogFactory.createUnlockDialog(activity, QuizChooseAdapter.this, level.getId(), level.getPurchase_coin(), holder, level.getNick_name(activity));
                dialog.show();
            }
        });
    }

    /**
     * Shows the coin and gem rewards of a playable level and attaches a select action; the
     * daily-quiz and contest branches below set the same texts again and attach listeners to the
     * same container again.
     */
    private void bindRewardLevel(ViewHolderOld holder, UserRegisterV4Result.QuizBean.LevelsBean level){
        holder.mContestStatusText.setVisibility(View.GONE);
        holder.mCoinNumber.setVisibility(View.VISIBLE);
        holder.mGemNumber.setVisibility(View.VISIBLE);
        holder.mUnlockNumber.setVisibility(View.GONE);
        holder.mCoinNumber.setText(""+level.getReward_coin());
        holder.mGemNumber.setText(""+level.getRewardGem());

        ViewUtils.setClickListener(holder.mMainContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quizFragment.selectLevel(level);
            }
        });

        // With no daily quiz data the return keeps the level's own rewards and plain select
        // action, and also skips the contest branch below.
        if(level.getIs_daily_quiz()){
            UserRegisterV4Result.QuizBean.DailyQuizBean dailyQuiz = activity.dailyQuiz;
            if (dailyQuiz == null) {
                return;
            }

            // Totals come from the daily quiz, e.g. a total of 150 coins prints 150 in the default
            // locale's digits.
            holder.mCoinNumber.setText( String.format(Locale.getDefault(), "%d", dailyQuiz.getTotalRewardCoin()));
            holder.mGemNumber.setText(String.format(Locale.getDefault(), "%d", dailyQuiz.getTotalRewardGem()));

            ViewUtils.setClickListener(holder.mMainContainer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment gets the level and its event before the dialog shows;
                    // selectLevel runs only from the dialog's callback, whose type needs a return
                    // value, hence return null.
                    quizFragment.levelBean = level;
                    quizFragment.eventBean = level.getEvent();

                    Dialog dialog = QuizDialogHelper.Companion.createQuizDialog(activity, () -> {
                        quizFragment.selectLevel(level);
                        return null;
                    });
                    dialog.show();
                }
            });
        }


        // A contest level hides every reward figure and shows a status text chosen by contest
        // state.
        if(level.getLevel_type() == 2) {
            holder.mCoinNumber.setVisibility(View.GONE);
            holder.mGemNumber.setVisibility(View.GONE);
            holder.mUnlockNumber.setVisibility(View.GONE);
            holder.mContestStatusText.setVisibility(View.VISIBLE);

            switch (quizFragment.getContestState()){
                case 0: {
                    // State 0 starts from remainingSeconds at bind time; later entry-timer ticks
                    // update this text through currentHolder.
                    String remainingTime = DateUtils.formatElapsedTime(remainingSeconds);
                    String remainingTimeStr = activity.getString(ResourceIds.contest_status_open) + remainingTime;
                    holder.mContestStatusText.setText(remainingTimeStr);
                    break;
                }
                case 1: {
                    holder.mContestStatusText.setText(activity.getString(ResourceIds.contest_status_entry_closed));
                    break;
                }
                case 2: {
                    holder.mContestStatusText.setText(activity.getString(ResourceIds.contest_status_started));
                    break;
                }
                case 3: {
                    // State 3 clears the status and, if a contest object exists, loads its locked
                    // picture over the level picture that bindOldLevel loaded just before calling
                    // here.
                    holder.mContestStatusText.setText("");
                    if(activity.contest != null) Picasso.get().load(activity.contest.picture_locked).fit().into(holder.mMainPicture, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                    break;
                }
                case 4:{
                    // State 4 shows the contest's start_time as formatted by
                    // ViewUtils.formatDateTime.
                    holder.mContestStatusText.setText(ViewUtils.formatDateTime(activity.contest.start_time));
                    break;
                }
                default:
            }


            ViewUtils.setClickListener(holder.mMainContainer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The contest and state are checked again at tap time, so a contest that ended
                    // after binding ignores the tap; buying is offered until has_purchased is
                    // true, then the contest screen opens.
                    if(activity.contest != null && quizFragment.getContestState() != 3) {
                        if(activity.contest.has_purchased) {
                            activity.pushFragment(new ContestFragment());
                        } else {
                            Dialog dialog = CashOutDialog.createPurchaseDialog(
                                    activity, quizFragment,
                                    activity.contest.purchase_coin, activity.contest.prize_type, activity.contest.total_prize);
                            dialog.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Hides all figures and removes any tap action left by an earlier bind of this recycled
     * holder; only an event level whose event allows repeats becomes selectable again.
     */
    private void bindCompletedLevel(ViewHolderOld holder, UserRegisterV4Result.QuizBean.LevelsBean level){
        holder.mContestStatusText.setVisibility(View.GONE);
        holder.mCoinNumber.setVisibility(View.GONE);
        holder.mGemNumber.setVisibility(View.GONE);
        holder.mUnlockNumber.setVisibility(View.GONE);

        holder.mMainContainer.setOnClickListener(null);

        // getEvent must be non-null whenever isIs_event is true.
        if(level.isIs_event() && level.getEvent().isIs_allow_repeat()) {
            ViewUtils.setClickListener(holder.mMainContainer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quizFragment.selectLevel(level);
                }
            });
        }
    }

    /**
     * Applies a purchase result only when its status equals SUCCESS, so getStatus must be
     * non-null. The fragment, the activity's daily quiz and level list are updated, the adapter
     * takes the list as returned by sortLevels, and every row rebinds since positions may have
     * moved.
     */
    public void onQuizPurchased(QuizPurchaseLevelResult result) {
        if(result.getStatus().equals("SUCCESS")){
            quizFragment.applyQuizStatus(result.quiz);
            activity.dailyQuiz = result.quiz.getDaily_quiz();
            levels = quizFragment.sortLevels(result.quiz.getLevels());
            activity.levels = result.quiz.getLevels();

            notifyDataSetChanged();
        }
    }

    /**
     * Only swaps the reference; the caller has to trigger a notify call for rows to change.
     */
    public void setLevels(ArrayList<UserRegisterV4Result.QuizBean.LevelsBean> levels) {
        this.levels = levels;
    }

    @Override
    public int getItemCount() {
        return levels.size();
    }

    /**
     * Maps each level to a layout, checking in order. A legacy layout app with picture style 0
     * puts every row in the old layout (0). Otherwise level_type 2 gives contest (2) even when
     * done, a done level gives completed (3) even when level_type is 3, level_type 3 gives combat
     * (4), and the rest are normal (1).
     */
    @Override
    public int getItemViewType(int position) {
        if(SdkPrefs.isLegacyLayoutApp(activity) && SdkPrefs.getQuizLevelPictureStyle(activity) == 0) {
            return 0;
        }

        if(levels.get(position).getLevel_type() == 2) {
            return 2;
        }

        if(levels.get(position).isDone()) {
            return 3;
        }

        if(levels.get(position).getLevel_type() == 3) {
            return 4;
        }

        return 1;
    }

    /**
     * Hides the unlock price on a legacy row; it is public so outside code holding the holder can
     * call it.
     */
    public void hideUnlockNumber(ViewHolderOld holder) {
        holder.mUnlockNumber.setVisibility(View.GONE);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Dispatch follows the holder class made by onCreateViewHolder; the final branch casts
        // unchecked, so any new holder type needs its own branch above it.
        if(holder instanceof ViewHolderOld) bindOldLevel((ViewHolderOld) holder, position);
        else if(holder instanceof ViewHolderNormalNew) bindNormalLevel((ViewHolderNormalNew) holder, position);
        else if(holder instanceof ViewHolderContestNew) bindContestLevel((ViewHolderContestNew) holder, position);
        else if(holder instanceof ViewHolderCombatNew) bindCombatLevel((ViewHolderCombatNew) holder, position);
        else bindCompletedNewLevel((ViewHolderCompletedNew) holder, position);
    }

    /**
     * Records a contest row for the timers, then loads the level picture and applies the level's
     * state only once it loads. If loading fails, no state method runs and the row keeps the
     * figures and tap action from its previous bind or its layout.
     */
    private void bindOldLevel(ViewHolderOld holder, int position) {
        UserRegisterV4Result.QuizBean.LevelsBean level = levels.get(position);
        UserRegisterV4Result.QuizBean.DailyQuizBean dailyQuiz = activity.dailyQuiz;

        if(level.getLevel_type() == 2) {
            selectedPosition = position;
            currentHolder = holder;
        }

        String picture = level.getPicture();
        // the level state is applied once the picture has loaded
        Picasso.get().load(picture).fit().into(holder.mMainPicture, new Callback() {
            @Override
            public void onSuccess() {
                // Status 1 is playable, unless it is the daily quiz with all questions answered
                // (e.g. 5 of 5) or an event whose status is 2, both shown as completed; -1 is
                // completed and 0 locked. Any other status changes nothing.
                if(level.getStatus() == 1) {
                    if(dailyQuiz != null && level.getIs_daily_quiz() && dailyQuiz.getAnswered() >= dailyQuiz.getTotal()) {
                        bindCompletedLevel(holder, level);
                    } else if(level.isIs_event() && level.getEvent().getStatus() == 2) {
                        bindCompletedLevel(holder, level);
                    } else {
                        bindRewardLevel(holder, level);
                    }
                } else if(level.getStatus() == -1) {
                    bindCompletedLevel(holder, level);
                } else if(level.getStatus() == 0) {
                    bindUnlockLevel(holder, level);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Binds a normal row: title, x-prefixed rewards and a tap that selects the level.
     */
    private void bindNormalLevel(ViewHolderNormalNew levelViewHolder, int position)  {
        UserRegisterV4Result.QuizBean.LevelsBean level = levels.get(position);

        levelViewHolder.tvLevelTitle.setText(level.getNick_name(activity));

        // Without daily quiz data, a daily-quiz level shows its own rewards.
        if(level.getIs_daily_quiz() && activity.dailyQuiz != null){
            // %d uses the default locale, e.g. 120 gives x120 in that locale's digits.
            levelViewHolder.tvCoin.setText( String.format(Locale.getDefault(), "x%d", activity.dailyQuiz.getTotalRewardCoin()));
            levelViewHolder.tvGem.setText(String.format(Locale.getDefault(), "x%d", activity.dailyQuiz.getTotalRewardGem()));
        }else{
            levelViewHolder.tvCoin.setText( String.format(Locale.getDefault(), "x%d", level.getReward_coin()));
            levelViewHolder.tvGem.setText(String.format(Locale.getDefault(), "x%d", level.getRewardGem()));
        }

        // The daily quiz asks through QuizDialogHelper before selecting; any other level is
        // selected on the tap itself.
        ViewUtils.setClickListener(levelViewHolder.clMainContainer,  btn -> {
            if(level.getIs_daily_quiz()){
                Dialog dialog = QuizDialogHelper.Companion.createQuizDialog(activity, () -> {
                    quizFragment.selectLevel(level);
                    return null;
                });
                dialog.show();
            }else{
                quizFragment.selectLevel(level);
            }
        });
    }

    /**
     * Binds a completed row with its title and, only when isPlayable, a tap that selects the level
     * again.
     */
    private void bindCompletedNewLevel(ViewHolderCompletedNew levelViewHolder, int position)  {
        UserRegisterV4Result.QuizBean.LevelsBean level = levels.get(position);
        levelViewHolder.tvLevelTitle.setText(level.getNick_name(activity));

        // Only playable completed levels get a click listener; any listener from an earlier bind
        // is cleared first.
        levelViewHolder.clMainContainer.setOnClickListener(null);
        if(level.isPlayable()) {
            ViewUtils.setClickListener(levelViewHolder.clMainContainer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quizFragment.selectLevel(level);
                }
            });
        }
    }


    /**
     * Binds a combat row: title, background and a debounced tap that switches to the combat tab
     * instead of selecting the level.
     */
    private void bindCombatLevel(ViewHolderCombatNew levelViewHolder, int position)  {
        UserRegisterV4Result.QuizBean.LevelsBean level = levels.get(position);
        levelViewHolder.tvLevelTitle.setText(level.getNick_name(activity));

        // getPicture must be non-null; an empty value falls back to the bundled background because
        // Picasso rejects an empty path with IllegalArgumentException.
        if(!level.getPicture().equals("")) {
            Picasso.get().load(level.getPicture()).fit().into(levelViewHolder.ivBackground);
        }else {
            Picasso.get().load(DrawableIds.combat_level_background).fit().into(levelViewHolder.ivBackground);
        }

        // NOTE: new one, just go to Combat tab
        ViewUtils.setClickListener(levelViewHolder.clMainContainer,  new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                activity.selectCombatTab();
            }
        });
    }



    /**
     * Records this row as the one the timers update and rebind, then shows dollar icons, status
     * and countdown by contest state.
     */
    private void bindContestLevel(ViewHolderContestNew levelViewHolder, int position)  {
        selectedPosition = position;
        currentHolder = levelViewHolder;

        UserRegisterV4Result.QuizBean.LevelsBean level = levels.get(position);
        levelViewHolder.tvLevelTitle.setText(level.getNick_name(activity));

        // hide the dollar signs for prize type 0
        if(activity.contest != null && activity.contest.prize_type == 0) {
            levelViewHolder.ivDollar1.setVisibility(View.GONE);
            levelViewHolder.ivDollar2.setVisibility(View.GONE);
        }else {
            levelViewHolder.ivDollar1.setVisibility(View.VISIBLE);
            levelViewHolder.ivDollar2.setVisibility(View.VISIBLE);
        }

        // Every state sets the alpha, 0.5 for state 3 and 1 otherwise, since a recycled holder may
        // carry the dimmed value from an earlier bind.
        switch (quizFragment.getContestState()){
            case 0: {
                levelViewHolder.clMainContainer.setAlpha(1f);
                // setText with a resource id shows that string resource.
                levelViewHolder.tvStatus.setText(ResourceIds.contest_status_open);
                levelViewHolder.tvCountdown.setText(DateUtils.formatElapsedTime(remainingSeconds));
                levelViewHolder.tvCountdown.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                levelViewHolder.clMainContainer.setAlpha(1f);
                levelViewHolder.tvStatus.setText(ResourceIds.contest_status_entry_closed);
                levelViewHolder.tvCountdown.setVisibility(View.GONE);
                break;
            }
            case 2: {
                levelViewHolder.clMainContainer.setAlpha(1f);
                levelViewHolder.tvStatus.setText(ResourceIds.contest_status_started);
                levelViewHolder.tvCountdown.setVisibility(View.GONE);
                break;
            }
            case 3: {
                levelViewHolder.clMainContainer.setAlpha(0.5f);
                levelViewHolder.tvStatus.setVisibility(View.GONE);
                levelViewHolder.tvCountdown.setVisibility(View.GONE);
                break;
            }
            case 4:{
                levelViewHolder.clMainContainer.setAlpha(1f);
                // State 4 shows the contest's enter_time here, where the legacy row shows
                // start_time.
                levelViewHolder.tvStatus.setText(ViewUtils.formatDateTime(activity.contest.enter_time));
                levelViewHolder.tvCountdown.setVisibility(View.GONE);
                break;
            }
            default:
        }

        // No click listener is set when there is no contest or it has ended, and one from an
        // earlier bind is cleared.
        if(activity.contest != null && quizFragment.getContestState() != 3) {
            ViewUtils.setClickListener(levelViewHolder.clMainContainer, btn -> {
                onContestClick(btn);
            });
        } else {
            levelViewHolder.clMainContainer.setOnClickListener(null);
        }
    }

    /**
     * Relies on activity.contest being non-null, which bindContestLevel checks before attaching
     * this; has_purchased is read at tap time.
     */
    private void onContestClick(View btn) {
        if(activity.contest.has_purchased) {
            activity.pushFragment(new ContestFragment());
        } else {
            Dialog dialog = CashOutDialog.createPurchaseDialog(activity, quizFragment, activity.contest.purchase_coin, activity.contest.prize_type, activity.contest.total_prize);
            dialog.show();
        }
    }

    /**
     * Inflates the layout for each view type from getItemViewType without attaching it to the
     * parent, as RecyclerView requires; type 1 and any unknown type get the normal row.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_quiz_level_old, parent, false);
            return new ViewHolderOld(view);
        }

        if(viewType == 2) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_quiz_level_contest, parent, false);
            return new ViewHolderContestNew(view);
        }

        if(viewType == 3) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_quiz_level_completed, parent, false);
            return new ViewHolderCompletedNew(view);
        }

        if(viewType == 4) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_quiz_level_combat, parent, false);
            return new ViewHolderCombatNew(view);
        }

        final View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_quiz_level_normal, parent, false);
        return new ViewHolderNormalNew(view);
    }

    /**
     * Common supertype so the adapter can hold all five row holders.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

    /**
     * Legacy row holder; ButterKnife.bind fills the annotated fields through its binding class,
     * which assigns them directly, so they stay package-private.
     */
    public static class ViewHolderOld extends BaseViewHolder {
        @BindView(ViewIds.main_container)
        RelativeLayout mMainContainer;
        @BindView(ViewIds.main_picture)
        ImageView mMainPicture;
        @BindView(ViewIds.coin_number)
        TextView mCoinNumber;
        @BindView(ViewIds.gem_number)
        TextView mGemNumber;
        @BindView(ViewIds.unlock_number)
        TextView mUnlockNumber;
        @BindView(ViewIds.contest_status_text)
        TextView mContestStatusText;

        ViewHolderOld(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    /**
     * Normal row holder: container, title, and coin and gem counts, filled by ButterKnife.bind.
     */
    public static class ViewHolderNormalNew extends BaseViewHolder {
        @BindView(ViewIds.cl_main_container)
        ConstraintLayout clMainContainer;

        @BindView(ViewIds.tv_level_title)
        TextView tvLevelTitle;

        @BindView(ViewIds.tv_coin)
        TextView tvCoin;

        @BindView(ViewIds.tv_gem)
        TextView tvGem;


        ViewHolderNormalNew(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    /**
     * Completed row holder with only a container and a title.
     */
    public static class ViewHolderCompletedNew extends BaseViewHolder {
        @BindView(ViewIds.cl_main_container)
        ConstraintLayout clMainContainer;

        @BindView(ViewIds.tv_level_title)
        TextView tvLevelTitle;


        ViewHolderCompletedNew(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    /**
     * Combat row holder; its background image is loaded in bindCombatLevel.
     */
    static class ViewHolderCombatNew extends BaseViewHolder {
        @BindView(ViewIds.cl_main_container)
        ConstraintLayout clMainContainer;

        @BindView(ViewIds.tv_level_title)
        TextView tvLevelTitle;

        @BindView(ViewIds.iv_background)
        ImageView ivBackground;


        ViewHolderCombatNew(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    /**
     * Contest row holder; the entry timer writes to tvCountdown directly while this holder is
     * currentHolder.
     */
    public static class ViewHolderContestNew extends BaseViewHolder {
        @BindView(ViewIds.cl_main_container)
        ConstraintLayout clMainContainer;

        @BindView(ViewIds.tv_level_title)
        TextView tvLevelTitle;

        @BindView(ViewIds.tv_status)
        TextView tvStatus;

        @BindView(ViewIds.tv_countdown)
        TextView tvCountdown;

        @BindView(ViewIds.iv_dollar1)
        ImageView ivDollar1;

        @BindView(ViewIds.iv_dollar2)
        ImageView ivDollar2;

        ViewHolderContestNew(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

}
