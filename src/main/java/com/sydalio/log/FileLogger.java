/*
 * Appends timestamped lines naming the calling class, method and line to a "sydalio.log" file in
 * app storage, only while FeatureGate.isEnabled returns true. Both public methods format the time,
 * find the caller from the stack and pass the line to appendLine. appendLine opens the file in
 * append mode for each write.
 */
package com.sydalio.log;

import com.sydalio.core.AppStorage;
import com.sydalio.core.FeatureGate;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger {
	
    /**
     * Shared SimpleDateFormat is not thread-safe, so it is used only under its own lock. The "HH"
     * pattern is 24-hour.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
    
    public static void logLocation(){
    	if (!FeatureGate.isEnabled()) {
    		return;
    	}
    	
        Date currentTime = new Date();
        String timeString;
        synchronized (timeFormat) {
            timeString = timeFormat.format(currentTime);
        }
        
        String locationString = callerLocation(); 
        String logString = timeString + "| " + locationString;
		appendLine(logFile(), logString);		
    }
        	
	/**
	 * A null file, returned when logFile cannot create it, skips the write. The lock is the
	 * interned "sydalio.log" literal, so all appends in this process take the same monitor and
	 * their lines do not interleave. IOExceptions are printed and dropped.
	 */
	private static void appendLine(File file, String line) {
		if (file == null) return;
		
		try {
			synchronized("sydalio.log") {
				FileOutputStream fos = new FileOutputStream(file, true);
				OutputStreamWriter osw = new OutputStreamWriter(fos);
			    BufferedWriter writer = new BufferedWriter(osw);
			    try {
			        writer.write(line + "\r\n");
			    } finally {
			        writer.close();
			    }
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    public static void log(String message) {
    	if (!FeatureGate.isEnabled()) {
    		return;
    	}
    	
        Date currentTime = new Date();
        String timeString;
        synchronized (timeFormat) {
            timeString = timeFormat.format(currentTime);
        }
        
        String locationString = callerLocation(); 
        String logString = timeString + "| " + locationString + "| " + message;
		appendLine(logFile(), logString); 
    }

	// Frame 4 is the code that called the public logging method
	private static String callerLocation () {
        // Both log and logLocation call this directly, so the stack depth is the same from each.
        // Adding another wrapper between them and this method would shift which frame names the
        // caller.
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        return element.getClassName() + "." + element.getMethodName() + " at " + element.getLineNumber();
	}
	
	/**
	 * Creates the file on first use. Null is returned only when createNewFile reports that it did
	 * not create the file.
	 */
	private static File logFile() {
		File logFile = new File(AppStorage.getAppFilePath("sydalio.log"));
        try {
            if (!logFile.exists()) {
                if (!logFile.createNewFile()) {
                    return null;                
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return logFile;
	}
}
