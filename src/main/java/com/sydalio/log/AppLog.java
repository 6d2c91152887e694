/*
 * Sends messages to Android's log at debug, error, info or warning level. Each level takes a
 * caller-given tag, and debug and error also have versions that use the default tag.
 */
package com.sydalio.log;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log; the untagged methods use the "SydaLio" tag.
 */
public class AppLog {

	public static void debug(String message) {
		debugWithTag("SydaLio", message);
	}

    public static void debugWithTag(String tag, String msg) {    	
    	Log.d(tag, msg);
    }
    
    public static void error(String message) {
    	Log.e("SydaLio", message);
    }
    
    public static void errorWithTag(String tag, String msg) {
    	Log.e(tag, msg);
    }
    
    public static void infoWithTag(String tag, String msg) {
    	Log.i(tag, msg);
    }
        
    public static void warnWithTag(String tag, String msg) {
    	Log.w(tag, msg);
    }    
}
