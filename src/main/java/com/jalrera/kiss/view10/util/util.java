/*
 * Keeps the application context in a static field when onCreate runs, so enh_debug can show a long
 * Toast from anywhere.
 */
package com.jalrera.kiss.view10.util;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class util extends Application{
	private static Context context;
	
	public void onCreate(){
		context = getApplicationContext();
	}
	public static void enh_debug(String string) {
		Log.i("123","456");
		Toast.makeText(util.context,string,Toast.LENGTH_LONG).show();
		return;
	}
}
