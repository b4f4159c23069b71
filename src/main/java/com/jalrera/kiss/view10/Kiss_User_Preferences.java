/*
 * Shows a settings screen that loads the user's profile, server URL, record number and on/off
 * options from Session into text fields and switches, and writes the edited values back when OK is
 * pressed. onCreate fills the widgets and wires the OK button. The button's listener reads the
 * widgets, stores each value through Session.put_value under the same numeric selection it was
 * loaded with, and then returns to Kiss_Main. The action-bar menu moves to other screens and
 * finishes this one. Session must already be open; until then every get_value yields an empty
 * string and every put_value is dropped.
 */
package com.jalrera.kiss.view10;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;

public class Kiss_User_Preferences extends AppCompatActivity {
	Switch switch_verbose,switch_mgdl,switch_ustime,switch_use_advanced,switch_donotremove;
	Button btn_ok,btn_register;
	EditText txt_username,txt_password,txt_url,txt_lastname,txt_firstname,txt_dobyear,txt_sex,txt_mrn;
	Kiss_Alert alert = new Kiss_Alert();
	Session session;
	String msg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, which would otherwise return
		// null.
		setContentView(R.layout.kiss_user_preferences);

		Toolbar myToolbar = findViewById(R.id.my_toolbar);
		// Registering the toolbar first is what makes getSupportActionBar return it rather than
		// null.
		setSupportActionBar(myToolbar);
		// Get a support ActionBar corresponding to this toolbar
		ActionBar ab = getSupportActionBar();

		// Enable the Up button
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
		// Session.get_value maps each number to a preference key: 1 to 6 are username, password,
		// last name, first name, birth year and sex. A missing key comes back as "" rather than
		// null.
		String username=Session.get_value(1);
		String password=Session.get_value(2);
		String lastname=Session.get_value(3);
		String firstname=Session.get_value(4);
		String dobyear=Session.get_value(5);
		String sex=Session.get_value(6);
		if (util2.verbose>1) util2.enano_deb_save("username="+username);
		txt_username=findViewById(R.id.txt_username);
		txt_password=findViewById(R.id.txt_password);
		txt_lastname=findViewById(R.id.txt_lastname);
		txt_firstname=findViewById(R.id.txt_firstname);
		txt_dobyear=findViewById(R.id.txt_dobyear);
		txt_sex=findViewById(R.id.txt_sex);
		txt_username.setText(username);
		txt_password.setText(password);
		txt_lastname.setText(lastname);
		txt_firstname.setText(firstname);
		txt_dobyear.setText(dobyear);
		txt_sex.setText(sex);
		btn_ok=findViewById(R.id.btn_ok);

		// These start false, so a missing or unrecognised stored value leaves its switch off.
		Boolean verbose_value = false;
		Boolean ustime_value = false,mgdl_value = false,use_advanced_value = false,do_not_remove_value = false;
		// 21 is the URL, 22 verbose, 27 use-advanced, 28 US time, 29 mg/dL, 30 do-not-remove and
		// 23 the MRN key; every flag is stored as a string.
		String url= Session.get_value(21);
		String enable_verbose= Session.get_value(22);
		String enable_mgdl= Session.get_value(29);
		String enable_ustime= Session.get_value(28);
		String enable_use_advanced= Session.get_value(27);
		String enable_do_not_remove= Session.get_value(30);
		final String mrn= Session.get_value(23);
		// Only the exact strings "true" or "1" count as on. Because get_value never returns null,
		// a missing key reads as "" and gives false. "TRUE" also gives false, since equals is
		// case-sensitive.
		if (enable_verbose.equals("true") || enable_verbose.equals("1"))
			verbose_value = true; //Actually is _truth_ value, not verbosity level
		if (enable_mgdl.equals("true") || enable_mgdl.equals("1"))
			mgdl_value = true;
		if (enable_ustime.equals("true") || enable_ustime.equals("1"))
			ustime_value = true;
		if (enable_use_advanced.equals("true") || enable_use_advanced.equals("1"))
			use_advanced_value = true;
		if (enable_do_not_remove.equals("true") || enable_do_not_remove.equals("1"))
			do_not_remove_value = true;

		if (util2.verbose > 1)
			util2.enano_deb_save("url=" + url + ",verbose=" + enable_verbose);
		txt_url=findViewById(R.id.txt_url);
		switch_mgdl=findViewById(R.id.switch_mgdl);
		switch_use_advanced=findViewById(R.id.switch_use_advanced);
		switch_donotremove=findViewById(R.id.switch_donotremove);
		txt_mrn=findViewById(R.id.txt_mrn);
		txt_url.setText(url);
		txt_mrn.setText(mrn);
		switch_mgdl.setChecked(mgdl_value);
		switch_use_advanced.setChecked(use_advanced_value);
		switch_donotremove.setChecked(do_not_remove_value);
		// Each field is read when the button is clicked, so the user's edits replace what was
		// loaded in onCreate.
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String username=null;
				String password=null;
				String dobyear=null;
				String mrn=null;
				String url=null;
				String lastname = null,firstname = null,sex=null;
				String in_mgdl=null,in_do_not_remove_photo=null,use_advanced=null;
				Context context = getApplicationContext();
				username=txt_username.getText().toString();
				password=txt_password.getText().toString();
				if (util2.verbose>1) util2.enano_deb_save("username="+username);
				lastname =txt_lastname.getText().toString();
				firstname =txt_firstname.getText().toString();
				dobyear =txt_dobyear.getText().toString();
				sex =txt_sex.getText().toString();
				// Each put_value call applies on its own, so the eleven writes below are saved one
				// at a time rather than as a single batch.
				Session.put_value(1,username);
				Session.put_value(2,password);
				Session.put_value(3,lastname);
				Session.put_value(4,firstname);
				Session.put_value(5,dobyear);
				Session.put_value(6,sex);
				url =txt_url.getText().toString();
				// String.valueOf on a boolean stores "true" or "false", which the parsing in
				// onCreate reads back as the same switch state.
				in_mgdl =String.valueOf(switch_mgdl.isChecked());
				use_advanced =String.valueOf(switch_use_advanced.isChecked());
				in_do_not_remove_photo =String.valueOf(switch_donotremove.isChecked());
				mrn =txt_mrn.getText().toString();
				Session.put_value(21,url);
				Session.put_value(23,mrn);
				Session.put_value(27, use_advanced);
				Session.put_value(30,in_do_not_remove_photo);
				Session.put_value(29,in_mgdl);
				// CLEAR_TOP removes any activities above an existing Kiss_Main in the task. finish
				// drops this screen so Back does not return to it.
				Intent myIntent = new Intent(context, Kiss_Main.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
				finish();
			}
		});
	}
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the activity_main menu resource; returning true makes the menu visible.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		Intent myIntent;
		switch (item.getItemId()) {
			// navigateUpFromSameTask goes to the parent activity declared for this one in the
			// manifest.
			case android.R.id.home:
				// This ID represents the Home or Up button. Use NavUtils to
				// navigate up one level in the application structure.
				NavUtils.navigateUpFromSameTask(this);
				return true;
			// Each menu destination is started with CLEAR_TOP and this screen is then finished, so
			// this instance is not left on the back stack.
			case R.id.menu_camera: {
				myIntent = new Intent(this, Kiss_Camerax_Overlay.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
				finish();
				return (true);
			}
			case R.id.menu_graph: {
				myIntent = new Intent(this, Kiss_Record.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
				finish();
				return (true);
			}
			// Choosing this screen's own item starts a fresh copy and finishes this one. That
			// reloads every field from Session and discards unsaved edits.
			case R.id.menu_settings: {
				myIntent = new Intent(this, Kiss_User_Preferences.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
				finish();
				return(true);
			}
			case R.id.menu_advanced_settings: {
				myIntent = new Intent(this, Kiss_Advanced_Settings.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
				finish();
				return(true);
			}
		}
		// Item IDs not matched above are also reported as handled.
		return(true);
	}
}
