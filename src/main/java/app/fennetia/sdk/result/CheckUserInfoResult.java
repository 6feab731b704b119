/*
 * Holds a user-info check response: a nullable status and a reply string that starts empty and
 * whose setter throws when given null.
 */
package app.fennetia.sdk.result;

import kotlin.jvm.internal.Intrinsics;

public final class CheckUserInfoResult {
    private String reply_string = "";
    private String status;

    public final String getReply_string() {
        return this.reply_string;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setReply_string(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.reply_string = str;
    }

    public final void setStatus(String str) {
        this.status = str;
    }
}
