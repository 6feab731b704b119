/*
 * Declares the form-encoded POST that ships a banner price; BannerLogControl builds it from its
 * Retrofit and awaits it as a suspend call.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.result.BannerLogResult;

import kotlin.coroutines.Continuation;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The Continuation parameter makes Retrofit treat this as a Kotlin suspend function, which is why
 * the declared return type is Object.
 */
interface BannerLogService {
    /**
     * The price goes out as its string form, so 0.25f is sent as price=0.25.
     */
    @FormUrlEncoded
    @POST("rewarded_video/back_banner_log")
    Object getResult(
            @Field("price") float price,
            Continuation<? super BannerLogResult> continuation
    );
}
