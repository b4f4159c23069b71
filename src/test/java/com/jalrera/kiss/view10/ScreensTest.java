/*
 * Checks About, Help and its FAQ pager, user preferences, change password, the advanced settings
 * rows and menu, the login card, and the camera permission flow. Most screens are reached through
 * Kiss_Advanced_Settings: the test looks up a row code in its listitem array and clicks the row at
 * that position. This keeps the tests independent of row positions, which change with slot 27.
 * Results are read from the next started intent, from Session slots and from the latest toast.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.jalrera.kiss.view10.util.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The screens that work on the device alone. */
public class ScreensTest extends AppTest {
    /**
     * Takes the next started intent off the shadow's queue, so a second call sees the one after
     * it. Returns null when nothing was started, so assertions can compare class names directly.
     */
    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * listitem maps each list position to a row code. The loop scans it until the code matches,
     * and that index is the position to click.
     */
    private static Activity tapRow(Kiss_Advanced_Settings settings, int code) throws Exception {
        int row = 0;
        while (settings.listitem[row] != code) {
            row++;
        }
        shadowOf((ListView) settings.findViewById(R.id.list_view)).performItemClick(row);
        return follow(settings);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        // Row code 21 opens Kiss_About, which shows the build's version name.
        Activity about = tapRow(start(Kiss_Advanced_Settings.class), 21);
        assertEquals(BuildConfig.VERSION_NAME, text(about, R.id.txt_version));
    }

    @Test
    public void helpRowsOpenTheirPages() throws Exception {
        Activity help = tapRow(start(Kiss_Advanced_Settings.class), 13);
        ListView rows = help.findViewById(R.id.help_list_view);
        // Expected content for help rows 0 to 4 in order. Rows 0 and 4 get extra checks, and the
        // others only need a toolbar.
        int[] pages = {R.id.help_image1, R.layout.kiss_help_more_use_kiss, R.layout.kiss_help_more_log_in,
                R.layout.kiss_help_more_view_record, R.id.pager};
        for (int row = 0; row < 5; row++) {
            shadowOf(rows).performItemClick(row);
            Activity page = follow(help);
            assertNotNull(page.findViewById(R.id.my_toolbar));
            if (row == 0) {
                for (int image : new int[] {R.id.help_image1, R.id.help_image2, R.id.help_image3, R.id.help_image4, R.id.help_image5}) {
                    // Row 0's page loads five images, and each is awaited until it holds a
                    // drawable.
                    waitFor(() -> ((ImageView) page.findViewById(image)).getDrawable() != null);
                }
            } else if (row == 4) {
                // Row 4 opens a pager that starts on page 0.
                assertEquals(0, ((ViewPager) page.findViewById(R.id.pager)).getCurrentItem());
            }
        }
        // The FAQ question number picks the pager page: question 40 lands on page 8 and question 1
        // on page 1. The same intent is reused with only the extra changed.
        Intent faq = new Intent(app, Kiss_Help_More.class).putExtra("help_page", "FAQ").putExtra("question", 40);
        assertEquals(8, ((ViewPager) start(Kiss_Help_More.class, faq).findViewById(R.id.pager)).getCurrentItem());
        faq.putExtra("question", 1);
        assertEquals(1, ((ViewPager) start(Kiss_Help_More.class, faq).findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void preferencesShowAndSaveTheSettings() throws Exception {
        // Slot 1 holds the user name that the form shows.
        Session.put_value(1, "ann");
        Session.put_value(29, "false");
        Activity prefs = start(Kiss_User_Preferences.class);
        assertEquals("ann", text(prefs, R.id.txt_username));
        assertEquals(HOST, text(prefs, R.id.txt_url));
        ((EditText) prefs.findViewById(R.id.txt_username)).setText("bea");
        ((EditText) prefs.findViewById(R.id.txt_lastname)).setText("Lee");
        ((EditText) prefs.findViewById(R.id.txt_mrn)).setText("77");
        ((Switch) prefs.findViewById(R.id.switch_mgdl)).setChecked(true);
        ((Switch) prefs.findViewById(R.id.switch_donotremove)).setChecked(true);
        // OK saves the form to Session and returns to Kiss_Main. The user name goes to slot 1, the
        // last name to 3, the MRN to 23, and the two switches to 29 and 30 as "true".
        prefs.findViewById(R.id.btn_ok).performClick();
        assertEquals(Kiss_Main.class.getName(), started(prefs));
        assertEquals("bea", Session.get_value(1));
        assertEquals("Lee", Session.get_value(3));
        assertEquals("77", Session.get_value(23));
        assertEquals("true", Session.get_value(29));
        assertEquals("true", Session.get_value(30));
        // Slot 27, which this test never sets, reads "false" after saving.
        assertEquals("false", Session.get_value(27));
    }

    @Test
    public void changePasswordChecksBothNewEntries() throws Exception {
        Session.put_value(1, "ann");
        Session.put_value(2, "old");
        Session.put_value(27, "true");
        // With slot 27 "true" the full row list is shown, and there code 17 opens the change
        // password screen.
        Activity change = tapRow(start(Kiss_Advanced_Settings.class), 17);
        ((EditText) change.findViewById(R.id.txt_new_username1)).setText("bea");
        // Only the first new user name is filled, so OK fails with the invalid user name toast.
        change.findViewById(R.id.btn_ok).performClick();
        assertEquals("Invalid user name", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.txt_new_username2)).setText("bea");
        ((EditText) change.findViewById(R.id.txt_new_password1)).setText("new");
        // Matching names but a single password entry fail on the password check, and slot 1 keeps
        // "ann".
        change.findViewById(R.id.btn_ok).performClick();
        assertEquals("Invalid new password", ShadowToast.getTextOfLatestToast());
        assertEquals("ann", Session.get_value(1));

        // Cancel returns to Kiss_Main without saving. The same activity is used afterwards, with
        // the fields typed so far still in place.
        change.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Kiss_Main.class.getName(), started(change));
        assertEquals("old", Session.get_value(2));

        ((EditText) change.findViewById(R.id.txt_new_password2)).setText("new");
        // With both name entries and both password entries matching, OK stores "bea" and "new" in
        // slots 1 and 2 and returns to Kiss_Main.
        change.findViewById(R.id.btn_ok).performClick();
        assertEquals(Kiss_Main.class.getName(), started(change));
        assertEquals("bea", Session.get_value(1));
        assertEquals("new", Session.get_value(2));
    }

    @Test
    public void advancedSettingsRowsAndMenu() throws Exception {
        // Slot 27 "false" gives five rows, and "true" gives sixteen.
        Session.put_value(27, "false");
        Kiss_Advanced_Settings basic = start(Kiss_Advanced_Settings.class);
        assertEquals(5, ((ListView) basic.findViewById(R.id.list_view)).getAdapter().getCount());
        Session.put_value(27, "true");
        Kiss_Advanced_Settings settings = start(Kiss_Advanced_Settings.class);
        ListView rows = settings.findViewById(R.id.list_view);
        assertEquals(16, rows.getAdapter().getCount());
        // Pairs of a row code and the activity its tap starts. Codes are found through listitem as
        // in tapRow, but each intent is only read, never started.
        Object[][] opens = {{2, Kiss_Batch_Camera.class}, {4, Kiss_Record.class}, {5, Kiss_User_Preferences.class},
                {6, Kiss_Advanced_Settings.class}, {11, Kiss_Main.class}, {13, Kiss_Help.class}, {15, Kiss_Support.class},
                {16, Kiss_List_Message.class}, {17, Kiss_Change_Password.class}, {18, Kiss_Login.class},
                {19, Kiss_ListRecord.class}, {20, Kiss_Store.class}, {21, Kiss_About.class}};
        for (Object[] row : opens) {
            int position = 0;
            while (settings.listitem[position] != (Integer) row[0]) {
                position++;
            }
            shadowOf(rows).performItemClick(position);
            assertEquals("code " + row[0], ((Class<?>) row[1]).getName(), started(settings));
        }
        // Each menu item is clicked on its own freshly started settings screen and must open the
        // class at the same index of menuOpens.
        int[][] menu = {{R.id.menu_camera}, {R.id.menu_graph}, {R.id.menu_settings}, {R.id.menu_advanced_settings}};
        Class<?>[] menuOpens = {Kiss_Camerax_Overlay.class, Kiss_Record.class, Kiss_User_Preferences.class, Kiss_Advanced_Settings.class};
        for (int i = 0; i < menu.length; i++) {
            Activity fresh = start(Kiss_Advanced_Settings.class);
            shadowOf(fresh).clickMenuItem(menu[i][0]);
            assertEquals(menuOpens[i].getName(), started(fresh));
        }
    }

    @Test
    public void loginCardFlipsAndUpShowsOnlyAfterALogin() throws Exception {
        // With slot 32 empty the card flips to the register side and back. Each wait is for the
        // buttons that side adds or removes, and no up arrow is shown.
        Session.put_value(32, "");
        AppCompatActivity login = start(Kiss_Login.class);
        login.findViewById(R.id.label_not_registered).performClick();
        waitFor(() -> login.findViewById(R.id.btn_register) != null);
        login.findViewById(R.id.label_have_account).performClick();
        waitFor(() -> login.findViewById(R.id.btn_register) == null && login.findViewById(R.id.btn_ok) != null);
        assertEquals(0, login.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // Slot 32 "true" turns on the up arrow and a toolbar menu. Its advanced settings item is
        // present only after a wait, and it opens Kiss_Advanced_Settings.
        Session.put_value(32, "true");
        AppCompatActivity again = start(Kiss_Login.class);
        assertTrue((again.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        Menu menu = ((Toolbar) again.findViewById(R.id.my_toolbar)).getMenu();
        waitFor(() -> menu.findItem(R.id.menu_advanced_settings) != null);
        menu.performIdentifierAction(R.id.menu_advanced_settings, 0);
        assertEquals(Kiss_Advanced_Settings.class.getName(), started(again));
    }

    @Test
    public void cameraAsksForItsPermissionThenRestartsOrCloses() throws Exception {
        Activity camera = start(Kiss_Camerax_Overlay.class);
        // Starting the camera screen first requests the CAMERA permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        // A denial reported for request 200 finishes the screen with a toast asking for camera
        // access.
        camera.onRequestPermissionsResult(200, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(camera.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please allow the app to use the camera"));

        Activity retry = start(Kiss_Camerax_Overlay.class);
        // Granting the permission and reporting it makes the screen finish and start a new copy of
        // itself. The new copy stays open and requests nothing more.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        retry.onRequestPermissionsResult(200, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(retry.isFinishing());
        Activity restarted = follow(retry);
        assertFalse(restarted.isFinishing());
        assertEquals(null, shadowOf(restarted).getLastRequestedPermission());

        // With the camera feature present but no ImageCapture yet, tapping the capture button must
        // leave the screen open.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Kiss_Camerax_Overlay camera2 = start(Kiss_Camerax_Overlay.class);
        camera2.imageCapture = null; // the camera provider has not answered yet
        camera2.fab.performClick();
        assertFalse(camera2.isFinishing());
    }
}
