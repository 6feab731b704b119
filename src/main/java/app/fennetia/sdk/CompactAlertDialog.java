/*
 * Shows a SweetAlertDialog, then, once show() has built its layout, sets one text view to 17sp and
 * hides another view.
 */
package app.fennetia.sdk;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class CompactAlertDialog extends SweetAlertDialog {
    public CompactAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }

    @Override
    public void show() {
        super.show();

        // These lookups must stay after super.show(), because the dialog's views are not inflated
        // before it.
        TextView titleText = findViewById(ViewIds.RESIZED_TEXT);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        findViewById(ViewIds.HIDDEN_TEXT).setVisibility(View.GONE);
    }
}
