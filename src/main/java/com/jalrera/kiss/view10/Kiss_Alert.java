/*
 * Builds and shows a one-button alert with a title and message given by the caller; pressing OK
 * logs each step and returns to Kiss_Main.
 */
package com.jalrera.kiss.view10;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.kiss.view10.util.util2;

public class Kiss_Alert extends AppCompatActivity{

    public void showAlertDialog (Context context,String title,String msg,Boolean status) {
        // The OK listener uses this call's own context.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);

        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                util2.enano_deb_save("onclick called");
                // Going back to the main screen
                util2.enano_deb_save("after get");
                Intent intent = new Intent(context,Kiss_Main.class);
                util2.enano_deb_save("after new");
                // CLEAR_TOP finishes any activities above an existing Kiss_Main in the task, so OK
                // leads back to that screen rather than stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                util2.enano_deb_save("after start");

            }
        });
        // show() returns at once; the Kiss_Main launch happens only later, when the user taps OK.
        alertDialog.show();

    }
}
