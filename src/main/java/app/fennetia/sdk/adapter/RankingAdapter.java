/*
 * Shows one of two player rankings in a RecyclerView, selected by rankingClass, followed by one
 * trailing message row. Callers load each list with setPlayers, switch lists with setRankingClass,
 * and report finished loading with markLoaded. getCurrentState, getItemCount and getPlayer all
 * follow the current rankingClass. Ranks 1 to 3 use a winner layout with a rank image, other ranks
 * show a plain number, and challengeable players get a sword button that opens a challenge dialog.
 */
package app.fennetia.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.dialog.DialogFactory;
import app.fennetia.sdk.result.RankingResult.Player;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public final class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.BaseViewHolder> {
    // Per-list state: 1 once players are set, 2 after markLoaded.
    private int originalState;
    private int combatState;
    private final MainPageV4Activity activity;
    private final LayoutInflater inflater;
    private ArrayList<Player> originalPlayerList;
    private ArrayList<Player> combatPlayerList;
    /**
     * A value of 1 shows the combat list. Any other value, including the default 0, shows the
     * original list.
     */
    private int rankingClass;


    public RankingAdapter(MainPageV4Activity mainPageV4Activity) {
        super();
        this.activity = mainPageV4Activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.originalPlayerList = new ArrayList();
        this.combatPlayerList = new ArrayList();
    }

    /**
     * An item count of 1 means the current list is empty. State 1 with an empty list gives the
     * no-data text, and state 2 with an empty list gives the oops text. Every other case, such as
     * a non-empty list or state 0, gives an empty string.
     */
    private final String getEmptyMessage() {
        if (getCurrentState() == 1) {
            return getItemCount() == 1 ? this.activity.getString(R.string.fennetia_fragment_no_available_data) : "";
        }
        if (getCurrentState() == 2 && getItemCount() == 1) {
            return this.activity.getString(R.string.fennetia_message_oops);
        }
        return "";
    }

    private final Player getPlayer(int i) {
        Player player;
        if (this.rankingClass == 1) {
            player = this.combatPlayerList.get(i);
        } else {
            player = this.originalPlayerList.get(i);
        }
        return player;
    }

    /**
     * Maps rank 1 to first place, 2 to second, and any other value to third. It is only reached
     * for winner rows, whose rank is 1 to 3.
     */
    private final int getRankImageRes(int i) {
        return i != 1 ? i != 2 ? R.drawable.ranking_third_place : R.drawable.ranking_second_place : R.drawable.ranking_first_place;
    }

    private void bindBlankHolder(BlankViewHolder blankViewHolder, int i) {
        TextView messageText = blankViewHolder.getMessageText();
        if (messageText != null) {
            messageText.setText(getEmptyMessage());
        }
    }

    private void bindNormalHolder(NormalPlayerViewHolder normalPlayerViewHolder,  int i) {
        Player player = getPlayer(i);
        TextView rankText = normalPlayerViewHolder.getRankText();
        if (rankText != null) {
            rankText.setText(String.valueOf(player.getRank()));
        }

    }

    /**
     * Subtype fields are bound first, then the score, nickname and challenge button shared by both
     * row kinds.
     */
    private void bindPlayerHolder(PlayerViewHolder holder, int i) {
        Player player = getPlayer(i);
        if (holder instanceof WinnerViewHolder) {
            bindWinnerHolder((WinnerViewHolder) (holder), i);
        } else if (holder instanceof NormalPlayerViewHolder) {
            bindNormalHolder((NormalPlayerViewHolder) (holder), i);
        }

        TextView scoreText = holder.getScore();
        if (scoreText != null) {
            scoreText.setText(String.valueOf(player.getScore()));
        }

        TextView nickname = holder.getNickname();
        if (nickname != null) {
            nickname.setText(player.getNickname());
        }

        ImageView challengeButton = holder.getChallengeButton();
        if (challengeButton != null) {
            // In combat view the button keeps its space, and otherwise the row collapses it.
            challengeButton.setVisibility(this.rankingClass == 1 ? View.INVISIBLE : View.GONE);
        }

        // The listener is cleared before the challengeable check, so a recycled row never keeps
        // the previous player's dialog.
        if (challengeButton != null) {
            challengeButton.setOnClickListener(null);
        }

        if (player.getChallengable()) {
            if (challengeButton != null) {
                challengeButton.setVisibility(View.VISIBLE);
            }
            Picasso.get().load(R.drawable.onboarding_sword_image).fit().into(holder.getChallengeButton());
            // The listener captures the player of this bind and passes that player's nickname, id
            // and consume chances to the dialog.
            ViewUtils.setClickListener(holder.getChallengeButton(), new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    DialogFactory.createChallengeDialog(activity, player.getNickname(), player.getUser_id(), 0, player.getConsume_chances()).show();
                }
            });
        }

    }

    private void bindWinnerHolder(WinnerViewHolder holder, int i) {
        Player player = getPlayer(i);
        Picasso.get().load(getRankImageRes(player.getRank())).fit().centerInside().into(holder.getRankImage());
    }

    /**
     * Does not notify. After switching, the caller must refresh the list so counts and view types
     * are read again.
     */
    public final void setRankingClass(int rankingClass) {
        this.rankingClass = rankingClass;
    }

    /**
     * Always scans the combat list, whatever rankingClass is. Returns null when that list is empty
     * or nobody is challengeable. For example, with 5 players and offset 3, it visits indices 3,
     * 4, 0, 1 and 2.
     */
    public final Player pickRandomChallengeable() {
        if (this.combatPlayerList.isEmpty()) {
            return null;
        }
        // Scan from a random start so a different challengeable player may be picked each time.
        int offset = kotlin.random.Random.Default.nextInt(this.combatPlayerList.size());
        // The size is fixed before the loop, so each player is visited at most once.
        int size = this.combatPlayerList.size();
        for (int i = 0; i < size; i++) {
            Player player = this.combatPlayerList.get((i + offset) % this.combatPlayerList.size());
            if (player.getChallengable()) {
                return player;
            }
        }
        return null;
    }

    public final int getCurrentState() {
        if (this.rankingClass == 1) {
            return this.combatState;
        }
        return this.originalState;
    }

    // One extra row at the end holds the message row.
    @Override
    public int getItemCount() {
        return ((this.rankingClass == 1 ? combatPlayerList.size() : originalPlayerList.size()) + 1);
    }

    // 0: top-three row, 1: other rank, 2: trailing message row.
    @Override
    public int getItemViewType(int i) {
        // Checked first because the message row has no player, and getPlayer at that index would
        // be out of bounds.
        if (i == getItemCount() - 1) {
            return 2;
        }

        int rank = getPlayer(i).getRank();
        // Ranks below 1 also count as outside the top three. For example, rank 3 gives 0, while
        // rank 4 and rank 0 both give 1.
        boolean outsideTopThree = 1 > rank || rank > 3;
        if (outsideTopThree) {
            return 1;
        }
        return 0;
    }

    /**
     * Values other than 0 or 1 change no state. Only the message row is refreshed, and only when
     * the loaded list is the one on screen.
     */
    public final void markLoaded(int rankingClass) {
        if (rankingClass == 0) {
            this.originalState = 2;
        }
        if (rankingClass == 1) {
            this.combatState = 2;
        }
        if (rankingClass == this.rankingClass) {
            notifyItemChanged(getItemCount() - 1);
        }

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int i) {
        if (holder instanceof PlayerViewHolder) {
            bindPlayerHolder((PlayerViewHolder) holder, i);
        } else if (holder instanceof BlankViewHolder) {
            bindBlankHolder((BlankViewHolder) holder, i);
        }

    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        BaseViewHolder baseViewHolder;
        // Type 0 builds a winner row, 1 a normal row, and any other value the blank message row.
        if (i != 0) {
            if (i != 1) {
                baseViewHolder = new BlankViewHolder(this.inflater.inflate(R.layout.onboarding_ranking_blank, viewGroup, false));
            } else {
                baseViewHolder = new NormalPlayerViewHolder(this.inflater.inflate(R.layout.onboarding_ranking_normal, viewGroup, false));
            }
        } else {
            baseViewHolder = new WinnerViewHolder(this.inflater.inflate(R.layout.onboarding_ranking_winner, viewGroup, false));
        }
        return baseViewHolder;
    }

    /**
     * Throws for any rankingClass other than 0 or 1 before changing anything. The caller's list
     * itself is stored and no change is notified, so the caller must refresh the view afterwards.
     */
    public final void setPlayers(int rankingClass, ArrayList<Player> players) throws Exception {
        if (rankingClass != 0) {
            if (rankingClass == 1) {
                this.combatState = 1;
            } else {
                throw new Exception("rankingClass should be 0 or 1");
            }
        } else {
            this.originalState = 1;
        }

        if (rankingClass != 0) {
            if (rankingClass == 1) {
                this.combatPlayerList = players;
                return;
            }
            throw new Exception("rankingClass should be 0 or 1");
        }
        this.originalPlayerList = players;

    }


    /**
     * A common base that lets onCreateViewHolder return any of the row holders.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }
    }


    public static final class BlankViewHolder extends BaseViewHolder {
        private final TextView messageText;

        public BlankViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.id.ui_message);
        }

        public final TextView getMessageText() {
            return messageText;
        }
    }

    public static final class NormalPlayerViewHolder extends PlayerViewHolder {
        private final TextView rankText;

        public NormalPlayerViewHolder(View view) {
            super(view);
            rankText = view.findViewById(R.id.ui_rank);
        }

        public final TextView getRankText() {
            return rankText;
        }
    }

    /**
     * Fields shared by winner and normal rows, which bindPlayerHolder fills after the
     * subtype-specific binding.
     */
    public static class PlayerViewHolder extends BaseViewHolder {
        private final TextView nickname;
        private final TextView score;
        private final ImageView challengeButton;

        public PlayerViewHolder(View view) {
            super(view);
            nickname = view.findViewById(R.id.ui_nickname);
            score = view.findViewById(R.id.ui_score);
            challengeButton = view.findViewById(R.id.ui_challenge_button);
        }

        public final ImageView getChallengeButton() {
            return challengeButton;
        }

        public final TextView getNickname() {
            return nickname;
        }

        public final TextView getScore() {
            return score;
        }
    }

    public static final class WinnerViewHolder extends PlayerViewHolder {
        private final ImageView rankImage;

        public WinnerViewHolder(View view) {
            super(view);
            rankImage = view.findViewById(R.id.ui_rank_image);
        }

        public final ImageView getRankImage() {
            return rankImage;
        }
    }
}
