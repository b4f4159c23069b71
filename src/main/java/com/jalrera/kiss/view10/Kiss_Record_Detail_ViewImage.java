/*
 * Sets up the toolbar with an up arrow, then picks the picture source from the intent and hands it
 * to Glide, which loads it into the image view; the up arrow returns to the parent screen.
 */
package com.jalrera.kiss.view10;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.bumptech.glide.Glide;
import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;

import java.io.File;

/**
 * Shows the picture of a record: from the server for the record "idstring", or, with no idstring,
 * the local picture that Kiss_ListRecord named in Session slot 7.
 */
public class Kiss_Record_Detail_ViewImage extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiss_detail_viewimage);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        String idstring = getIntent().getStringExtra("idstring");
        ImageView image = findViewById(R.id.image);
        // Both a null and an empty idstring fall to the local branch, so the caller picks the
        // source by passing a nonempty id or not; for example idstring "42" loads
        // kiss-picture.php?id=42 from the host in slot 21.
        if ((idstring != null) && !idstring.equals("")) {
            Glide.with(this)
                    .load("https://" + Session.get_value(21) + "/glucose-admin/phr2/kiss-picture.php?id=" + idstring)
                    .into(image);
        } else {
            // The file name in slot 7 is resolved against util2.enano_get_dir(1), the same folder
            // the batch camera saves its captures into.
            Glide.with(this).load(new File(util2.enano_get_dir(1), Session.get_value(7))).into(image);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
