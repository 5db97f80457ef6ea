package g.a.a;

// Stand-in for the toast library that the app imports under this name, which no registry here
// serves: a for failure messages, b for success messages. The boolean (an icon) goes unused.

import android.content.Context;
import android.widget.Toast;

public class e_2 {

    public static Toast a(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast b(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
