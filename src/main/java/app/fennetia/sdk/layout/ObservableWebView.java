/*
 * WebView that passes each scroll change, with the new and old horizontal and vertical offsets, to
 * at most one registered listener.
 */
package app.fennetia.sdk.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {
    private OnScrollChangedListener callback;

    public interface OnScrollChangedListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    public ObservableWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public OnScrollChangedListener getOnScrollChangedCallback() {
        return callback;
    }

    /**
     * The superclass is called first so the WebView's own scroll handling finishes before the
     * listener runs. With no listener set, nothing is forwarded.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        OnScrollChangedListener onScrollChangedListener = callback;
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrolled(l, t, oldl, oldt);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops forwarding.
     */
    public void setOnScrollChangedCallback(OnScrollChangedListener callback) {
        this.callback = callback;
    }
}
