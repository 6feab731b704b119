/*
 * Registers a new user by posting to user/register_v4. The request carries a tester category flag,
 * the package name, the version code, nolog and three stored campaign attribution values. The
 * result goes to the activity's register handler. Start runs first and finish runs from the
 * RetryCallback override. Exceptions in the response handler and network failures are both logged
 * at debug level and reported through ViewUtils.
 */
package app.fennetia.sdk.control;

import android.util.Log;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.result.UserRegisterV4Result;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class UserRegisterV4Control {
    private static final String TAG = UserRegisterV4Control.class.getName();

    private interface Service {
        @FormUrlEncoded
        @POST("user/register_v4")
        Call<UserRegisterV4Result> getResult(
                @Field("category") int category,
                @Field("package_name") String package_name,
                @Field("version") int version,
                @Field("nolog") int nolog,
                @Field("utm_campaign") String utm_campaign,
                @Field("utm_source") String utm_source,
                @Field("utm_medium") String utm_medium
        );
    }

    public static void request(final MainPageV4Activity activity, Retrofit retrofit, final ControlCallback start, final ControlCallback finish) {
        if (start != null) start.run();
        Service service = retrofit.create(Service.class);

        // The three attribution values come from SdkPrefs as stored at call time and are sent as
        // utm_campaign, utm_source and utm_medium.
        String utm_campaign = SdkPrefs.getCampaignName(activity);
        String utm_source = SdkPrefs.getSourceName(activity);
        String utm_medium = SdkPrefs.getMediumName(activity);

        // Users marked as testers register with category 1; everyone else registers with 0.
        int category = SdkPrefs.isMarkAsTester(activity) ? 1 : 0;

        String package_name = ViewUtils.getPackageName(activity);
        int version = ViewUtils.getVersionCode();
        // nolog is always sent as 0 from this method.
        int nolog = 0;

        // Argument order follows the Service signature, with the campaign fields last, not the
        // order in which they are read above.
        Call<UserRegisterV4Result> call = service.getResult(category, package_name, version, nolog, utm_campaign, utm_source, utm_medium);

        call.enqueue(new RetryCallback<UserRegisterV4Result>(activity, call, true) {
            @Override
            public void onResponse(Call<UserRegisterV4Result> call, Response<UserRegisterV4Result> response) {
                try {
                    if (response.isSuccessful()) {
                        UserRegisterV4Result result = response.body();
                        activity.onRegisterResult(result);
                    }
                } catch (IllegalStateException e) {
                    // The exception is logged and reported but not rethrown, so super.onResponse
                    // below still runs.
                    Log.d("coffee", "illigal state exception, message = " + e.getMessage());
                    ViewUtils.reportException(new Exception(TAG + " start. " + e.getMessage()));
                }

                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<UserRegisterV4Result> call, Throwable t) {
                // The failure message is logged and reported before the base failure path runs.
                Log.d("coffee", "register failure, message = " + t.getMessage());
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
