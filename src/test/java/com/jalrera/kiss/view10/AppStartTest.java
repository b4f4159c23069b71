/*
 * Checks two start-up behaviours: the launcher intent resolves to Kiss_Main, whose screen shows a
 * toolbar and a visible floating camera button, and the debug log writes each saved string as its
 * own line to enano2.txt in external storage.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrera.kiss.view10.util.util2;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class AppStartTest extends AppTest {
    @Test
    public void launcherOpensMainWithToolbarAndCameraButton() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Kiss_Main.class.getName(), launch.getComponent().getClassName());
        Activity main = start(Kiss_Main.class, launch);
        assertTrue(main.findViewById(R.id.my_toolbar) instanceof Toolbar);
        View fab = main.findViewById(R.id.fab);
        assertTrue(fab instanceof FloatingActionButton);
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    @Test
    public void debugFileReceivesWhatIsSaved() throws Exception {
        util2.enano_deb_save("first line");
        util2.enano_deb_save("second line");
        // The log is closed before the read, which expects both entries, each followed by a
        // newline, and nothing else.
        util2.enano_debug_close();
        String text = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "enano2.txt").toPath()));
        assertEquals("first line\nsecond line\n", text);
    }
}
