/*
 * Declares the Facebook token check: a form-encoded POST that returns a Call whose parsed body is
 * a UserFacebookCheckResult.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.result.UserFacebookCheckResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface UserFacebookCheckService {
    /**
     * Sends only the access token, as a form field.
     */
    @FormUrlEncoded
    @POST("user/facebook_check")
    Call<UserFacebookCheckResult> getResult(
            @Field("access_token") String access_token
    );
}
