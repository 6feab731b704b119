package app.fennetia.sdk.helper;

import app.fennetia.sdk.control.Callback2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a no-argument action to Callback2. The action's return value is not used.
 */
final class ActionRunnable implements Callback2 {
    private final kotlin.jvm.functions.Function0 action;

    ActionRunnable(kotlin.jvm.functions.Function0 action)
    {
        this.action = action;
    }

    @Override
    public final void run()
    {
        Object invoked = action.invoke();
        Intrinsics.checkNotNullExpressionValue(invoked, "invoke(...)");
    }
}
