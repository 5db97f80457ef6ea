/*
 * Holds one int identifier, assigned once when the class initializes.
 */
package app.res.group12;

public final class SingleIdHolderTwelve {
    public static final int singleId;

    static {
        singleId = 2131558788;
    }
}
