/*
 * Lists quiz levels in a RecyclerView, one row per level, each showing the level name, coin reward
 * and gem reward. The caller passes in the level list and the adapter reads it directly, so rows
 * show whatever that list holds at bind time. The adapter itself never notifies changes.
 */
package app.fennetia.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import app.fennetia.sdk.result.UserRegisterV4Result.QuizBean.LevelsBean;

import java.util.ArrayList;
import java.util.Locale;

public final class QuizLevelAdapter extends RecyclerView.Adapter<QuizLevelAdapter.QuizLevelViewHolder> {
    private final MainPageV4Activity activity;
    private final ArrayList<LevelsBean> levelList;
    private final LayoutInflater inflater;

    public QuizLevelAdapter(MainPageV4Activity activity, ArrayList<LevelsBean> levels) {

        this.activity = activity;
        this.levelList = levels;
        // Built once from the activity and reused for every row, rather than created from the
        // parent on each call.
        inflater = LayoutInflater.from(activity);

    }

    @Override
    public void onBindViewHolder(QuizLevelViewHolder holder, int i) {
        LevelsBean levelsBean = this.levelList.get(i);
        TextView nameText = holder.getNameText();
        // findViewById gives null when the row layout lacks an id. These checks skip that field
        // instead of crashing.
        if (nameText != null) {
            nameText.setText(levelsBean.getName());
        }
        TextView coinText = holder.getCoinText();
        if (coinText != null) {
            // Rewards appear as "x" followed by the number, formatted in the device's default
            // locale. For example, a coin reward of 50 shows "x50".
            coinText.setText(String.format(Locale.getDefault(), "x%d", levelsBean.getReward_coin()));
        }
        TextView gemText = holder.getGemText();
        if (gemText != null) {
            gemText.setText(String.format(Locale.getDefault(), "x%d", levelsBean.getRewardGem()));
        }
    }

    @Override
    public QuizLevelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new QuizLevelViewHolder(inflater.inflate(R.layout.onboarding_quiz_level_list, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.levelList.size();
    }


    public static final class QuizLevelViewHolder extends RecyclerView.ViewHolder {
        /**
         * These fields are set once in the constructor and may be null, which is why the bind
         * method checks each one.
         */
        private TextView nameText;
        private TextView coinText;
        private TextView gemText;

        public QuizLevelViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.ui_nameText);
            coinText = view.findViewById(R.id.ui_coinText);
            gemText = view.findViewById(R.id.ui_gemText);
        }

        public final TextView getNameText() {
            return nameText;
        }

        public final TextView getCoinText() {
            return coinText;
        }

        public final TextView getGemText() {
            return gemText;
        }
    }

}
