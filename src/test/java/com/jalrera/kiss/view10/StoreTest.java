/*
 * Types a salivary glucose value into Kiss_Store, taps OK and reads the message of the alert shown
 * when the server's reply arrives. It covers a stored value, a blank field and a non-numeric
 * entry.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.jalrera.kiss.view10.util.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StoreTest extends AppTest {
    private static String store(Activity store, String value) throws Exception {
        // Clears the remembered dialog so the wait below sees only this entry's alert, not one
        // left from an earlier call.
        ShadowAlertDialog.reset();
        ((EditText) store.findViewById(R.id.txt_salivary_glucose)).setText(value);
        store.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void typedValueIsStoredAndTheAlertReturnsToMain() throws Exception {
        String member = register(newName());
        Activity store = start(Kiss_Store.class);
        ((EditText) store.findViewById(R.id.txt_salivary_glucose)).setText("120");
        store.findViewById(R.id.btn_ok).performClick();
        // The tap does not wait for the server: the reply is shown once it comes.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A stored value is answered with the member ID, which also ends up in slot 23. The record
        // carries the comment "Stored measure".
        assertEquals("OK Member ID:" + member, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(member, Session.get_value(23));
        assertTrue(records(), records().contains("~120~Stored measure~"));

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The alert's positive button leads back to Kiss_Main. The start is awaited because it may
        // come after the click returns.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(store).peekNextStartedActivity() != null);
        assertEquals(Kiss_Main.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldAndErrorRepliesAreShown() throws Exception {
        register(newName());
        Activity store = start(Kiss_Store.class);
        // A whitespace-only entry counts as empty. A word gets the not-a-number reply, which is
        // trimmed before it is compared.
        assertEquals("All entries are empty.", store(store, "  "));
        assertEquals("The salivary glucose is not a number", store(store, "high").trim());
    }
}
