/*
 * Stores the app's string settings in one private SharedPreferences file and gives static read and
 * write access by integer selection number. open must run first to create the shared preferences
 * and editor; until it does, get_value returns "" and put_value does nothing. Both methods use the
 * same number-to-key table, so a value written under a number is read back under that number.
 * Every value is kept as a string, including flags and numbers.
 */
package com.jalrera.kiss.view10.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class Session {
	/**
	 * Key names under which each setting is stored. PREF_HELPFILE also names the preferences file
	 * itself and is the key for selection 0.
	 */
	private static final String PREF_HELPFILE   = "HelpFile",
	PREF_USERNAME = "UserName",
	PREF_PASSWORD = "PassWord",
	PREF_LASTNAME = "LastName",
	PREF_FIRSTNAME = "FirstName",
	PREF_DOBYEAR = "DOBYear",
	PREF_SEX = "Sex",
	PREF_FILENAME = "Filename",
	PREF_FILEEXIST = "FileExist",
	PREF_PREVIOUS_LOGIN = "false",
	PREF_URL = "URL",
	PREF_VERBOSE = "Verbose",
	PREF_MRN = "MRN",
	PREF_USE_ADVANCED = "USE_ADVANCED",
	PREF_MGDL = "MGDL",
	PREF_USTIME = "USTIME",
	PREF_DONOTREMOVE = "DONOTREMOVE",
	PREF_COMMENT = "Comment",
	PREF_VERSION = "VERSION",
	PREF_PARM1 = "PARM1",
	PREF_PARM2 = "PARM2",
	PREF_PARM3 = "PARM3",
	PREF_PARM4 = "PARM4",
	PREF_PARM5 = "PARM5",
	PREF_PARM6 = "PARM6",
	PREF_PARM7 = "PARM7",
	PREF_PARM8 = "PARM8",
	PREF_PARM9 = "PARM9",
	PREF_BLOOD_GLUCOSE = "Blood_Glucose";
	/**
	 * Set only by open and shared by every caller; both stay null until open succeeds.
	 */
	private static SharedPreferences pref; // Shared Pref
	private static SharedPreferences.Editor editor; // Editor for Shared preferences
	public static void open(Context context){
		Log.i("Session","open context");
		// A null context leaves any earlier pref and editor in place, so a later call with null
		// does not undo an earlier open.
		if (context == null){
			Log.i("Session","context is null in session");
			return;
		}
		// MODE_PRIVATE keeps the file to this app. Calling open again replaces the editor with a
		// fresh one on the same file.
		pref 	 = context.getSharedPreferences(PREF_HELPFILE, Context.MODE_PRIVATE);
		editor 	 = pref.edit();
	}
	// Returns the stored value, or "" when nothing is stored or prefs are not open
	public static String get_value(int selection){
		if (pref == null){
			Log.e("Session","pref is null in get value");
			return("");
		}
		// Starts null so an unknown selection, such as 14, falls through default and ends as "".
		String value = null;
		switch(selection){
		case 21:
			// Each case passes null as the default, so a missing key is turned into "" only at the
			// return.
			value = pref.getString(Session.PREF_URL, null);
			break;
		case 1:
			value = pref.getString(Session.PREF_USERNAME, null);
			break;
		case 2:
			value = pref.getString(Session.PREF_PASSWORD, null);
			break;
		case 3:
			value = pref.getString(Session.PREF_LASTNAME, null);
			break;
		case 4:
			value = pref.getString(Session.PREF_FIRSTNAME, null);
			break;
		case 5:
			value = pref.getString(Session.PREF_DOBYEAR, null);
			break;
		case 6:
			value = pref.getString(Session.PREF_SEX, null);
			break;
		case 7:
			value = pref.getString(Session.PREF_FILENAME, null);
			break;
		case 8:
			value = pref.getString(Session.PREF_FILEEXIST, null);
			break;
		case 32:
			value = pref.getString(Session.PREF_PREVIOUS_LOGIN, null);
			break;
		case 22:
			value = pref.getString(Session.PREF_VERBOSE, null);
			break;
		case 23:
			value = pref.getString(Session.PREF_MRN, null);
			break;
		case 27:
			value = pref.getString(Session.PREF_USE_ADVANCED, null);
			break;
		case 28:
			value = pref.getString(Session.PREF_USTIME, null);
			break;
		case 29:
			value = pref.getString(Session.PREF_MGDL, null);
			break;
		case 30:
			value = pref.getString(Session.PREF_DONOTREMOVE, null);
			break;
		case 13:
			value = pref.getString(Session.PREF_BLOOD_GLUCOSE, null);
			break;
		case 12:
			value = pref.getString(Session.PREF_COMMENT, null);
			break;
		case 0:
			value = pref.getString(Session.PREF_HELPFILE, null);
			break;
		case 31:
			value = pref.getString(Session.PREF_VERSION, null);
			break;
		case 101:
			value = pref.getString(Session.PREF_PARM1, null);
			break;
		case 102:
			value = pref.getString(Session.PREF_PARM2, null);
			break;
		case 103:
			value = pref.getString(Session.PREF_PARM3, null);
			break;
		case 104:
			value = pref.getString(Session.PREF_PARM4, null);
			break;
		case 105:
			value = pref.getString(Session.PREF_PARM5, null);
			break;
		case 106:
			value = pref.getString(Session.PREF_PARM6, null);
			break;
		case 107:
			value = pref.getString(Session.PREF_PARM7, null);
			break;
		case 108:
			value = pref.getString(Session.PREF_PARM8, null);
			break;
		case 109:
			value = pref.getString(Session.PREF_PARM9, null);
			break;
		default:
			break;
		}
		// Callers never get null. For example, a URL never saved under 21 returns "", which
		// callers can compare with equals directly.
		return(value != null ? value : "");
	}
	/**
	 * Writes the value under the key for the selection and saves it. The return is always null, so
	 * callers can ignore it.
	 */
	public static String put_value(int selection,String value){
		// Without open there is no editor, so the value is dropped and only an error is logged.
		if (editor == null){
			Log.e("Session","editor value was null");
			return(null);
		}
		switch(selection){
		case 21:
			// putString with a null value removes the key, after which get_value returns "" for
			// it.
			editor.putString(Session.PREF_URL, value);
			break;
		case 1:
			editor.putString(Session.PREF_USERNAME, value);
			break;
		case 2:
			editor.putString(Session.PREF_PASSWORD, value);
			break;
		case 3:
			editor.putString(Session.PREF_LASTNAME, value);
			break;
		case 4:
			editor.putString(Session.PREF_FIRSTNAME, value);
			break;
		case 5:
			editor.putString(Session.PREF_DOBYEAR, value);
			break;
		case 6:
			editor.putString(Session.PREF_SEX, value);
			break;
		case 7:
			editor.putString(Session.PREF_FILENAME, value);
			break;
		case 8:
			editor.putString(Session.PREF_FILEEXIST, value);
			break;
		case 32:
			editor.putString(Session.PREF_PREVIOUS_LOGIN, value);
			break;
		case 22:
			editor.putString(Session.PREF_VERBOSE, value);
			break;
		case 23:
			editor.putString(Session.PREF_MRN, value);
			break;
		case 27:
			editor.putString(Session.PREF_USE_ADVANCED, value);
			break;
		case 28:
			editor.putString(Session.PREF_USTIME, value);
			break;
		case 29:
			editor.putString(Session.PREF_MGDL, value);
			break;
		case 30:
			editor.putString(Session.PREF_DONOTREMOVE, value);
			break;
		case 13:
			editor.putString(Session.PREF_BLOOD_GLUCOSE, value);
			break;
		case 12:
			editor.putString(Session.PREF_COMMENT, value);
			break;
		case 0:
			editor.putString(Session.PREF_HELPFILE, value);
			break;
		case 31:
			editor.putString(Session.PREF_VERSION, value);
			break;
		case 101:
			editor.putString(Session.PREF_PARM1, value);
			break;
		case 102:
			editor.putString(Session.PREF_PARM2, value);
			break;
		case 103:
			editor.putString(Session.PREF_PARM3, value);
			break;
		case 104:
			editor.putString(Session.PREF_PARM4, value);
			break;
		case 105:
			editor.putString(Session.PREF_PARM5, value);
			break;
		case 106:
			editor.putString(Session.PREF_PARM6, value);
			break;
		case 107:
			editor.putString(Session.PREF_PARM7, value);
			break;
		case 108:
			editor.putString(Session.PREF_PARM8, value);
			break;
		case 109:
			editor.putString(Session.PREF_PARM9, value);
			break;
		// An unknown selection writes nothing but still reaches apply below.
		default:
			break;
		}
		// apply updates the in-memory preferences at once and writes the file in the background,
		// so a following get_value already sees the new value.
		editor.apply();
		return(null);
	}
}
