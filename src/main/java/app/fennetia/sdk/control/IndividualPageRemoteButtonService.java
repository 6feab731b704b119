/*
 * Declares the remote button settings request; Retrofit resumes the continuation with the parsed
 * IndividualPageRemoteButton, or with an exception when the request fails.
 */
package app.fennetia.sdk.control;

import app.fennetia.sdk.result.IndividualPageRemoteButton;

import kotlin.coroutines.Continuation;
import retrofit2.http.POST;

interface IndividualPageRemoteButtonService {
    /**
     * This is a suspend-style call with no fields. The Continuation parameter tells Retrofit to
     * treat it as a Kotlin suspend function.
     */
    @POST("config/get_remote_button_configs")
    Object result(
            Continuation<? super IndividualPageRemoteButton> continuation
    );
}
