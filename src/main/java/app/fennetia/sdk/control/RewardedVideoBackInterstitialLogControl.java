/*
 * Posts an ad-event log to rewarded_video/back_interstitial_log. It combines the ad details the
 * caller supplies with the app version and the user's stored price sum and impression count. The
 * start callback runs first, the call is enqueued through RetryCallback and the response body is
 * ignored. finish_callback runs from the finish override before the base finish.
 */
package app.fennetia.sdk.control;

import android.app.Activity;

import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.result.RewardedVideoBackInterstitialLogResult;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class RewardedVideoBackInterstitialLogControl {
    private static final String TAG = RewardedVideoBackInterstitialLogControl.class.getName();

    private interface Service {
        @FormUrlEncoded
        @POST("rewarded_video/back_interstitial_log")
        Call<RewardedVideoBackInterstitialLogResult> getResult(
                @Field("position") int position,
                @Field("click") int click,
                @Field("version") int version,
                @Field("adunitid") String adunitid,
                @Field("price_sum") float price_sum,
                @Field("impression") int impression,
                @Field("price") float price,
                @Field("network_name") String network_name
        );
    }

    /**
     * price is a boxed Float passed to a primitive float parameter, so it must not be null: a null
     * would throw on unboxing at the getResult call, after start_callback has run but before
     * anything is enqueued.
     */
    public static void request(
            final Activity activity,
            Retrofit retrofit,
            final ControlCallback start_callback,
            final ControlCallback finish_callback,
            final int position,
            final int click,
            final String adunitid,
            final Float price,
            final String network_name
    ) {

        if (start_callback != null) start_callback.run();
        Service service = retrofit.create(Service.class);

        int version = ViewUtils.getVersionCode();
        // price_sum and impression are read from SdkPrefs at call time, so they carry the stored
        // totals as they stand then; nothing in this method updates them.
        float price_sum = SdkPrefs.getUserPriceSum(activity);
        int impression = SdkPrefs.getUserImpression(activity);

        // Arguments must follow the Service order (position, click, version, adunitid, price_sum,
        // impression, price, network_name); swapping two of the ints or the two floats would still
        // compile.
        Call<RewardedVideoBackInterstitialLogResult> call = service.getResult(position, click, version, adunitid, price_sum, impression, price, network_name);
        call.enqueue(new RetryCallback<RewardedVideoBackInterstitialLogResult>(activity, call, false, true) {
            @Override
            public void onResponse(Call<RewardedVideoBackInterstitialLogResult> call, Response<RewardedVideoBackInterstitialLogResult> response) {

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
                // The caller's finish_callback runs before the base finish.
                if (finish_callback != null) finish_callback.run();
                super.finish();
            }
        });
    }
}
