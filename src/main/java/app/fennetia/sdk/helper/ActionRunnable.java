package app.fennetia.sdk.helper;

import app.fennetia.sdk.control.Callback2;

import kotlin.v.c.k;

/**
 * Adapts a no-argument action to Callback2. The action's return value is not used.
 */
final class ActionRunnable implements Callback2 {
    private final kotlin.v.b.a action;

    ActionRunnable(kotlin.v.b.a action)
    {
        this.action = action;
    }

    @Override
    public final void run()
    {
        Object invoked = action.invoke();
        k.e(invoked, "invoke(...)");
    }
}
