/*
 * Requests the user's basic information with a POST that has no form fields to
 * user/get_basic_information_v2. The result goes to the individual page fragment, not the
 * activity. The activity is used only to build the RetryCallback, and start and finish callbacks
 * bracket the call.
 */
package app.fennetia.sdk.control;

import android.app.Activity;

import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.fragment.IndividualPageV4Fragment;
import app.fennetia.sdk.result.UserGetBasicInformationResult;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.POST;

public class UserGetBasicInformationV2Control {
    private static final String TAG = UserGetBasicInformationV2Control.class.getName();

    private interface Service {
        /**
         * Declares no parameters, so the POST carries no form fields.
         */
        @POST("user/get_basic_information_v2")
        Call<UserGetBasicInformationResult> getResult(
        );
    }

    /**
     * fragment must be non-null: it is called directly on a 2xx response, and only
     * IllegalStateException is caught around that call.
     */
    public static void request(final Activity activity, final IndividualPageV4Fragment fragment, Retrofit retrofit, final ControlCallback start, final ControlCallback finish) {
        if (start != null) start.run();
        Service service = retrofit.create(Service.class);

        Call<UserGetBasicInformationResult> call = service.getResult();

        call.enqueue(new RetryCallback<UserGetBasicInformationResult>(activity, call) {
            @Override
            public void onResponse(Call<UserGetBasicInformationResult> call, Response<UserGetBasicInformationResult> response) {
                try {
                    // Non-2xx responses are not forwarded to the fragment; the base onResponse
                    // still runs for every response.
                    if (response.isSuccessful()) {
                        UserGetBasicInformationResult result = response.body();
                        fragment.onGetBasicInformationResult(result);
                    }
                } catch (IllegalStateException e) {
                    ViewUtils.reportException(new Exception(TAG + " start. " + e.getMessage()));
                }

                super.onResponse(call, response);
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
