/*
 * Holds two fixed integer layout IDs, assigned once in a static initializer block.
 */
package app.ads;

public final class AdLayoutIds {
    public static final int adLayoutAltId;
    public static final int adLayoutId;

    static {
        adLayoutId = 2131492981;
        adLayoutAltId = 2131492982;
    }
}
