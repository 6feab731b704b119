/*
 * Logs in with a stored Facebook id and token by posting them, with the package name and version
 * code, to user/facebook_login_v4. The parsed result goes to the activity's Facebook login
 * handler. Start and finish callbacks bracket the request. Network failures are reported through
 * ViewUtils before the base RetryCallback handles them.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.result.UserFacebookLoginV4Result;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class UserFacebookLoginV4Control {
    private static final String TAG = UserFacebookLoginV4Control.class.getName();

    private interface Service {
        @FormUrlEncoded
        @POST("user/facebook_login_v4")
        Call<UserFacebookLoginV4Result> getResult(
                @Field("facebook_id") String facebook_id,
                @Field("facebook_token") String facebook_token,
                @Field("package_name") String package_name,
                @Field("version") int version
        );
    }

    public static void request(final MainPageV4Activity activity, Retrofit retrofit, final ControlCallback start, final ControlCallback finish) {

        if (start != null) start.run();
        Service service = retrofit.create(Service.class);

        // The id and token are read from SdkPrefs at call time rather than passed in, so whatever
        // is stored when this runs is what gets sent.
        String facebook_id = SdkPrefs.getFacebookId(activity);
        String facebook_token = SdkPrefs.getFacebookToken(activity);
        String package_name = ViewUtils.getPackageName(activity);
        int version = ViewUtils.getVersionCode();

        Call<UserFacebookLoginV4Result> call = service.getResult(facebook_id, facebook_token, package_name, version);

        call.enqueue(new RetryCallback<UserFacebookLoginV4Result>(activity, call, true) {
            @Override
            public void onResponse(Call<UserFacebookLoginV4Result> call, Response<UserFacebookLoginV4Result> response) {
                try {
                    // Only 2xx responses reach onFacebookLoginResult; the body may still be null
                    // and is forwarded without a check.
                    if (response.isSuccessful()) {
                        UserFacebookLoginV4Result result = response.body();
                        activity.onFacebookLoginResult(result);
                    }
                } catch (IllegalStateException e) {
                    ViewUtils.reportException(new Exception(TAG + " start. " + e.getMessage()));
                }

                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<UserFacebookLoginV4Result> call, Throwable t) {
                ViewUtils.reportException(new Exception(t.getMessage()));
                super.onFailure(call, t);
            }

            @Override
            public void finish() {
                // The caller's finish callback runs before the base finish.
                if (finish != null) finish.run();
                super.finish();
            }
        });
    }
}
