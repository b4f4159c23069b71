/*
 * Drives the batch camera end to end. The helper grants the camera permission, starts the camera,
 * which must ask for the settings screen with request 2, fills in and clicks that screen, and
 * feeds its result back. The tests then check cancelling, the fields stored in a saved picture and
 * their way through the saved-pictures list and "upload all", and the null answers for a plain or
 * missing picture.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ListActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util3;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class BatchTest extends AppTest {
    /** Opens the batch camera and answers its settings screen with the given button. */
    private Kiss_Batch_Camera batch(String mrn, String comment, String blood, int button) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Kiss_Batch_Camera batch = start(Kiss_Batch_Camera.class);
        ShadowActivity.IntentForResult request = shadowOf(batch).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        Activity setting = start(Kiss_Batch_Setting.class, request.intent);
        ((EditText) setting.findViewById(R.id.txt_mrn)).setText(mrn);
        ((EditText) setting.findViewById(R.id.txt_comment)).setText(comment);
        ((EditText) setting.findViewById(R.id.txt_blood_glucose)).setText(blood);
        setting.findViewById(button).performClick();
        // The settings screen's result code and intent go back to the camera under the same
        // request, as Android would deliver them when that screen finishes.
        shadowOf(batch).receiveResult(request.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        return batch;
    }

    @Test
    public void cancelInTheSettingsEndsTheBatch() throws Exception {
        // On the settings screen, R.id.btn_register serves as the cancel button here; afterwards
        // the camera must be finishing.
        assertTrue(batch("1", "c", "5", R.id.btn_register).isFinishing());
    }

    @Test
    public void savedPictureKeepsItsFieldsIsListedAndUploadedWithThem() throws Exception {
        String member = register(newName());
        // The comment contains ^, which the camera strips from every field before storing, so the
        // decoded comment is "before dinner".
        Kiss_Batch_Camera batch = batch(member, "before^ dinner", "5.4", R.id.btn_ok);
        assertFalse(batch.isFinishing());
        File picture = jpeg(pictures(), "IMG_20260101_120000.jpg", 128);
        assertTrue(batch.kiss_save_picture(picture));
        String stored = util3.ecg_get_comment(picture.getPath());
        assertEquals("before dinner", util3.enano_decode_comment_0(stored));
        assertEquals(member, util3.enano_decode_comment_1(stored));
        assertEquals("5.4", util3.enano_decode_comment_2(stored));

        start(Kiss_ListRecord.class);
        ListView saved = ((ListActivity) start(Kiss_ListRecord.class)).getListView();
        assertEquals(1, saved.getAdapter().getCount());
        shadowOf(saved).performItemClick(0);
        assertEquals(picture.getName(), Session.get_value(7));

        Kiss_Advanced_Settings settings = start(Kiss_Advanced_Settings.class);
        int row = 0;
        // The "upload all" row is found by its listitem code 8 rather than by a fixed position.
        while (settings.listitem[row] != 8) {
            row++;
        }
        shadowOf((ListView) settings.findViewById(R.id.list_view)).performItemClick(row);
        // The upload runs off the main thread; waitFor idles the looper until the upload count
        // toast appears.
        waitFor(() -> "Number of Files Uploaded=1".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(records(), records().contains("~199~before dinner~"));
        assertTrue(records().trim().endsWith("~5400"));
        assertFalse(picture.exists());
    }

    @Test
    public void pictureWithoutStoredTextGivesNoFields() throws Exception {
        File picture = jpeg(pictures(), "IMG_plain.jpg", 128);
        assertEquals(null, util3.ecg_get_comment(picture.getPath()));
        assertEquals(null, util3.enano_decode_comment_0(null));
        assertFalse(util3.ecg_put_comment(new File(pictures(), "missing.jpg").getPath(), "x^y^z"));
    }
}
