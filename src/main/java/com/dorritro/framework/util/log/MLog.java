/*
 * Each level builds the tag and the message, then calls the matching android.util.Log method.
 */
package com.dorritro.framework.util.log;

import android.util.Log;

/**
 * android.util.Log with a tag taken from any object (a String as it is, else its class's simple
 * name) and optional String.format arguments.
 */
public class MLog {

    public static void verbose(Object tag, String msg, Object... args) {
        Log.v(tag(tag), format(msg, args));
    }

    public static void debug(Object tag, String msg, Object... args) {
        Log.d(tag(tag), format(msg, args));
    }

    public static void info(Object tag, String msg, Object... args) {
        Log.i(tag(tag), format(msg, args));
    }

    public static void error(Object tag, String msg, Object... args) {
        Log.e(tag(tag), format(msg, args));
    }

    private static String tag(Object tag) {
        // A null tag becomes "MLog".
        return tag instanceof String ? (String) tag : tag == null ? "MLog" : tag.getClass().getSimpleName();
    }

    private static String format(String msg, Object... args) {
        // With no arguments the message is logged as given, so a literal % in it is not read as a
        // format. With arguments, String.format uses the default locale.
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }
}
