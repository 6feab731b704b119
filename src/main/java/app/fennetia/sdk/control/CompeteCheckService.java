/*
 * Declares the compete check request, which posts a prepared JSON string and returns a Call that
 * sends nothing until it is executed or enqueued.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.result.CompeteCheckResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

interface CompeteCheckService {
    /**
     * ids is sent as the raw request body under a JSON content type, so it must already be JSON
     * text.
     */
    @Headers("Content-Type: application/json")
    @POST("compete/check")
    Call<CompeteCheckResult> getResult(
            @Body String ids
    );
}
