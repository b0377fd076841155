// Stand-in for androidx.core's ContextCompat, which is served only as an AAR: the one member the
// library calls, handing on to the Context's own getColor.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        // The androidx method reads the colour through Resources below API 23; this stub always
        // calls Context.getColor.
        return context.getColor(id);
    }
}
