package com.jalrera.kiss.view10.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network checks, server calls and picture files beside util2. The server is the host in
 * Session slot 21; its command script answers "|STATUS|PAYLOAD".
 */
public final class util3 {
	private static String TAG = "Kiss_util3";

	/**
	 * ENANO CHECK ALL NETWORK: 0 network and server fine, 1 no connected network, 2 a network but
	 * the server at slot 21 does not answer.
	 */
	@SuppressWarnings("deprecation")
	public static int enano_check_all_network(final Context ctx) {
		final ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 1;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(enano_command_url()).openConnection();
			connection.setRequestMethod("HEAD");
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// Any HTTP answer means the server is up.
			connection.getResponseCode();
			return 0;
		} catch (final Exception e) {
			Log.e(TAG, "enano_check_all_network: server does not answer " + e);
			return 2;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String enano_command_url() {
		return "https://" + Session.get_value(21) + "/glucose-admin/phr2/ios-command.php";
	}

	/**
	 * ENANO SUPPORT: sends a support ticket; the reply keeps the "x|STATUS|TEXT" form.
	 */
	public static String enano_support(final String username, final String password, final String comment) {
		if ((util2.context != null) && (enano_check_all_network(util2.context) != 0)) {
			return "|Error|No Network";
		}
		return util2.enano_execute_cmd(enano_command_url(), "support~" + comment, username, password);
	}

	/**
	 * ENANO LIST MESSAGE: the user's messages as "STATUS|PAYLOAD", or null when nothing came back.
	 */
	public static String enano_list_message(final String username, final String password, final String memberid) {
		final String reply = util2.enano_execute_cmd(enano_command_url(), "getmessages~" + memberid, username, password);
		if ((reply == null) || !reply.startsWith("|")) {
			return null;
		}
		return reply.substring(1).trim();
	}

	/**
	 * ENANO REMOVE FILE: deletes an uploaded picture unless "do not remove photo" (slot 30) is on.
	 */
	public static void enano_remove_file(final String path) {
		final String keep = Session.get_value(30);
		if (keep.equals("true") || keep.equals("1") || (path == null)) {
			return;
		}
		if (!new File(path).delete()) {
			Log.e(TAG, "enano_remove_file: could not delete " + path);
		}
	}

	/**
	 * KISS UPLOAD FILE: posts one file with its fields as multipart/form-data. Returns the reply
	 * with '\r' after every line, or null on failure.
	 */
	public static String kiss_upload_file(final String targetURL, final String path, final String memberid,
			final String comment, final String blood_glucose) {
		final String[][] parts = { { "up_picture", "enano.jpg" }, { "up_mrn", memberid },
				{ "up_username", Session.get_value(1) }, { "up_password", Session.get_value(2) },
				{ "up_date", util2.enano_get_date() }, { "up_time", util2.enano_get_time() },
				{ "up_test", "glucose" }, { "up_comment", comment },
				{ "up_blood_glucose_user", blood_glucose }, { "up_decode", "1" }, { "submit", "Submit" } };
		HttpURLConnection connection = null;
		try {
			final File file = new File(path);
			final byte[] data = enano_read_file(file);
			connection = (HttpURLConnection) new URL(targetURL).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
			final DataOutputStream request = new DataOutputStream(connection.getOutputStream());
			for (final String[] part : parts) {
				if (part[1] != null) {
					request.writeBytes("--*****\r\nContent-Disposition: form-data; name=\"" + part[0] + "\"\r\n\r\n"
							+ part[1] + "\r\n");
				}
			}
			request.writeBytes("--*****\r\nContent-Disposition: form-data; name=\"up_picture\";filename=\"" + file
					+ "\"\r\n\r\n");
			request.write(data);
			request.writeBytes("\r\n--*****--\r\n");
			request.close();
			final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			final StringBuilder response = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				response.append(line).append('\r');
			}
			reader.close();
			return response.toString();
		} catch (final Exception e) {
			Log.e(TAG, "kiss_upload_file: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static byte[] enano_read_file(final File file) throws java.io.IOException {
		final byte[] data = new byte[(int) file.length()];
		final DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}

	/**
	 * ECG PUT COMMENT: stores text in a JPEG comment segment (0xFFFE) right after the start marker.
	 */
	public static boolean ecg_put_comment(final String path, final String text) {
		try {
			final byte[] data = enano_read_file(new File(path));
			final byte[] comment = text.getBytes("UTF-8");
			if ((data.length < 2) || ((data[0] & 0xFF) != 0xFF) || ((data[1] & 0xFF) != 0xD8)) {
				return false;
			}
			final DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
			try {
				out.write(data, 0, 2);
				out.writeShort(0xFFFE);
				out.writeShort(comment.length + 2);
				out.write(comment);
				out.write(data, 2, data.length - 2);
			} finally {
				out.close();
			}
			return true;
		} catch (final Exception e) {
			Log.e(TAG, "ecg_put_comment: " + e);
			return false;
		}
	}

	/**
	 * ECG GET COMMENT: the text of the picture's first JPEG comment segment, or null.
	 */
	public static String ecg_get_comment(final String path) {
		try {
			final DataInputStream in = new DataInputStream(new FileInputStream(path));
			try {
				if (in.readUnsignedShort() != 0xFFD8) {
					return null;
				}
				// Segments before the scan data (0xFFDA) each carry their length.
				int marker;
				while (((marker = in.readUnsignedShort()) & 0xFF00) == 0xFF00 && (marker != 0xFFDA)) {
					final byte[] segment = new byte[in.readUnsignedShort() - 2];
					in.readFully(segment);
					if (marker == 0xFFFE) {
						return new String(segment, "UTF-8");
					}
				}
				return null;
			} finally {
				in.close();
			}
		} catch (final Exception e) {
			Log.e(TAG, "ecg_get_comment: " + e);
			return null;
		}
	}

	/**
	 * The stored text is "COMMENT^MRN^BLOOD GLUCOSE": _0 gives the comment, _1 the MRN, _2 the blood
	 * glucose; null when the field is missing.
	 */
	public static String enano_decode_comment_0(final String stored) {
		return enano_decode_comment(stored, 0);
	}

	public static String enano_decode_comment_1(final String stored) {
		return enano_decode_comment(stored, 1);
	}

	public static String enano_decode_comment_2(final String stored) {
		return enano_decode_comment(stored, 2);
	}

	private static String enano_decode_comment(final String stored, final int field) {
		if (stored == null) {
			return null;
		}
		final String[] fields = stored.split("\\^", -1);
		return (field < fields.length) ? fields[field] : null;
	}
}
