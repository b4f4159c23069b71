/*
 * Runs the app's home screen. It opens the Session store, sets up the toolbar, lets the main
 * thread do disk and network I/O, and creates the eNanoKiss folder on external storage once per
 * process. It then starts Display_Results. That task reads the login, password and server location
 * from Session slots 1, 2 and 21 on a worker thread and asks the server for the two latest glucose
 * records. Back on the main thread, it turns the pipe-separated reply into a current row and a
 * previous row, or into one error message. onResume shows the floating button, and the button and
 * the options menu open the camera, record, settings and advanced-settings screens.
 */
package com.jalrera.kiss.view10;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.Locale;

public class Kiss_Main extends AppCompatActivity {
    View fab;
    private String TAG = "Kiss_Main";
    AsyncTask asyncdisplay;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Static, so it outlives each activity instance: the directory check in onCreate runs only on
     * the first onCreate in the process, even after rotation or re-entry; 0 means not done yet, 1
     * means done.
     */
    private static int init_util = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // A null bundle means a fresh start rather than a re-creation, so only then is
        // util2.enano_deb_open called; Session.open runs on both paths, ahead of every
        // Session.get_value call made here or in Display_Results.
        if (savedInstanceState==null) {
            Session.open(this);
            util2.enano_deb_open(Kiss_Main.this);
        } else {
            Session.open(this);
        }

        setContentView(R.layout.main);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // Keeps the display awake while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // allow network and disk access on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Set before the directory creation and before Display_Results starts; permitAll means
        // main-thread disk or network calls, such as mkdirs below, are neither blocked nor
        // reported by StrictMode.
        StrictMode.setThreadPolicy(policy);

        // Create the app directory on external storage once
        if (init_util == 0) {
            // The folder sits directly under the external storage root; init_util is set to 1
            // whether or not mkdirs succeeds, so the attempt happens at most once per process.
            String mypath = Environment.getExternalStorageDirectory() + "/" + "eNanoKiss";
            File dir = new File(mypath);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            init_util = 1;
        }
        // execute() returns at once, but onPreExecute runs here on the main thread before
        // doInBackground starts, so the result views are already hidden when onCreate ends.
        asyncdisplay = new Kiss_Main.Display_Results().execute();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The button is looked up on every resume, and each resume sets a new click listener in
        // place of the previous one.
        fab = findViewById(R.id.fab);

        // A GONE button is shown with a circular reveal centred on the view, growing from radius 0
        // to half its width; e.g. a 112-pixel-wide button gives cx 56 and a final radius of 56.
        // Below Lollipop this branch does nothing and the button stays GONE.
        if (fab.getVisibility() == View.GONE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int cx = fab.getMeasuredWidth() / 2;
                int cy = fab.getMeasuredHeight() / 2;
                int finalRadius = fab.getWidth() / 2;
                Animator anim = ViewAnimationUtils.createCircularReveal(fab, cx, cy, 0, finalRadius);
                fab.setVisibility(View.VISIBLE);
                anim.start();
            }
        } else {

            fab.setVisibility(View.VISIBLE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both branches start Kiss_Camerax_Overlay, so the version check does not change
                // what a tap does.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(Kiss_Main.this, Kiss_Camerax_Overlay.class);
                    startActivity(intent);
                } else {
                    Intent myIntent = new Intent(Kiss_Main.this, Kiss_Camerax_Overlay.class);
                    startActivity(myIntent);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu resource
        MenuInflater inflater = getMenuInflater();
        // Returning true makes the inflated menu visible.
        inflater.inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item, including any id not listed, is reported as handled by returning true, so
        // none is passed on to the superclass.
        switch (item.getItemId()) {

            case R.id.menu_advanced_settings:
                // Records the selection through util2.enano_deb_save before the advanced settings
                // screen opens.
                util2.enano_deb_save("Kiss Test called");
                Intent advanced = new Intent(Kiss_Main.this, Kiss_Advanced_Settings.class);
                startActivity(advanced);
                break;
            case R.id.menu_camera:
                Intent camera = new Intent(Kiss_Main.this, Kiss_Camerax_Overlay.class);
                startActivity(camera);
                break;

            case R.id.menu_graph:
                Intent graph = new Intent(Kiss_Main.this, Kiss_Record.class);
                startActivity(graph);
                break;
            case R.id.menu_settings:
                Intent setting = new Intent(Kiss_Main.this, Kiss_User_Preferences.class);
                startActivity(setting);
                break;
        }

        return true;
    }

    /**
     * Fetches and shows the two latest glucose readings. onPreExecute hides every result view and
     * shows the spinner. doInBackground returns the server reply or a built "|Error|..." string,
     * and onPostExecute parses it. As an inner class it calls findViewById and startActivity on
     * the enclosing activity.
     */
    private class Display_Results extends AsyncTask<String, Void, String> {
        TextView txt_date1, txt_value1, label_current_glucose, label_previous_glucose, txt_error1, txt_blood1, txt_unit1, txt_blood_value1;
        TextView txt_date2, txt_value2, txt_error2, txt_blood2, txt_unit2, txt_blood_value2;
        ProgressBar progress_bar;
        private int mShortAnimationDuration;

        /**
         * Parsed values kept on the task; glucose_last_value and glucose_last_date start as "-"
         * and keep that text when the reply holds no previous record.
         */
        String error_value, glucose_last_value = "-", glucose_last_date = "-", glucose_current_value, glucose_current_date, blood_last_value, blood_current_value, blood_unit;
        /**
         * Converted blood value, computed for the current row and then reused for the previous
         * row.
         */
        Float blood;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            label_current_glucose = findViewById(R.id.label_current_glucose);
            label_previous_glucose = findViewById(R.id.label_previous_glucose);
            txt_error1 = findViewById(R.id.txt_error1);
            txt_date1 = findViewById(R.id.date1);
            txt_value1 = findViewById(R.id.value1);
            txt_blood1 = findViewById(R.id.blood_unit1);
            txt_blood_value1 = findViewById(R.id.blood_value1);
            txt_unit1 = findViewById(R.id.unit1);
            txt_error2 = findViewById(R.id.txt_error2);
            txt_date2 = findViewById(R.id.date2);
            txt_value2 = findViewById(R.id.value2);
            txt_blood2 = findViewById(R.id.blood_unit2);
            txt_unit2 = findViewById(R.id.unit2);
            txt_blood_value2 = findViewById(R.id.blood_value2);
            progress_bar = findViewById(R.id.progress_bar);
            mShortAnimationDuration =
                    getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Every result view starts hidden so that only the parts a reply fills in become
            // visible; onPostExecute switches each one on as it sets it.
            label_current_glucose.setVisibility(View.GONE);
            label_previous_glucose.setVisibility(View.GONE);
            txt_error1.setVisibility(View.GONE);
            txt_date1.setVisibility(View.GONE);
            txt_value1.setVisibility(View.GONE);
            txt_blood1.setVisibility(View.GONE);
            txt_blood_value1.setVisibility(View.GONE);
            txt_unit1.setVisibility(View.GONE);
            txt_error2.setVisibility(View.GONE);
            txt_date2.setVisibility(View.GONE);
            txt_value2.setVisibility(View.GONE);
            txt_blood2.setVisibility(View.GONE);
            txt_blood_value2.setVisibility(View.GONE);
            txt_unit2.setVisibility(View.GONE);
            progress_bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Check for the location of the website
            String login = Session.get_value(1);
            String password = Session.get_value(2);
            String location = Session.get_value(21);


            // handle case of empty location
            if ((location==null) || (location.equals("0")) || (location.equals(""))) {
                Log.i(TAG, "URL was null during init so setting url to:" + location);
                location = "www.glucose-server.example/kiss3";
                Session.put_value(21, location);
            }
            // Errors use the same "|Error|message" shape as a server reply: splitting "|Error|No
            // Login" on '|' gives ["", "Error", "No Login"], so onPostExecute finds the message at
            // index 2.
            if (( login == null ) || ( password == null ) || ( login.equals("") ) || ( password.equals("") ) || ( location.equals("") )) {
                return "|Error|No Login";
            } else {
                String url;
                url = "https://" + location + "/glucose-admin/phr2/ios-command.php";
                int networkType = util3.enano_check_all_network(Kiss_Main.this);
                // 0: network ok, 2: server down, anything else: no network
                if (networkType == 0) {
                    Log.i(TAG, "Network OK");
                    // Sends the get2messages command with the stored credentials and returns
                    // whatever util2.enano_execute_cmd returns; a null result is handled in
                    // onPostExecute.
                    return util2.enano_execute_cmd(url, "get2messages", login, password);
                } else if (networkType == 2) {
                    // This text must match the "eNano Health website down" case in onPostExecute
                    // exactly, because that switch compares whole strings.
                    return "|Error|" + "eNano Health website down";
                } else {
                    Log.e(TAG, "No network" + networkType);
                    return "|Error|No Network";
                }
            }

        }

        @Override
        protected void onPostExecute(String response) {
            // Fade out the progress spinner.
            progress_bar.animate().alpha(0.0f)
                    .setDuration(mShortAnimationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progress_bar.setVisibility(View.GONE);
                        }
                    });

            // A null reply becomes "Error", which splits into a single element, so it goes to the
            // error branch and shows the default no-network text.
            if (null == response)
                response = "Error";
            Log.v(TAG, response);
            String res[] = response.split("\\|");
            // Index 1 of the '|' split is the status; anything other than "OK", or a reply with no
            // '|', is handled as an error.
            if ((res.length > 1) && (res[1].equals("OK"))) {
                Log.i(TAG, "response is ok");
                String blood_mgdl_str = Session.get_value(29);
                int blood_mgdl = 0;
                // Slot 29 set to "1" or "true" selects the blood_eq_us label and the 18.0182
                // scale; any other value, including null, keeps the blood_eq label and plain
                // division by 1000.
                if ((blood_mgdl_str != null) && (blood_mgdl_str.equals("1") || blood_mgdl_str.equals("true"))) {
                    blood_mgdl = 1;
                }
                if (blood_mgdl != 0) {
                    blood_unit = getString(R.string.blood_eq_us);
                } else {
                    blood_unit = getString(R.string.blood_eq);
                }
                if (res.length > 2) {
                    // Index 2 holds the records: '^' separates the current record from the
                    // previous one, and '~' separates fields, with the date at 0, the shown value
                    // at 1 and the value used for blood conversion at 4; e.g.
                    // "d1~120~a~b~5000^d2~30~a~b~900" fills both rows.
                    String dt[] = res[2].split("\\^");
                    String val_date[] = dt[0].split("~");
                    // A record with fewer than two fields leaves the current row hidden; with two
                    // to four fields the date and value texts are set, but only the label and date
                    // become visible.
                    if (val_date.length > 1) {
                        Log.i(TAG, "response length is more than 4");
                        glucose_current_date = val_date[0];
                        glucose_current_value = val_date[1];
                        txt_date1.setText(glucose_current_date);
                        txt_value1.setText(glucose_current_value);
                        txt_unit1.setText(getString(R.string.saliva_glucose_unit) + " " + getString(R.string.txt_salivary_glucose));
                        label_current_glucose.setVisibility(View.VISIBLE);
                        txt_date1.setVisibility(View.VISIBLE);
                        if (val_date.length > 4) {
                            String raw_value = val_date[4];

                            try {
                                // Float.valueOf throws NumberFormatException for non-numeric text,
                                // which skips all the styling below and leaves the value and blood
                                // views hidden.
                                float glucose_current = Float.valueOf(glucose_current_value);
                                // Three cases on the shown value: exactly -1 shows the
                                // unable-detect message, which links to the help FAQ; 0 to 50
                                // inclusive shows the lower-detection-limit texts instead of
                                // numbers; anything else, including other negatives and values
                                // above 50, is converted from field 4.
                                if (glucose_current == -1.0) {
                                    txt_error1.setText(R.string.txt_error_unabledetect);
                                    txt_error1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {

                                            Intent intenthelp = new Intent(Kiss_Main.this, Kiss_Help_More.class);
                                            intenthelp.putExtra("help_page", "FAQ");
                                            intenthelp.putExtra("question", 1);

                                            // Logs a Help_Clicked event with no parameters to
                                            // Firebase Analytics before the help screen opens at
                                            // FAQ question 1.
                                            mFirebaseAnalytics.logEvent("Help_Clicked", null);
                                            startActivity(intenthelp);
                                        }
                                    });
                                    txt_error1.setVisibility(View.VISIBLE);
                                } else if ((glucose_current >= 0.0) && (glucose_current <= 50.00)) {
                                    if (blood_mgdl != 0) {
                                        txt_blood_value1.setText(R.string.blood_glucose_mgdl_lower_detection_limit);
                                        txt_blood_value1.setVisibility(View.VISIBLE);
                                    } else {

                                        txt_blood_value1.setText(R.string.blood_glucose_mM_lower_detection_limit);
                                        txt_blood_value1.setVisibility(View.VISIBLE);
                                    }
                                    txt_error1.setText(R.string.txt_normal_glucose_result);
                                    txt_value1.setText(R.string.saliva_glucose_lower_detection_limit);
                                    txt_unit1.setVisibility(View.VISIBLE);
                                    txt_value1.setVisibility(View.VISIBLE);
                                    txt_blood1.setText(blood_unit);
                                    txt_blood1.setVisibility(View.VISIBLE);
                                } else {
                                    // Field 4, not field 1, feeds the conversion: 5000 gives 5000
                                    // / 1000 = 5.0, or with slot 29 set, 18.0182 × 5000 / 1000 =
                                    // 90.091, shown as "90.1"; a non-numeric field 4 throws here
                                    // and the value views stay hidden.
                                    glucose_current = Float.valueOf(raw_value);
                                    if (blood_mgdl != 0) {
                                        blood = (18.0182F * glucose_current) / 1000.0F;
                                    } else {
                                        blood = glucose_current / 1000.0F;
                                    }
                                    // Formatted with the device locale, so the decimal separator
                                    // can be a comma, e.g. "5,0".
                                    blood_current_value = String.format(Locale.getDefault(), "%.1f", blood);
                                    txt_value1.setText(glucose_current_value);
                                    txt_value1.setVisibility(View.VISIBLE);
                                    txt_unit1.setVisibility(View.VISIBLE);
                                    txt_blood1.setText(blood_unit);
                                    txt_blood1.setVisibility(View.VISIBLE);
                                    txt_blood_value1.setText(blood_current_value);
                                    txt_blood_value1.setVisibility(View.VISIBLE);
                                }
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "Error while calculating numeric blood glucose");
                            }

                        }

                    }
                    // The previous row is read from the part after the first '^', following the
                    // same rules as the current row; any further parts are ignored.
                    if (dt.length > 1) {
                        String val_date2[] = dt[1].split("~");
                        if (val_date2.length > 1) {
                            glucose_last_date = val_date2[0];
                            glucose_last_value = val_date2[1];
                            txt_date2.setText(glucose_last_date);
                            txt_value2.setText(glucose_last_value);
                            txt_unit2.setText(getString(R.string.saliva_glucose_unit) + " " + getString(R.string.txt_salivary_glucose));
                            label_previous_glucose.setVisibility(View.VISIBLE);
                            txt_date2.setVisibility(View.VISIBLE);
                            if (val_date2.length > 4) {
                                String raw_value = val_date2[4];
                                try {
                                    float glucose_last = Float.valueOf(glucose_last_value);
                                    // Same three-way split as the current row, writing to the
                                    // second row's views.
                                    if (glucose_last == -1.0) {
                                        txt_error2.setText(R.string.txt_error_unabledetect);
                                        txt_error2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {

                                                Intent intenthelp = new Intent(Kiss_Main.this, Kiss_Help_More.class);
                                                intenthelp.putExtra("help_page", "FAQ");
                                                intenthelp.putExtra("question", 1);

                                                mFirebaseAnalytics.logEvent("Help_Clicked", null);
                                                startActivity(intenthelp);
                                            }
                                        });
                                        txt_error2.setVisibility(View.VISIBLE);
                                    } else if ((glucose_last >= 0.0) && (glucose_last <= 50.00)) {
                                        if (blood_mgdl != 0) {
                                            txt_blood_value2.setText(R.string.blood_glucose_mgdl_lower_detection_limit);
                                            txt_blood_value2.setVisibility(View.VISIBLE);
                                        } else {
                                            txt_blood_value2.setText(R.string.blood_glucose_mM_lower_detection_limit);
                                            txt_blood_value2.setVisibility(View.VISIBLE);
                                        }
                                        txt_error2.setText(R.string.txt_normal_glucose_result);
                                        txt_value2.setText(R.string.saliva_glucose_lower_detection_limit);
                                        txt_unit2.setVisibility(View.VISIBLE);
                                        txt_value2.setVisibility(View.VISIBLE);
                                        txt_blood2.setText(blood_unit);
                                        txt_blood2.setVisibility(View.VISIBLE);
                                    } else {
                                        // E.g. field 4 of 900 gives 0.9, or 18.0182 × 900 / 1000 =
                                        // 16.2 with slot 29 set.
                                        glucose_last = Float.valueOf(raw_value);
                                        if (blood_mgdl != 0) {
                                            blood = (18.0182F * glucose_last) / 1000.0F;
                                        } else {
                                            blood = glucose_last / 1000.0F;
                                        }
                                        blood_last_value = String.format(Locale.getDefault(), "%.1f", blood);
                                        txt_value2.setText(glucose_last_value);
                                        txt_value2.setVisibility(View.VISIBLE);
                                        txt_unit2.setVisibility(View.VISIBLE);
                                        txt_blood2.setText(blood_unit);
                                        txt_blood2.setVisibility(View.VISIBLE);
                                        txt_blood_value2.setText(blood_last_value);
                                        txt_blood_value2.setVisibility(View.VISIBLE);
                                    }
                                } catch (NumberFormatException e) {
                                    Log.e(TAG, "Error while calculating numeric blood glucose");
                                }
                            }
                        }
                    } else blood_last_value = "";

                }

            } else {
                Log.i(TAG, "response is not ok");

                // Defaults to the no-network text, which stays in place when the reply has no
                // message at index 2 or has a message no case matches.
                error_value = getString(R.string.txt_loginnonetwork);

                if (res.length > 2) {
                    // trim strips surrounding whitespace, such as a trailing newline, that would
                    // otherwise stop the exact case matches below.
                    res[2] = res[2].trim();                            // to eliminate "/n"
                    Log.e(TAG, "Website returned an error message:" + res[2]);

                    switch (res[2])
                    {
                        case "No Network":
                            error_value = getString(R.string.txt_loginnonetwork);
                            break;

                        // A missing login shows a message, opens Kiss_Login and finishes this
                        // activity; the error text set after the switch still goes to this
                        // finishing screen's view.
                        case "No Login":
                            error_value = getString(R.string.txt_loginwrongpass);
                            Log.i(TAG, "User needs to login");
                            util2.enano_display_message(getString(R.string.txt_loginorregister));
                            Intent intent = new Intent(Kiss_Main.this.getApplicationContext(), Kiss_Login.class);
                            startActivity(intent);
                            Kiss_Main.this.finish();

                            break;

                        // For reply code 1202 the error text also opens the camera screen when
                        // tapped.
                        case "1202":
                            // no record at all
                            error_value = getString(R.string.txt_no_record);
                            txt_error1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {

                                    Intent intent = new Intent(Kiss_Main.this, Kiss_Camerax_Overlay.class);
                                    startActivity(intent);
                                }
                            });
                            break;

                        case "eNano Health website down":
                            error_value = getString(R.string.txt_enanowebsitedown);
                            break;
                        default:
                            // Logs the default text held in error_value; the server's own message
                            // was already logged above.
                            Log.e(TAG, "Website returned a default error message:" + error_value);
                            break;
                    }
                }
                // Every failure is shown in the first row's error view only.
                txt_error1.setText(error_value);
                txt_error1.setVisibility(View.VISIBLE);

            }
        }

        @Override
        protected void onCancelled(String result) {
            // Runs instead of onPostExecute if the task is cancelled, so the result views stay
            // hidden and the spinner keeps showing.
            Log.i(TAG, "Display_Results was cancelled");
        }

    }

}
