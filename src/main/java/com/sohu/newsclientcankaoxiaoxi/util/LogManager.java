/*
 * Appends one tab-separated line per call to log.txt in the app's files folder: milliseconds since
 * the epoch, then type, then value.
 */
package com.sohu.newsclientcankaoxiaoxi.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The usage log: a line a use, with the time, the type and the value, in the app's files folder.
 */
public class LogManager {

	private File logFile;

	private LogManager(Context context) {
		logFile = new File(context.getFilesDir(), "log.txt");
	}

	public static LogManager getInstance(Context context) {
		return new LogManager(context);
	}

	public void writeLogInfo(String type, String value) {
		try {
			// Append mode keeps earlier lines. getInstance returns a new object each time, so
			// callers share nothing but the file.
			FileWriter writer = new FileWriter(logFile, true);
			writer.write(System.currentTimeMillis() + "\t" + type + "\t" + value + "\n");
			writer.close();
		} catch (IOException e) {
			// A failed write is only printed; the caller never learns of it.
			e.printStackTrace();
		}
	}
}
