/*
 * Static helpers for on-device diagnostics and one network call: toasts on a shared Context, a
 * debug log file on external storage, a multipart POST of username, password and command, and date
 * and time strings. enano_deb_open stores the Context used by the toasts and by the internal
 * branch of enano_get_dir, and it creates the shared writer. Until it runs, enano_deb_save
 * discards messages. enano_execute_cmd logs its progress through enano_deb_save, so those steps
 * reach the file only after an open.
 */
package com.jalrera.kiss.view10.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class util2 {
	private static String TAG = "Kiss_util2";

	public static Context context;
	/**
	 * Holds the writer for the open log file; it is null whenever no log is open.
	 */
	private static OutputStreamWriter osw;
	private static File file;

	/**
	 * Values above 1 turn on extra toasts: the log path in enano_deb_open and "finally" in
	 * enano_execute_cmd. The default of 1 leaves them off.
	 */
	public static int verbose = 1;

	/**
	 * ENANO DISPLAY MESSAGE
	 */
	public static void enano_display_message(final String msg) {
		Log.i(TAG, "enano_display_message" + msg);
		enano_debug_prompt(msg);

	}

	public static void enano_deb_prompt(final String msg) {
		enano_debug_prompt(msg);

	}

	/**
	 * ENANO DEBUG PROMPT
	 */
	public static void enano_debug_prompt(final String msg) {
		final int duration = Toast.LENGTH_LONG;
		Log.i(TAG, "enano debug prompt context: " + context + " msg: " + msg
				+ " duration: " + duration);
		// With no stored Context the message is only logged, never shown.
		if (context == null) {
			Log.i("util2", "context is null in enano_debug_prompt");
		} else {
			Toast.makeText(context, msg, duration).show();
		}
	}

	/**
	 * ENANO DEBUG OPEN
	 */
	public static void enano_deb_open(final Context ctx) {
		context = ctx;
		// A second open first closes the writer of the first.
		enano_debug_close();

		File root = null;
		root = Environment.getExternalStorageDirectory();
		// filelocation serves only the verbose prompt; the file itself is built separately below.
		String filelocation = root + "/enano2.txt";

		if (verbose > 1) {
			enano_debug_prompt(filelocation);
		}

		file = new File(root, "enano2.txt");
		try {
			// FileOutputStream replaces any existing file. A failure is swallowed and leaves osw
			// null, so later saves do nothing.
			FileOutputStream f = new FileOutputStream(file);
			osw = new OutputStreamWriter(f);

		} catch (final Exception e) {
		}
	}

	/**
	 * ENANO DEBUG CLOSE
	 */
	public static void enano_debug_close() {

		if (osw != null) {
			try {
				osw.close();
			} catch (final Exception e) {

			}
			osw = null;

		}

	}

	/**
	 * ENANO GET DIR
	 */
	public static String enano_get_dir(final int external) {
		String root = "";
		// A value of 1 or more picks external storage. Zero or less uses the app files directory,
		// which needs a non-null context or it throws NullPointerException. The directory is only
		// named, not created.
		if (external > 0) {
			root = Environment.getExternalStorageDirectory() + "";
		} else {
			root = context.getFilesDir() + "";
		}

		root += "/eNanoKiss";
		return root;
	}

	public static void enano_deb_save(final String message) {
		// Each message goes to enano2.txt, opened by enano_deb_open; nothing is written before.
		if (osw == null) {
			return;
		}
		try {
			// Flushing after each message puts lines on disk even if the writer is never closed.
			osw.write(message + "\n");
			osw.flush();
		} catch (final Exception e) {
		}
	}

	/**
	 * ENANO EXECUTE CMD
	 */
	@SuppressWarnings("deprecation")
	public static String enano_execute_cmd(final String targetURL,
			final String parameters, final String Uname, final String Pword) {

		final String twoHyphens = "--";
		final String boundary = "*****";
		final String crlf = "\r\n";

		final StringBuffer response = new StringBuffer();

		try {
			// A null username returns "Error" before any connection is opened. A null password or
			// command throws inside writeBytes and ends as "Error|No Network".
			if (Uname == null) {
				Log.e(TAG, "Username is null when sending executecmd return Error");
				return "Error";
			}

			final URL url = new URL(targetURL);

			enano_deb_save("execute_cmd: targetURL=" + targetURL);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			try {
				connection.setRequestMethod("POST");
				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				
				enano_deb_save("before setrequest2");
				connection.setRequestProperty("Connection", "Keep-Alive");
				// Each part is "--*****", CRLF, a Content-Disposition header, a blank line, the
				// value and CRLF. For "bob" that is "--*****\r\nContent-Disposition: form-data;
				// name=\"txt_username\"\r\n\r\nbob\r\n".
				connection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);
				enano_deb_save("before new2");

				OutputStream wr;

				DataOutputStream request = null;

				try {
					// If the output stream cannot be opened the method returns null rather than
					// "Error". The outer finally still disconnects.
					wr = connection.getOutputStream();
					enano_deb_save("before dataoutstream");
					request = new DataOutputStream(wr);
				} catch (final Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					if (verbose > 1) {
						enano_debug_prompt("finally");
					}
				}

				enano_deb_save("before username2");
				// writeBytes keeps only the low byte of each char, so values are sent as single
				// bytes.
				request.writeBytes(twoHyphens + boundary + crlf);
				request.writeBytes("Content-Disposition: form-data; name=\""
						+ "txt_username" + "\"" + crlf);
				request.writeBytes(crlf);
				request.writeBytes(Uname);
				request.writeBytes(crlf);
				enano_deb_save("before password");

				request.writeBytes(twoHyphens + boundary + crlf);
				request.writeBytes("Content-Disposition: form-data; name=\""
						+ "txt_password" + "\"" + crlf);
				request.writeBytes(crlf);
				request.writeBytes(Pword);
				request.writeBytes(crlf);

				request.writeBytes(twoHyphens + boundary + crlf);
				request.writeBytes("Content-Disposition: form-data; name=\""
						+ "txt_command" + "\"" + crlf);
				request.writeBytes(crlf);
				request.writeBytes(parameters);
				request.writeBytes(crlf);

				enano_deb_save("before submit");
				request.writeBytes(twoHyphens + boundary + crlf);
				request.writeBytes("Content-Disposition: form-data; name=\""
						+ "submit" + "\"" + crlf);
				request.writeBytes(crlf);
				request.writeBytes("Submit");
				request.writeBytes(crlf);
				// The closing delimiter adds a trailing "--" after the boundary.
				request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

				request.flush();
				request.close();

				// An HTTP error status makes getInputStream throw IOException, which returns
				// "Error".
				final InputStream responseStream = connection.getInputStream();

				final BufferedReader responseStreamReader = new BufferedReader(
						new InputStreamReader(responseStream));
				String line = "";

				// Lines are joined with '\r' after each one: "OK" then "done" gives "OK\rdone\r".
				while ((line = responseStreamReader.readLine()) != null) {
					response.append(line);
					response.append('\r');
				}

				responseStreamReader.close();

				Log.i(TAG, "enano_execute_cmd: Response message = " + response.toString());
				return response.toString();
			} catch (final MalformedURLException e) {
				e.printStackTrace();
				return "Error";
			} catch (final IOException e) {
				e.printStackTrace();
				return "Error";
			} catch (final Exception e) {
				Log.e(TAG, "Exception e in execute cmd");
				e.printStackTrace();
				return "Error|No Network";
			} finally {
				// Runs on every exit from the inner try, including the early null return.
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			}
		} catch (MalformedURLException ex) {
		    // The outer handlers cover failures before the inner try, such as parsing the URL or
		    // opening the connection.
		    ex.printStackTrace();

		    return "Error";
		} catch (IOException ex) {
		    ex.printStackTrace();

		    return "Error";
		} catch (Exception ex) {
			Log.e(TAG, "Exception e in execute cmd");
			ex.printStackTrace();

			return "Error|No Network";
		}
	}

	/**
	 * ENANO GET DATE
	 */
	public static String enano_get_date() {
		String date = "";
		final Calendar c = Calendar.getInstance();
		// A new formatter is built on each call. Locale.US keeps ASCII digits in the device's
		// default time zone.
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		date = df.format(c.getTime());
		return date;
	}

	/**
	 * ENANO GET TIME
	 */
	public static String enano_get_time() {
		String time = "";
		final Calendar c = Calendar.getInstance();
		// Uses a 24-hour clock, so a quarter past two in the afternoon gives "14:15:00".
		final SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.US);
		time = df.format(c.getTime());
		return time;
	}
}
