/*
 * Exposes one int identifier, which callers read at runtime rather than inlining.
 */
package app.res.group13;

public final class SingleIdHolderThirteen {

    public static final int singleId;

    static {
        singleId = 2131886217;
    }
}
