/*
 * Copies the generated R ids for the IAA dialog's layout root, title, OK text, OK button and image
 * into one commonlib class. Each field is a plain int taken from R.id.
 */
package com.synelix.commonlib;

import app.fennetia.sdk.R;

/**
 * View ids of the commonlib's IAA dialog layout.
 */
public final class ViewIds {
    public static final int iaaDialogLayout = R.id.iaaDialogLayout;
    public static final int iaaTitle = R.id.iaaTitle;
    public static final int iaaOkText = R.id.iaaOkText;
    public static final int iaaOkButton = R.id.iaaOkButton;
    public static final int iaaImage = R.id.iaaImage;
}
