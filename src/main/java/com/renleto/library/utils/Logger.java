/*
 * Writes debug and error logs under one shared tag. The tag is "Logger" until setTag changes it
 * for all later calls. String.valueOf turns a null message into "null".
 */
package com.renleto.library.utils;

import android.util.Log;

public class Logger {

    private static String sTag = "Logger";

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void d(String msg) {
        Log.d(sTag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(sTag, String.valueOf(msg));
    }
}
