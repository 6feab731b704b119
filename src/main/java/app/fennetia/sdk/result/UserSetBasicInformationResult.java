/*
 * Reply to setting the nickname and avatar: the accepted values, or an ErrorsBean telling whether
 * the nickname was refused or already taken.
 */
package app.fennetia.sdk.result;

public final class UserSetBasicInformationResult {
    private String status;
    private String nickname;
    private String avatar_picture;
    /**
     * Null when the information was accepted.
     */
    private ErrorsBean errors;

    public final String getStatus() {
        return this.status;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final String getAvatar_picture() {
        return this.avatar_picture;
    }

    public final ErrorsBean getErrors() {
        return this.errors;
    }

    public static final class ErrorsBean {
        /**
         * Non-null when the nickname was refused.
         */
        private String bad_nickname;
        /**
         * False when the key is absent, so only an explicit true marks a duplicate.
         */
        private boolean duplicated_nickname;

        public final String getBad_nickname() {
            return this.bad_nickname;
        }

        public final boolean isDuplicated_nickname() {
            return this.duplicated_nickname;
        }
    }
}
