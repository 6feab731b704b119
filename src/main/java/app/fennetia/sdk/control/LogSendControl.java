/*
 * Logs an event without waiting on it: posts an event code, a data string and the app version code
 * to log/send. No start or finish callbacks are taken and the response is ignored, so callers
 * learn nothing about delivery. Any retry behaviour is left to RetryCallback, constructed with the
 * flags false and true.
 */
package app.fennetia.sdk.control;

import android.app.Activity;

import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.result.LogSendResult;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class LogSendControl {
    private static final String TAG = LogSendControl.class.getName();

    private interface Service {
        @FormUrlEncoded
        @POST("log/send")
        Call<LogSendResult> getResult(
                @Field("event") int event,
                @Field("data") String data,
                @Field("version") int version
        );
    }

    public static void request(final Activity activity, Retrofit retrofit, final int event, final String data) {
        Service service = retrofit.create(Service.class);
        // The version code is added here, so callers supply only the event and its payload.
        int version = ViewUtils.getVersionCode();
        Call<LogSendResult> call = service.getResult(event, data, version);
        call.enqueue(new RetryCallback<LogSendResult>(activity, call, false, true) {
            @Override
            public void onResponse(Call<LogSendResult> call, Response<LogSendResult> response) {
                // Any IllegalStateException raised here is reported with the class name as prefix
                // and never rethrown, and the base onResponse still runs afterwards.
                try {
                    // The result is not used.
                    response.isSuccessful();
                } catch (IllegalStateException e) {
                    ViewUtils.reportException(new Exception(TAG + " start. " + e.getMessage()));
                }
                super.onResponse(call, response);
            }

            // Calls through to the base finish only, since this request has no caller callback to
            // run.
            @Override
            public void finish() {
                super.finish();
            }
        });

    }
}
