package com.synelix.commonlib;

/**
 * Dimension resources used by dialogs.
 */
public final class DialogDimens {
    /**
     * Raw resource IDs passed to getDimensionPixelSize, so they must match the app's generated
     * resource table.
     */
    public static final int dialogHeight = 2131165407;
    public static final int dialogPadding = 2131165408;
}
