/*
 * Shows the stored account's readings as a scrollable list fetched from a server. onCreate picks
 * the blood unit from a saved setting and starts Download_Record, which sends a command over the
 * network and parses the reply through kiss_getListData. That step fills NewsItem rows plus
 * parallel id, date, salivary and blood lists, and a CustomListAdapter is built over the rows.
 * When the task ends, the list gets the adapter, a row tap hands that row's values to the detail
 * screen through Session, and the graph menu item appears. The parallel lists must stay
 * index-aligned with the rows, because taps and the graph read them by position.
 */
package com.jalrera.kiss.view10;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.bumptech.glide.Glide;
import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Kiss_Record extends AppCompatActivity {
    private String TAG = "Kiss_Record";
    private ListAdapter adapter;
    ListView  remote_list_view;
    /**
     * id_array, date_array, glucose_array and blood_array grow in lockstep with results in
     * kiss_getListData, so index i in each belongs to list row i.
     */
    private ArrayList<String> id_array;
    private ArrayList<String> date_array;
    private ArrayList<String> glucose_array;
    private ArrayList<String> blood_array;
    AsyncTask async_download_record;
    private ArrayList<NewsItem> results;
    private TextView blood_glucose;
    /**
     * Stays false until the download task's onPostExecute runs, and decides whether the graph menu
     * item is visible.
     */
    private boolean bGlucoseGraph;
    /**
     * True when Session slot 29 holds "1" or "true"; it selects mg/dL over mmol/L for blood values
     * and for the header text.
     */
    private boolean b_mgdl;
    private String blood_unit;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        id_array = new ArrayList<>();
        date_array = new ArrayList<>();
        glucose_array = new ArrayList<>();
        blood_array = new ArrayList<>();
        Log.i(TAG,"oncreate called for kiss list remote");

        results = new ArrayList<>();
        super.onCreate(savedInstanceState);

        // Session is opened with this activity before any slot is read below or by the download
        // task.
        Session.open(Kiss_Record.this);
        String str =Session.get_value(29);
        b_mgdl = false;
        if ((str != null) && (str.equals("1") || str.equals("true"))) {
            b_mgdl = true;
        }
        if (b_mgdl) {
            blood_unit = getString(R.string.switch_mgdl);
        } else {
            blood_unit = getString(R.string.switch_mmol);
        }
        bGlucoseGraph = false;
        setContentView(R.layout.kiss_list_remote);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Enable the Up button
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        blood_glucose = findViewById(R.id.blood_glucose);
        String str_bg = "Blood Glucose ("+blood_unit+")";
        blood_glucose.setText(str_bg);

        remote_list_view = findViewById(R.id.list_view_remote);
        // The task runs its work on a background thread, so the list has no adapter until
        // onPostExecute attaches one.
        async_download_record =  new Download_Record().execute();
    }

    /**
     * Fetches and parses all records off the main thread; doInBackground returns "OK" or "Error",
     * and onPostExecute runs on the main thread for either result.
     */
    private class Download_Record extends AsyncTask<String, Void, String> {
        ProgressBar progressBar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... arg0) {
            String str;
            int net_state = util3.enano_check_all_network(Kiss_Record.this);
            // A positive state from the network check counts as no connection, and no request is
            // sent.
            if ( net_state > 0) {
                Log.e(TAG, "No Network Available");
                return("Error");
            } else{
                // The server host comes from Session slot 21, and the account name and password
                // from slots 1 and 2.
                String url_str = "https://" + Session.get_value(21) + "/glucose-admin/phr2/ios-command.php";

                String cmd_str = "getallmessages";
                String username = Session.get_value(1);
                String password = Session.get_value(2);
                str = util2.enano_execute_cmd(url_str,cmd_str,username,password);
                // A null reply is replaced with a text that splits into only two parts, so it
                // fails the count check below instead of throwing.
                if (str == null) str = "Error|str was null";
                Log.i(TAG, "result str is:"+str);
                String[] str_splits;
                // The reply is split on '|': the second part is the status and the third the
                // record payload. For example "x|OK|payload" passes, while "x|FAIL|payload"
                // returns "Error".
                str_splits = str.split("\\|");
                if (str_splits.length < 3) {
                    Log.i(TAG, "Result has invalid count");
                    return ("Error");
                }
                if (str_splits[1].isEmpty()) {
                    Log.i(TAG, "Result has invalid result");
                    return ("Error");
                }
                if (str_splits[1].equals("OK")) {

                    String str_result = str_splits[2];
                    // Resetting results starts the rows from empty; kiss_getListData appends into
                    // this same field and returns it.
                    results = new ArrayList<>();
                    results = kiss_getListData(str_result);
                    Log.i(TAG, "glucose results=" + glucose_array);
                    Log.i(TAG, "glucose results=" + date_array);

                    if (util2.verbose > -1) util2.enano_deb_save("after getListData");
                    // The adapter is built here in the background and attached on the main thread
                    // in onPostExecute.
                    adapter = new CustomListAdapter(Kiss_Record.this, results);

                    return ("OK");
                } else {
                    return ("Error");
                }
            }
        }
        @Override
        protected void onProgressUpdate(Void...values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Fades the bar out over 500 ms, then removes it from the layout once the animation
            // ends.
            progressBar.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            remote_list_view.setAdapter(adapter);
            remote_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    util2.enano_deb_save("Kiss_Record: onItemClick: position="+position);

                    Log.i(TAG, "position:"+position);
                    // position indexes id_array and results alike, because both were filled in the
                    // same loop.
                    String idstring = id_array.get(position);
                    Log.i(TAG, "idstring:"+idstring);

                    NewsItem news = results.get(position);
                    // get_data(2) returns the locale-formatted date rather than the server's raw
                    // text, so the detail screen shows the formatted value.
                    String datetime = news.get_data(2);
                    String salivary = news.get_data(3);
                    String comment = news.get_data(4);
                    // Slots 101 to 103 carry this row to Kiss_Record_Detail, which reads them in
                    // its onCreate; the record id travels as the "idstring" extra.
                    Session.put_value(101, salivary);
                    Session.put_value(102, datetime);
                    Session.put_value(103, comment);
                    Intent detailIntent = new Intent(getApplicationContext(), Kiss_Record_Detail.class);
                    detailIntent.putExtra("idstring", idstring);
                    startActivity(detailIntent);
                }
            });
            // Re-preparing the menu makes onPrepareOptionsMenu show the graph item now that the
            // lists are filled.
            bGlucoseGraph = true;
            invalidateOptionsMenu();
        }
    }

    private int generateData() {
        int len = glucose_array.size();
        Double values[] = new Double[len];
        double val ;
        Date dt;
        SimpleDateFormat form = new SimpleDateFormat("MM/dd/yyyy HH:mm");

        if (len == date_array.size()) {
            for (int i = len-1; i >= 0; i--) {
                try {
                    dt = form.parse(date_array.get(i));
                    val = Double.parseDouble(glucose_array.get(i));
                    Log.i(TAG, dt+":"+val);
                    values[i] = val;

                } catch (Exception e) {
                    Log.e(TAG, "Unable to parse data"+e.toString());
                }

            }
        }
        return (1);
    }

    // Records are separated by '^', fields within a record by '~':
    // datetime ~ salivary ~ comment ~ tblid ~ blood
    private ArrayList kiss_getListData(String str_result) {
        // With null input no row is added, and the current list is returned as it is.
        if (str_result == null) return results;

        String[] records = str_result.split("\\^");
        // split always yields at least one element, so records[0] exists even for an empty
        // payload.
        if (util2.verbose > 1) util2.enano_deb_save("x1_arr ="+records[0]);
        for (String element : records) {
            NewsItem newsItem = new NewsItem();
            element = element.trim();
            if (util2.verbose > 1) util2.enano_deb_save("element="+element);

            // String.split drops trailing empty fields, so "d~80~~" gives only two fields and the
            // missing ones keep the defaults below; fields[0] always exists.
            String[] fields = element.split("\\~");

            int arr_len = fields.length;
            String datetime = fields[0];
            String salivary = "-";
            if (arr_len > 1) {
                salivary = fields[1];
                if (salivary == null) salivary = "-";
            }
            String comment = "";
            if (arr_len > 2) comment = fields[2];
            String tblid = "";
            if (arr_len > 3) tblid = fields[3];

            // blood value is converted to mg/dL or mmol/L, below 5000 it is under the detection limit
            String blood = "";
            if (arr_len > 4) {
                String strVal = fields[4];
                // A blood field that is not a number is shown as no value.
                try {
                // Example: a raw 6000 gives 6000 × 18.0182 / 1000 = 108.1 in mg/dL mode and 6000 /
                // 1000 = 6.0 in mmol/L mode. The decimal separator follows the device locale.
                if (b_mgdl) {
                    if (Float.valueOf(strVal) < 5000) {
                        blood = getString(R.string.blood_glucose_mgdl_lower_detection_limit);
                    } else {
                        blood = String.format(Locale.getDefault(), "%.1f", ((Float.valueOf(strVal) * 18.0182f) / 1000.0f));
                    }
                } else {
                    if (Float.valueOf(strVal) < 5000) {
                        blood = getString(R.string.blood_glucose_mM_lower_detection_limit);
                    } else {
                        blood = String.format(Locale.getDefault(), "%.1f", (Float.valueOf(strVal) / 1000.0f));
                    }
                }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "blood value is not a number: " + strVal);
                }
            }

            // Type codes 2 to 5 store datetime, salivary, comment and blood; tblid goes only into
            // id_array, not into the item.
            newsItem.put_data(2, datetime);
            newsItem.put_data(3, salivary);
            newsItem.put_data(4, comment);
            newsItem.put_data(5, blood);
            results.add(newsItem);
            id_array.add(tblid);
            // glucose_array holds the salivary text, and this is the list the graph screen
            // receives.
            glucose_array.add(salivary);
            blood_array.add(blood);
            date_array.add(datetime);
        }
        return results;
    }


    /**
     * Binds each NewsItem to a row view, reusing recycled rows through the ViewHolder kept in the
     * view tag, and picks a status icon from the salivary value.
     */
    private class CustomListAdapter extends BaseAdapter {
        private ArrayList listData;
        private LayoutInflater layoutInflater;
        class ViewHolder {
            TextView datetime_view;
            TextView salivary_view;
            TextView blood_view;
            ImageView image_view;
        }
        CustomListAdapter(Context context, ArrayList listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is passed in; its child views are
            // looked up once and cached in the tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.kiss_list_remote_row, parent, false);
                holder = new ViewHolder();
                holder.datetime_view = convertView.findViewById(R.id.datetime);
                holder.salivary_view = convertView.findViewById(R.id.salivary);
                holder.blood_view = convertView.findViewById(R.id.blood);

                holder.image_view = convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            NewsItem newsItem = (NewsItem) listData.get(position);
            String datetime = newsItem.get_data(2);
            String salivary = newsItem.get_data(3);
            String blood = newsItem.get_data(5);
            holder.datetime_view.setText(datetime);
            holder.salivary_view.setText(salivary);
            holder.blood_view.setText(blood);

            float fval = 0.0f;
            // A missing value "-" and any text that fails to parse both end up as 0, which falls
            // through to the invalid icon below.
            if (salivary.equals("-")) salivary = "0";
            try {
                fval = Float.valueOf(salivary);
            } catch (NumberFormatException e) {
                if (util2.verbose > 1) util2.enano_deb_save("parse value is not valid : " + e);
            }
            // -1 marks an invalid reading: both texts are replaced, and the icon comes from the
            // last branch.
            if (fval == -1) {
                holder.salivary_view.setText(getString(R.string.txt_invalid));
                holder.blood_view.setText(getString(R.string.txt_invalid));
            }
            // Values above 0 up to 100 get the normal icon, and 50 or less also swaps in the
            // lower-detection text. Values above 100 up to 200 get the high icon and above 200 the
            // very high one; anything else is invalid. For example, 150 shows the high icon.
            if ((fval > 0) && (fval <= 100)) {
                if (fval <= 50) {
                    holder.salivary_view.setText(getString(R.string.saliva_glucose_lower_detection_limit));
                }

                Glide.with(Kiss_Record.this)
                        .load(R.drawable.normal)
                        .into(holder.image_view);
            } else if ((fval > 100) && (fval <= 200)) {
                Glide.with(Kiss_Record.this)
                        .load(R.drawable.high)
                        .into(holder.image_view);

            } else if (fval > 200) {
                Glide.with(Kiss_Record.this)
                        .load(R.drawable.veryhigh)
                        .into(holder.image_view);

            } else {
                Glide.with(Kiss_Record.this)
                        .load(R.drawable.invalid)
                        .into(holder.image_view);
            }
            return convertView;
        }
    }

    /**
     * Holds one record's display values, set and read through the numeric type codes 1 to 5;
     * unknown codes are ignored by put_data and give null from get_data.
     */
    private class NewsItem {
        private String tblid;
        private Date datetime;
        private String salivary;
        private String comment;
        private String blood;

        private DateFormat dateformat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());

        void put_data(int type, String value) {
            switch(type) {
                case 1:
                    this.tblid=value;
                    break;
                case 2:
                    // Server dates are parsed as "yyyy-MM-dd HH:mm:ss" in the US locale. Text that
                    // doesn't match leaves datetime null, and the raw text is not kept.
                    SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    try {
                        this.datetime = parser.parse(value);
                    } catch (Exception e) {

                    }
                    break;
                case 3:
                    this.salivary=value;
                    break;
                case 4:
                    this.comment=value;
                    break;
                case 5:
                    this.blood=value;
                    break;
                default:
                    break;
            }
        }

        private String get_data(int type) {
            switch(type) {
                case 1:
                    return(tblid);
                case 2:
                    // Formats the date with a medium date and a short time in the device locale;
                    // a date that did not parse gives an empty text.
                    return(datetime == null ? "" : dateformat.format(datetime));
                case 3:
                    return(salivary);
                case 4:
                    return(comment);
                case 5:
                    return(blood);
                default:
                    break;
            }
            return(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_record, menu);
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            // findItem returns null if the menu lacks this item; the exception that follows is
            // caught and logged.
            menu.findItem(R.id.menu_glucose_graph).setVisible(bGlucoseGraph);
        } catch (Exception e) {
            Log.e(TAG, "error on preparing options menu" + bGlucoseGraph);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(Kiss_Record.this);
                break;
            case R.id.menu_glucose_graph:
                Intent graph = new Intent(getApplicationContext(), Kiss_Record_Graph.class);
                // Both lists go as serializable extras and stay index-aligned, so entry i of each
                // belongs to the same record.
                graph.putExtra("date_string_array", date_array);
                graph.putExtra("glucose_array", glucose_array);
                startActivity(graph);
                break;
            case R.id.menu_advanced_settings:
                Intent advanced = new Intent(getApplicationContext(), Kiss_Advanced_Settings.class);
                advanced.putExtra("help_page", "View Record");
                startActivity(advanced);
                break;
            case R.id.menu_settings:
                Intent setting = new Intent(getApplicationContext(), Kiss_User_Preferences.class);
                startActivity(setting);
                break;
            case R.id.menu_help:
                Intent help = new Intent(getApplicationContext(), Kiss_Help_More.class);
                help.putExtra("help_page", "View Record");
                startActivity(help);
                break;
            default:
                break;
        }
        // Returns true for every item, including ones no case handles.
        return true;
    }
}
