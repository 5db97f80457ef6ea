/*
 * Holds two consecutive int identifiers, fixed once during class initialization.
 */
package app.res.group12;

public final class PairIdHolderTwelveA {
    public static final int firstId;
    public static final int secondId;

    static {
        firstId = 2131231276;
        secondId = 2131231277;
    }
}
