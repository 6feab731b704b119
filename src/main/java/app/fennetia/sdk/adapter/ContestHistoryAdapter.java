/*
 * Shows a growing list of past contest results in a RecyclerView, with one row per history entry.
 * appendHistory adds a batch of entries to the end of historyList and reports only the inserted
 * range, so rows already on screen are not rebound. Each bound row picks a trophy image from the
 * user's participation and correct answers, and fills two text lines from string resources.
 * Tapping a row pushes a detail fragment for that entry onto the host activity.
 */
package app.fennetia.sdk.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.fragment.ContestHistoryDetailFragment;
import app.fennetia.sdk.result.ContestGetHistoryResult;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public final class ContestHistoryAdapter extends RecyclerView.Adapter<ContestHistoryAdapter.ContestHistoryViewHolder> {
    /**
     * Grows only through appendHistory. It starts empty, so getItemCount is 0 until the first
     * append.
     */
    private ArrayList<ContestGetHistoryResult.ContestHistoryBean> historyList = new ArrayList();
    private final MainPageV4Activity activity;

    public ContestHistoryAdapter(MainPageV4Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return this.historyList.size();
    }

    public final void appendHistory(List<ContestGetHistoryResult.ContestHistoryBean> list) {
        // The insert position is the old size, read before addAll. For example, with 10 rows and 5
        // new entries, rows 10 to 14 are reported as inserted. Reading the count after addAll
        // would point past the new rows.
        int positionStart = getItemCount();
        historyList.addAll(list);
        notifyItemRangeInserted(positionStart, list.size());
    }

    @Override
    public void onBindViewHolder(ContestHistoryViewHolder holder, int i) {
        Log.d("ContestHistoryAdapter", "onBindViewHolder");
        ContestGetHistoryResult.ContestHistoryBean bean = this.historyList.get(i);
        // Not participating gives the red oval drawable. Participating with as many correct
        // answers as the winner gives gold, and anything else gives silver. For example, user 7
        // and winner 7 gives gold, while user 5 and winner 7 gives silver.
        if (!bean.getUser_participated()) {
            Picasso.get().load(R.drawable.oval_background_red_rankings_black_colored_history_list).fit().into(holder.getTrophyImage());
        } else if (bean.getUser_correct_answers() == bean.getWinner_correct_answers()) {
            Picasso.get().load(R.drawable.trophy_gold).fit().into(holder.getTrophyImage());
        } else {
            Picasso.get().load(R.drawable.trophy_silver).fit().into(holder.getTrophyImage());
        }
        holder.getLine1Text().setText(String.format(activity.getString(R.string.fennetia_contest_history_list_title), ViewUtils.formatDate(bean.getStart_time())));
        // The winner count selects the plural form and is also the second format argument, after
        // the winner's correct-answer count.
        holder.getLine2Text().setText(activity.getResources().getQuantityString(R.plurals.fennetia_contest_history_list_content, bean.getWinner_list().size(), new Object[]{Integer.valueOf(bean.getWinner_correct_answers()), Integer.valueOf(bean.getWinner_list().size())}));
        // A new listener is set on every bind, replacing the one from the row's previous entry
        // when it is recycled. A tap therefore always opens the bean bound here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                activity.pushFragment(new ContestHistoryDetailFragment(bean));
            }
        });
    }

    @Override
    public ContestHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Log.d("ContestHistoryAdapter", "onCreateViewHolder");
        // attachToRoot is false because RecyclerView adds the row itself. Passing the parent still
        // lets the row XML's layout params apply.
        return new ContestHistoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_contest_history_list, viewGroup, false));
    }

    public static final class ContestHistoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView line1Text;
        private final TextView line2Text;
        private final ImageView trophyImage;

        /**
         * Views are looked up once per holder and reused on every rebind.
         */
        public ContestHistoryViewHolder(View v) {
            super(v);
            line1Text = v.findViewById(R.id.uiContestHistoryListLine1);
            line2Text = v.findViewById(R.id.uiContestHistoryListLine2);
            trophyImage = v.findViewById(R.id.uiContestHistoryListTrophy);
        }

        public final TextView getLine1Text() {
            return line1Text;
        }

        public final TextView getLine2Text() {
            return line2Text;
        }

        public final ImageView getTrophyImage() {
            return trophyImage;
        }
    }
}
