/*
 * A plain View with no drawing or state of its own.
 */
package app.fennetia.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A layer of the main page's layout; MainPageV4Activity only binds it.
 */
public class FallingView extends View {
    /**
     * The two-argument constructor lets layout inflation create it.
     */
    public FallingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
