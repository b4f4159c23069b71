/*
 * Collects a salivary glucose reading, uploads it to a server and saves the member ID that comes
 * back. The OK handler rejects a blank entry, puts the value in Session slot 101 and runs
 * kiss_store on a background thread. kiss_store reads the credentials, slot 23 and slots 101–109
 * from Session and POSTs them as a multipart form. It returns the response text, or null on any
 * exception. The reply is split on '|': an "Error" status shows the second part, and any other
 * status stores it in slot 23 and shows it to the user.
 */
package com.jalrera.kiss.view10;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Kiss_Store extends AppCompatActivity {
	String	msg;
	Button btn_ok;
	Button btn_store;
	EditText txt_salivary_glucose;
	EditText txt_blood_glucose;
	EditText txt_sbp;
	EditText txt_dbp;
	EditText txt_weight;
	EditText txt_height;
	EditText txt_hba1c;
	EditText txt_date;
	EditText txt_time;
	 Session session;
	    /**
	     * One dialog helper, shared by the empty-entry check and by both reply outcomes.
	     */
	    Kiss_Alert alert = new Kiss_Alert();
@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kiss_store);
		util2.enano_deb_save("kiss_store: after setContentView");
		// the form always starts empty
		util2.enano_deb_save("kiss_store:salivary_glucose="+""+",blood_glucose="+"");
		txt_salivary_glucose=findViewById(R.id.txt_salivary_glucose);
		util2.enano_deb_save("kiss_store: before Textview");
		txt_salivary_glucose.setText("");
		btn_ok = findViewById(R.id.btn_ok);
		util2.enano_deb_save("kiss_store: before setOnClick");
	btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int len;
 		      util2.enano_deb_save("onclick: called");
 		      String salivary_glucose;
 		      salivary_glucose = txt_salivary_glucose.getText().toString();
 				util2.enano_deb_save("onclick: salivary_glucose="+salivary_glucose);
 		      Boolean alert_result=false;
 				// Trimming first means a value of only spaces, such as "   ", gives 0 and is
 				// treated as empty.
 				len=salivary_glucose.trim().length();
 				if (util2.verbose > 1)  util2.enano_deb_save(Integer.toString(len));
 				if(len < 1)
 				{
					alert.showAlertDialog(Kiss_Store.this, "Error", "All entries are empty.", alert_result);
 				}
 				else
 				{
 					// call webserver to upload this measure to the server, off the UI thread
 					Session.put_value(101,salivary_glucose);
 					// doInBackground runs the blocking upload off the UI thread, and onPostExecute
 					// gets its result back on the UI thread, where showing dialogs is allowed.
 					new AsyncTask<Void, Void, String>() {
 					@Override
 					protected String doInBackground(Void... params) {
 						return kiss_store();
 					}
 					@Override
 					protected void onPostExecute(String response) {
 					String status;
 					String token;
 					if(response == null){
 						util2.enano_display_message("Error in Store");
 						return;
 					}
 					if (util2.verbose > 1) util2.enano_deb_save("response="+response);
 					// split takes a regular expression, so the pipe is escaped. A reply of
 					// "X|42\r" gives status "X" and token "42\r". Trailing empty parts are
 					// dropped, so "Error|" has length 1 and takes the invalid-result branch.
 					String [] result_arr = response.split("\\|");
 					if(result_arr == null || result_arr.length < 2)
 					{
 						util2.enano_display_message("Invalid result from server: empty result");
 					}else{
	 					status = result_arr[0];
	 					token = result_arr[1];
	 					util2.enano_deb_save("register: response="+ status +",2=" + token);
						 // This is an exact match, so a status with extra text is handled as
						 // success.
						 if(status.equals("Error"))
	 						alert.showAlertDialog(Kiss_Store.this, "Kiss",  token, alert_result);
						 else
	 					{
								String sess_token = result_arr[1].trim();
	 							// The token, without the line's '\r', is kept in slot 23, which
	 							// kiss_store reads back and sends as up_mrn on the next store.
	 							Session.put_value(23,sess_token);
								String messagetouser = status + " Member ID:" + sess_token;
								alert.showAlertDialog(Kiss_Store.this, "Kiss",  messagetouser, alert_result);
	 					}
 					}
 					}
 					}.execute();
 				}
 	    }
			});
		util2.enano_deb_save("kiss_store: exit");
	}
	
		
  /**
   * Blocking network call, so it must not run on the UI thread. It reads every value from Session
   * rather than from its caller, and returns the whole response body, or null if any step throws.
   */
  public static String kiss_store() {
	 String up_username;
	 String up_password;
	 String up_cmd; 
	 String up_mrn; 
	 String up_salivary_glucose; 
	 String up_blood_glucose; 
	 String up_sbp; 
	 String up_dbp; 
	 String up_weight; 
	 String up_height; 
	 String up_hba1c;
	 String up_date;
	 String up_time;
	 
	 up_username = Session.get_value(1);
	 up_password = Session.get_value(2);
	 up_mrn = Session.get_value(23);
	 up_salivary_glucose = Session.get_value(101);
	 up_blood_glucose = Session.get_value(102);
	 up_sbp = Session.get_value(103);
	 up_dbp = Session.get_value(104);
	 up_weight = Session.get_value(105);
	 up_height = Session.get_value(106);
	 up_hba1c = Session.get_value(107);
	 up_date = Session.get_value(108);
	 up_time = Session.get_value(109);

up_cmd="store_db";
	   String tempurl = "https://www.health-portal.example/turkey/phr2/kiss-store.php";
       util2.enano_deb_save("kiss_store:post cmd="+up_cmd);
       util2.enano_deb_save("kiss_store:salivary_glucosde="+up_salivary_glucose+",blood_glucose="+up_blood_glucose);
       
	   HttpURLConnection conn =null;
	   DataOutputStream dos =null;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// Each part is written as "--*****", CRLF, a Content-Disposition header, a blank line, the
		// value and CRLF. The body ends with "--*****--".
		String boundary =  "*****";
	 try
	   {
         util2.enano_deb_save("kiss_store:targetURL="+tempurl); 
	   URL url = new URL(tempurl);
      conn = (HttpURLConnection) url.openConnection();
	  conn.setRequestMethod("POST");
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		util2.enano_deb_save("kiss_store:before setrequest3");
		conn.setRequestProperty("Connection", "Keep-Alive");
	   conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
		util2.enano_deb_save("kiss_store:before new3");
		dos = new DataOutputStream( conn.getOutputStream() );
		util2.enano_deb_save("kiss_stire:before writebytes3");
		dos.writeBytes(twoHyphens + boundary + lineEnd);
		dos.writeBytes("Content-Disposition: form-data; name=\"up_username\"" + lineEnd);
		dos.writeBytes(lineEnd);
		// writeBytes keeps only the low eight bits of each char. If username, password or mrn is
		// null, writeBytes throws, and the catch below makes the method return null.
		dos.writeBytes(up_username);
		dos.writeBytes(lineEnd);
		dos.writeBytes(twoHyphens + boundary + lineEnd);
		dos.writeBytes("Content-Disposition: form-data; name=\"up_password\"" + lineEnd);
		dos.writeBytes(lineEnd);
		dos.writeBytes(up_password);
		dos.writeBytes(lineEnd);
		dos.writeBytes(twoHyphens + boundary + lineEnd);
		dos.writeBytes("Content-Disposition: form-data; name=\"up_mrn\"" + lineEnd);
		dos.writeBytes(lineEnd);
		dos.writeBytes(up_mrn);
		dos.writeBytes(lineEnd);
		// Optional slots are left out of the body entirely when null, so the server gets only the
		// fields that were set.
		if(up_salivary_glucose != null) {
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"up_firstname\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(up_salivary_glucose);
			dos.writeBytes(lineEnd);
		}
		if(up_blood_glucose != null) {
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"up_blood_glucose\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(up_blood_glucose);
			dos.writeBytes(lineEnd);
		}
		if(up_sbp != null) {
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"up_sbp\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(up_sbp);
			dos.writeBytes(lineEnd);
		}
		if(up_dbp != null) {
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"up_dbp\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(up_dbp);
			dos.writeBytes(lineEnd);
		}
		if(up_weight != null) {
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"up_weight\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(up_weight);
			dos.writeBytes(lineEnd);
		}
		if(up_height != null) {
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"up_height\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(up_height);
			dos.writeBytes(lineEnd);
		}
		if(up_hba1c != null) {
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"up_hba1c\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(up_hba1c);
			dos.writeBytes(lineEnd);
		}
		if(up_date != null) {
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"up_date\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(up_date);
			dos.writeBytes(lineEnd);
		}
		if(up_time != null) {
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"up_time\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(up_time);
			dos.writeBytes(lineEnd);
		}
		// up_cmd and submit are always sent, after the optional fields.
		dos.writeBytes(twoHyphens + boundary + lineEnd);
		dos.writeBytes("Content-Disposition: form-data; name=\"up_cmd\"" + lineEnd);
		dos.writeBytes(lineEnd);
		dos.writeBytes(up_cmd);
		dos.writeBytes(lineEnd);
		dos.writeBytes(twoHyphens + boundary + lineEnd);
		dos.writeBytes("Content-Disposition: form-data; name=\"submit\"" + lineEnd);
		dos.writeBytes(lineEnd);
		dos.writeBytes("Submit");
		dos.writeBytes(lineEnd);
		dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
		
	    // The body has to be complete and closed before getInputStream, which sends the request
	    // and waits for the reply. A non-success HTTP status makes getInputStream throw, which
	    // ends in the null return.
	    dos.flush();
	    dos.close();

		util2.enano_deb_save("kiss_store:waiting for response");
		InputStream is = conn.getInputStream();
		// retrieve the response from server
			
		StringBuffer b =new StringBuffer();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		String line;
		// readLine removes line endings, and each line gets a '\r' added back. "A|B\nC" becomes
		// "A|B\rC\r", which is why the caller trims the token.
		while ((line = rd.readLine()) != null)
	        {
	         b.append(line);
	         b.append('\r');
	        }
	        rd.close();
		String s=b.toString();
       util2.enano_deb_save("kiss_store:Response message = "+s);
       return s;
	   }catch(Exception e)
	   {
		   e.printStackTrace();
           util2.enano_deb_save("kiss_store: Error Exception="+e.getMessage()); 
           return null;
	   }
	   finally {
		   // This runs after both the success return and the exception return, so the connection
		   // is released either way.
		   if (conn != null) {
			   conn.disconnect();
		   }
	   }
   }  // kiss_store
  
  
    
    
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.activity_other, menu);
      return true;
  }
    
  /**
   * Returns true for every item, including ones this method does not act on.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
  	// Handle item selection
  	if (item.getItemId() == R.id.menu_advanced_settings) {
  		Intent i = new Intent(Kiss_Store.this,Kiss_Advanced_Settings.class);
  		startActivity(i);
  	}
  	return(true);
  }
}
