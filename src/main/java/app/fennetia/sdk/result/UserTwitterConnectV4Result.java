/*
 * Twitter connect reply: the shared LoginRegisterConnectResult fields plus the Twitter id, the
 * token and the avatar picture string.
 */
package app.fennetia.sdk.result;

public final class UserTwitterConnectV4Result extends LoginRegisterConnectResult {
    private String twitter_id;
    private String twitter_token;
    /**
     * Named avatar here, where the other replies say avatar_picture.
     */
    private String avatar;

    public final String getTwitter_id() {
        return this.twitter_id;
    }

    public final String getTwitter_token() {
        return this.twitter_token;
    }

    public final String getAvatar() {
        return this.avatar;
    }
}
