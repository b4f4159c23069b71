/*
 * Lists the .jpg files in the eNanoKiss folder of external storage by their last-modified date,
 * and opens Kiss_Record_Detail for the file that is tapped. kiss_getfileinfo fills two static
 * lists in step: one of date strings shown as rows and one of file names. onCreate builds the list
 * on the dates. On a tap it uses the row position to pick the matching name and puts it in Session
 * slot 7. The options menu opens the advanced settings.
 */
package com.jalrera.kiss.view10;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Kiss_ListRecord extends ListActivity {
    private static ArrayList<String> filedates  = new ArrayList<String>();
    private static ArrayList<String> filelistname  = new ArrayList<String>();
    private int tblID[] = new int[100];;
    private static  Context context;

    /**
     * Scans the folder and handles each file whose text after the last dot is exactly "jpg". The
     * check is case-sensitive, so "a.JPG" is skipped. For each match it appends the formatted date
     * to filedates and the name to filelistname, stopping after 100 matches. Row order follows
     * whatever order listFiles returns, which File does not guarantee.
     */
    public void  kiss_getfileinfo() {
        int i=0;
        String filename=Environment.getExternalStorageDirectory().getPath()+ "/eNanoKiss" ;
        File directory = new File(filename);
        File[] files = directory.listFiles();
        // The lists are static: start them anew, or a second visit lists every file twice.
        filedates.clear();
        filelistname.clear();
        // directory missing or unreadable
        if (files == null)
            return;
        for (File file : files) {
            String fname=file.getName();
            util2.enano_deb_save("kiss_getfileinfo:filename="+fname);
            String[] name_parts=fname.split("\\.");
            String extension=name_parts[name_parts.length-1];
            if (extension.equals("jpg")){
                long lastModified = file.lastModified();
                Date lastModDt = new Date(lastModified);
                if(util2.verbose>1)
                    util2.enano_deb_save("File: " + file.getName() + ", Date: " + lastModDt);
                // Pattern "k:m:s" gives hours 1 to 24 and unpadded minutes and seconds, so 9:05:03
                // prints as "9:5:3" and midnight shows as hour 24.
                String date_text=  new SimpleDateFormat("EEEE, MMMM dd, yyyy k:m:s").format(lastModified);
                filedates.add(date_text);
                filelistname.add(file.getName());
                i++;
                if (i>=100)
                    break;
            }
        }
        return;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getApplicationContext();

        kiss_getfileinfo();
        util2.enano_deb_save("after kiss_getfileinfo");

        // The adapter shows filedates directly, so index n of the list view matches index n of
        // filelistname.
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.list_item, filedates);

        setListAdapter(adapter);
        if (util2.verbose>1)
            util2.enano_deb_save("after setlist");
        ListView listView = getListView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes filelistname in step with the filedates row that was tapped;
                // slot 7 passes the file name on.
                Session.put_value(7,filelistname.get(position));
                Intent intent = new Intent(getApplicationContext(), Kiss_Record_Detail.class);
                startActivity(intent);

            }
        });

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
        // Returns true for every item, so any selection counts as handled here.
        return true;
    }

}
