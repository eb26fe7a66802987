/*
 * Static helpers that show a short Android toast from either a literal message or a string
 * resource id, doing nothing when the context is null.
 */
package com.renleto.library.preview;

import android.content.Context;
import android.widget.Toast;

public class AndroidUtils {

    /**
     * A null context shows nothing; both overloads show a short toast.
     */
    public static void showToast(Context context, String msg) {
        if (context != null)
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int msgResId) {
        if (context != null) {
            String msg = context.getResources().getString(msgResId);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
