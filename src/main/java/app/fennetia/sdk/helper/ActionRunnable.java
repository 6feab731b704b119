package app.fennetia.sdk.helper;

import app.fennetia.sdk.control.ControlCallback;

import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a no-argument action to ControlCallback. The action's return value is not used.
 */
final class ActionRunnable implements ControlCallback {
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
