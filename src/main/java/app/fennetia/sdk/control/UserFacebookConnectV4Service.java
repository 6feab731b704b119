/*
 * Declares the request that connects a Facebook token to the account; it posts the token, the
 * package name and the version code as a form and returns a Call for the caller to run.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.result.UserFacebookConnectV4Result;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface UserFacebookConnectV4Service {
    /**
     * Sends the access token together with the app package name and version code, as form fields.
     */
    @FormUrlEncoded
    @POST("user/facebook_connect_v4")
    Call<UserFacebookConnectV4Result> getResult(
            @Field("access_token") String access_token,
            @Field("package_name") String package_name,
            @Field("version") int version
    );
}
