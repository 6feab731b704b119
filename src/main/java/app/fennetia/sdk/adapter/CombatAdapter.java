/*
 * Feeds a RecyclerView from two lists laid end to end. Positions below the combat count index
 * combatList, and later positions index otherFriendList after that count is subtracted. setData
 * replaces both lists and redraws every row. A bind resets the rematch button and the state text,
 * picks one of three row kinds from the list and the combat's status, and wires the buttons to
 * DialogFactory challenge dialogs or to the activity's combatHelper. getRandomOtherFriend draws
 * from the same friend list.
 */
package app.fennetia.sdk.adapter;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.dialog.DialogFactory;
import app.fennetia.sdk.result.CombatData;

import java.util.ArrayList;

/**
 * The combat tab's list: the player's combats first, then the friends with no combat going. It is
 * built with the activity's fields, before the activity is created, so the constructor touches no
 * resources.
 */
public final class CombatAdapter extends RecyclerView.Adapter<CombatAdapter.CombatViewHolder> {
    private final MainPageV4Activity activity;
    /**
     * Both lists start empty, so the list shows no rows before setData. setData keeps the caller's
     * lists and does not copy them.
     */
    private ArrayList<CombatData> combatList = new ArrayList<>();
    private ArrayList<CombatData> otherFriendList = new ArrayList<>();

    public CombatAdapter(MainPageV4Activity activity) {
        this.activity = activity;
    }

    public final void setData(ArrayList<CombatData> combatList, ArrayList<CombatData> otherFriendList) {
        this.combatList = combatList;
        this.otherFriendList = otherFriendList;
        notifyDataSetChanged();
    }

    public final ArrayList<CombatData> getCombatList() {
        return this.combatList;
    }

    /**
     * Returns null when there is no other friend.
     */
    public final CombatData getRandomOtherFriend() {
        if (this.otherFriendList.isEmpty()) {
            return null;
        }
        // nextInt(size) gives 0 to size minus 1, so 3 friends give index 0, 1 or 2.
        return this.otherFriendList.get(kotlin.random.Random.Default.nextInt(this.otherFriendList.size()));
    }

    @Override
    public int getItemCount() {
        // For example, 2 combats and 3 friends give 5 rows.
        return this.combatList.size() + this.otherFriendList.size();
    }

    @Override
    public CombatViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_combat, viewGroup, false);
        return new CombatViewHolder(inflate);
    }

    /**
     * A friend with no combat can be challenged. In an ongoing combat the player plays their turn,
     * or once finished looks at the result, which waits for the friend. An ended combat shows its
     * result and offers a rematch, a new combat with the same friend.
     */
    @Override
    public void onBindViewHolder(CombatViewHolder holder, int i) {
        final boolean isCombat = i < this.combatList.size();
        // For example, with 2 combats, position 3 reads otherFriendList index 1.
        final CombatData data = isCombat ? this.combatList.get(i) : this.otherFriendList.get(i - this.combatList.size());
        holder.nicknameText.setText(data.getFriend_nickname());
        holder.recordText.setText(activity.getString(R.string.combat_row_record, data.getWins(), data.getLooses()));
        // Rows are recycled, so these two views are reset here, and each case below sets only what
        // it needs.
        holder.rematchButton.setVisibility(View.GONE);
        holder.stateText.setText("");

        if (!isCombat) {
            holder.actionButton.setText(R.string.combat_row_challenge);
            ViewUtils.setSafeClickListener(holder.actionButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A friend row passes its own combat id, whereas a rematch passes 0.
                    DialogFactory.createChallengeDialog(activity, data.getFriend_nickname(), data.getFriend_id(),
                            data.getCombat_id(), data.getConsume_chances()).show();
                }
            });
        } else if (data.getCombat_status() == CombatData.COMBAT_STATUS_ONGOING && !data.getUser_finished()) {
            Long remainTime = data.getCurrentRemainTime();
            // A null remaining time leaves the state text empty, and a negative one shows as zero.
            if (remainTime != null) {
                holder.stateText.setText(activity.getString(R.string.combat_row_time_left,
                        DateUtils.formatElapsedTime(Math.max(0, remainTime) / 1000)));
            }
            holder.actionButton.setText(R.string.combat_row_play);
            ViewUtils.setSafeClickListener(holder.actionButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the player's turn through the activity's combatHelper with the friend
                    // id, combat id, consume chances and nickname from the row.
                    activity.combatHelper.requestCombat(data.getFriend_id(), data.getCombat_id(),
                            data.getConsume_chances(), data.getFriend_nickname());
                }
            });
        } else {
            // Reached by an ongoing combat that the player has finished, or by any other status,
            // which this adapter treats as ended.
            if (data.getCombat_status() == CombatData.COMBAT_STATUS_ONGOING) {
                holder.stateText.setText(activity.getString(R.string.combat_row_waiting, data.getFriend_nickname()));
            } else {
                holder.stateText.setText(R.string.combat_row_ended);
                holder.rematchButton.setVisibility(View.VISIBLE);
                ViewUtils.setSafeClickListener(holder.rematchButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing a combat id of 0 makes the rematch dialog start a fresh
                        // challenge with the same friend.
                        DialogFactory.createChallengeDialog(activity, data.getFriend_nickname(), data.getFriend_id(),
                                0, data.getConsume_chances()).show();
                    }
                });
            }
            // The waiting row and the ended row both open the result for this row's combat id.
            holder.actionButton.setText(R.string.combat_row_result);
            ViewUtils.setSafeClickListener(holder.actionButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.combatHelper.showCombatResult(data.getCombat_id());
                }
            });
        }
    }

    public static final class CombatViewHolder extends RecyclerView.ViewHolder {
        private final TextView nicknameText;
        private final TextView recordText;
        private final TextView stateText;
        private final Button actionButton;
        private final Button rematchButton;

        public CombatViewHolder(View v) {
            super(v);
            nicknameText = v.findViewById(R.id.combat_nickname);
            recordText = v.findViewById(R.id.combat_record);
            stateText = v.findViewById(R.id.combat_state);
            actionButton = v.findViewById(R.id.combat_action);
            rematchButton = v.findViewById(R.id.combat_rematch);
        }
    }
}
