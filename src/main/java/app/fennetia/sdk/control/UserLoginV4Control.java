/*
 * Logs in with a stored username and password by posting them, with the package name, version code
 * and a nolog flag, to user/login_v4. The parsed result goes to the activity's login handler.
 * Network failures are reported through ViewUtils before the base RetryCallback failure handling.
 * Start and finish callbacks bracket the call.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.result.UserLoginV4Result;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class UserLoginV4Control {
    private static final String TAG = UserLoginV4Control.class.getName();

    private interface Service {
        @FormUrlEncoded
        @POST("user/login_v4")
        Call<UserLoginV4Result> getResult(
                @Field("username") String username,
                @Field("password") String password,
                @Field("package_name") String package_name,
                @Field("version") int version,
                @Field("nolog") int nolog
        );
    }

    public static void request(final MainPageV4Activity activity, Retrofit retrofit, final ControlCallback start, final ControlCallback finish) {
        if (start != null) start.run();
        Service service = retrofit.create(Service.class);

        // Credentials are read from SdkPrefs at call time, so a login started before new values
        // are saved sends whatever was stored earlier.
        String username = SdkPrefs.getUsername(activity);
        String password = SdkPrefs.getPassword(activity);
        String package_name = ViewUtils.getPackageName(activity);
        int version = ViewUtils.getVersionCode();
        // nolog is always sent as 0 from this method.
        int nolog = 0;

        Call<UserLoginV4Result> call = service.getResult(username, password, package_name, version, nolog);

        call.enqueue(new RetryCallback<UserLoginV4Result>(activity, call, true) {
            @Override
            public void onResponse(Call<UserLoginV4Result> call, Response<UserLoginV4Result> response) {
                try {
                    // Only 2xx responses reach onLoginResult, and a null body is forwarded as is.
                    if (response.isSuccessful()) {
                        UserLoginV4Result result = response.body();
                        activity.onLoginResult(result);
                    }
                } catch (IllegalStateException e) {
                    ViewUtils.reportException(new Exception(TAG + " start. " + e.getMessage()));
                }

                super.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<UserLoginV4Result> call, Throwable t) {
                // Only the failure message is reported; the base onFailure then runs.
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
