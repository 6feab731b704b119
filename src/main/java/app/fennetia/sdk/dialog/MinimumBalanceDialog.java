/*
 * Extends a SweetAlertDialog with styling applied after the base dialog is shown: setters record
 * options before show(), and show() then looks up the library's views by id and adjusts text
 * sizes, button layout and backgrounds, visibility, and the content container. A view passed to
 * setContentView is not installed as the whole content but inserted into the container just before
 * its last child, and the message text is hidden.
 */
package app.fennetia.sdk.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fennetia.sdk.DrawableIds;
import app.fennetia.sdk.ViewIds;
import app.fennetia.sdk.ViewUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class MinimumBalanceDialog extends SweetAlertDialog {
    private boolean showSubtitle = true;
    private boolean hasButtonBackground = false;
    private int buttonBackgroundRes;
    private boolean hideFirst = false;
    /**
     * -1 means no override, and show() leaves the message size alone.
     */
    private int messageTextSize = -1;
    private View customView = null;
    private boolean wideButtons = false;
    private boolean fixedWidth = false;
    private int dialogWidth;
    /**
     * -1 means no background override.
     */
    private int contentBackgroundRes = -1;

    public MinimumBalanceDialog(Context context, int alertType) {
        super(context, alertType);
    }
    
    /**
     * Gives all three buttons 14sp text and a 32dp height, with a 20dp right margin on the cancel
     * button; any failure, such as a missing view, is logged and the remaining styling is skipped.
     */
    private void styleButtons() {
        try {
            Button confirmButton = (Button) this.findViewById(ViewIds.confirmButton);
            Button cancelButton = (Button) this.findViewById(ViewIds.cancelButton);
            Button neutralButton = (Button) this.findViewById(ViewIds.neutralButton);
            confirmButton.setTextSize(14);
            cancelButton.setTextSize(14);
            neutralButton.setTextSize(14);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, (int) ViewUtils.dpToPx(this.getContext(), 32));
            LinearLayout.LayoutParams buttonCancelParams = new LinearLayout.LayoutParams(-2, (int) ViewUtils.dpToPx(this.getContext(), 32));
            buttonCancelParams.setMargins(0, 0, (int) ViewUtils.dpToPx(this.getContext(), 20), 0);
            confirmButton.setLayoutParams(buttonParams);
            cancelButton.setLayoutParams(buttonCancelParams);
            neutralButton.setLayoutParams(buttonParams);
            cancelButton.setBackground(this.getContext().getResources().getDrawable(DrawableIds.cancelButtonBackground));
        } catch (Exception e) {
            ViewUtils.logException(e);
        }
    }

    public void hideFirstButton() {
        this.hideFirst = true;
    }

    public void hideSubtitle() {
        this.showSubtitle = false;
    }

    public void setContentBackgroundRes(int resourceId) {
        this.contentBackgroundRes = resourceId;
    }

    public void setButtonBackgroundRes(int resourceId) {
        this.hasButtonBackground = true;
        this.buttonBackgroundRes = resourceId;
    }

    public void setDialogWidth(int width) {
        this.fixedWidth = true;
        this.dialogWidth = width;
    }

    @Override
    public SweetAlertDialog setContentText(String str) {
        super.setContentText(str);
        return this;
    }

    // Keeps the view so show() can insert it into the dialog layout.
    @Override
    public void setContentView(View view) {
        this.customView = view;
    }

    @Override
    public void show() {
        super.show();
        // Looked up only after super.show(), because the library's views exist only once the
        // dialog's onCreate has run, which the first show() triggers.
        LinearLayout contentLayout = this.findViewById(ViewIds.dialogContainer);
        if (contentLayout != null) {
            // Padding is in raw pixels, unlike the dp-based button sizes.
            contentLayout.setPadding(20, 20, 20, 20);
        }
        this.styleButtons();
        if (!this.showSubtitle) {
            ((TextView) this.findViewById(ViewIds.subtitleText)).setVisibility(View.GONE);
        }
        if (this.messageTextSize != -1) {
            ((TextView) this.findViewById(ViewIds.messageText)).setTextSize((float) this.messageTextSize);
        }
        if (this.hasButtonBackground) {
            ((Button) this.findViewById(ViewIds.confirmButton)).setBackgroundResource(this.buttonBackgroundRes);
        }
        if (this.hideFirst) {
            ((Button) this.findViewById(ViewIds.confirmButton)).setVisibility(View.GONE);
            // Also removes the container's last child; this runs before the custom view is
            // inserted, so that view is not the one removed.
            contentLayout.removeViewAt(contentLayout.getChildCount() - 1);
        }
        if (this.wideButtons) {
            ((Button) this.findViewById(ViewIds.confirmButton)).setPadding((int) ViewUtils.dpToPx(this.getContext(), 64), 0, (int) ViewUtils.dpToPx(this.getContext(), 64), 0);
        }

        contentLayout = this.findViewById(ViewIds.dialogContainer);
        Log.d("MySweetAlertDialog", String.valueOf(contentLayout.getChildCount()));
        if (this.customView != null) {

            // Inserted at index childCount - 1, so with four children it lands at index 3 and the
            // former last child stays last.
            contentLayout.addView(this.customView, contentLayout.getChildCount() - 1);
            this.findViewById(ViewIds.messageText).setVisibility(View.GONE);
        }
        if (this.fixedWidth) {
            // The width is in pixels as passed to setDialogWidth, and the height is reset to
            // WRAP_CONTENT whatever the layout gave.
            android.view.ViewGroup.LayoutParams contentParams = contentLayout.getLayoutParams();
            contentParams.width = this.dialogWidth;
            contentParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            contentLayout.setLayoutParams(contentParams);
        }
        if (this.contentBackgroundRes != -1) {
            try {
                ((ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0).setBackgroundResource(this.contentBackgroundRes);
            } catch (Exception e) {
                ViewUtils.logException(e);
            }
        }

    }
}
