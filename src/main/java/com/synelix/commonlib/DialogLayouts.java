package com.synelix.commonlib;

/**
 * Named constants for layout resources used by dialogs.
 */
public final class DialogLayouts {
    /**
     * Raw layout resource IDs passed to setContentView, so they must match the app's generated
     * resource table.
     */
    public static final int updateLayout = 2131492983;
    public static final int iaaLayout = 2131492984;
}
