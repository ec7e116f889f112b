package com.galratro.core.res;

import android.content.Context;

/**
 * Resources are looked up by name, since this package has no generated R.
 */
public class UIManager {
    public static int getLayout(Context context, String name) { return getIdentifier(context, name, "layout"); }

    public static int getDrawable(Context context, String name) { return getIdentifier(context, name, "drawable"); }

    public static int getID(Context context, String name) { return getIdentifier(context, name, "id"); }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
