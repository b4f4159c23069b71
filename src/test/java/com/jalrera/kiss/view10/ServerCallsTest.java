/*
 * Exercises util3's server calls, both directly and through the screens that use them: support
 * tickets, the message list, picture upload with a comment, photo removal, single-file upload and
 * the network status check. Each test registers a fresh user through AppTest, then acts on a
 * screen or calls util3. It then checks the latest toast, the next started activity, Session
 * slots, or the server's record text from records().
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util3;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** util3's calls and the screens that use them. */
public class ServerCallsTest extends AppTest {
    /**
     * Fills the comment, taps OK and waits until the screen finishes whatever the outcome. The
     * caller reads the result from the latest toast.
     */
    private Activity support(String comment) throws Exception {
        Activity support = start(Kiss_Support.class);
        ((EditText) support.findViewById(R.id.txt_comment)).setText(comment);
        support.findViewById(R.id.btn_ok).performClick();
        waitFor(support::isFinishing);
        return support;
    }

    @Test
    public void supportTicketSuccessNoNetworkAndError() throws Exception {
        register(newName());
        Activity support = support("the strip is blue");
        assertEquals(support.getString(R.string.txt_supportsuccess), ShadowToast.getTextOfLatestToast());
        // A ticket that went through can be read back as a message for the same user and the
        // member ID in slot 23.
        assertTrue(util3.enano_list_message(Session.get_value(1), "pw", Session.get_value(23)).contains("the strip is blue"));

        // An empty comment still closes the screen, but with the support error text.
        support("");
        assertEquals(support.getString(R.string.txt_supporterror), ShadowToast.getTextOfLatestToast());

        // Removing the active network makes the next send report no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        support("again");
        assertEquals(support.getString(R.string.txt_supportnonetwork), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelClosesSupportWithoutSending() throws Exception {
        register(newName());
        Activity support = start(Kiss_Support.class);
        ((EditText) support.findViewById(R.id.txt_comment)).setText("not sent");
        support.findViewById(R.id.btn_cancel).performClick();
        assertTrue(support.isFinishing());
        // Cancel sends nothing, so the message list call still returns its no-message error
        // string.
        assertEquals("Error|No message yet", util3.enano_list_message(Session.get_value(1), "pw", Session.get_value(23)));
    }

    @Test
    public void messagesAreListedAndATapShowsOne() throws Exception {
        register(newName());
        // One upload gives one server message, and the row shows its subject, sender and comment.
        upload(128, "6.5");
        ListView list = ((ListActivity) start(Kiss_List_Message.class)).getListView();
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Picture received", ((TextView) row.findViewById(R.id.subject)).getText().toString());
        assertEquals("Glucose server", ((TextView) row.findViewById(R.id.from)).getText().toString());
        assertEquals("Salivary glucose 199", ((TextView) row.findViewById(R.id.comment)).getText().toString());

        shadowOf(list).performItemClick(0);
        Activity detail = follow((Activity) list.getContext());
        assertEquals("Picture received", ((TextView) detail.findViewById(R.id.txt_subject)).getText().toString());
        assertEquals("Salivary glucose 199", ((TextView) detail.findViewById(R.id.txt_comment)).getText().toString());
        detail.findViewById(R.id.btn_ok).performClick();
        assertEquals(Kiss_Main.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageErrorStatusIsShown() throws Exception {
        register(newName());
        // A member ID that belongs to no one here makes the list call fail. The toast shows the
        // server's reason after "Error in result=".
        Session.put_value(23, "someone else");
        start(Kiss_List_Message.class);
        assertEquals("Error in result=Unknown member ID", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureWithCommentIsUploadedAndRemoved() throws Exception {
        register(newName());
        File picture = jpeg(pictures(), "IMG_1.jpg", 128);
        Activity comment = start(Kiss_Camera_Comment_overlay.class,
                new Intent(app, Kiss_Camera_Comment_overlay.class).putExtra("file_path", picture.getPath()));
        ((EditText) comment.findViewById(R.id.txt_comment)).setText("after^ lunch~");
        ((EditText) comment.findViewById(R.id.txt_blood_glucose)).setText("6.1");
        comment.findViewById(R.id.btn_ok).performClick();
        waitFor(comment::isFinishing);
        assertEquals(Kiss_Main.class.getName(), shadowOf(comment).getNextStartedActivity().getComponent().getClassName());
        assertEquals("after lunch", Session.get_value(12));
        assertEquals("6.1", Session.get_value(13));
        assertTrue(records(), records().contains("~199~after lunch~"));
        // The blood value 6.1 ends the record line as 6100, and the picture file is deleted after
        // the upload succeeds.
        assertTrue(records().trim().endsWith("~6100"));
        assertFalse(picture.exists());
    }

    @Test
    public void failedUploadIsToldAndKeepsThePicture() throws Exception {
        register(newName());
        File picture = jpeg(pictures(), "IMG_5.jpg", 128);
        // An unknown host makes the upload fail: the screen stays open, nothing is started and the
        // picture is kept.
        Session.put_value(21, "unknown.example");
        Activity comment = start(Kiss_Camera_Comment_overlay.class,
                new Intent(app, Kiss_Camera_Comment_overlay.class).putExtra("file_path", picture.getPath()));
        comment.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "Error in uploading".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(comment.isFinishing());
        assertNull(shadowOf(comment).getNextStartedActivity());
        assertTrue(picture.exists());
    }

    @Test
    public void uploadDateIsSentInPlainDigitsInAnyLanguage() throws Exception {
        register(newName());
        Locale locale = Locale.getDefault();
        // An Arabic default locale can format digits in another script. The record must still hold
        // the date in Locale.US digits, and finally restores the default locale for later tests.
        Locale.setDefault(new Locale("ar"));
        try {
            upload(128, "5");
        } finally {
            Locale.setDefault(locale);
        }
        // Expects today's date as yyyy-MM-dd, followed by the space before the time.
        assertTrue(records(), records().contains("|" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " "));
    }

    @Test
    public void cancelReturnsToMainWithoutUploading() throws Exception {
        register(newName());
        File picture = jpeg(pictures(), "IMG_2.jpg", 128);
        Activity comment = start(Kiss_Camera_Comment_overlay.class,
                new Intent(app, Kiss_Camera_Comment_overlay.class).putExtra("file_path", picture.getPath()));
        comment.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Kiss_Main.class.getName(), shadowOf(comment).getNextStartedActivity().getComponent().getClassName());
        // Cancel uploads nothing, so records() still returns the error line it gives for this new
        // user, and the picture stays.
        assertEquals("|Error|1202", records().trim());
        assertTrue(picture.exists());
    }

    @Test
    public void removeFileKeepsThePhotoWhenTheSettingSaysSo() throws Exception {
        File picture = jpeg(pictures(), "IMG_3.jpg", 10);
        // Slot 30, the switch_donotremove setting, keeps the photo when it is "true" and lets the
        // removal delete it when it is "false".
        Session.put_value(30, "true");
        util3.enano_remove_file(picture.getPath());
        assertTrue(picture.exists());
        Session.put_value(30, "false");
        util3.enano_remove_file(picture.getPath());
        assertFalse(picture.exists());
    }

    @Test
    public void singleFileUploadSendsItsFieldsOrGivesNull() throws Exception {
        String member = register(newName());
        File picture = jpeg(pictures(), "IMG_4.jpg", 255);
        String url = "https://" + HOST + "/glucose-admin/phr2/kiss-upload.php";
        // A direct upload replies with text starting with "OK|". The comment and blood value 7.2,
        // shown as 7200, appear in the record line.
        assertTrue(util3.kiss_upload_file(url, picture.getPath(), member, "one file", "7.2").startsWith("OK|"));
        assertTrue(records(), records().contains("~0~one file~"));
        assertTrue(records().trim().endsWith("~7200"));
        // A path with no file behind it makes the call return null.
        assertNull(util3.kiss_upload_file(url, "enano/ecg-1.bin", member, "no file", "7.2"));
    }

    @Test
    public void networkStatusRowShowsUtil3sValue() throws Exception {
        Session.put_value(27, "true");
        Kiss_Advanced_Settings settings = start(Kiss_Advanced_Settings.class);
        ListView rows = settings.findViewById(R.id.list_view);
        int row = 0;
        // Code 12 is the network status row, and its toast shows util3's status. It is 0 with the
        // test server, 2 once slot 21 is "localhost:1", and 1 from enano_check_all_network with no
        // active network.
        while (settings.listitem[row] != 12) {
            row++;
        }
        shadowOf(rows).performItemClick(row);
        assertEquals("Internet status=0", ShadowToast.getTextOfLatestToast());
        Session.put_value(21, "localhost:1");
        shadowOf(rows).performItemClick(row);
        assertEquals("Internet status=2", ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(1, util3.enano_check_all_network(app));
    }
}
