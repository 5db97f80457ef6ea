/*
 * Holds three consecutive int identifiers, each fixed once during class initialization.
 */
package app.res.group11;

public final class TripleIdHolderEleven {

    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;

    static {
        firstId = 2131886772;
        secondId = 2131886773;
        thirdId = 2131886774;
    }
}
