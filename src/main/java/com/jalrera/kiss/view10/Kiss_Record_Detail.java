/*
 * Shows one record chosen on the list screen. Its salivary value, date and comment come from
 * Session slots 101 to 103, which Kiss_Record fills before starting this screen, and the record id
 * arrives as the "idstring" extra. The OK button returns to the main screen and closes this one,
 * while the image button passes the id on to the image viewer.
 */
package com.jalrera.kiss.view10;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;

public class Kiss_Record_Detail extends AppCompatActivity  {
    String TAG = "Kiss_Rec_Detail";
    EditText txt_salivary_glucose;
    EditText txt_datetime;
    EditText txt_comment;
    Button btn_ok;
    Button btn_view_image;
    String msg;
    Session session;
    String idstring;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        try {
            // With no extras the bundle is null and the lookup throws, so the id falls back to an
            // empty string, the same as when the key is missing.
            idstring = bundle.getString("idstring");
        } catch (Exception e) {
            idstring = "";
        }
        if (idstring == null) idstring="";

        setContentView(R.layout.kiss_detail);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Enable the Up button
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        String salivary = Session.get_value(101);
        String datetime = Session.get_value(102);
        String comment = Session.get_value(103);

        txt_salivary_glucose = findViewById(R.id.txt_salivary_glucose);
        txt_datetime = findViewById(R.id.txt_datetime);
        txt_comment = findViewById(R.id.txt_comment);

        txt_salivary_glucose.setText(salivary);
        txt_datetime.setText(datetime);
        txt_comment.setText(comment);

        btn_ok = findViewById(R.id.btn_ok);
        btn_view_image = findViewById(R.id.btn_viewimage);

        btn_ok.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts Kiss_Main and finishes this activity, so it does not stay on the back
                // stack.
                Intent detailIntent = new Intent(getApplicationContext(), com.jalrera.kiss.view10.Kiss_Main.class);
                startActivity(detailIntent);
                finish();
            }
        });

        btn_view_image.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Kiss_Record_Detail.this, com.jalrera.kiss.view10.Kiss_Record_Detail_ViewImage.class);
                // The id is passed on as received, which may be empty.
                intent.putExtra("idstring", idstring);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(Kiss_Record_Detail.this);
                break;
            case R.id.menu_advanced_settings:
                startActivity(new Intent(this, com.jalrera.kiss.view10.Kiss_Advanced_Settings.class));
                break;
            default:
                ;
        }
        // Returns true for every item, including ones not matched above.
        return true;
    }
}
