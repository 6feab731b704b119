/*
 * Passes a click on to subclasses through onDebouncedClick only when it comes more than 600 ms
 * after the previous click.
 */
package app.fennetia.sdk.click;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime;

    // Ignores clicks that follow the previous one within 600 ms.
    @Override
    public final void onClick(View view) {
        long clickTime = SystemClock.uptimeMillis();
        long diff = clickTime - lastClickTime;
        // The time is stored even for ignored clicks, so taps at 1000, 1500 and 2000 ms drop both
        // later taps, since each is 500 ms after the one before.
        lastClickTime = clickTime;
        if (diff <= 600L) {
            return;
        }
        onDebouncedClick(view);
    }

    public abstract void onDebouncedClick(View view);
}
