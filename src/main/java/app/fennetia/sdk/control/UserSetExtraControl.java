/*
 * Stores one key/value pair for the user by posting it to user/set_extra. It takes no start or
 * finish callbacks and does not read the response. Any retry behaviour is left to RetryCallback,
 * built with the flags false and true, as for the log requests.
 */
package app.fennetia.sdk.control;

import android.app.Activity;

import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.result.UserSetExtraResult;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class UserSetExtraControl {
    private static final String TAG = UserSetExtraControl.class.getName();

    private interface Service {
        @FormUrlEncoded
        @POST("user/set_extra")
        Call<UserSetExtraResult> getResult(
                @Field("key") String key,
                @Field("value") String value
        );
    }

    /**
     * key and value are sent as given, with no checks for null or empty strings here.
     */
    public static void request(final Activity activity, Retrofit retrofit, final String key, final String value) {

        Service service = retrofit.create(Service.class);

        Call<UserSetExtraResult> call = service.getResult(key, value);
        call.enqueue(new RetryCallback<UserSetExtraResult>(activity, call, false, true) {
            @Override
            public void onResponse(Call<UserSetExtraResult> call, Response<UserSetExtraResult> response) {

                // An IllegalStateException here is reported and not rethrown, and the base
                // onResponse still runs.
                try {
                    // The result is not used.
                    response.isSuccessful();
                } catch (IllegalStateException e) {
                    ViewUtils.reportException(new Exception(TAG + " start. " + e.getMessage()));
                }

                super.onResponse(call, response);
            }

            @Override
            public void finish() {
                super.finish();
            }
        });
    }
}
