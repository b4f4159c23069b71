/*
 * Collects an MRN, a blood glucose value and a comment and hands them back to the activity that
 * launched it. MRN and comment start from Session slots 23 and 12, while glucose always starts
 * blank. Both buttons return all three values under result code 2 and finish the screen. Only the
 * "Cancel" extra, empty or "1", tells them apart, and only OK writes MRN and comment back to
 * Session.
 */
package com.jalrera.kiss.view10;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;

public class Kiss_Batch_Setting extends AppCompatActivity{
    String msg;
    EditText txt_mrn;
    EditText txt_blood_glucose;
    EditText txt_comment;
    Button btn_ok;
    Button btn_cancel;
    Kiss_Alert alert = new Kiss_Alert();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_setting);
        // Debug logging here runs only when util2.verbose is above 1.
        if (util2.verbose > 1) util2.enano_deb_save("after setContentView");


        // get ready mrn and comment
        String mrn = Session.get_value(23);
        String comment = Session.get_value(12);
        if (util2.verbose > 1) util2.enano_deb_save("mrn="+mrn+",comment="+comment);
        // get UI
        txt_mrn = findViewById(R.id.txt_mrn);
        txt_comment = findViewById(R.id.txt_comment);
        txt_blood_glucose = findViewById(R.id.txt_blood_glucose);
        // set UI
        txt_mrn.setText(mrn);
        // Glucose is not read from Session, so each visit starts with an empty field.
        txt_blood_glucose.setText("");
        txt_comment.setText(comment);
        // get button
        btn_ok = findViewById(R.id.btn_ok);
        // The cancel handler is bound to the view with id btn_register, matching the "register key
        // hit" log below.
        btn_cancel = findViewById(R.id.btn_register);

        // create listener
        if (util2.verbose > 1) util2.enano_deb_save("before setOnClick");

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mrn = txt_mrn.getText().toString();
                String comment = txt_comment.getText().toString();
                String blood_glucose = txt_blood_glucose.getText().toString();
                if (util2.verbose > 1) util2.enano_deb_save("Kiss Batch Setting:mrn="+mrn+",comment="+comment);
                // Only OK saves MRN and comment back to Session; the Cancel button returns them
                // without saving.
                Session.put_value(23,mrn);
                Session.put_value(12,comment);
                Intent intent = new Intent();
                intent.putExtra("MRN",mrn);
                intent.putExtra("Comment",comment);
                intent.putExtra("Blood_Glucose",blood_glucose);
                // An empty Cancel marks OK; the Cancel button sends "1".
                intent.putExtra("Cancel","");
                // Result code 2 is the same for both buttons, so the caller has to inspect the
                // "Cancel" extra to learn which one was pressed.
                setResult(2,intent);
                finish();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mrn = txt_mrn.getText().toString();
                String comment = txt_comment.getText().toString();
                String blood_glucose = txt_blood_glucose.getText().toString();
                // Unlike the OK path, this log line is written whatever util2.verbose is.
                util2.enano_deb_save("Cancel button Kiss Batch Setting:mrn="+mrn+",blood_glucose="+blood_glucose+",comment="+comment);
                Intent intent = new Intent();
                intent.putExtra("Cancel","1");
                intent.putExtra("MRN",mrn);
                intent.putExtra("Comment",comment);
                intent.putExtra("Blood_Glucose",blood_glucose);
                setResult(2,intent);
                if (util2.verbose > 1) util2.enano_deb_save("Kiss Batch Setting: register key hit");
                finish();
            }
        });
    }




    /**
     * Starts a new instance of this same screen for a result with request code 2; the returned
     * values are delivered to this activity's onActivityResult.
     */
    public void enano_display_yesno() {
        Intent intent = new Intent(getApplicationContext(),Kiss_Batch_Setting.class);

        startActivityForResult(intent,2);

    }
}
