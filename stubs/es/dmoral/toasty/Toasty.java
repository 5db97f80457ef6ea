/*
 * Unlike the Toasty library, neither method tints the toast.
 */
package es.dmoral.toasty;

// Stand-in for the Toasty library, which no registry here serves: error and success show the
// failure and success messages as plain toasts. The boolean (an icon) goes unused.

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
