package app.res.group7;

/**
 * Holder for a single resource identifier value.
 *
 */
public final class SingleIdHolderSeven {

    /**
     * Assigned in the static block rather than inline, so this is not a compile-time constant.
     */
    public static final int singleId;

    static {
        singleId = 2131230862;
    }
}
