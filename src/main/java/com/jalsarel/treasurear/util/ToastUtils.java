/*
 * Shows a short-duration toast from either a string resource id or a literal message, with the
 * given context; each call creates and shows a new toast.
 */
package com.jalsarel.treasurear.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null message shows an empty toast.
     */
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
