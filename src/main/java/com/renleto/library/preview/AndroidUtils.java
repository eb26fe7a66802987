package com.renleto.library.preview;

import android.content.Context;
import android.widget.Toast;

public class AndroidUtils {

    /**
     * A null context shows nothing; duration 0 is Toast.LENGTH_SHORT in both overloads.
     */
    public static void showToast(Context context, String msg) {
        if (context != null)
            Toast.makeText(context, msg, 0).show();
    }

    public static void showToast(Context context, int msgResId) {
        if (context != null) {
            String msg = context.getResources().getString(msgResId);
            Toast.makeText(context, msg, 0).show();
        }
    }
}
