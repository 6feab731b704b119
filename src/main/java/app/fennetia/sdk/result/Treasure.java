/*
 * One chest of the quiz data as Gson reads it: its status code, whether its unlock quiz is going
 * on, how many remain, and the pictures in ResId. Only app is written after parsing, through
 * setApp.
 */
package app.fennetia.sdk.result;

import com.google.gson.annotations.SerializedName;

/**
 * One treasure chest of the quiz data.
 */
public final class Treasure {
    /**
     * 3 means completed, ready to open.
     */
    private int status;
    private boolean unlock_quiz_ongoing;
    /**
     * Maps the key "unlock_quiz_remain" onto the camel-case field.
     */
    @SerializedName("unlock_quiz_remain")
    private int unlockQuizRemain;
    /**
     * Set locally: 0 in the quiz app, 1 in any other.
     */
    private int app;
    /**
     * A nested object that stays null when the reply has no resId key.
     */
    private ResId resId;

    public final int getStatus() {
        return this.status;
    }

    public final boolean getUnlock_quiz_ongoing() {
        return this.unlock_quiz_ongoing;
    }

    public final int getUnlockQuizRemain() {
        return this.unlockQuizRemain;
    }

    public final void setApp(int i) {
        this.app = i;
    }

    public final ResId getResId() {
        return this.resId;
    }

    /**
     * The pictures of the chest, closed and opened.
     */
    public static final class ResId {
        private String image;
        private String openImage;

        public final String getImage() {
            return this.image;
        }

        public final String getOpenImage() {
            return this.openImage;
        }
    }
}
