/*
 * Shows a settings screen as a list whose rows depend on a stored switch, and runs an action when
 * a row is tapped, either starting another screen or doing work in place. onCreate fills the row
 * labels and the parallel listitem codes together, and the click listener later reads listitem by
 * row position to choose a switch case. Code 8 starts Upload_All_Pictures, which counts the .jpg
 * files in one directory and then posts each one as a multipart form to an HTTPS address built
 * from a stored host. The task drives a progress dialog by bytes sent, and it leaves the count of
 * files handled in numfile for the closing message.
 */
package com.jalrera.kiss.view10;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The toolbar's Up button goes through NavUtils, and the options menu jumps to sibling screens,
 * closing this one.
 */
public class Kiss_Advanced_Settings extends AppCompatActivity {

    /**
     * Maps each list position to an action code for the click switch. Only the first 5 or 16 slots
     * are set, matching the rows of the chosen menu. The codes are values up to 22, not indexes,
     * so the size of 21 bounds only the row count.
     */
    int listitem[] = new int[21];
    /**
     * Kept on the activity rather than the task so that onPostExecute can report it. It is
     * incremented once for each .jpg handed to the upload, whatever the upload returns.
     */
    int numfile = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lifts the StrictMode checks for the UI thread, so disk or network work started from this
        // screen's handlers runs there without being flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        setContentView(R.layout.kiss_advanced_settings);

        Toolbar myChildToolbar =
                findViewById(R.id.my_toolbar);
        setSupportActionBar(myChildToolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Enable the Up button
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

        // The adapter shows one row per array element, so each array's size must equal the number
        // of entries its branch fills, here 5 and 16.
        ListView listView = findViewById(R.id.list_view);

        String[] Kiss_Menulist = new String[5];
        String[] Kiss_Menulist_advanced = new String[16];

        // Session slot 27 holds the menu switch as a string. A null value is mapped to "0" so that
        // the equals calls below cannot throw.
        String use_advanced_menu=Session.get_value(27);
        util2.enano_deb_save("before");

        if (use_advanced_menu == null)
            use_advanced_menu = "0";
        util2.enano_deb_save("after check value");
        Log.i("Kiss_Advanced_Settings","use advanced settings value="+use_advanced_menu);

        ArrayAdapter<String> modeAdapter;
        // "0", "false" or an empty string select the short menu. Any other value, such as "1" or
        // "true", selects the 16-row menu. The comparison is exact and case-sensitive.
        if ( (use_advanced_menu.equals("0")) || (use_advanced_menu.equals("false")) || (use_advanced_menu.equals("")) ) {
            util2.enano_deb_save("value=0");
            // Each label is paired with the code set on the next line. For example, row 2 here
            // maps to code 8, which starts the picture upload.
            Kiss_Menulist[0] = getResources().getString(R.string.Kiss_Menulist_13);
            listitem[0] = 13;
            Kiss_Menulist[1] = getResources().getString(R.string.Kiss_Menulist_18);
            listitem[1] = 18;
            Kiss_Menulist[2] = getResources().getString(R.string.Kiss_Menulist_8);
            listitem[2] = 8;
            Kiss_Menulist[3] = getResources().getString(R.string.Kiss_Menulist_15);
            listitem[3] = 15;
            Kiss_Menulist[4] = getResources().getString(R.string.Kiss_Menulist_21);
            listitem[4] = 21;


            // Both branches use the same row layout. Only the backing array differs.
            modeAdapter = new ArrayAdapter<String>(this, R.layout.list_item, Kiss_Menulist);
        } else {
            util2.enano_deb_save("value=1");
            // The advanced menu repeats codes 13, 8, 18, 15 and 21 from the short menu, but at
            // different positions, so a code cannot be assumed from a row index across the two
            // menus.
            Kiss_Menulist_advanced[0] = getResources().getString(R.string.Kiss_Menulist_13);
            listitem[0] = 13;
            Kiss_Menulist_advanced[1] = getResources().getString(R.string.Kiss_Menulist_8);
            listitem[1] = 8;
            Kiss_Menulist_advanced[2] = getResources().getString(R.string.Kiss_Menulist_11);
            listitem[2] = 11;
            Kiss_Menulist_advanced[3] = getResources().getString(R.string.Kiss_Menulist_2);
            listitem[3] = 2;
            Kiss_Menulist_advanced[4] = getResources().getString(R.string.Kiss_Menulist_4);
            listitem[4] = 4;
            Kiss_Menulist_advanced[5] = getResources().getString(R.string.Kiss_Menulist_5);
            listitem[5] = 5;
            Kiss_Menulist_advanced[6] = getResources().getString(R.string.Kiss_Menulist_6);
            listitem[6] = 6;
            Kiss_Menulist_advanced[7] = getResources().getString(R.string.Kiss_Menulist_20);
            listitem[7] = 20;
            Kiss_Menulist_advanced[8] = getResources().getString(R.string.Kiss_Menulist_16);
            listitem[8] = 16;
            Kiss_Menulist_advanced[9] = getResources().getString(R.string.Kiss_Menulist_19);
            listitem[9] = 19;
            Kiss_Menulist_advanced[10] = getResources().getString(R.string.Kiss_Menulist_12);
            listitem[10] = 12;
            Kiss_Menulist_advanced[11] = getResources().getString(R.string.Kiss_Menulist_18);
            listitem[11] = 18;
            Kiss_Menulist_advanced[12] = getResources().getString(R.string.Kiss_Menulist_15);
            listitem[12] = 15;
            util2.enano_deb_save("new 17 value=1");
            Kiss_Menulist_advanced[13] = getResources().getString(R.string.Kiss_Menulist_17);
            listitem[13] = 17;
            util2.enano_deb_save("before 18");
            Kiss_Menulist_advanced[14] = getResources().getString(R.string.Kiss_Menulist_21);
            listitem[14] = 21;
            // Row 15 maps to code 22, which has no switch case.
            Kiss_Menulist_advanced[15] = getResources().getString(R.string.Kiss_Menulist_22);
            listitem[15] = 22;

            util2.enano_deb_save("before adapter");
            modeAdapter = new ArrayAdapter<String>(this, R.layout.list_item, Kiss_Menulist_advanced);
            util2.enano_deb_save("after adapter");
        }


        // The listener captures the listitem field, not a copy, so the codes set above must stay
        // in place for as long as the list is shown.
        listView.setAdapter(modeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent nextScreen;

                // Session slot 23 is read on every tap, but only code 7 uses it.
                String username=Session.get_value(23);
                // The position indexes listitem to get the action code. For example, in the short
                // menu, position 4 gives 21, which opens Kiss_About.
                switch (listitem[position]) {
                    case 0:
                        // Kiss_Help takes the page to show from Session slot 0, so the slot must
                        // be written before the activity starts.
                        Session.put_value(0,"enano-help.htm");
                        nextScreen=new Intent(getApplicationContext(),Kiss_Help.class);
                        startActivity(nextScreen);
                        break;
                    case 1:
                        nextScreen=new Intent(getApplicationContext(),Kiss_Camerax_Overlay.class);
                        startActivity(nextScreen);
                        break;
                    case 2:
                        nextScreen=new Intent(getApplicationContext(),Kiss_Batch_Camera.class);
                        startActivity(nextScreen);
                        break;
                    case 4:
                        nextScreen=new Intent(getApplicationContext(),Kiss_Record.class);
                        startActivity(nextScreen);
                        break;
                    case 5:
                        nextScreen=new Intent(getApplicationContext(),Kiss_User_Preferences.class);
                        startActivity(nextScreen);
                        break;
                    case 6:
                        // Starts a fresh copy of this screen on top of the current one, which
                        // rereads slot 27 and so picks up a changed menu setting.
                        nextScreen=new Intent(getApplicationContext(),Kiss_Advanced_Settings.class);
                        startActivity(nextScreen);
                        break;
                    case 7:
                        // Runs directly in the click handler on the UI thread, not in an
                        // AsyncTask. It sends a fixed local path and fixed comment and value
                        // strings to the host from Session slot 21.
                        util3.kiss_upload_file(
                                "https://"+
                                        Session.get_value(21)+
                                        "/glucose-admin/phr2/kiss-upload.php",
                                "enano/ecg-1.bin",
                                username,
                                "comment from Kiss Test",
                                "6.5"
                        );
                        break;
                    case 8:
                        // Each tap builds a new task, because an AsyncTask instance can be
                        // executed only once.
                        new Upload_All_Pictures().execute();
                        break;
                    case 11:
                        nextScreen=new Intent(getApplicationContext(),Kiss_Main.class);
                        startActivity(nextScreen);
                        break;
                    case 12:
                        // The numeric status from util3 is shown as is, without interpretation.
                        int status=util3.enano_check_all_network(Kiss_Advanced_Settings.this);
                        util2.enano_display_message("Internet status="+Integer.toString(status));
                        break;
                    case 13:
                        // Same mechanism as code 0, but with a different page name in Session slot
                        // 0.
                        Session.put_value(0,"kiss-tutorial.htm");

                        nextScreen=new Intent(getApplicationContext(),Kiss_Help.class);
                        startActivity(nextScreen);
                        break;
                    case 14:
                        Session.put_value(0,"kiss-release.htm");
                        nextScreen=new Intent(getApplicationContext(),Kiss_Help.class);
                        startActivity(nextScreen);
                        break;
                    case 15:
                        nextScreen=new Intent(getApplicationContext(),Kiss_Support.class);
                        startActivity(nextScreen);
                        break;
                    case 16:
                        nextScreen=new Intent(getApplicationContext(),Kiss_List_Message.class);
                        startActivity(nextScreen);
                        break;
                    case 17:
                        nextScreen=new Intent(getApplicationContext(),Kiss_Change_Password.class);
                        startActivity(nextScreen);
                        break;
                    case 18:
                        nextScreen=new Intent(getApplicationContext(),Kiss_Login.class);
                        startActivity(nextScreen);
                        break;
                    case 19:
                        nextScreen=new Intent(getApplicationContext(),Kiss_ListRecord.class);
                        startActivity(nextScreen);
                        break;
                    case 20:
                        nextScreen=new Intent(getApplicationContext(),Kiss_Store.class);
                        startActivity(nextScreen);
                        break;
                    case 21:
                        nextScreen=new Intent(getApplicationContext(),Kiss_About.class);
                        startActivity(nextScreen);
                        break;
                    // Codes with no case, such as 22, do nothing when tapped.
                    default:
                        break;

                }

            }
        });
    }


    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Every handled item returns true, as does an unknown one, so the superclass handling is never
     * reached.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch(item.getItemId()) {
            case R.id.menu_camera:
                intent = new Intent(this, Kiss_Camerax_Overlay.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance lower in the task, and
                // finish() removes this screen. Back then does not return here. The same pattern
                // applies to each menu target below.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.menu_graph:
                intent = new Intent(this, Kiss_Record.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.menu_settings:
                intent = new Intent(this, Kiss_User_Preferences.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            case R.id.menu_advanced_settings:
                // Restarts this screen, which rebuilds the list from the current value of slot 27.
                intent = new Intent(this, Kiss_Advanced_Settings.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case android.R.id.home:
                // Up returns to the parent activity declared for this screen in the manifest,
                // within the same task.
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                break;

        }
        return true;
    }

    /**
     * Being an inner class, the task holds the activity, writes its numfile and builds its dialog
     * from it. total_sent and total_file_size span every file in one run, so progress runs once
     * from 0 to 100 across all uploads.
     */
    class Upload_All_Pictures extends AsyncTask<Void,Integer,String>
    {
        int total_sent=0;
        int total_file_size=0;
        private ProgressDialog dialog = null;

        /**
         * Runs on the UI thread before doInBackground. The horizontal dialog has the default
         * maximum of 100, which matches the percentages published later.
         */
        protected void onPreExecute()
        {
            util2.enano_deb_save("PreExceute: On pre Exceute......");
            dialog = new ProgressDialog(Kiss_Advanced_Settings.this);

            dialog.setMessage("Uploading...");
            dialog.setIndeterminate(false);

            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.show();
        }

        /**
         * Makes two passes over one directory listing with the same extension test. The first sums
         * the sizes and counts the .jpg files. The second uploads them one at a time, so count is
         * at least numfile whenever the percentage is logged.
         */
        protected String doInBackground(Void... unused) {
            // numfile is reset here because it lives on the activity, and a second run from the
            // same screen would otherwise add to the first run's count.
            total_sent = 0; total_file_size = 0;
            String parm_ip = Session.get_value(21);
            // The upload address is built from the host stored in Session slot 21.
            String parm_targeturl = "https://" + parm_ip + "/glucose-admin/phr2/kiss-upload.php";
            String dirname = util2.enano_get_dir(1);
            numfile = 0;
            util2.enano_deb_save("ecg_upload_dir dirname=" + dirname);

            List<String> ImageFilenameArray = new ArrayList<String>();
            int filelength = 0;
            int count=0;

            File[] list = new File(dirname).listFiles();
            ImageFilenameArray.clear();
            for (File f : list) {
                String filename = f.getPath();

                // Only the text after the last dot of the whole path is compared, exactly and
                // case-sensitively. "a.jpg" matches, but "a.JPG" and "a.jpeg" are skipped.
                String name_parts[] = filename.split("\\.");
                if (name_parts[name_parts.length - 1].equals("jpg")) {
                    ImageFilenameArray.add(filename);
                    count++;
                    // Each length is cast to int before it is added. The total becomes the divisor
                    // for byte progress.
                    filelength += (int) f.length();
                }
            }

            total_file_size = filelength;
            util2.enano_deb_save("doinbackground: total_filelength=" + Integer.toString(filelength));
            for (File f : list) {
                String filename = f.getPath();
                util2.enano_deb_save("ecg_uploaddir: uploaddir: filename=" + filename);

                String name_parts[] = filename.split("\\.");
                if (name_parts[name_parts.length - 1].equals("jpg")) {
                    // Each picture carries a stored comment string. The three util3 decoders split
                    // it into the text comment, the mrn and the blood glucose value sent with the
                    // upload.
                    String stored = util3.ecg_get_comment(filename);
                    util2.enano_deb_save("doinbackground: before comment_0 comment_field=" + stored);
                    String comment = util3.enano_decode_comment_0(stored);
                    util2.enano_deb_save("doinbackground: begore comment_2");
                    String mrn = util3.enano_decode_comment_1(stored);
                    String blood_glucose = util3.enano_decode_comment_2(stored);

                    util2.enano_deb_save("doinbackground: comment=" + comment + ",blood_glucose=" + blood_glucose + ",mrn=" + mrn);
                    kiss_upload_file_async2(parm_targeturl, filename, mrn, comment, blood_glucose);
                    numfile++;
                    // Logged only; the dialog uses byte progress. For three files this logs 33, 66
                    // and then 100.
                    util2.enano_deb_save("Percentage uploaded=" + Integer.toString((numfile*100)/count));
                }
            }

            util2.enano_deb_save("Number of Files Uploaded="+Integer.toString(numfile));
            // The result string only reaches the log in onPostExecute. The file count comes from
            // numfile.
            return ("You are at PostExecute");
        }

        /**
         * Publishes steps 0 to 99 with 200 ms pauses between them, about twenty seconds in all.
         * Its return value matches doInBackground's.
         */
        protected String xxxdoInBackground(Void... unused) {
            util2.enano_deb_save("DoINBackGround: On doInBackground...");
            for (int i = 0; i < 100; i++) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //publish the progress
                publishProgress(i);
            }
            return("You are at PostExecute");
        }

        /**
         * Called on the UI thread with the values passed to publishProgress. Only the first value
         * is used.
         */
        protected void onProgressUpdate(Integer... a) {
            util2.enano_deb_save("You are in progress update ... " + a[0]);
            dialog.setProgress(a[0]);
        }

        /**
         * Runs on the UI thread after the background work. It reports numfile, not the result
         * string.
         */
        protected void onPostExecute(String result) {
            util2.enano_deb_save("onPostExecute: result="+result);
            String status="Number of Files Uploaded="+Integer.toString(numfile);
            util2.enano_deb_save(status);
            util2.enano_display_message(status);

            // Any exception from dismissing the dialog is swallowed, so the message above is still
            // shown.
            try {
                dialog.dismiss();
            }catch (Exception err) {};

        }
        /**
         * Writes a multipart/form-data body by hand. In order, it sends up_picture as text, then
         * up_mrn, up_username and up_password when they are not null, then up_date, up_time,
         * up_test, up_comment and up_blood_glucose_user when not null, then up_decode and submit,
         * and last the file itself. It returns the response text and deletes the picture on
         * success, or returns null after any exception.
         */
        public String kiss_upload_file_async2(String targetURL,String picture,String parm_mrn,String parm_comment,String parm_blood_glucose) {
            HttpURLConnection connection = null;
            DataOutputStream outputStream = null;
            InputStream inputStream = null;
            // Credentials come from Session slots 1 and 2 on each call, not from the arguments.
            String parm_username = Session.get_value(1);
            String parm_password = Session.get_value(2);

            util2.enano_deb_save("kiss_upload_file_async2: parm_mrn="+parm_mrn);
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // Each part starts with "--*****" and CRLF and ends with CRLF. The body closes with
            // "--*****--". The same boundary string must appear in the Content-Type header below.
            String boundary = "*****";
            int bytesRead, bytesAvailable, bufferSize;
            byte[] buffer;
            // Caps each read at 102400 bytes, so large pictures are never held in memory at once.
            int maxBufferSize = 1024 * 100;
            String line;
            StringBuffer response = new StringBuffer();

            try {
                util2.enano_deb_save ("targetURL="+targetURL);
                URL url = new URL(targetURL);
                connection = (HttpURLConnection) url.openConnection();

                util2.enano_deb_save("kiss_upload_file_asyn2: after openconnection");
                // Enable POST method
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);

                // Allow Inputs & Outputs
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Chunked mode with length 0 uses the default chunk size. The body streams out as
                // it is written, and no Content-Length is needed.
                connection.setChunkedStreamingMode(0);

                util2.enano_deb_save("ecg_uploadfile: fullname=" + picture);
                File file = new File(picture);
                FileInputStream fileInputStream = new FileInputStream(file);

                connection.setRequestProperty("Connection", "Keep-Alive");
                // Request headers must be set before getOutputStream connects, because
                // HttpURLConnection rejects header changes after that.
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                if (util2.verbose > 1) util2.enano_deb_save("before get");
                outputStream = new DataOutputStream(connection.getOutputStream());

                util2.enano_deb_save("ecg_uploadfile:after get");
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                util2.enano_deb_save("ecg_uploadfile: before username parm_username=" + parm_username);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_picture\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                String nameoffile = "enano.jpg";
                // This text part reuses the name up_picture with a fixed value. The real file is
                // sent later in its own part under the same name.
                outputStream.writeBytes(nameoffile);
                if (util2.verbose > 0) util2.enano_deb_save("before writebytes parm_picture=" + nameoffile);
                outputStream.writeBytes(lineEnd);

                if (parm_mrn != null) {
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"up_mrn\"" + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(parm_mrn);
                    util2.enano_deb_save("kiss_upload_file parm_mrn="+parm_mrn);
                    outputStream.writeBytes(lineEnd);
                }

                if (parm_username != null) {
                    if (util2.verbose > 0) util2.enano_deb_save("before writebytes username=" + parm_username);

                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"up_username\"" + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(parm_username);
                    outputStream.writeBytes(lineEnd);
                }
                if (parm_password != null) {

                    if (util2.verbose > 1) util2.enano_deb_save("before password");
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"up_password\"" + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(parm_password);
                    outputStream.writeBytes(lineEnd);

                }
                // Date and time come from util2 at the moment of sending, not from the picture.
                String parm_date = util2.enano_get_date();
                if (util2.verbose > 0) util2.enano_deb_save("before date=" + parm_date);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_date\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(parm_date);
                outputStream.writeBytes(lineEnd);

                String parm_time = util2.enano_get_time();
                if (util2.verbose > 0) util2.enano_deb_save("before time=" + parm_time);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_time\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(parm_time);
                outputStream.writeBytes(lineEnd);

                    // up_test is always "glucose", and up_decode below is always "1", whatever the
                    // picture holds.
                    if (util2.verbose > 0) util2.enano_deb_save("before test");
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"up_test\"" + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes("glucose");
                    outputStream.writeBytes(lineEnd);

                    if (parm_comment != null) {
                        if (util2.verbose > 0) util2.enano_deb_save("before comment parm_comment=" + parm_comment);
                        outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                        outputStream.writeBytes("Content-Disposition: form-data; name=\"up_comment\"" + lineEnd);
                        outputStream.writeBytes(lineEnd);
                        outputStream.writeBytes(parm_comment);
                        outputStream.writeBytes(lineEnd);
                    }

                if (parm_blood_glucose != null) {
                    util2.enano_deb_save("before parm_blood_glucose=" + parm_blood_glucose);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"up_blood_glucose_user\"" + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(parm_blood_glucose);
                    outputStream.writeBytes(lineEnd);
                }

                    String parm_decode = "1";
                    util2.enano_deb_save("before parm_decode="+parm_decode);
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"up_decode\"" + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(parm_decode);
                    outputStream.writeBytes(lineEnd);


                util2.enano_deb_save("ecg_uploadfile: before submit");
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"submit\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                String parm_submit = "Submit";
                outputStream.writeBytes(parm_submit);
                outputStream.writeBytes(lineEnd);
                util2.enano_deb_save("ecg_uploadfile:after output parm_submit=" + parm_submit);

                // The file part goes last. Its filename attribute is the File's full path string,
                // and no Content-Type line is written for the part.
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                // File part: content disposition header followed by the raw file data
                String connstr = "Content-Disposition: form-data; name=\"up_picture\";filename=\""
                        +file + "\"" + lineEnd;
                outputStream.writeBytes(connstr);

                outputStream.writeBytes(lineEnd);
                // Now we write the actual file data. Read from the file (which has
                // been converted into a stream), and write to the HTTP stream. Since
                // the data could be of any binary type, we must use byte arrays for
                // this.
                util2.enano_deb_save("ecg_uploadfile: before bytesAvailable");
                // The buffer is sized once from the bytes still available, capped at 100 KB. Later
                // reads ask for no more than that, because the remaining count only shrinks. For
                // example, a 256000-byte file reads 102400, then 102400, then 51200. Then
                // available() is 0, the read returns 0, and the loop stops.
                bytesAvailable = fileInputStream.available();

                if (util2.verbose > 1) util2.enano_deb_save("before math");
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                if (util2.verbose > 0) util2.enano_deb_save("bufferSize=" + Integer.toString(bufferSize));
                buffer = new byte[bufferSize];

                // Read file
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {

                    util2.enano_deb_save("bytesRead=" + Integer.toString(bytesRead));

                    outputStream.write(buffer, 0, bytesRead);

                    // progress is the percentage of all files uploaded so far
                    total_sent=total_sent+bytesRead;
                    // Progress covers all files in the run, not just this one. total_file_size is
                    // not zero here, because a read returned bytes from a .jpg that was counted. The
                    // product is taken in long, as bytes times 100 pass the int range above 21 MB.
                    int percentage=(int) ((long) total_sent*100/total_file_size);
                    // Example of the running total: with files of 102400 and 307200 bytes, the
                    // total is 409600, so the first file's last chunk publishes 25.
                    // publishProgress hands the value to onProgressUpdate on the UI thread.
                    publishProgress(percentage);
                    util2.enano_deb_save("Percentage uploaded="+Integer.toString(percentage));

                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);

                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                // The file data ends with CRLF, and then the closing boundary with its trailing
                // two hyphens ends the whole body.
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                //close the streams
                fileInputStream.close();
                // The body must be flushed and closed before the response is read. getInputStream
                // throws for HTTP error statuses, which sends control to the catch, so the picture
                // is kept.
                outputStream.flush();
                outputStream.close();

                inputStream = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

                // Lines are joined with '\r' in place of their original line endings.
                while ((line = br.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                br.close();

                // The local picture is removed only after the whole response has been read. Any
                // earlier exception leaves it in place for the next run.
                util3.enano_remove_file(picture);
                util2.enano_deb_save("response=" + response);

                return(response.toString());

            } catch (Exception ex) {
                // Exception handling
                util2.enano_display_message("Error in uploading");
                // The exception is logged and swallowed, so the run goes on to the next file.
                util2.enano_deb_save("Error in uploading");
                ex.printStackTrace();
            } finally {
                // Runs on both the success and the failure path, so the connection is released
                // before the method returns.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // A null result marks a failed upload, but doInBackground does not check the return
            // value.
            return null;


        }


    }

}
