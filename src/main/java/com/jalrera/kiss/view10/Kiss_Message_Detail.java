/*
 * Shows one message whose subject, date and time, comment and sender are read from Session slots
 * 101 to 104 and placed in four text fields. The OK button starts Kiss_Main and finishes this
 * activity, and Up returns to the parent activity.
 */
package com.jalrera.kiss.view10;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;

public class Kiss_Message_Detail extends AppCompatActivity {


    EditText txt_subject, txt_datetime, txt_comment, txt_from;
    Button btn_ok;
    String msg;
    Kiss_Alert alert = new Kiss_Alert();
    Button btn_viewimage;
    Session session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiss_detail_message);

        // Debug lines are written only when util2.verbose is above 1.
        if (util2.verbose >1) util2.enano_deb_save("after setContentView");

        String subject = Session.get_value(101);
        String datetime = Session.get_value(102);
        String comment = Session.get_value(103);
        String from = Session.get_value(104);


            if (util2.verbose >1) util2.enano_deb_save("subject="+subject);
        txt_subject = findViewById(R.id.txt_subject);
        txt_datetime = findViewById(R.id.txt_datetime);
        txt_comment = findViewById(R.id.txt_comment);
        txt_from = findViewById(R.id.txt_from);

        txt_subject.setText(subject);
        txt_datetime.setText(datetime);
        txt_comment.setText(comment);
        txt_from.setText(from);

        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Kiss_Main is started from the application context, then finish() removes this
                // screen from the back stack.
                Intent intent = new Intent(getApplicationContext(), Kiss_Main.class);
                startActivity(intent);
                Kiss_Message_Detail.this.finish();


            }

        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle action bar item clicks here.  The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to the parent activity declared for this screen, and returning true
                // consumes the event.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.menu_advanced_settings:
                Intent intent1 = new Intent(this, Kiss_Advanced_Settings.class);
                startActivity(intent1);


        }

        // Any item, including advanced settings and unknown ids, is reported as handled.
        return true;
    }


}
