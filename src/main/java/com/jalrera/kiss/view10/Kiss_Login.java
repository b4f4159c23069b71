/*
 * Shows a two-sided card for signing in and registering, flipping between a login front and a
 * register back with rotation animations. Each side reads its host from Session slot 21 and sends
 * the typed name and password to the server command URL in an AsyncTask. On an OK reply it stores
 * the name and password in slots 1 and 2, the member id in slot 23 and "true" in slot 32, then
 * opens Kiss_Main. Replies are split on "|", with the status in the second field and the member id
 * or error detail in the third. flipCard and the fragment back stack decide which side shows, and
 * mShowingBack tracks that.
 */
package com.jalrera.kiss.view10;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

public class Kiss_Login extends AppCompatActivity {
    /**
     * True while the register side is on top. It is kept in step with the fragment back stack so
     * that flipCard knows whether to pop or push.
     */
    Boolean mShowingBack = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kiss_login);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Only a fresh start adds the front card; after recreation the fragment manager restores
        // whichever side was showing.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .add(R.id.container, new CardFrontFragment())
                    .commit();
        }
        // The flag follows the back stack, which system Back pops and recreation restores.
        mShowingBack = getSupportFragmentManager().getBackStackEntryCount() > 0;
        getSupportFragmentManager().addOnBackStackChangedListener(() ->
                mShowingBack = getSupportFragmentManager().getBackStackEntryCount() > 0);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Slot 32 is set to "true" after a successful login or registration, and only then is the
        // Up arrow shown.
        String result = Session.get_value(32);
        if (result.equals("true")) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }
        getMenuInflater().inflate(R.menu.activity_other, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow navigates to the parent activity declared for this screen within the same
        // task.
        switch (item.getItemId()) {
            case R.id.menu_advanced_settings:
                Intent intent = new Intent(this, Kiss_Advanced_Settings.class);
                // CLEAR_TOP reuses a settings activity already in the task by closing the screens
                // above it, instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        // Other items are also reported as handled.
        return true;
    }

    /**
     * Flips between the sides. From the back, it pops the back stack, which reverses the
     * transaction and brings the front back with the left animations. From the front, it replaces
     * the container with a new register card and records that change on the back stack.
     */
    public void flipCard() {
        if (mShowingBack) {
            mShowingBack = false;
            getSupportFragmentManager().popBackStack();
            return;
        }

        // Flip to the back.

        mShowingBack = true;

        // Create and commit a new fragment transaction that adds the fragment for the back of
        // the card, uses custom animations, and is part of the fragment manager's back stack.

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()

                // Replace the default fragment animations with animator resources representing
                // rotations when switching to the back of the card, as well as animator
                // resources representing rotations when flipping back to the front (e.g. when
                // the system Back button is pressed).
                .setCustomAnimations(
                        R.anim.card_flip_right_in, R.anim.card_flip_right_out,
                        R.anim.card_flip_left_exit, R.anim.card_flip_left_enter);

        transaction.replace(R.id.container, new CardBackFragment(), null);
        // Being on the back stack lets the system Back button flip to the front card; the back
        // stack listener then clears mShowingBack.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * A fragment representing the front of the card.
     */
    public static class CardFrontFragment extends Fragment {
        /**
         * Front of the card: the login form, prefilled from saved credentials, which sends a login
         * command and handles the reply.
         */
        Button btn_ok;
        TextView label_not_registered;
        EditText txt_username;
        EditText txt_password;
        String username;
        String password;
        String url;

        /**
         * Progress dialog of the running task; it is created in onPreExecute, so it stays null
         * until the first tap.
         */
        ProgressDialog nDialog;
        AsyncTask async_login;
        String TAG = "Kiss_Login";


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The card view is inflated without being attached; the fragment manager adds it to
            // the container.
            View view = inflater.inflate(R.layout.kiss_login_card_login, container, false);
            label_not_registered = view.findViewById(R.id.label_not_registered);
            btn_ok = view.findViewById(R.id.btn_ok);
            txt_username = view.findViewById(R.id.txt_username);
            txt_password = view.findViewById(R.id.txt_password);
            // Tapping the not-registered label asks the hosting Kiss_Login to flip to the register
            // side, so this fragment must be hosted by Kiss_Login for the cast to hold.
            label_not_registered.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Kiss_Login) getActivity()).flipCard();

                }
            });
            // The value "0" in slots 1 and 2 means no saved name or password, so the fields are
            // left empty.
            username = Session.get_value(1);
            password = Session.get_value(2);
            url = Session.get_value(21);
            // The command URL is built once when the view is made, so a host changed later in
            // Session is picked up only when the view is recreated.
            url = "https://" + url + "/glucose-admin/phr2/ios-command.php";
            if (!username.equals("0"))
                txt_username.setText(username);
            if (!password.equals("0"))
                txt_password.setText(password);

            Log.i(TAG, "btn_ok onclick listener is set");
            // set click handler
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String password=txt_password.getText().toString();
                    String username=txt_username.getText().toString();
                    // Each tap starts a new task, and only the last one is kept so onPause can
                    // cancel it.
                    async_login= new Login().execute(url,username,password);
                }
            });

            return view;
        }
        /**
         * Leaving the screen hides the progress dialog and cancels the pending task. A cancelled
         * AsyncTask calls onCancelled instead of onPostExecute, so no reply is acted on after the
         * pause.
         */
        @Override
        public void onPause() {
            super.onPause();
            if (nDialog!=null && nDialog.isShowing()) {
                nDialog.dismiss();

            }
            if (async_login!=null)
                async_login.cancel(true);
        }
        /**
         * Login request: onPreExecute shows the progress dialog on the main thread, doInBackground
         * sends the command, and onPostExecute reads the reply and updates Session and the screen.
         */
        private class Login extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                nDialog = new ProgressDialog(getActivity());
                nDialog.setTitle(getString(R.string.txt_loginprogress));
                nDialog.setMessage(getString(R.string.txt_loginprogress));
                nDialog.setIndeterminate(false);
                nDialog.setCancelable(true);
                // setCancelable(true) lets Back dismiss the dialog without stopping the task,
                // whose reply is still handled.
                nDialog.show();
            }
            /**
             * Runs off the main thread. A zero network flag means a connection is available.
             * Otherwise it returns "|Error|No Network", which splits to an empty first field,
             * "Error" and "No Network", the same shape as a server error.
             */
            @Override
            protected String doInBackground(String... params) {
                int network_flag= util3.enano_check_all_network(getActivity());
                if (network_flag==0) {
                    Log.i(TAG,"network is available for login attempt");
                    String target_url =params[0];
                    String username=params[1];
                    String password=params[2];
                    String result_str=util2.enano_execute_cmd(target_url,"login",username,password);
                    // A null reply becomes "Error", which splits to a single field, so
                    // onPostExecute reports a wrong password.
                    if (result_str==null)
                        result_str="Error";
                    Log.i(TAG,"async login task login result:"+result_str);
                    String result_arr[]=result_str.split("\\|");
                    if (result_arr.length>1) {
                        // Credentials are saved as soon as the status field is OK, even when no
                        // member id follows it.
                        if (result_arr[1].equals("OK")) {
                            Session.put_value(1,username);
                            Session.put_value(2,password);
                        }
                    }
                    return  result_str;
                } else {
                    Log.i("util3","network is not available for login attempt");
                    return "|Error|No Network";
                }
            }
            @Override
            protected void onPostExecute(String result_str) {
                Log.i(TAG,"onpostexcute:");
                Log.e(TAG,result_str);
                if (result_str == null) {
                    Log.e("Kiss_login","Error in login response");

                } else {
                    // With three or more fields, the second is the status and the third is the
                    // member id or error detail. For example, "|OK|42" stores member id "42", sets
                    // slot 32 to "true" and opens Kiss_Main, while "|Error|No Network" shows the
                    // no-network text.
                    String result_arr[] = result_str.split("\\|");
                    if (result_arr.length>2){
                        if (result_arr[1].equals("OK")) {
                            Log.i(TAG, "result_arr returned OK");
                            String memberid = result_arr[2].trim();
                            Session.put_value(23, memberid);
                            Session.put_value(32, "true");
                            nDialog.setMessage(getString(R.string.txt_loginsuccess));
                            nDialog.dismiss();
                            util2.enano_display_message(getString(R.string.txt_loginsuccess));
                            // Kiss_Main opens with CLEAR_TOP, so if it is already in the task, the
                            // screens above it, this one included, are closed.
                            Intent intent = new Intent(getActivity(), Kiss_Main.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            nDialog.dismiss();
                            // Any other status, or an Error whose detail is not "No Network", is
                            // shown as a wrong password.
                            if (result_arr[1].equals("Error")) {
                                Log.e(TAG, "result_arr returned an error");
                                if (result_arr.length > 2) {
                                    if (result_arr[2].equals("No Network"))
                                        util2.enano_display_message(getString(R.string.txt_loginnonetwork));
                                    else
                                        util2.enano_display_message(getString(R.string.txt_loginwrongpass));
                                } else
                                    util2.enano_display_message(getString(R.string.txt_loginwrongpass));
                            } else {
                                Log.e(TAG, "result_arr returned unknown value");
                                util2.enano_display_message(getString(R.string.txt_loginwrongpass));
                            }
                        }

                    } else {
                        // Replies with two fields or fewer end here. "x|Error" shows the
                        // wrong-password text, as does any other short reply.
                        nDialog.dismiss();
                        if (result_arr.length>1 && result_arr[1].equals("Error")){
                            Log.e(TAG,"result_arr returned an error");
                            if (result_arr.length>2) {
                                if (result_arr[2].equals("No Network"))
                                    util2.enano_display_message(getString(R.string.txt_loginnonetwork));
                                else
                                    util2.enano_display_message(getString(R.string.txt_loginwrongpass));
                            }
                            else
                                util2.enano_display_message(getString(R.string.txt_loginwrongpass));

                        } else {
                            Log.e(TAG,"result_arr returned unknown value");
                            util2.enano_display_message(getString(R.string.txt_loginwrongpass));
                        }
                    }

                }
            }
            /**
             * Only logs; onPause has already dismissed the dialog before cancelling.
             */
            @Override
            protected void onCancelled(String result) {
                Log.i(TAG,"Login was cancelled");
            }
        }
    }


    /**
     * A fragment representing the back of the card.
     */
    public static class CardBackFragment extends Fragment {
        /**
         * Back of the card: the registration form, which sends a register command with the typed
         * name and password and treats an OK reply like a login.
         */
        Button btn_register;
        TextView label_have_account;
        EditText txt_username;
        EditText txt_password;

        String username;
        String password;
        String url;

        ProgressDialog nDialog;
        AsyncTask async_register;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.kiss_login_card_register, container, false);
            label_have_account= view.findViewById(R.id.label_have_account);
            // Tapping the have-account label flips back to the login side through the hosting
            // Kiss_Login.
            label_have_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Kiss_Login) getActivity()).flipCard();
                }
            });
            btn_register=view.findViewById(R.id.btn_register);
            txt_username = view.findViewById(R.id.txt_username);
            txt_password = view.findViewById(R.id.txt_password);
            url = Session.get_value(21);
            // Same URL as on the login side, built from the host in slot 21 when the view is made.
            url = "https://" + url + "/glucose-admin/phr2/ios-command.php";
            btn_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String password=txt_password.getText().toString();
                    String username=txt_username.getText().toString();
                    async_register= new Register().execute(url,username,password);
                }
            });

            return view;
        }
        /**
         * Same teardown as on the login side: hide the dialog and cancel the pending register
         * task.
         */
        @Override
        public void onPause() {
            super.onPause();
            if (nDialog!=null && nDialog.isShowing()) {
                nDialog.dismiss();
            }
            if (async_register!=null)
                async_register.cancel(true);
        }

        /**
         * Register request, laid out like Login but with its own dialog texts and failure message.
         */
        private class Register extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Each run makes a fresh progress dialog and stores it in nDialog, which onPause
                // and onPostExecute close.
                nDialog = new ProgressDialog(getActivity());
                nDialog.setTitle(getString(R.string.txt_registerprogress));
                nDialog.setMessage(getString(R.string.txt_registerprogress));
                nDialog.setIndeterminate(false);
                nDialog.setCancelable(true);
                nDialog.show();
            }
            /**
             * Mirrors the login task with the "register" command. A missing network yields
             * "|Error|No Network", and a null reply becomes "Error".
             */
            @Override
            protected String doInBackground(String... params) {
                int network_flag= util3.enano_check_all_network(getActivity());
                if (network_flag==0) {
                    Log.i("Kiss_Login","network is available for register attempt");
                    String target_url =params[0];
                    String username=params[1];
                    String password=params[2];
                    Log.i("Kiss_Login","url="+target_url+" username="+username);
                    String result_str=util2.enano_execute_cmd(target_url,"register",username,password);
                    Log.i("Kiss_Login","async task register result:"+result_str);
                    if (result_str==null)
                        result_str="Error";
                    String result_arr[] = result_str.split("\\|");
                    if (result_arr.length>1) {
                        // The name and password are kept in Session once the status field is OK,
                        // so the login form is prefilled with them later.
                        if (result_arr[1].equals("OK")) {
                            Session.put_value(1,username);
                            Session.put_value(2,password);
                        }
                    }

                    return  result_str;
                } else {
                    Log.i("util3","network is not available for login attempt");
                    return "|Error|No Network";
                }

            }
            @Override
            protected void onPostExecute(String result_str) {
                Log.i("Kiss_Login","onpostexcute:");
                Log.e("Kiss_Login",result_str);
                if (result_str==null) {
                    Log.e("Kiss_login","Error in login response");
                    nDialog.dismiss();
                } else {
                    String result_arr[] = result_str.split("\\|");
                    // An OK reply with a member id stores the id in slot 23, marks slot 32 "true",
                    // shows the registration message and opens Kiss_Main. Other three-field
                    // replies show either the no-network text or the unable-to-register text.
                    if (result_arr.length>2) {
                        if (result_arr[1].equals("OK")) {
                            Log.i("Kiss_Login", "result_arr returned OK");
                            String memberid = result_arr[2].trim();
                            Session.put_value(23, memberid);
                            Session.put_value(32, "true");
                            nDialog.setMessage(getString(R.string.Kiss_Message_101));
                            nDialog.dismiss();
                            util2.enano_display_message(getString(R.string.Kiss_Message_101));
                            Intent intent = new Intent(getActivity(), Kiss_Main.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            nDialog.dismiss();
                            if (result_arr[1].equals("Error")){
                                Log.e("Kiss_Login","result_arr returned an error");
                                if (result_arr.length>2) {
                                    if (result_arr[2].equals("No Network"))
                                        util2.enano_display_message(getString(R.string.txt_loginnonetwork));
                                    else
                                        util2.enano_display_message(getString(R.string.txt_loginunableregister));
                                }
                                else
                                    util2.enano_display_message(getString(R.string.txt_loginunableregister));
                            } else {
                                Log.e("Kiss_Login","result_arr returned unknown value");
                                util2.enano_display_message(getString(R.string.txt_loginunableregister));
                            }
                        }
                    } else {
                        // Short replies always show the unable-to-register text; the log only
                        // notes whether the status was Error.
                        nDialog.dismiss();
                        if (result_arr.length>1 && result_arr[1].equals("Error"))
                            Log.e("Kiss_Login","result_arr returned an error");
                        else
                            Log.e("Kiss_Login","result_arr returned unknown value");
                        util2.enano_display_message(getString(R.string.txt_loginunableregister));
                    }


                }
            }
            /**
             * Only logs; onPause has already hidden the dialog.
             */
            @Override
            protected void onCancelled(String result) {
                Log.i("Kiss_Login","Register was cancelled");
            }
        }


    }
}
