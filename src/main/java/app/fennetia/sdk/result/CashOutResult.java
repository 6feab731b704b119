/*
 * Holds a cash-out response: a status string and the user's quiz item amounts returned with it.
 */
package app.fennetia.sdk.result;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class CashOutResult {
    /**
     * Has no initializer. Reading it through getQuiz_items before a value has been set throws an
     * uninitialized-property exception instead of returning null.
     */
    public QuizItems quiz_items;
    private String status;

    public final QuizItems getQuiz_items() {
        QuizItems quizItems = this.quiz_items;
        if (quizItems != null) {
            return quizItems;
        }
        Intrinsics.throwUninitializedPropertyAccessException("quiz_items");
        throw null;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setQuiz_items(QuizItems quizItems) {
        Intrinsics.checkNotNullParameter(quizItems, "<set-?>");
        this.quiz_items = quizItems;
    }

    public final void setStatus(String str) {
        this.status = str;
    }

    public static final class QuizItems {
        private int coin;
        private float dollar;
        /**
         * The JSON key "entry" is read into the gem field by Gson.
         */
        @SerializedName("entry")
        private int gem;

        public final int getCoin() {
            return this.coin;
        }

        public final float getDollar() {
            return this.dollar;
        }

        public final int getGem() {
            return this.gem;
        }

        public final void setCoin(int i) {
            this.coin = i;
        }

        public final void setDollar(float f) {
            this.dollar = f;
        }

        public final void setGem(int i) {
            this.gem = i;
        }
    }
}
