/*
 * Declares the form-encoded question list request for one category; Retrofit resumes the
 * continuation with the parsed QAGetListResult, or with the request's exception.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.result.QAGetListResult;

import kotlin.coroutines.Continuation;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface QAGetListService {
    /**
     * Suspend-style call. category is sent as a form field, so the Continuation must stay the last
     * parameter.
     */
    @FormUrlEncoded
    @POST("qa/get_list")
    Object getResult(
            @Field("category") int category,
            Continuation<? super QAGetListResult> continuation
    );
}
