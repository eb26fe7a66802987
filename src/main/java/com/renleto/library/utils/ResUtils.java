/*
 * Resolves a resource id at runtime from a name and type, such as ("login_bg", "drawable"), in the
 * app's own package.
 */
package com.renleto.library.utils;

import android.content.Context;

public class ResUtils {

    /**
     * 按名称取本应用的资源id，没有时为0
     */
    public static int getResById(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
