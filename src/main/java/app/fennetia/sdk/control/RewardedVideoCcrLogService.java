/*
 * Declares the rewarded video log request, which posts five form fields and returns a Call for the
 * caller to execute or enqueue.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.result.RewardedVideoCcrLogResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface RewardedVideoCcrLogService {
    /**
     * All five values are sent as form fields. version is the app version code supplied by the
     * caller.
     */
    @FormUrlEncoded
    @POST("rewarded_video/ccr_log_v2")
    Call<RewardedVideoCcrLogResult> getResult(
            @Field("ccr") int ccr,
            @Field("position") int position,
            @Field("click") int click,
            @Field("version") int version,
            @Field("adunitid") String adunitid
    );
}
