/*
 * Screen for changing the stored user name and password, with both sets of fields prefilled from
 * Session slots 1 (user name), 2 (password) and 23 (member id). On OK, the two new user names must
 * be equal and the two new passwords must be equal. Only then are slots 1 and 2 overwritten and
 * the app returns to Kiss_Main. Cancel returns to Kiss_Main without writing anything. The options
 * menu leads to Kiss_Advanced_Settings.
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

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;

//
//
// Change Password
//
// Screen for the user to change the stored user name and password
//
//
public class Kiss_Change_Password extends AppCompatActivity {
    /**
     * Static, and set to the application context at the start of each onCreate.
     */
    private static Context context;

    Button btn_ok, btn_cancel;
    EditText txt_old_username, txt_new_username1, txt_new_username2, txt_old_password,
            txt_new_password1, txt_new_password2, txt_memberid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getApplicationContext();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.kiss_change_password);

        // The first debug line is written only when util2.verbose is above 1; the later ones are
        // written on every call.
        if (util2.verbose > 1) util2.enano_deb_save("after setContentView");

        // session fields: 1 = user name, 2 = password, 23 = member id
        String u = Session.get_value(1);
        String p = Session.get_value(2);
        String id = Session.get_value(23);
        util2.enano_deb_save("Kiss_Change_Password: memberid=" + id);

        txt_old_username = findViewById(R.id.txt_old_username);
        txt_new_username1 = findViewById(R.id.txt_new_username1);
        txt_new_username2 = findViewById(R.id.txt_new_username2);
        txt_old_password = findViewById(R.id.txt_old_password);
        txt_new_password1 = findViewById(R.id.txt_new_password1);
        txt_new_password2 = findViewById(R.id.txt_new_password2);
        txt_memberid = findViewById(R.id.txt_memberid);

        util2.enano_deb_save("Kiss_Change_Password: before TextView");

        // The old and new fields start with the same stored values, so pressing OK without edits
        // passes both checks and saves the same values again.
        txt_old_username.setText(u);
        txt_new_username1.setText(u);
        txt_new_username2.setText(u);
        txt_old_password.setText(p);
        txt_new_password1.setText(p);
        txt_new_password2.setText(p);
        txt_memberid.setText(id);

        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);

        util2.enano_deb_save("Kiss_Change_Password: before setOnClick");


        // the onClickListener for the ok button
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myintent;

                String old_password = txt_old_password.getText().toString();
                String new_password1 = txt_new_password1.getText().toString();
                String new_password2 = txt_new_password2.getText().toString();
                String old_username = txt_old_username.getText().toString();
                String new_username1 = txt_new_username1.getText().toString();
                String new_username2 = txt_new_username2.getText().toString();

                // need to add checking for password and username being allowable values..
                String id = txt_memberid.getText().toString();

                // String.equals is exact and case-sensitive, so "ann" and "Ann" fail as an invalid
                // user name and the screen stays open.
                if (new_username1.equals(new_username2)) {

                } else {
                    util2.enano_display_message("Invalid user name");
                    return;
                }

                // This check runs only after the user names match, so at most one message is shown
                // per press.
                if (new_password1.equals(new_password2)) {

                } else {
                    util2.enano_display_message("Invalid new password");
                    return;
                }

                // Both slots are written only after both checks pass, so a rejected attempt never
                // leaves one value changed and the other not.
                Session.put_value(1, new_username1);
                Session.put_value(2, new_password1);
                myintent = new Intent(getApplicationContext(), Kiss_Main.class);
                // cannot return to change password after log in
                myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myintent);
                // Finishing as well removes this screen even when Kiss_Main was not already in the
                // task.
                finish();

            }
        });

        // the onClickListener for the cancel button
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myintent;

                // Returns without touching Session, so any edits in the fields are discarded.
                myintent = new Intent(getApplicationContext(), Kiss_Main.class);
                // cannot return to change password after cancel
                myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myintent);
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the shared activity_other menu, which holds the advanced settings entry.
        getMenuInflater().inflate(R.menu.activity_other, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_advanced_settings) {
            Intent intent = new Intent(this, Kiss_Advanced_Settings.class);
            this.startActivity(intent);
            return true;
        }
        // Other items also report true, so they are treated as handled with no action.
        return true;
    }
}
