/*
 * Writes text to enano.txt in external storage through one writer opened when the class loads,
 * which truncates any earlier file. If opening fails, the writer stays null and writelog returns
 * silently.
 */
package com.jalrera.kiss.view10.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class log {
	static String filename = Environment.getExternalStorageDirectory() + "/enano.txt";
	static File logfile = new File(filename);
	static OutputStreamWriter osw = null;
	static {
		try {
			FileOutputStream fOut = new FileOutputStream(logfile);
			osw = new OutputStreamWriter(fOut);
			}
		catch (Exception e) {
		}
	}
	public static void writelog(String string1,String string2) {
		// The pieces are joined with "-" and no line break is added, so successive entries run
		// together.
		String s = string1 + "-" + string2;
		try {
			osw.write(s);
			osw.flush();
		}
		catch (Exception e) {
			return;
		}
	}
}
