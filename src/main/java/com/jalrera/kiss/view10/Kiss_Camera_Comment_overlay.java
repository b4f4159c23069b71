/*
 * Lets the user edit a comment and a blood glucose value for a picture whose file path arrives in
 * the intent, then uploads the picture with those values and account data from Session as a
 * multipart POST. onCreate fills the text fields from Session. The OK button strips separator
 * characters, stores the values back in Session, builds the target URL and starts Async_Upload,
 * while Cancel returns to Kiss_Main. The inner task shows a progress dialog, writes the text parts
 * through kiss_write_bytes into the shared os stream, streams the file in chunks of at most 100
 * KB, reads the reply and deletes the local file. onPause or cancelling the dialog stops the task,
 * and its result decides whether the app goes back to Kiss_Main.
 */
package com.jalrera.kiss.view10;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The activity is both the screen and the click listener for its two buttons. The inner upload
 * task reads the activity's fields directly, so onClick must set them before it calls execute.
 */
public class Kiss_Camera_Comment_overlay extends AppCompatActivity implements OnClickListener {

    EditText txt_comment ;
    EditText txt_blood_glucose ;
    Button btn_ok ;
    Button btn_cancel ;

    String comment ;
    String blood_glucose ;
    /**
     * Built in onClick and read later on the background thread by doInBackground.
     */
    String url_string ;
    String mrn ;
    String username ;
    String password ;

    String TAG = "Kiss_Comment" ;

    /**
     * Output stream of the current upload connection. doInBackground assigns it and
     * kiss_write_bytes writes to it, so kiss_write_bytes only works after that assignment.
     */
    private BufferedOutputStream os ;

    /**
     * Created in onPreExecute and dismissed from onPause, onPostExecute or onCancelled. It stays
     * null until the first upload starts, which is why onPause checks it.
     */
    private ProgressDialog dialog=null;
    /**
     * Keeps the running task so that onPause and the dialog's cancel listener can both cancel it.
     */
    private AsyncTask asyncupload ;
    String filename ;

    private FirebaseAnalytics mFirebaseAnalytics ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras() ;
        // If the intent has no extras, filename stays null. new File(null) then throws inside
        // doInBackground, whose catch returns null.
        if (extras != null) {
            filename = extras.getString("file_path") ;
       }

        // Analytics tracking through Firebase analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.kiss_camera_comment);

        // Add support to the toolbar defined in the layout
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // Adding back navigation to the toolbar
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Retrieve comments from the session
        comment = Session.get_value(12) ;
        // Values stored under these keys by an earlier OK press are shown again when the screen
        // reopens.
        blood_glucose = Session.get_value(13) ;

        txt_comment = findViewById(R.id.txt_comment) ;
        txt_blood_glucose = findViewById(R.id.txt_blood_glucose) ;
        txt_blood_glucose.setText(blood_glucose) ;
        txt_comment.setText(comment) ;


        btn_ok = findViewById(R.id.btn_ok) ;
        btn_cancel = findViewById(R.id.btn_cancel) ;

        btn_ok.setOnClickListener(this) ;
        btn_cancel.setOnClickListener(this) ;
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Goes up to the parent activity declared for this screen and handles the event
                // here, so the superclass is skipped.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_ok:
                // Save changes and send image/comments to server
                // Retrive the comment from the text field and save it in the session
                // remove the ^ and ~ characters that are used as separators on the server side
                comment = txt_comment.getText().toString().replaceAll("[\\^\\~]", "") ;
                // For example, "after^meal~2" becomes "aftermeal2". Any other characters pass
                // through unchanged.
                blood_glucose = txt_blood_glucose.getText().toString().replaceAll("[\\^\\~]", "") ;
                // The values are written to Session before the upload starts, so they survive a
                // failed upload.
                Session.put_value(12, comment);
                Session.put_value(13, blood_glucose);


                // Retrieve user info
                mrn = Session.get_value(23) ;
                username = Session.get_value(1) ;
                password = Session.get_value(2) ;

                // url of the script running on the server
                url_string = Session.get_value(21) ;
                // The stored session value becomes the host, placed between the https scheme and
                // the fixed script path.
                url_string = "https://" + url_string + "/glucose-admin/phr2/ios-upload.php" ;

                // Initiate async task
                asyncupload = new Async_Upload().execute() ;
               // execute runs doInBackground off the UI thread. The returned task is kept so it
               // can be cancelled later.
               break ;

            case R.id.btn_cancel:
                Intent intent = new Intent(this, Kiss_Main.class);
                // Logs the unsaved field text. Unlike OK, Cancel does not write the fields back to
                // Session.
                util2.enano_deb_save("cancel_button: Kiss Camera Comment:" + "comment=" + txt_comment.getText().toString() + "," + "blood_glucose=" + txt_blood_glucose.getText().toString()) ;
                // CLEAR_TOP removes activities above an existing Kiss_Main in the task. finish()
                // then also drops this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break ;

            default: break ;
        }
    }

    /**
     * Encodes s as UTF-8 and writes it to os. It returns 1 on success and 0 after logging the
     * exception. The calls in doInBackground ignore the result, so a failed write does not stop
     * the rest of the body.
     */
    public int kiss_write_bytes (String s) {
        try{
            os.write(s.getBytes("UTF-8"));
        } catch (Exception ex ) {
            Log.e(TAG,"Error in uploading"+ex);
            return 0 ;
        }

        return 1 ;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Close the progress dialog and stop the upload when leaving the screen
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (asyncupload != null) {
            // Marks the task cancelled and interrupts its thread. doInBackground checks the flag
            // between file chunks, and onCancelled then runs instead of onPostExecute.
            asyncupload.cancel(true);
        }
    }

    private class Async_Upload extends AsyncTask <String, Integer, String> {

        // Called on the UI thread before doInBackground
        @Override
        protected void onPreExecute() {
            // The dialog is created fresh for each upload, and this runs on the UI thread before
            // the background work begins.
            dialog = new ProgressDialog(Kiss_Camera_Comment_overlay.this);
            dialog.setMessage("Uploading...");
            dialog.setIndeterminate(false);
            // Touching outside does not close the dialog. The back key still cancels it, and the
            // listener below then cancels the upload.
            dialog.setCanceledOnTouchOutside(false) ;
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                public void onCancel(DialogInterface dialog) {
                    if(asyncupload != null)
                    {
                        asyncupload.cancel(true);
                    }
                }
            });
            // A determinate horizontal bar runs from 0 to 100 and is updated by onProgressUpdate
            // with the percentages computed in the file loop.
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.show();
        }


        @Override
        protected String doInBackground(String... params) {
            /*********Getting user information and setting up connection with upload server*********/
            HttpURLConnection conn = null ;

            try {
                // A malformed url_string throws here, before conn is assigned, so the catch sees
                // conn as null.
                URL url = new URL(url_string);

                // physically open a HTTP connection with the URL
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Chunk size 0 selects the default chunk length, so the body is streamed without
                // knowing its total length in advance.
                conn.setChunkedStreamingMode(0);

             /*********Importing file through the input stream*********/
                File mFile = new File(filename) ;
                FileInputStream fileInputStream = new FileInputStream(mFile);// Open a file input strea

             /*********Setting up a data output stream for posting data*********/
                conn.setRequestProperty("Connection", "Keep-Alive");
                // The boundary declared here must match the "--*****" delimiter lines written
                // before each part below.
                conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "*****");
             
             /*********Setting up a new output stream and starting to write data through it*********/
                os = new BufferedOutputStream(conn.getOutputStream()) ;

                // Each form part is written as a delimiter line, a Content-Disposition header, a
                // blank line, the value and a CRLF. For example, an mrn of "A1" produces --*****,
                // name="up_mrn", an empty line, then A1.
                kiss_write_bytes("--" + "*****" + "\r\n");
                kiss_write_bytes("Content-Disposition: form-data; name=\"" + "up_picture" + "\"" + "\r\n") ;
                kiss_write_bytes("\r\n") ;
                // This sends up_picture as a plain text value. The file part further down sends
                // the same field name again, this time carrying the file bytes.
                kiss_write_bytes("enano.jpg") ;
                kiss_write_bytes("\r\n") ;

                kiss_write_bytes("--" + "*****" + "\r\n");
                kiss_write_bytes("Content-Disposition: form-data; name=\"" + "up_mrn" + "\"" + "\r\n") ;
                kiss_write_bytes("\r\n") ;
                kiss_write_bytes(mrn) ;
                kiss_write_bytes("\r\n") ;

                kiss_write_bytes("--" + "*****" + "\r\n");
                kiss_write_bytes("Content-Disposition: form-data; name=\"" + "up_username" + "\"" + "\r\n") ;
                kiss_write_bytes("\r\n") ;
                kiss_write_bytes(username) ;
                kiss_write_bytes("\r\n") ;

                kiss_write_bytes("--" + "*****" + "\r\n");
                kiss_write_bytes("Content-Disposition: form-data; name=\"" + "up_password" + "\"" + "\r\n") ;
                kiss_write_bytes("\r\n") ;
                kiss_write_bytes(password) ;
                kiss_write_bytes("\r\n") ;
            
             /*********Getting the date on the user device and sending to server*********/
                String date_up = util2.enano_get_date() ;

                kiss_write_bytes("--" + "*****" + "\r\n");
                kiss_write_bytes("Content-Disposition: form-data; name=\"" + "up_date" + "\"" + "\r\n") ;
                kiss_write_bytes("\r\n") ;
                kiss_write_bytes(date_up) ;
                kiss_write_bytes("\r\n") ;

            /*********Getting the time on the user device and sending to server*********/
                String time_up = util2.enano_get_time() ;

                kiss_write_bytes("--" + "*****" + "\r\n");
                kiss_write_bytes("Content-Disposition: form-data; name=\"" + "up_time" + "\"" + "\r\n") ;
                kiss_write_bytes("\r\n") ;
                kiss_write_bytes(time_up) ;
                kiss_write_bytes("\r\n") ;
            
             /*********Getting data type and sending to server. IT IS ALWAYS GLUCOSE.*********/
                kiss_write_bytes("--" + "*****" + "\r\n");
                kiss_write_bytes("Content-Disposition: form-data; name=\"" + "up_test" + "\"" + "\r\n") ;
                kiss_write_bytes("\r\n") ;
                kiss_write_bytes("glucose") ;
                kiss_write_bytes("\r\n") ;

            /*********Setting comments to the server*********/
                kiss_write_bytes("--" + "*****" + "\r\n");
                kiss_write_bytes("Content-Disposition: form-data; name=\"" + "up_comment" + "\"" + "\r\n") ;
                kiss_write_bytes("\r\n") ;
                kiss_write_bytes(comment) ;
                kiss_write_bytes("\r\n") ;

            /*********Setting blood glucose to the server*********/
                kiss_write_bytes("--" + "*****" + "\r\n");
                kiss_write_bytes("Content-Disposition: form-data; name=\"" + "up_blood_glucose_user" + "\"" + "\r\n") ;
                kiss_write_bytes("\r\n") ;
                kiss_write_bytes(blood_glucose) ;
                kiss_write_bytes("\r\n") ;

            /*********Setting data_decode to the server. Here it is always 1*********/
                kiss_write_bytes("--" + "*****" + "\r\n");
                kiss_write_bytes("Content-Disposition: form-data; name=\"" + "up_decode" + "\"" + "\r\n") ;
                kiss_write_bytes("\r\n") ;
                kiss_write_bytes("1") ;
                kiss_write_bytes("\r\n") ;

            /*********Setting the upload id*********/
                kiss_write_bytes("--" + "*****" + "\r\n");
                kiss_write_bytes("Content-Disposition: form-data; name=\"" + "up_id" + "\"" + "\r\n") ;
                kiss_write_bytes("\r\n") ;
                kiss_write_bytes("11") ;
                kiss_write_bytes("\r\n") ;

            /*********Setting the upload button name*********/
                kiss_write_bytes("--" + "*****" + "\r\n");
                kiss_write_bytes("Content-Disposition: form-data; name=\"" + "submit" + "\"" + "\r\n") ;
                kiss_write_bytes("\r\n") ;
                kiss_write_bytes("Submit") ;
                kiss_write_bytes("\r\n") ;

            /*********Setting the name of the data file*********/
                kiss_write_bytes("--" + "*****" + "\r\n") ;
                // mFile concatenates as its path string, so the filename attribute carries the
                // full local path.
                kiss_write_bytes("Content-Disposition: form-data; name=\"" + "up_picture" + "\";filename=\"" + mFile + "\"" + "\r\n") ;
                kiss_write_bytes("\r\n") ;

            /**********Here we start the actual upload**********/
                int bytesAvailable = fileInputStream.available();
                // limit the buffer size to 100 KB
                int bufferSize = Math.min(bytesAvailable, 102400);

                // buffer is a byte array which will be holding all the uploading data
                byte[] buffer = new byte[bufferSize];
                // read bytes from file from i=0 till i=buffer.length
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                // total counts the bytes read so far, which includes the chunk about to be
                // written.
                int total = bytesRead ;
                long file_length = mFile.length() ; // file length
                // The file length is the denominator of the percentage computed in the loop.
                int progress_int = (int) file_length ;
                Log.i(TAG,"file length is: "+progress_int) ;


                // read file and write it into form...
                while (bytesRead > 0)
                {
                    // Cancellation is checked once per chunk. The streams and connection are
                    // closed here, and the marker string "Cancelled" is returned so onCancelled
                    // can tell this case apart.
                    if(isCancelled())
                    {
                        try {
                            fileInputStream.close() ;
                        }
                        catch (Exception e) {
                            Log.e(TAG,"file input stream could not be closed:"+e) ;
                        }
                        try {
                            os.close() ;
                        }
                        catch (Exception e) {
                            Log.e(TAG,"output stream could not be closed:"+e) ;
                        }
                        try {
                            conn.disconnect() ;
                        }
                        catch (Exception e) {
                            Log.e(TAG,"connection could not be disconnected:"+ e) ;
                        }

                        Log.i(TAG,"upload was canceled") ;
                        return "Cancelled" ;
                    }
                    // Each chunk is written and flushed before the next read, so progress follows
                    // what has reached the connection.
                    os.write(buffer, 0, bufferSize);
                    os.flush();
                    bufferSize = Math.min(fileInputStream.available(), 102400);
                    // A zero-length read after the last chunk returns 0, which ends the loop.
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);// Read file
                    total += bytesRead ;
                    // For example, with a 250000-byte file, the first loop pass brings total to
                    // 204800, which gives 20480000 / 250000 = 81. The next pass reaches 250000,
                    // which gives 100.
                    int percentage = (total * 100) / progress_int ;
                    Log.i(TAG,"total: "+ total) ;
                    Log.i(TAG,"percent: "+ percentage) ;
                    publishProgress(percentage) ;
                }

                kiss_write_bytes("\r\n") ;
                // The closing delimiter ends with "--" after the boundary and marks the end of the
                // multipart body.
                kiss_write_bytes("--" + "*****" + "--" + "\r\n") ;
                
                // Close the streams
                fileInputStream.close();
                os.flush();
                os.close();
             
             /*********Reading the response from the server*********/

                InputStream in = conn.getInputStream() ;

                BufferedReader reader =new BufferedReader(new InputStreamReader(in));
                StringBuffer total_response = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    total_response.append(line);
                    // Every line, including the last one, is followed by '\r'. For example, the
                    // reply lines OK and saved become "OK\rsaved\r".
                    total_response.append('\r');
                }
                reader.close();

                // Delete file from the internal storage
                util3.enano_remove_file(filename) ;
                // Return
                return total_response.toString();


            } catch (Exception ex){
                Log.e(TAG,"Error in uploading: "+ ex) ;
                try {
                    // getResponseCode can throw as well, and conn may be null. The nested catch
                    // keeps both cases from escaping, so null is returned.
                    Log.e(TAG,"response code" + conn.getResponseCode());
                } catch (Exception ex2) {
                    Log.e(TAG,"response code returned exception") ;
                }
                return null ;
            } finally {
                // The finally block runs after either return, so the connection is released on
                // success and on failure.
                if (conn != null)
                    conn.disconnect() ;
            }
        }

        protected void onProgressUpdate (Integer... values) {
            // Runs on the UI thread with the percentage passed to publishProgress.
            dialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            // A server response is logged and returns to the main screen. The null of a failed
            // upload is told to the user, who stays here with the picture to try again.
            try {
                // The dismissal is guarded so that a failure here does not stop the navigation or
                // message below.
                dialog.dismiss();
            } catch (Exception ex) {
                Log.e(TAG,"dialog failed to dismiss after upload was finished") ;
            }
            if (response == null) {
                util2.enano_display_message("Error in uploading");
                return;
            }
            Log.i(TAG,"upload is finished with response"+response) ;
            // Logged only when a reply came back, not for a failed upload.
            mFirebaseAnalytics.logEvent("Picture_Uploaded", null) ;
            Intent intent = new Intent(getApplicationContext(), Kiss_Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }


        @Override
        protected void onCancelled(String response)
        {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                Log.e(TAG,"dialog failed to dismiss after upload was cancelled") ;
            }


            // The AsyncTask framework calls this instead of onPostExecute once cancel has been
            // called, passing it whatever doInBackground returned. null comes from the catch path,
            // "Cancelled" comes from the loop check, and anything else is a server reply.
            if (response == null)
            {
                Log.i(TAG,"async task was cancelled and response returned null");
            } else if (response.equals("Cancelled"))
            {
                Log.i(TAG,"async task was cancelled") ;
            }
            else
            {
                // The upload finished anyway; go back to the main screen
                Log.i(TAG,"async task was cancelled but connection was finished");
                // Navigates the same way as onPostExecute, because in this case the server already
                // received the whole upload.
                Intent intent = new Intent(getApplicationContext(), Kiss_Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }
}
