/*
 * Declares the compete list request; the returned Call must be executed or enqueued before
 * anything is sent.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.result.CompeteGetListResult;

import retrofit2.Call;
import retrofit2.http.POST;

interface CompeteGetListService {
    /**
     * This POST carries no fields or body. The path is resolved against the Retrofit base URL.
     */
    @POST("compete/get_list")
    Call<CompeteGetListResult> getResult(
    );
}
