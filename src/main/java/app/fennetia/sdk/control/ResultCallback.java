/*
 * Handles the login response: a successful body goes to the activity's onTwitterLoginResult,
 * failures are logged, and the RetryCallback base then decides whether to retry or finish. finish
 * runs the onFinished callback before the base marks the callback finished and unregisters it from
 * the activity.
 */
package app.fennetia.sdk.control;

import android.app.Activity;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.result.UserTwitterLoginV4Result;

import retrofit2.Call;
import retrofit2.Response;

public final class ResultCallback extends RetryCallback<UserTwitterLoginV4Result> {
    final MainPageV4Activity mainActivity;
    final ControlCallback onFinished;
    final Call call;
    ResultCallback(MainPageV4Activity mainActivity, ControlCallback onFinished, Call call, Activity activity, Call retryCall, boolean extendedRetries) {
        super(activity, retryCall, extendedRetries);
        this.mainActivity = mainActivity;
        this.onFinished = onFinished;
        this.call = call;
    }

    @Override
    public void onFailure(Call<UserTwitterLoginV4Result> call, Throwable t) {
        ViewUtils.logException(new Exception(t.getMessage()));
        super.onFailure(call, t);
    }

    @Override
    public void onResponse(Call<UserTwitterLoginV4Result> call, Response<UserTwitterLoginV4Result> response) {
        try {
            // Unsuccessful responses skip the activity; an IllegalStateException from the handler
            // is logged with the control's tag instead of propagating, so the base still runs its
            // retry or finish step.
            if (response.isSuccessful())
                this.mainActivity.onTwitterLoginResult(response.body());
        }
        catch (IllegalStateException e) {
            ViewUtils.logException(new Exception(
                    UserTwitterLoginV4Control.getTag(UserTwitterLoginV4Control.INSTANCE)
                    + " start. " + e.getMessage()));
        }
        super.onResponse(call, response);
    }

    @Override
    public void finish() {
        if (this.onFinished != null) {
            this.onFinished.run();
        }
        super.finish();
    }
}
