/*
 * Holds two int identifiers, assigned once when the class initializes.
 */
package app.res.group12;

public final class PairIdHolderTwelveB {
    public static final int firstId;
    public static final int secondId;

    static {
        firstId = 2131362163;
        secondId = 2131363183;
    }
}
