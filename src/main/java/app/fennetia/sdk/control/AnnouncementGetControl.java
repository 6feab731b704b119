/*
 * Sends a form-encoded POST for announcements to a URL the caller passes in, and hands the parsed
 * body to the activity's announcement handler. The request method runs the start callback, builds
 * the Retrofit service, and gathers the country code from SdkPrefs along with the package name and
 * version code. It then enqueues the call through a RetryCallback. The overrides send the response
 * to the activity and run the finish callback before the base class's own finish handling.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.result.AnnouncementGetResult;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class AnnouncementGetControl {
    private static final String TAG = AnnouncementGetControl.class.getName();

    private interface Service {
        @FormUrlEncoded
        @POST
        Call<AnnouncementGetResult> getResult(
                @Url String url,
                @Field("country_code") String country_code,
                @Field("package_name") String package_name,
                @Field("version_code") int version_code
        );
    }

    public static void request(final MainPageV4Activity activity, Retrofit retrofit, final ControlCallback start, final ControlCallback finish, String url) {
        if (start != null) start.run();
        Service service = retrofit.create(Service.class);
        String country_code = SdkPrefs.getCountryCode(activity);
        String package_name = ViewUtils.getPackageName(activity);
        int version_code = ViewUtils.getVersionCode();
        Call<AnnouncementGetResult> call = service.getResult(url, country_code, package_name, version_code);
        // The call runs asynchronously: start has already run by this point, and finish runs only
        // from the overridden finish below.
        call.enqueue(new RetryCallback<AnnouncementGetResult>(activity, call, true, true) {
            @Override
            public void onResponse(Call<AnnouncementGetResult> call, Response<AnnouncementGetResult> response) {
                try {
                    // Only a 2xx response reaches the activity; the body can still be null and is
                    // passed on without a check, and non-2xx responses go straight to
                    // super.onResponse.
                    if (response.isSuccessful()) {
                        AnnouncementGetResult result = response.body();
                        activity.onAnnouncementResult(result);
                    }
                } catch (IllegalStateException e) {
                    ViewUtils.reportException(new Exception(TAG + " start. " + e.getMessage()));
                }
                super.onResponse(call, response);
            }

            @Override
            public void finish() {
                // The caller's finish callback runs before the base finish, so caller cleanup
                // happens first.
                if (finish != null) finish.run();
                super.finish();
            }
        });
    }
}
