/*
 * Fetches the signed-in member's messages from the server and shows each as a row with date,
 * sender, subject and comment. Tapping a row copies that message's fields into Session and opens
 * Kiss_Message_Detail. onCreate resets the two static lists and checks the network and the stored
 * member id. It then passes the credentials from Session slots 1 and 2, with the id from slot 23,
 * to util3.enano_list_message. kiss_getListData parses the reply into NewsItem objects in results
 * and their ids in id_array, both at the same index, and CustomListAdapter draws results.
 */
package com.jalrera.kiss.view10;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

import java.util.ArrayList;

public class Kiss_List_Message extends ListActivity {
    /**
     * Parsed messages; the same list is handed to the adapter and read back by row position on a
     * tap.
     */
    private static ArrayList<NewsItem> results;
    /**
     * Message ids, appended alongside results so that id_array.get(n) belongs to results.get(n).
     */
    private static ArrayList<String> id_array;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiss_list_message);
        // Both lists are static, so they are rebuilt on each onCreate before any parsing appends
        // to them.
        id_array = new ArrayList<>();
        results = new ArrayList<>();
        // A result above zero is taken as no network, and the screen then stays with an empty
        // list.
        int network_flag=util3.enano_check_all_network(this);
        if (network_flag>0) {
            util2.enano_deb_save("List Message: no network");
        } else {
            util2.enano_deb_save("List Message: network ok");
            String memberid = Session.get_value(23);
            // Slot 23 holds the member id saved by Kiss_Login after a successful login or
            // registration; without it the request is not sent.
            if (memberid==null){
                util2.enano_display_message("not register yet");
                return ;
            }
            String uname=Session.get_value(1);
            String passwd=Session.get_value(2);
            util2.enano_deb_save("before List Message");
            String reply = util3.enano_list_message(uname, passwd, memberid);
            if (reply==null) {
                util2.enano_deb_save("No message is available");
            } else {
                util2.enano_deb_save("list_message response=" + reply);
                // The response is "status|payload". Only status "OK" with a non-empty payload
                // fills the list, and any other status is shown to the user. A reply without a
                // payload ("OK|" splits to one field) is invalid.
                String[] fields = reply.split("\\|");
                ArrayList list_data;
                if (util2.verbose>1) {
                    util2.enano_deb_save("result 0=" + fields[0]);
                    util2.enano_deb_save("result 1=" + fields[1]);
                }
                if (fields.length < 2 || fields[1].isEmpty()) {
                    util2.enano_deb_save("Invalid result");
                } else {
                    String status = fields[0];
                    String payload = fields[1];
                    if (status.equals("OK")) {
                        list_data = kiss_getListData(payload);
                        if (util2.verbose>1)
                            util2.enano_deb_save("after getListData");
                        // The adapter receives the same list object as the static results field,
                        // so drawn rows and taps index one list.
                        setListAdapter(new CustomListAdapter(this, list_data));
                        if (util2.verbose>1)
                            util2.enano_deb_save("after setListData");
                        util2.enano_deb_save("after setListData");
                        ListView listView = getListView();

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // The position indexes both lists in step, because
                                // kiss_getListData adds to them together.
                                String idstring=id_array.get(position);

                                util2.enano_deb_save("onItemClick: position="+position+"idstring="+idstring+"filename="+kiss_get_message_filename(idstring));

                                NewsItem item=results.get(position);
                                String datetime=item.get_data(2);
                                String subject=item.get_data(3);
                                String comment=item.get_data(4);
                                String from=item.get_data(5);
                                // Slots 101 to 104 carry subject, date, comment and sender for the
                                // activity started below.
                                Session.put_value(101,subject);
                                Session.put_value(102,datetime);
                                Session.put_value(103,comment);
                                Session.put_value(104,from);
                                util2.enano_deb_save("datetime="+datetime);

                                Intent intent = new Intent(getApplicationContext(), Kiss_Message_Detail.class);
                                startActivity(intent);

                            }
                        });

                    } else{
                        String err="Error in result="+payload;
                        util2.enano_display_message(err);
                        util2.enano_deb_save(err);
                    }
                }
            }

        }

    }
    /**
     * Splits the payload into records on "^" and each record into fields on "~", in the order
     * date, comment, id, subject, sender. It appends a NewsItem and its id for each record with at
     * least five fields and drops other records silently. For example, "d~~7~Hi~Ann" yields
     * comment "-", id "7", subject "Hi" and sender "Ann". By contrast, "d~c~7~Hi~" splits to only
     * four fields, because String.split drops trailing empty strings, so it is skipped. A null
     * payload returns the current list unchanged.
     */
    private  ArrayList  kiss_getListData(String payload) {
        if (payload==null)
            return results;
        String records[]=payload.split("\\^");
        if (util2.verbose>1)
            util2.enano_deb_save("x1_arr ="+records[0]);
        int nelements=records.length;
        if (util2.verbose>1)
            util2.enano_deb_save(Integer.toString(nelements));
        for (int i=0;i<nelements;i++){
            NewsItem news_item = new   NewsItem();
            String element=records[i].trim();
            if (util2.verbose>1)
                util2.enano_deb_save("element="+element);
            String[] fields=element.split("\\~");
            String datetime,comment,idstring,subject,from;
            if (fields.length>=5) {
                datetime=fields[0];
                comment=fields[1];
                // An empty comment becomes "-", so its row shows a mark instead of nothing.
                if (comment==null)
                    comment="-";
                if (comment.length()<1)
                    comment="-";
                idstring=fields[2];
                subject=fields[3];
                from=fields[4];
                util2.enano_deb_save("datetime="+datetime+","+"comment="+comment);
                util2.enano_deb_save("idstring="+idstring+","+"subject="+subject+",from="+from);
                news_item.put_data(2,datetime);
                news_item.put_data(3,subject);
                news_item.put_data(4,comment);
                news_item.put_data(5,from);
                results.add(news_item);
                id_array.add(idstring);
            }

        }
        return results;
    }

    /**
     * Holds one message's fields under numeric slots: 1 table id, 2 date, 3 subject, 4 comment, 5
     * sender. put_data ignores any other number, and get_data returns null for it.
     */
    public class NewsItem {
        private String tblid;
        private String datetime;
        private String comment;
        private String  subject;
        private String from;
        public void put_data(int n, String s) {
            switch (n) {
                case 1: tblid = s;break;
                case 2: datetime = s;break;
                case 3: subject = s;break;
                case 4: comment = s;break;
                case 5: from = s;break;
            }
        }
        public String get_data(int n) {
            String s;
            switch (n) {
                case 1: s = tblid;break;
                case 2: s = datetime;break;
                case 3: s = subject;break;
                case 4: s = comment;break;
                case 5: s = from;break;
                default: s=null;break;
            }
            return s ;
        }
    }

    /**
     * Draws each NewsItem in listData as one kiss_list_message_row with the fixed normal icon; row
     * ids are just the positions.
     */
    public class CustomListAdapter extends BaseAdapter {
        private ArrayList listData;

        private LayoutInflater layoutInflater;

        public CustomListAdapter(Context context, ArrayList listData) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call instead of reusing convertView, so every field is
            // set afresh from the item at this position.
            convertView = layoutInflater.inflate(R.layout.kiss_list_message_row, null);
            TextView datetime_view = convertView.findViewById(R.id.datetime);
            TextView from_view = convertView.findViewById(R.id.from);
            TextView subject_view = convertView.findViewById(R.id.subject);
            TextView comment_view = convertView.findViewById(R.id.comment);
            ImageView imageView = convertView.findViewById(R.id.img);
            NewsItem item= (NewsItem) listData.get(position);
            String datetime=item.get_data(2);
            String subject=item.get_data(3);
            String comment=item.get_data(4);
            String from=item.get_data(5);
            datetime_view.setText(datetime);
            from_view.setText(from);
            subject_view.setText(subject);
            comment_view.setText(comment);
            imageView.setImageResource(R.drawable.normal);


            return convertView;
        }
        class ViewHolder {
            TextView datetime_view;
            TextView from_view;
            TextView subject_view;
            TextView comment_view;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_other, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_advanced_settings) {
            Intent intent = new Intent(this, Kiss_Advanced_Settings.class);
            startActivity(intent);

        }
        // Returns true for every item, so any selection counts as handled.
        return true;
    }

    /**
     * Returns the same name for every id; its result is used only in the tap log.
     */
    private static String kiss_get_message_filename(String id) {
        return "enano.jpg";
    }

}
