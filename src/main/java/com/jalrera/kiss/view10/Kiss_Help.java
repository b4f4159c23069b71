/*
 * Lists five help topics and, on a tap, opens Kiss_Help_More with a "help_page" extra that names
 * the chosen topic. The FAQ entry also passes question -1, which Kiss_Help_More raises to 0 so the
 * first FAQ page opens. The toolbar's up arrow navigates to the parent activity, and the menu can
 * open Kiss_Advanced_Settings.
 */
package com.jalrera.kiss.view10;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

//
//
// Help Activity
//
// Generates the list of options that provide help with the app
//
//

public class Kiss_Help extends AppCompatActivity{

    String msg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kiss_help);

        Toolbar toolbar = findViewById(R.id.my_toolbar);

        // Installing the toolbar as the action bar is what lets setDisplayHomeAsUpEnabled show the
        // up arrow.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        /* add list of help items here */
        final String[] arrayData = {
                getString(R.string.Kiss_Help_Menu_Take_Picture),
                getString(R.string.Kiss_Help_Menu_Use_Kiss),
                getString(R.string.Kiss_Help_Menu_Log_In),
                getString(R.string.Kiss_Help_Menu_View_Record),
                getString(R.string.Kiss_Help_Menu_FAQ)
        };
        // The three-argument ArrayAdapter needs R.layout.list_item to be a single TextView, into
        // which each string is placed.
        ArrayAdapter<String> adapterData = new ArrayAdapter<String>(this, R.layout.list_item, arrayData);
        ListView view = findViewById(R.id.help_list_view);
        view.setAdapter(adapterData);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent myintent;
                Bundle params;

                // Positions follow the order of arrayData; each "help_page" string must equal the
                // exact text Kiss_Help_More compares against, or that screen gets no layout.
                switch (position) {
                    case 0:
                        myintent = new Intent(getApplicationContext(), Kiss_Help_More.class);
                        params = new Bundle();
                        params.putString("help_page", "Take Picture");
                        myintent.putExtras(params);
                        startActivity(myintent);
                        break;
                    case 1:
                        myintent = new Intent(getApplicationContext(), Kiss_Help_More.class);
                        params = new Bundle();
                        params.putString("help_page", "Use Kiss");
                        myintent.putExtras(params);
                        startActivity(myintent);
                        break;
                    case 2:
                        myintent = new Intent(getApplicationContext(), Kiss_Help_More.class);
                        params = new Bundle();
                        params.putString("help_page", "Log In");
                        myintent.putExtras(params);
                        startActivity(myintent);
                        break;
                    case 3:
                        myintent = new Intent(getApplicationContext(), Kiss_Help_More.class);
                        params = new Bundle();
                        params.putString("help_page", "View Record");
                        myintent.putExtras(params);
                        startActivity(myintent);
                        break;
                    case 4:
                        myintent = new Intent(getApplicationContext(), Kiss_Help_More.class);
                        params = new Bundle();
                        params.putString("help_page", "FAQ");
                        // Below zero is raised to 0 by Kiss_Help_More, so this opens the first FAQ
                        // page.
                        params.putInt("question",-1);
                        myintent.putExtras(params);
                        startActivity(myintent);
                        break;
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent activity declared for this screen in the manifest, finishing
                // this one.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.menu_advanced_settings:
                intent = new Intent(this, Kiss_Advanced_Settings.class);
                // CLEAR_TOP reuses an existing settings screen in the task and closes anything
                // above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            default:
                // All other items are reported as handled without calling super.
                return true;
        }

    }
}
