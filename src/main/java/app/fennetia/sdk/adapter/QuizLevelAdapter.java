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
import java.util.Arrays;
import java.util.Locale;

/**
 * Shows each quiz level's name and its coin and gem rewards. It keeps the caller's list itself, so
 * changes to that list are seen only after a notify call.
 */
public final class QuizLevelAdapter extends RecyclerView.Adapter<QuizLevelAdapter.QuizLevelViewHolder> {
    private final MainPageV4Activity activity;
    private final ArrayList<LevelsBean> levelList;
    private final LayoutInflater inflater;

    public QuizLevelAdapter(MainPageV4Activity mainPageV4Activity, ArrayList<LevelsBean> arrayList) {

        this.activity = mainPageV4Activity;
        this.levelList = arrayList;
        // Built once from the activity and reused for every row this adapter creates.
        inflater = LayoutInflater.from(mainPageV4Activity);

    }

    @Override
    public void onBindViewHolder(QuizLevelViewHolder quizLevelViewHolder, int i) {
        QuizLevelViewHolder holder = quizLevelViewHolder;
        LevelsBean levelsBean = this.levelList.get(i);
        TextView nameText = holder.getNameText();
        // findViewById returns null when the layout lacks the id, so each view is set only if
        // present.
        if (nameText != null) {
            nameText.setText(levelsBean.getName());
        }
        TextView coinText = holder.getCoinText();
        if (coinText != null) {
            // Uses the default locale for the digits. A reward of 50 shows as "x50".
            String coinLabel = String.format(Locale.getDefault(), "x%d", Arrays.copyOf(new Object[]{Integer.valueOf(levelsBean.getReward_coin())}, 1));

            coinText.setText(coinLabel);
        }
        TextView gemText = holder.getGemText();
        if (gemText != null) {
            String format2 = String.format(Locale.getDefault(), "x%d", Arrays.copyOf(new Object[]{Integer.valueOf(levelsBean.getRewardGem())}, 1));

            gemText.setText(format2);
        }
    }

    @Override
    public QuizLevelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = inflater.inflate(R.layout.onboarding_quiz_level_list, viewGroup, false);
        return new QuizLevelViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return this.levelList.size();
    }


    public static final class QuizLevelViewHolder extends RecyclerView.ViewHolder {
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
