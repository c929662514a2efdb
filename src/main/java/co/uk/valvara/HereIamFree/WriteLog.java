/*
 * Stamps the text with the current date and time in the default locale format and appends it as
 * one line to the log file. The file is opened and closed on every call, and an I/O failure is
 * only logged.
 */
package co.uk.valvara.HereIamFree;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Appends one dated line to the trip log, Const.LOGFILE in the app's files. The file is world
 * readable so that the viewer Status opens it in can read it.
 */
public class WriteLog {

	@SuppressWarnings("deprecation")
	public static void writeLog(String text, Context context) {
		String line = DateFormat.getDateTimeInstance().format(new Date()) + " : " + text + "\n";
		try {
			FileOutputStream out = context.openFileOutput(Const.LOGFILE, Context.MODE_APPEND | Context.MODE_WORLD_READABLE);
			out.write(line.getBytes());
			out.close();
		} catch (IOException e) {
			Log.e("WriteLog", e.toString());
		}
	}
}
