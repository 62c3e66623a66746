// A small replacement written for this app, standing in for the old Android support library.
package android.support.v4.content;

import android.content.Context;

public final class ContextCompat {
    private ContextCompat() {
    }

    /** Returns the color for the given resource id, themed by the context. */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
