/*
 * Exercises both sides of the login card against a registered user: the front card with a wrong
 * and then the right password, and the back card, shown by tapping the not-registered label, with
 * a taken and then a new name. Each button press works in the background, so every step waits for
 * its toast before checking whether Kiss_Main was started and what Session slots 2, 23 and 32
 * hold.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.jalrera.kiss.view10.util.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    private void type(View card, String name, String password) {
        ((EditText) card.findViewById(R.id.txt_username)).setText(name);
        ((EditText) card.findViewById(R.id.txt_password)).setText(password);
    }

    @Test
    public void knownUserLogsInAndWrongPasswordDoesNot() throws Exception {
        String name = newName();
        String member = register(name);
        // Clearing slots 23 and 32 after registering makes the later checks show that the login
        // itself writes them.
        Session.put_value(23, "");
        Session.put_value(32, "");
        Activity login = start(Kiss_Login.class);
        // The fields and the button are looked up within the button's parent, so the views of that
        // one card are used.
        View card = (View) login.findViewById(R.id.btn_ok).getParent();

        type(card, name, "wrong");
        card.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> login.getString(R.string.txt_loginwrongpass).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Session.get_value(23));

        type(card, name, "pw");
        card.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> login.getString(R.string.txt_loginsuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Kiss_Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(member, Session.get_value(23));
        assertEquals("true", Session.get_value(32));
        // Slot 32 still holds "true" after slot 8 is set to "false", which shows the two slots are
        // independent.
        Session.put_value(8, "false");
        assertEquals("true", Session.get_value(32));
    }

    @Test
    public void backCardRegistersNewNamesOnly() throws Exception {
        String taken = newName();
        register(taken);
        Session.put_value(23, "");
        Activity login = start(Kiss_Login.class);
        login.findViewById(R.id.label_not_registered).performClick();
        // The register button may not exist until the card flip finishes, so the test waits for
        // it.
        waitFor(() -> login.findViewById(R.id.btn_register) != null);
        View card = (View) login.findViewById(R.id.btn_register).getParent();

        type(card, taken, "pw");
        card.findViewById(R.id.btn_register).performClick();
        waitFor(() -> login.getString(R.string.txt_loginunableregister).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        type(card, newName(), "secret");
        card.findViewById(R.id.btn_register).performClick();
        waitFor(() -> login.getString(R.string.Kiss_Message_101).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Kiss_Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("secret", Session.get_value(2));
        assertEquals("true", Session.get_value(32));
    }
}
