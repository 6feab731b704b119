/*
 * Retrofit callback base that retries a call after a network failure or HTTP 500, up to 2 retries
 * by default or 5 with extendedRetries, each 3 seconds after the failure. Each retry enqueues a
 * clone of the previous call, since a Retrofit call runs only once, with this same callback. When
 * retries run out a toast is shown unless silent, and finish marks the callback done and
 * unregisters it from a MainPageV4Activity, which registers it on construction. cancel stops a
 * pending timer and the current call.
 */
package app.fennetia.sdk.control;

import android.app.Activity;
import android.os.CountDownTimer;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.ResourceIds;
import app.fennetia.sdk.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Response;

public abstract class RetryCallback<T> implements retrofit2.Callback<T> {
    private Activity activity;
    private Call<T> call;
    private int retryCount = 0;
    private CountDownTimer retryTimer;
    private int maxRetries = MAX_RETRIES;
    /**
     * Atomic so isFinished can be read from other threads, as CallQueue.cancelAll does.
     */
    private AtomicBoolean finished;
    private static int MAX_RETRIES = 2;
    private static int MAX_RETRIES_EXTENDED = 5;
    private static int RETRY_DELAY_MS = 3000;
    private boolean silent = false;

    public RetryCallback(Activity activity, Call<T> call) {
        this.activity = activity;
        this.call = call;
        this.finished = new AtomicBoolean(false);
        if (this.activity instanceof MainPageV4Activity) {
            ((MainPageV4Activity) this.activity).addControlListener(this);
        }
    }

    public RetryCallback(Activity activity, Call<T> call, boolean extendedRetries) {
        this(activity, call);
        if (extendedRetries) {
            this.maxRetries = MAX_RETRIES_EXTENDED;
        }
    }

    public RetryCallback(Activity activity, Call<T> call, boolean extendedRetries, boolean silent) {
        this(activity, call, extendedRetries);
        this.silent = silent;
    }

    // Re-sends a clone of the call after a delay until the retry limit is reached.
    private void scheduleRetry() {
        // With maxRetries 2, the first and second failures raise retryCount to 1 and 2 and
        // schedule retries; the third makes it 3 and ends with the retry-failed toast, so at most
        // three requests go out, or six with the extended limit.
        this.retryCount++;
        if (this.retryCount <= this.maxRetries) {
            // onTick does nothing; only onFinish, at the end of the 3-second delay, acts.
            retryTimer = new CountDownTimer(RETRY_DELAY_MS, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    RetryCallback.this.call = RetryCallback.this.call.clone();
                    RetryCallback.this.call.enqueue(RetryCallback.this);
                }
            }.start();
            return;
        }
        // An IllegalStateException from the toast is swallowed so finish still runs.
        try {
            if (!this.silent) {
                Activity activity = this.activity;
                ViewUtils.showToast(activity, activity.getString(ResourceIds.retryFailed));
            }
        } catch (IllegalStateException e) {
        }
        finish();
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // A failure caused by cancel() is ignored: no toast, no retry, and finish is not called.
        if (!this.call.isCanceled()) {
            try {
                if (!this.silent) {
                    Activity activity = this.activity;
                    ViewUtils.showToast(activity, activity.getString(ResourceIds.connectionFailed));
                }
            } catch (IllegalStateException e) {
            }
            scheduleRetry();
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Non-success codes other than 500 finish without a retry.
        if (response.isSuccessful()) {
            finish();
        } else if (response.code() == 500) {
            try {
                if (!this.silent) {
                    Activity activity = this.activity;
                    ViewUtils.showToast(activity, activity.getString(ResourceIds.serverError));
                }
            } catch (IllegalStateException e) {
            }
            scheduleRetry();
        } else {
            finish();
        }
    }

    /**
     * Stops the timer first so no new clone is enqueued afterwards; finish is not called here.
     */
    public void cancel() {
        if (this.retryTimer != null) {
            this.retryTimer.cancel();
        }
        if (!this.call.isCanceled()) {
            this.call.cancel();
        }
    }

    public void finish() {
        this.finished.set(true);
        if (this.activity instanceof MainPageV4Activity) {
            ((MainPageV4Activity) this.activity).removeControlListener(this);
        }
    }

    public boolean isFinished() {
        return this.finished.get();
    }
}
