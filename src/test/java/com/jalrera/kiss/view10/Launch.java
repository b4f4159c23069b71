/*
 * Resolves the launcher activity from the package manager and starts it with the same intent. It
 * then waits up to 300 looper passes for any progress bar to be gone or hidden. Next it walks the
 * window's view tree depth first and prints every visible nonempty text, followed by the next
 * started activity and the latest toast when there are any.
 */
package com.jalrera.kiss.view10;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Starter, not a test: launches the activity that the manifest names MAIN/LAUNCHER with the server
 * stand-in running, lets the screen settle and prints the texts it shows. Run it with
 * mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
public class Launch extends AppTest {
    @Test
    public void launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = start(launcher, intent);
        // A screen without a progress bar counts as settled at once.
        waitFor(() -> activity.findViewById(R.id.progress_bar) == null
                || activity.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        System.out.println("== " + launcher.getSimpleName());
        print(activity.getWindow().getDecorView());
        // Peeking leaves the started intent queued, unlike getNextStartedActivity.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("(opens) " + next.getComponent().getShortClassName());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("(message) " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children, so only what the user
        // could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if ((view instanceof TextView) && (((TextView) view).getText().length() > 0)) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
