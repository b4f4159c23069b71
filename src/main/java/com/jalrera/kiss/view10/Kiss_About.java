/*
 * Shows the about screen with a toolbar whose Up button is enabled and a text view holding the
 * build's version name. Menu choices either go up to the parent activity or open
 * Kiss_Advanced_Settings.
 */
package com.jalrera.kiss.view10;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

public class Kiss_About extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kiss_aboutus);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Enable the Up button
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        TextView txtversion = findViewById(R.id.txt_version);
        // The version text comes from BuildConfig.VERSION_NAME, so it follows each build without
        // editing the layout.
        txtversion.setText(BuildConfig.VERSION_NAME);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
     protected void onStop() {
         super.onStop();
    }
    @Override
          public boolean onOptionsItemSelected(MenuItem item) {
          // Every selection, including ids not matched here, returns true and counts as handled.
          switch (item.getItemId()) {
                 // Respond to the action bar's Up/Home button
          case android.R.id.home:
                 NavUtils.navigateUpFromSameTask(this);
                return true;
           case R.id.menu_advanced_settings:

               Intent nsa = new Intent(this, Kiss_Advanced_Settings.class);
               // With CLEAR_TOP, an existing Kiss_Advanced_Settings in this task comes forward and
               // the activities above it finish, instead of a second copy stacking.
               nsa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(nsa);
               return true;

                }
         return true;
       }

}
