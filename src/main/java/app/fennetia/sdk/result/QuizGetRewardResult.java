/*
 * Reply to claiming a quiz reward: the status and the QuizBean after it, plus the wheel slice's
 * question count, ratio and gems. Gson fills each field from its key, and gem from "entry".
 */
package app.fennetia.sdk.result;

import com.google.gson.annotations.SerializedName;

public final class QuizGetRewardResult {
    private String status;
    /**
     * The balances and chances after the reward.
     */
    private UserRegisterV4Result.QuizBean quiz;
    /**
     * The spin wheel's slice for vid_type 4: bonus questions, their ratio and the gems won.
     */
    private int question_num;
    /**
     * Stays 0 when the key is absent, as the other int fields do.
     */
    private int ratio;
    /**
     * Read from and written to the JSON key "entry", though exposed as gem.
     */
    @SerializedName("entry")
    private int gem;

    public final String getStatus() {
        return this.status;
    }

    public final UserRegisterV4Result.QuizBean getQuiz() {
        return this.quiz;
    }

    public final int getQuestion_num() {
        return this.question_num;
    }

    public final int getRatio() {
        return this.ratio;
    }

    public final int getGem() {
        return this.gem;
    }
}
