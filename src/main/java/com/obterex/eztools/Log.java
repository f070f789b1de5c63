package com.obterex.eztools;

/**
 * EZTools' own log switch. Lines reach Android's log only while DEBUG is true; Init sets it from the
 * meta-data EZSDK.debugMode.
 */
public class Log {
    public static boolean DEBUG = true;

    public static void i(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.i(tag, msg);
        }
    }
}
