/*
 * Adds spacing around grid items in a RecyclerView. Every item gets left, right and bottom
 * spacing, and only the first row of columns items also gets top spacing. The gap between two rows
 * is then one spacing, from the upper row's bottom, not two.
 */
package app.fennetia.sdk.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int columns;

    public SpacingDecoration(int spacing, int columns) {
        this.spacing = spacing;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each of these checks fails fast if its argument is null, before any offset is written.
        Intrinsics.checkNotNullParameter(outRect, "outRect");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        outRect.left = this.spacing;
        outRect.right = this.spacing;
        outRect.bottom = this.spacing;
        // Only items in the first row get top spacing.
        if (parent.getChildAdapterPosition(view) < this.columns) {
            outRect.top = this.spacing;
        } else {
            outRect.top = 0;
        }

    }
}
