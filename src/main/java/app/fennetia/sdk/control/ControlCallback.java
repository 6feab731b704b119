/*
 * Lets a control run caller code before a request and after it ends.
 */
package app.fennetia.sdk.control;

/**
 * A no-argument action, such as the start and finish callbacks of the controls. Java classes and
 * Kotlin lambdas can both fill it.
 */
public interface ControlCallback {
    void run();
}
