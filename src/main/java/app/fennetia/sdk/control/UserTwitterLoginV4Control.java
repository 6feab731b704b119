/*
 * Sends the login request as a form POST built from the id and token stored in SdkPrefs, the app's
 * version code and package name, and a false ios flag. login runs onStarted synchronously,
 * enqueues the call, and hands the result to a ResultCallback with the extended retry limit, which
 * reports to the activity and runs onFinished once the callback finishes.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.result.UserTwitterLoginV4Result;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public final class UserTwitterLoginV4Control {
    private static final String TAG = UserTwitterLoginV4Control.class.getName();

    public static final UserTwitterLoginV4Control INSTANCE = new UserTwitterLoginV4Control();

    private interface Service {
        @FormUrlEncoded
        @POST("user/twitter_login_v4")
        Call<UserTwitterLoginV4Result> getResult(
                @Field("twitter_token") String twitterToken,
                @Field("twitter_id") String twitterId,
                @Field("version") int version,
                @Field("ios") boolean ios,
                @Field("package_name") String packageName);
    }

    private UserTwitterLoginV4Control() {}

    /**
     * The argument is ignored; the same tag is returned for any instance.
     */
    public static final String getTag(UserTwitterLoginV4Control control) {
        return TAG;
    }

    public final void login(
            MainPageV4Activity activity,
            Retrofit retrofit,
            ControlCallback onStarted,
            ControlCallback onFinished) {
        if (onStarted != null) {
            onStarted.run();
        }
        String twitterId = SdkPrefs.getTwitterId(activity);
        String twitterToken = SdkPrefs.getTwitterToken(activity);
        Call<UserTwitterLoginV4Result> call = retrofit.create(Service.class).getResult(
                twitterToken,
                twitterId,
                ViewUtils.getVersionCode(),
                false,
                ViewUtils.getPackageName(activity));
        // The same call is passed twice: once as the callback's own field and once as the call the
        // base clones for retries.
        call.enqueue(new ResultCallback(activity, onFinished, call, activity, call, true));
    }
}
