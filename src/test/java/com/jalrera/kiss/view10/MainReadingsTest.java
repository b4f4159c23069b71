/*
 * Registers a fresh user, uploads readings and sets Session slots, then starts Kiss_Main. It waits
 * until the progress bar is gone before checking what the current and previous reading panels
 * show, and which screen a tap on the error text opens. Every piece of state is put in place
 * before the activity starts, because the screen reads it while it loads. AppTest's register,
 * upload and start helpers do that setup.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrera.kiss.view10.util.Session;

import org.junit.Test;

public class MainReadingsTest extends AppTest {
    /**
     * Starts Kiss_Main and polls until its progress bar is GONE, so that no assertion reads the
     * panels before loading has finished.
     */
    private static Activity settled() throws Exception {
        Activity main = start(Kiss_Main.class);
        waitFor(() -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return main;
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A view that is INVISIBLE or GONE reads as "(hidden)", so one assertion checks both
        // visibility and text. The cast assumes every id passed names a TextView.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "(hidden)";
    }

    @Test
    public void currentAndPreviousReadingsInTheChosenUnit() throws Exception {
        register(newName());
        upload(128, "6.5");
        upload(64, "5.0");
        // With slot 29 set to "false" the unit is mmol/L, as the assertions below show. The latest
        // upload (the second, "5.0") fills panel one and the earlier one fills panel two.
        Session.put_value(29, "false");
        Activity main = settled();
        assertEquals("300", text(main, R.id.value1));
        assertEquals("5.0", text(main, R.id.blood_value1));
        assertEquals("mmol/L", text(main, R.id.blood_unit1));
        assertEquals("199", text(main, R.id.value2));
        assertEquals("6.5", text(main, R.id.blood_value2));

        // Switching slot 29 to "true" and starting again reloads the same two records in mg/dL.
        // The values 5.0 and 6.5 become 90.1 and 117.1, about 18.02 times the mmol/L figures.
        Session.put_value(29, "true");
        main = settled();
        assertEquals("90.1", text(main, R.id.blood_value1));
        assertEquals("mg/dL", text(main, R.id.blood_unit1));
        assertEquals("117.1", text(main, R.id.blood_value2));
    }

    @Test
    public void undetectedReadingOpensTheFaqAndLowReadingsShowTheLimits() throws Exception {
        register(newName());
        upload(255, "4.0");
        // The latest upload has an empty blood value, so panel one shows the unable-to-detect text
        // and hides its number. The earlier record shows its lower limits.
        upload(-1, "");
        Session.put_value(29, "false");
        Activity main = settled();
        assertEquals(main.getString(R.string.txt_error_unabledetect), text(main, R.id.txt_error1));
        assertEquals("(hidden)", text(main, R.id.value1));
        assertEquals("< 50", text(main, R.id.value2));
        assertEquals("< 5.0", text(main, R.id.blood_value2));

        // In this case the error text is tappable and opens Kiss_Help_More on the FAQ page at
        // question 1.
        main.findViewById(R.id.txt_error1).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Kiss_Help_More.class.getName(), help.getComponent().getClassName());
        assertEquals("FAQ", help.getStringExtra("help_page"));
        assertEquals(1, help.getIntExtra("question", 0));
    }

    @Test
    public void noRecordOffersTheCamera() throws Exception {
        register(newName());
        Activity main = settled();
        assertEquals(main.getString(R.string.txt_no_record), text(main, R.id.txt_error1));
        main.findViewById(R.id.txt_error1).performClick();
        assertEquals(Kiss_Camerax_Overlay.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noStoredLoginOpensTheLoginScreen() throws Exception {
        // Emptying slot 1, the user name slot that the preferences test also writes, makes the
        // main screen start Kiss_Login and finish itself.
        Session.put_value(1, "");
        Activity main = settled();
        assertEquals(Kiss_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, main.isFinishing());
    }

    @Test
    public void serverThatDoesNotAnswerGivesTheWebsiteDownText() throws Exception {
        register(newName());
        // Slot 21 set to "localhost:1" stands for a server that does not answer, and the error
        // panel then shows the website-down text.
        Session.put_value(21, "localhost:1");
        Activity main = settled();
        assertEquals(main.getString(R.string.txt_enanowebsitedown), text(main, R.id.txt_error1));
    }
}
