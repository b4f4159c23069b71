/*
 * Sends a free-text support comment with the session's username and password, then closes the
 * screen once a reply arrives. OK starts a Support_ticket task. The task shows a progress dialog,
 * calls util3.enano_support in the background and turns the pipe-separated reply into a user
 * message. Cancel, onStop and the task's own callbacks share the asyncsupport and nDialog fields
 * to stop the task and dismiss the dialog.
 */
package com.jalrera.kiss.view10;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

public class Kiss_Support extends AppCompatActivity {
	String	msg;
	Button btn_cancel;
	Button btn_ok;
	EditText txt_comment;
	/**
	 * Holds only the most recently started task. Each OK press starts a new one and replaces this
	 * reference.
	 */
	AsyncTask asyncsupport;
	/**
	 * Created in onPreExecute, so it stays null until the first task runs. That is why every
	 * dismiss checks for null.
	 */
	ProgressDialog nDialog;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kiss_support);
		
		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		txt_comment=findViewById(R.id.txt_comment);
		txt_comment.setText("");
		btn_ok = findViewById(R.id.btn_ok);
		btn_cancel = findViewById(R.id.btn_cancel);
		if (util2.verbose > 1) util2.enano_deb_save("before setOnClick");
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String  comment = txt_comment.getText().toString();
 			    util2.enano_deb_save("ok_button: Kiss Support:comment="+comment);
				String username;
				String password;
				String mrn;
				username = Session.get_value(1);
				password = Session.get_value(2);
				mrn = Session.get_value(23);
				asyncsupport=new Support_ticket(username,password,mrn,comment).execute();
			}			 
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// cancel(true) can interrupt the background call. A cancelled task gets
				// onCancelled instead of onPostExecute, so it never calls finish.
				if ( asyncsupport != null) asyncsupport.cancel(true);
				if (nDialog != null) nDialog.dismiss();
				finish();
			}			 
		});
	} //onCreate
	
	@Override
	protected void onStop() {
		// Leaving the screen stops any pending request, so no result comes back to a stopped
		// activity.
		if (asyncsupport != null) {
			asyncsupport.cancel(true);
		}
		if (nDialog != null) {
			nDialog.dismiss();
		}
		super.onStop();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// For the up button, go back to the parent activity.
			NavUtils.navigateUpFromSameTask(this);
			return true;//handled
		} else if (itemId == R.id.menu_advanced_settings) {
			Intent i = new Intent(Kiss_Support.this, Kiss_Advanced_Settings.class);
			// If the settings activity is already in the back stack, the activities above it are
			// finished and that instance comes to the front.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		return true;
	}
	private class Support_ticket extends AsyncTask<String, Void, String> {
		String username;
		String password;
		String comment;
		Support_ticket(String username, String password, String mrn, String comment){
			this.username=username;
			this.password=password;
			this.comment=comment;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			nDialog = new ProgressDialog(Kiss_Support.this);
			nDialog.setTitle(getString(R.string.txt_supportprogress));
			nDialog.setMessage(getString(R.string.txt_supportprogress));
			nDialog.setIndeterminate(false);
			// Back closes only the dialog. The task keeps running, and its result still reaches
			// onPostExecute.
			nDialog.setCancelable(true);
			nDialog.show();
		}
		@Override
		protected String doInBackground(String... arg0) {
			// The varargs are ignored, and the values come from the constructor.
			return util3.enano_support(username,password,this.comment);
		}
		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
			if (nDialog != null) {
				nDialog.dismiss();
			}
			Log.i("Kiss_Support", "Support ticket request cancelled");
		}
		@Override
		protected void onProgressUpdate(Void... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (nDialog != null) {
				nDialog.dismiss();
			}
			// Turning null into "Error" gives a single part, so a failed call takes the length < 2
			// branch.
			if(result == null){
				result = "Error";
			}
			// The status is at index 1 here. "X|OK" shows success, and "X|Error|No Network" shows
			// the no-network message.
			String [] result_arr = result.split("\\|");
			if(result_arr.length < 2)
			{
				util2.enano_display_message(getString(R.string.txt_supporterror));
				// Only this early return skips finish, so the screen stays open when the reply has
				// fewer than two parts.
				return;
			}else if(result_arr[1].equals("OK"))
			{
				util2.enano_display_message(getString(R.string.txt_supportsuccess));
			}else if(result_arr[1].equals("Error")){
				Log.e("Kiss_Support", "result_arr returned an error");
				if(result_arr.length > 2){
					if(result_arr[2].equals("No Network")) {
						util2.enano_display_message(getString(R.string.txt_supportnonetwork));
					} else {
						util2.enano_display_message(getString(R.string.txt_supporterror));
						Log.e("Kiss_Support", result_arr[1]);
					}
				} else {
					util2.enano_display_message(getString(R.string.txt_supporterror));
				}

			}else
			{
				Log.e("Kiss_Support", "result_arr returned unknown value");
				util2.enano_display_message(getString(R.string.txt_supporterror));
			}
			finish();
		}
	}
}  // Kiss_Support
