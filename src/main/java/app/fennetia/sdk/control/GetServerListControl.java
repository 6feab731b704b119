/*
 * Fetches the server list with a GET to a URL read from SdkPrefs and passes the parsed body to the
 * activity's server-list handler. The start callback runs before the call is built, and finish
 * runs from the RetryCallback's finish override. After any delivery, the response handler hands
 * control to the base RetryCallback.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.result.GetServerListResult;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class GetServerListControl {
    private static final String TAG = GetServerListControl.class.getName();

    private interface Service {
        @GET
        Call<GetServerListResult> getResult(
                @Url String url
        );
    }

    public static void request(final MainPageV4Activity activity, Retrofit retrofit, final ControlCallback start, final ControlCallback finish) {
        if (start != null) start.run();
        Service service = retrofit.create(Service.class);
        // The target is whatever URL SdkPrefs holds at call time, used as the request URL through
        // @Url rather than passed in by the caller.
        String url = SdkPrefs.getServerListUrl(activity);
        Call<GetServerListResult> call = service.getResult(url);
        // Uses the two-argument RetryCallback constructor, unlike the announcement request, which
        // passes two extra flags.
        call.enqueue(new RetryCallback<GetServerListResult>(activity, call) {
            @Override
            public void onResponse(Call<GetServerListResult> call, Response<GetServerListResult> response) {
                try {
                    // Non-2xx responses are not delivered to the activity, and the
                    // IllegalStateException handler stops a failure in the handler from skipping
                    // super.onResponse.
                    if (response.isSuccessful()) {
                        GetServerListResult result = response.body();
                        activity.onGetServerListResult(result);
                    }
                } catch (IllegalStateException e) {
                    ViewUtils.reportException(new Exception(TAG + " start. " + e.getMessage()));
                }
                super.onResponse(call, response);
            }

            @Override
            public void finish() {
                if (finish != null) finish.run();
                super.finish();
            }
        });
    }
}
